/*
 * Lets the user replace a profile photo: it shows the current photo decoded from
 * commbase.photobast64 and lets the user pick a JPEG from the gallery (request 1) or take one with
 * the camera (request 2). The chosen picture is kept as a Base64 string in photoString, and an
 * empty photoString means no change is pending. Saving sends that string with commbase.empid to
 * the web service method upphoto on a background thread. myHandler then brings the reply back to
 * the UI thread, enables the buttons again and, on the reply "修改成功", makes the new photo the
 * stored one.
 */
package com.renvalix;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;

import java.util.ArrayList;
import java.util.List;

public class UpPhoto extends Activity{
	ImageView phoImageView=null;
	Button wenjianButton=null;
	Button paizhaoButton=null;
	Button savebButton=null;
	/**
	 * Stays empty until a photo is picked or taken; the save button treats empty as nothing to
	 * upload, and a successful save sets it back to empty.
	 */
	String photoString="";
	ProgressBar myproBar=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		ActivityStackControlUtil.add(this);
	    this.setContentView(R.layout.upphoto);
	    myproBar=(ProgressBar)this.findViewById(R.id.upphoto_pro_bar);
	    phoImageView=(ImageView)this.findViewById(R.id.upphoto_img_zp);
	    wenjianButton=(Button)this.findViewById(R.id.upphoto_button_xz);
	    paizhaoButton=(Button)this.findViewById(R.id.upphoto_button_xj);
	    savebButton=(Button)this.findViewById(R.id.upphoto_button_ok);	    
	    phoImageView.setImageBitmap(commbase.base64ToBitmap(commbase.photobast64));
	    wenjianButton.setOnClickListener(new wenjiabutlistener());
	    paizhaoButton.setOnClickListener(new zhaoxiangbutlistener());
	    savebButton.setOnClickListener(new savebuttonlistener());
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) 
	{
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: needs request code 1, RESULT_OK and a non-null Intent. The content URI
        // is turned into a file path through the MediaStore DATA column and decoded for a 300 by
        // 300 target. Any exception here, such as a null cursor, is printed and leaves photoString
        // unchanged.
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
        	    phoImageView.setImageBitmap(tempmapBitmap);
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
        	phoImageView.setImageBitmap(myBitmap); 
    	} 
   }
	/**
	 * When both sizes are positive it decodes in two passes. The first pass with
	 * inJustDecodeBounds only fills in the image's dimensions, and commbase.computeSampleSize
	 * turns them into a sample size from the shorter side and the pixel budget (300 and 90000 for
	 * the 300 by 300 call above). The second pass decodes the pixels at that size. With a
	 * non-positive size opts stays null and the file is decoded at full size. Returns null if
	 * decoding fails or runs out of memory.
	 */
	public Bitmap getBitmapFromFile(String filepath, int width, int height) 
	{
		Bitmap bitmap = null;
		Options opts = null;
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
	
	class wenjiabutlistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent getImage = new Intent("android.intent.action.GET_CONTENT");
			getImage.addCategory("android.intent.category.OPENABLE");
			getImage.setType("image/jpeg");
			startActivityForResult(getImage, 1);
		}
	}
	class zhaoxiangbutlistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			Intent getImageByCamera=new Intent("android.media.action.IMAGE_CAPTURE");
	        startActivityForResult(getImageByCamera, 2);
		}
	}
	class savebuttonlistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// While the upload runs, all three buttons are disabled so a second upload or a new
			// pick cannot start; myHandler enables them again whatever the reply is.
			if(photoString.equals(""))
			{
				Toast.makeText(UpPhoto.this, "头像没有改变", Toast.LENGTH_SHORT).show();
			}
			else
			{
				myproBar.setVisibility(View.VISIBLE);
				wenjianButton.setEnabled(false);
				paizhaoButton.setEnabled(false);
				savebButton.setEnabled(false);
			    Thread myThread = new Thread(myRunnable);//创建线程 
			    myThread.start();  //开启线程
			}
		}
	}
	/**
	 * Runs off the UI thread. rawParams and rawValues are paired by index, so the two lists must
	 * keep the same order.
	 */
	Runnable myRunnable=new Runnable()
	{
		public void run()
		{
			List <String> rawParams=new ArrayList <String>();
			rawParams.add("empid");
			rawParams.add("photo");
			List <String> rawValues=new ArrayList <String>();
			rawValues.add(commbase.empid);
			rawValues.add(photoString);
			String updomainString="http://"+commbase.jiekouipString+"/shouji/SJService.asmx";
			String temprResult=commbase.GetWebServiceDate("http://www.webservice.example/", "upphoto", 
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
			wenjianButton.setEnabled(true);
			paizhaoButton.setEnabled(true);
			savebButton.setEnabled(true);
			// Only this exact reply commits the upload: the new photo becomes
			// commbase.photobast64, and photoString is cleared so that saving again reports no
			// change. Any other reply is shown as it is in a toast.
			if(myString.equals("修改成功"))
			{
				commbase.photobast64=photoString;
				photoString="";
		    }
			Toast.makeText(UpPhoto.this, myString, Toast.LENGTH_SHORT).show();
			return false;
		}
	});
}
