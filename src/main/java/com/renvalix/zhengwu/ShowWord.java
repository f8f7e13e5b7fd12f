/*
 * Fetches a document by type and id from a web service on a background thread and shows it. The
 * thread posts the Base64 result to a main-thread Handler. On success the Handler writes the
 * decoded bytes to a temporary .doc file and opens it in an external viewer. If storage is missing
 * or no viewer is installed, it puts text extracted from the bytes into the scrolling TextView.
 * The save button, shown only after a successful fetch, writes the same bytes to a second
 * directory.
 */
package com.renvalix.zhengwu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.model.ActivityStackControlUtil;
import com.model.commbase;
import com.renvalix.R;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.textmining.text.extraction.WordExtractor;

public class ShowWord extends Activity {
	ProgressBar myproBar = null;
	TextView conTextView = null;
	ImageButton savewordButton = null;

	String wordtype = "";
	String getwordid = "";
	/**
	 * Holds the raw service result, either the literal "error" or Base64 text decoded to document
	 * bytes; the save listener reads it after the Handler sets it.
	 */
	String xmlString = "";
	String gongwennameString = "";
	/**
	 * Recomputed in onCreate from the external storage state before the fetch starts.
	 */
	boolean sdCardExist = true;

	/**
	 * Runs the network call off the main thread, then posts the result string to myHandler under
	 * the key "xml".
	 */
	Runnable myRunnable = new Runnable() {

		@Override
		public void run() {
			// Names and values are paired by list index, so the two lists must be added to in the
			// same order.
			List<String> properName = new ArrayList<String>();

			properName.add("type");
			properName.add("id");

			List<String> properValue = new ArrayList<String>();

			properValue.add(wordtype);
			properValue.add(getwordid);

			String result = commbase.GetWebServiceDate(
					"http://www.renvalix.example/", "getdbwordbyidandtype",
					properName, properValue, "http://"
							+ commbase.jiekouipString + "/shouji/SJService.asmx");

			Message m = myHandler.obtainMessage();
			Bundle isbundle = new Bundle();
			isbundle.putString("xml", result);
			m.setData(isbundle);

			myHandler.sendMessage(m);
		}
	};

	/**
	 * Created during construction on the main thread, so handleMessage runs on the UI thread and
	 * may touch views.
	 */
	Handler myHandler = new Handler(new Handler.Callback() {
		@SuppressLint("NewApi")
		@Override
		public boolean handleMessage(Message msg) {
			xmlString = msg.getData().getString("xml");
			myproBar.setVisibility(View.GONE);

			// "error" is the failure result; the save button stays hidden in that case.
			if (xmlString.equals("error"))
				Toast.makeText(ShowWord.this, "读取超时，请稍后在试！",
						Toast.LENGTH_SHORT).show();
			else {
				savewordButton.setVisibility(View.VISIBLE);
				if (sdCardExist) {
					File dirs = new File("/mnt/sdcard/schooltemp/");
					if (!dirs.exists())
						dirs.mkdir();

					try {
						// Malformed Base64 throws IllegalArgumentException, which the outer catch
						// turns into the temp-file error text.
						byte[] docBytes = Base64.decode(xmlString, Base64.DEFAULT);

						// docFile appends ".doc" and throws IOException if the name resolves
						// outside the temp directory.
						File sFileName = docFile(dirs, gongwennameString);
						FileOutputStream fos = new FileOutputStream(sFileName);
						try {
							fos.write(docBytes);
						} finally {
							fos.close();
						}

						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("OpenMode", "READ_ONLY");
						bundle.putBoolean("ClearBuffer", true);
						bundle.putBoolean("ClearTrace", true);
						bundle.putBoolean("ClearFile", true);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("cn.wps.moffice_eng",
								"cn.wps.moffice.documentmanager.PreStartActivity");
						Uri uri = Uri.fromFile(sFileName);
						intent.setData(uri);
						// The activity finishes only once the viewer has launched;
						// ActivityNotFoundException keeps it open and falls back to text
						// extraction.
						try {
							ShowWord.this.startActivity(intent);
							ShowWord.this.finish();
						} catch (ActivityNotFoundException e) {
							// WPS is not installed: show the extracted plain text instead
							try {
								InputStream is = new ByteArrayInputStream(docBytes);
								WordExtractor extractor = new WordExtractor();
								conTextView.setText(extractor.extractText(is));
							} catch (Exception e1) {
								conTextView.setText("内容读取错误,请保存后使用三方软件查看或安装金山wps移动版");
							}
						}
					} catch (Exception e) {
						conTextView.setText("生成临时文件出错");
					}
				} else {
					// Without mounted storage no file is written; text is extracted straight from
					// the decoded bytes.
					try {
						byte[] docBytes = Base64.decode(xmlString, Base64.DEFAULT);

						InputStream is = new ByteArrayInputStream(docBytes);
						WordExtractor extractor = new WordExtractor();

						conTextView.setText(extractor.extractText(is));
					} catch (Exception e) {
						conTextView.setText("内容读取错误");
					}
				}
			}
			// Returning false lets Handler.handleMessage also run after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStackControlUtil.add(ShowWord.this);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showword);

		sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		// Clears files left from earlier views, because each document is written to this directory
		// under its own name.
		if (sdCardExist) {
			File dirs = new File("/mnt/sdcard/schooltemp/");
			if (dirs.exists()) {
				File[] tempfiles = dirs.listFiles();
				for (int i = 0; i < tempfiles.length; i++) {
					tempfiles[i].delete();
				}
			}
		}

		myproBar = (ProgressBar) findViewById(R.id.showword_pro_bar);
		conTextView = (TextView) findViewById(R.id.showword_contents);
		conTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
		savewordButton = (ImageButton) findViewById(R.id.showword_but_newbut);

		savewordButton.setOnClickListener(new savewordlistener());
		savewordButton.setAdjustViewBounds(true);
		savewordButton.setPadding(0, 0, 0, 0);
		savewordButton.getBackground().setAlpha(0);
		savewordButton.setBackgroundResource(R.drawable.bc);
		// Swaps the pressed and normal drawables; returning false leaves the click listener to
		// fire.
		savewordButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setBackgroundResource(R.drawable.bcdown);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setBackgroundResource(R.drawable.bc);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setBackgroundResource(R.drawable.bc);
				}

				return false;
			}
		});
		savewordButton.setVisibility(View.GONE);

		// The starting Intent must carry "wordtype", "wordid" and "gwname"; with no extras, redata
		// is null.
		Bundle redata = ShowWord.this.getIntent().getExtras();
		wordtype = redata.getString("wordtype");
		getwordid = redata.getString("wordid");
		gongwennameString = redata.getString("gwname");

		myproBar.setVisibility(View.VISIBLE);
		Thread myThread = new Thread(myRunnable);
		myThread.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityStackControlUtil.remove(this);
	}

	/**
	 * Builds dirs/name.doc and checks containment on canonical paths. The trailing separator stops
	 * a sibling like "schooltemp2" from matching the "schooltemp" prefix. For example, name "../x"
	 * resolves to /mnt/sdcard/x.doc, which lacks the base prefix, so it is rejected.
	 */
	private File docFile(File dirs, String name) throws IOException {
		File file = new File(dirs, name + ".doc");
		String base = dirs.getCanonicalPath();
		if (!base.endsWith(File.separator))
			base = base + File.separator;
		if (!file.getCanonicalPath().startsWith(base))
			throw new IOException("Invalid document name: " + name);
		return file;
	}

	class savewordlistener implements View.OnClickListener {
		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			if (sdCardExist) {
				// Saved copies go to a directory that onCreate never clears; a file with the same
				// name is overwritten.
				File dirs = new File("/mnt/sdcard/ptschool/");

				if (!dirs.exists()) {
					dirs.mkdir();
				}

				try {
					byte[] docBytes = Base64.decode(xmlString, Base64.DEFAULT);

					File sFileName = docFile(dirs, gongwennameString);
					FileOutputStream fos = new FileOutputStream(sFileName);
					try {
						fos.write(docBytes);
					} finally {
						fos.close();
					}

					Toast.makeText(ShowWord.this,
							"保存成功,路径为[sd根目录/ptschool/]" + gongwennameString + ".doc",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					Toast.makeText(ShowWord.this, "保存失败", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(ShowWord.this, "没有找到sd卡", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
