/*
 * Collects a new log entry (title, content, category, private flag and an optional photo) and
 * submits it to the web service's addrizhi method. The photo comes from the gallery (request code
 * 1) or the camera (request code 2); both end up as a base64 string in photoString and as the
 * picture button's image. Pressing save checks the fields, copies the form into fields, disables
 * the buttons and runs myRunnable on a new thread. The handler then re-enables the buttons and
 * closes the screen when the reply is "ok".
 */
package com.renvalix.boke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.MyItem;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.List;

public class RiZhiEdit extends Activity {
	ProgressBar myproBar=null;// 进度条
	ImageButton saveButton=null;//添加按钮
	CheckBox simCheckBox=null;//私密设置
	/**
	 * Set only in addlistener: "1" when the private box is ticked, otherwise "0".
	 */
	String ifopen="";//是否设置私密
	Spinner sptype=null;
	/**
	 * Unlike the list screen there is no empty "all" item, so a post always carries a type from
	 * "1" to "9".
	 */
	List<MyItem> pgtype=new ArrayList<MyItem>();//选择的类型符值对对象
	EditText titEditText=null;
	String titleString="";//题目
	EditText conEditText=null;
	String conString="";//内容
	ImageButton picButton=null;
	/**
	 * Stays empty when no photo is chosen, and is then sent as an empty photo parameter.
	 */
	String photoString="";//照片
	String typevalue="";//当前选择的日志类型
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);//activity入栈
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.rizhiedit);
		simCheckBox=(CheckBox)findViewById(R.id.rzfb_check_sm);
		myproBar=(ProgressBar)findViewById(R.id.rzfb_pro_bar);
		saveButton=(ImageButton)findViewById(R.id.rzfb_but_newbut);
		saveButton.setOnClickListener(new addlistener());
		saveButton.setAdjustViewBounds(true);
		saveButton.setPadding(0, 0, 0, 0);
		saveButton.getBackground().setAlpha(0);
		saveButton.setBackgroundResource(R.drawable.fb);
		saveButton.setOnTouchListener(new View.OnTouchListener() {
			   
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				v.setBackgroundResource(R.drawable.fbdown);
				else if(event.getAction()==MotionEvent.ACTION_UP)
				v.setBackgroundResource(R.drawable.fb);	
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				v.setBackgroundResource(R.drawable.fb);		
				// Not consuming the touch lets addlistener's onClick still run.
				return false;
			}
		});
		sptype=(Spinner)findViewById(R.id.rzfb_spinner_type);
		MyItem s1=new MyItem("个人日志","1");
		MyItem s2=new MyItem("影音数码","2");
		MyItem s3=new MyItem("天下杂谈","3");
		MyItem s4=new MyItem("衣食住行","4");
		MyItem s5=new MyItem("休闲搞笑","5");
		MyItem s6=new MyItem("游戏人生","6");
		MyItem s7=new MyItem("游戏动漫","7");
		MyItem s8=new MyItem("情感天地","8");
		MyItem s9=new MyItem("开心一刻","9");
		pgtype.add(s1);
		pgtype.add(s2);
		pgtype.add(s3);
		pgtype.add(s4);
		pgtype.add(s5);
		pgtype.add(s6);
		pgtype.add(s7);
		pgtype.add(s8);
		pgtype.add(s9);
		ArrayAdapter<MyItem> typeadapter = new ArrayAdapter<MyItem>(RiZhiEdit.this, android.R.layout.simple_spinner_item, pgtype);
		sptype.setAdapter(typeadapter);
		titEditText=(EditText)findViewById(R.id.rzfb_exit_title);
		conEditText=(EditText)findViewById(R.id.rzfb_exit_con);
		picButton=(ImageButton)findViewById(R.id.rzfb_img_add);
		picButton.setOnClickListener(new xuanzpic());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// 选择系统图片
		if (requestCode == 1 && resultCode == Activity.RESULT_OK && null != intent) {

			try {
				Uri selectedImage = intent.getData(); // 选择的uri定位
				// 选择的图片的路径
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				// Only the first row of the query is read.
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				// Passes 300 and 300, which gives computeSampleSize a minimum side of 300 and a
				// pixel budget of 90000.
				Bitmap tempmapBitmap = getBitmapFromFile(picturePath, 300, 300);
				photoString = commbase.bitmapToBase64(tempmapBitmap);
				picButton.setImageBitmap(tempmapBitmap);
		} catch (Exception e) {
				// Failures are only printed, with no toast, so the form keeps any earlier photo.
				e.printStackTrace();
		}
		}
		else if (requestCode == 2 && null != intent) // 拍照
		{
			Bitmap myBitmap;
			try {
				Bundle bundle = intent.getExtras();
				 // The camera intent gives back its picture in the "data" extra.
				 myBitmap = (Bitmap) bundle.get("data");
				} catch (Exception e) {
						Toast.makeText(RiZhiEdit.this, "出错了，请从图库选择照片！", Toast.LENGTH_SHORT)
						.show();
						return;
					}
					// Reached only when reading the extra did not throw, so a failed capture
					// leaves photoString as it was.
					photoString=commbase.bitmapToBase64(myBitmap);
					picButton.setImageBitmap(myBitmap);
		}
	}
	/**
	 * Decodes twice: the first pass only fills opts with the image's size, from which a sample
	 * size is worked out; the second pass decodes the pixels. A width or height of zero or less
	 * leaves opts null and decodes at full size, and running out of memory returns null.
	 */
	public Bitmap getBitmapFromFile(String filepath, int width, int height) {
	        BitmapFactory.Options opts = null;
	        if (width > 0 && height > 0) {
	                opts = new BitmapFactory.Options();
	                opts.inJustDecodeBounds = true;
	                BitmapFactory.decodeFile(filepath, opts);

	                final int minSideLength = Math.min(width, height);
	                opts.inSampleSize = commbase.computeSampleSize(opts,
	                                minSideLength, width * height);
	                // Without this reset, the second decodeFile would again read only the bounds
	                // and return no bitmap.
	                opts.inJustDecodeBounds = false;
	                opts.inInputShareable = true;
	                opts.inPurgeable = true;
	        }
	        try {
	                return BitmapFactory.decodeFile(filepath, opts);
	        } catch (OutOfMemoryError e) {
	                e.printStackTrace();
	        }
	        return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);//activity出栈
	}
	/**
	 * 网络连接线程
	 */
	Runnable myRunnable = new Runnable() {
		// loginid and empid come from commbase. The other values are the fields addlistener filled
		// on the main thread just before starting this thread. Names and values pair by index.
		public void run() {
			// 准备参数
			List<String> paramname = new ArrayList<String>();
			paramname.add("loginid");
			paramname.add("empid");
			paramname.add("type");
			paramname.add("ifopen");
			paramname.add("neirong");
			paramname.add("title");
			paramname.add("photo");
			List<String> paramdata = new ArrayList<String>();
			paramdata.add(commbase.loginid);
			paramdata.add(commbase.empid);
			paramdata.add(typevalue);
			paramdata.add(ifopen);		
			paramdata.add(conString);
			paramdata.add(titleString);
			paramdata.add(photoString);
			String methodName = "addrizhi";// webservice接口方法
			String strbackString = "";
			// 连接服务器
			strbackString = commbase.GetWebServiceDate("http://www.service.example/",
					methodName, paramname, paramdata,
					"http://" + commbase.jiekouipString + "/shouji/SJService.asmx");
			// 向任务发送消息
			Message m = myHandler.obtainMessage();
			// 将参数放进消息里面
			Bundle b = new Bundle();
			// The "str" key must match the one handleMessage reads.
			b.putString("str", strbackString);
			m.setData(b);
			// 发送消息
			myHandler.sendMessage(m);
		}
	};

	/**
	 * 主线程,任务处理
	 */
	Handler myHandler = new Handler(new Handler.Callback()
	{
		// The buttons are re-enabled on every reply. "ok" finishes the screen, which restarts
		// RiZhi and reloads its list; "nook" is reported as a failed post; any other reply,
		// including an error string, is shown as a timeout.
		public boolean handleMessage(Message msg) {
			// 处理服务器返回的消息
			// 获得返回字符串
			String istr = msg.getData().getString("str");
			myproBar.setVisibility(View.GONE);// 进度条隐藏
			picButton.setEnabled(true);
			saveButton.setEnabled(true);
			if (istr.equals("ok")) {
				Toast.makeText(RiZhiEdit.this, "发布成功", Toast.LENGTH_SHORT)
				.show();
				finish();
			}
			else if(istr.equals("nook"))
			{
				Toast.makeText(RiZhiEdit.this, "发布失败", Toast.LENGTH_SHORT)
				.show();
			}
			else {
				Toast.makeText(RiZhiEdit.this, "服务器超时，请稍后再试", Toast.LENGTH_SHORT)
						.show();
			}
			return false;
		}
	});
	class addlistener implements ImageButton.OnClickListener
	{
		public void onClick(View v)
		{
			// The form is copied into fields here so that run() works with these values.
			typevalue=((MyItem)sptype.getSelectedItem()).getValue();
			if(simCheckBox.isChecked())
			ifopen="1";//是
			else {
				ifopen="0";//否
			}
			conString=conEditText.getText().toString();
			titleString=titEditText.getText().toString();
			// Title is checked before content, so only the first empty field is reported and no
			// request starts.
			if(titleString.equals(""))
			Toast.makeText(RiZhiEdit.this, "标题不能为空", Toast.LENGTH_SHORT).show();
			else if(conString.equals(""))
			Toast.makeText(RiZhiEdit.this, "内容不能为空", Toast.LENGTH_SHORT).show();
			else {
				myproBar.setVisibility(View.VISIBLE);// 进度条显示
				picButton.setEnabled(false);// 图片button不可用
				saveButton.setEnabled(false);// 保存button不可用
				Thread myThread = new Thread(myRunnable);
				myThread.start();
			}
		}
	}
	class xuanzpic implements ImageButton.OnClickListener {
		public void onClick(View v) {
					final CharSequence[] items = { "相册", "拍照" };
					AlertDialog dlg = new AlertDialog.Builder(RiZhiEdit.this)
							.setTitle("选择照片").setItems(items,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int item) {
											// Index 1 is "拍照" and opens the camera with request
											// code 2; index 0 opens the gallery with request code
											// 1, limited to image/jpeg.
											if (item == 1) {
												Intent getImageByCamera = new Intent(
														"android.media.action.IMAGE_CAPTURE");
												startActivityForResult(getImageByCamera, 2);
											} 
											else {
												Intent getImage = new Intent(
														Intent.ACTION_GET_CONTENT);
												getImage.addCategory(Intent.CATEGORY_OPENABLE);
												getImage.setType("image/jpeg");
												startActivityForResult(getImage, 1);
											}
										}
									}).create();
							dlg.show();
			}
	}

}
