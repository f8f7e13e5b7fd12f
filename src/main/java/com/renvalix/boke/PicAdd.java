/*
 * Adds a photo with a caption to the album whose id arrives in the launching Intent's "id" extra.
 * Tapping the image button opens a dialog to choose the album or the camera; the result is scaled
 * if needed, shown on that button and kept as Base64 in photoString. The save button reads the
 * caption and then sends loginid, caption, album id and photo to the web service method
 * addzhaopian on a background thread. myHandler shows the outcome on the UI thread and closes the
 * screen on success.
 */
package com.renvalix.boke;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.util.ArrayList;
import java.util.List;

public class PicAdd extends Activity {
	/**
	 * Album id taken from the launching Intent and sent under the name zhuid.
	 */
	String xcidString="";
	/**
	 * Empty means no photo has been picked yet, and the save button refuses to upload while it is
	 * empty.
	 */
	String photoString="";
	String titString="";
	ImageButton picButton=null;
	ImageButton saveButton=null;
	EditText titEditText=null;
	ProgressBar myproBar=null;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		this.setContentView(R.layout.picadd);
		// The launching Intent must carry extras with an "id" string; with no extras, getExtras
		// returns null and onCreate fails on this line.
		xcidString=this.getIntent().getExtras().getString("id");
		myproBar=(ProgressBar)this.findViewById(R.id.picadd_pro_bar);
		titEditText=(EditText)this.findViewById(R.id.picadd_txt_name);
		saveButton=(ImageButton)this.findViewById(R.id.picadd_but_savebut);
		saveButton.setOnClickListener(new addlistener());
		saveButton.setAdjustViewBounds(true);   
		saveButton.setPadding(0, 0, 0, 0);   
		saveButton.getBackground().setAlpha(0);
		saveButton.setBackgroundResource(R.drawable.bc);
		// Shows the pressed image while a finger is down and restores the normal image on up or
		// cancel. Returning false lets the click listener still receive the tap.
		saveButton.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event) 
			{
				if(event.getAction()==MotionEvent.ACTION_DOWN)
				{
					v.setBackgroundResource(R.drawable.bcdown);
				}
				else if(event.getAction()==MotionEvent.ACTION_UP)
				{
					v.setBackgroundResource(R.drawable.bc);
				}
				else if(event.getAction()==MotionEvent.ACTION_CANCEL)
				{
					v.setBackgroundResource(R.drawable.bc);
				}
				return false;
			}
		});
		picButton=(ImageButton)this.findViewById(R.id.picadd_img_add);
		picButton.setOnClickListener(new xuanzpic());
	}
	class xuanzpic implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			CharSequence[] items={"相册","拍照"};
			AlertDialog dlg;   
	        dlg = new AlertDialog.Builder(PicAdd.this)   
	                .setTitle("选择照片")   
	                .setItems(items, new DialogInterface.OnClickListener() {   
	                    public void onClick(DialogInterface dialog, int which) {   
	                         // Index 1 is the second item, the camera, which uses request code 2.
	                         // Index 0, the album, opens the JPEG picker with request code 1.
	                         if(which==1)
                             {
                            	 Intent getImageByCamera=new Intent("android.media.action.IMAGE_CAPTURE");
                    	         startActivityForResult(getImageByCamera, 2);
                             }
                             else
                             {
                            	 Intent getImage = new Intent("android.intent.action.GET_CONTENT");
                            	 getImage.addCategory("android.intent.category.OPENABLE");
                            	 getImage.setType("image/jpeg");
                            	 startActivityForResult(getImage, 1);
                             }
	                    }   
	                }).create();      
	        dlg.show();   
		}
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the content URI is turned into a file path through the MediaStore DATA
        // column, decoded for a 300 by 300 target and shown on picButton. Any exception, such as a
        // null cursor, is only printed and leaves photoString unchanged.
        if (requestCode==1&&resultCode==RESULT_OK&&null!=data)
    	{
        	try
        	{
        		// 通过图库返回的URI查询图片的文件路径
        		Uri selectedImage = data.getData();
        		String[] filePathColumn = { MediaStore.Images.Media.DATA };
        		Cursor cursor = getContentResolver().query(selectedImage,
        				filePathColumn, null, null, null);
        		cursor.moveToFirst();
        		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        		String picturePath = cursor.getString(columnIndex);
        		cursor.close();
        		Bitmap tempmapBitmap=getBitmapFromFile(picturePath,300,300);
        	    photoString=commbase.bitmapToBase64(tempmapBitmap);
        	    picButton.setImageBitmap(tempmapBitmap);
        	}
        	catch(Exception e)
        	{
        		e.printStackTrace();
        	}
    	}
        else if (requestCode==2&&null!=data)
    	{
        	Bitmap myBitmap=null;
    		try
        	{
    			// 在data的extra中取得bitmap
	            myBitmap = (Bitmap)data.getExtras().get("data");
	    	}
        	catch(Exception e)
        	{
        		Toast.makeText(this, "出错了，请从图库选择照片！", Toast.LENGTH_SHORT).show();
        		return;
        	}
        	photoString=commbase.bitmapToBase64(myBitmap);
        	picButton.setImageBitmap(myBitmap); 
    	} 
   }
    /**从本地文件中创建Bitmap对象。
     * @param filepath 文件路径
     * @param width 图片显示控件所需宽度值，如果不大于0，表示直接返回图片原始尺寸
     * @param height 图片最大显示控件所需高度值，如果不大于0，表示直接返回图片原始尺寸
     * @return Bitmap位图，如果文件不存在或内存不足，返回null
     */
    public Bitmap getBitmapFromFile(String filepath, int width, int height) 
    {
       	Bitmap bitmap = null;
       	Options opts = null;
       	// With both sizes positive, the first decode only reads the image's dimensions.
       	// computeSampleSize then gets the shorter side, 300, and the budget 300*300 = 90000 before
       	// the real decode.
       	if (width > 0 && height > 0) {
            opts = new Options();
            opts.inJustDecodeBounds=true;
            // 得到图片的原始尺寸
            BitmapFactory.decodeFile(filepath, opts); 
            // 计算适当缩放比例
            int minSideLength=Math.min(width, height); 
            opts.inSampleSize = commbase.computeSampleSize(opts, minSideLength,width*height);
            opts.inJustDecodeBounds=false; 
            opts.inInputShareable=true;
            opts.inPurgeable=true;
        }
        try 
        {
            bitmap = BitmapFactory.decodeFile(filepath, opts);
       	} 
        catch (OutOfMemoryError e) 
        {
           	e.printStackTrace();
       	}
       return bitmap;
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}
	class addlistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The caption is read here on the UI thread, so the background thread only reads the
			// String field and never touches the EditText.
			titString=titEditText.getText().toString();
			if(photoString.equals(""))
			{
				Toast.makeText(PicAdd.this, "请选择照片", Toast.LENGTH_SHORT).show();
			}
			else
			{
				myproBar.setVisibility(View.VISIBLE);
				picButton.setEnabled(false);
				saveButton.setEnabled(false);
			    Thread myThread = new Thread(myRunnable);//创建线程 
			    myThread.start();  //开启线程
			}
		}
	}
	Runnable myRunnable=new Runnable()
	{
		public void run()
		{
			// Names and values are paired by index, so the four entries in each list must stay in
			// the same order.
			List <String> rawParams=new ArrayList <String>();
			rawParams.add("loginid");
			rawParams.add("shuoming");
			rawParams.add("zhuid");
			rawParams.add("photo");
			List <String> rawValues=new ArrayList <String>();
			rawValues.add(commbase.loginid);
			rawValues.add(titString);
			rawValues.add(xcidString);
			rawValues.add(photoString);
			String updomainString="http://"+commbase.jiekouipString+"/shouji/SJService.asmx";
			String temprResult=commbase.GetWebServiceDate("http://www.webservice.example/", "addzhaopian", 
					rawParams, rawValues, updomainString);
			Message message=myHandler.obtainMessage();
			Bundle bundle=new Bundle();
			bundle.putString("str", temprResult);
			message.setData(bundle);
			myHandler.sendMessage(message);
		}
	};
	Handler myHandler=new Handler(new Callback()
	{
		@Override
		public boolean handleMessage(Message msg) 
		{
			String myString=msg.getData().getString("str");
			myproBar.setVisibility(View.GONE);
			saveButton.setEnabled(true);
			picButton.setEnabled(true);
			// "ok" shows a toast and closes the screen, "nook" keeps the screen open with a
			// failure toast, and any other reply is shown as a server timeout. In every case the
			// buttons are enabled again first.
			if(myString.equals("ok"))
			{
				Toast.makeText(PicAdd.this, "保存成功", Toast.LENGTH_SHORT).show();
				PicAdd.this.finish();
			}
			else if(myString.equals("nook"))
			{
				Toast.makeText(PicAdd.this, "保存失败", Toast.LENGTH_SHORT).show();
			}
			else
			{
				Toast.makeText(PicAdd.this, "服务器超时，请稍后再试", Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	});
}
