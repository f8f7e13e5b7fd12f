/*
 * Offers a newer version in a dialog. If the user accepts, it downloads the package on a worker
 * thread behind a progress dialog that cannot be cancelled, then hands the file to the system
 * installer or shows a failure toast. The handler is created together with the object, so the
 * manager must be built on the main thread. Every dialog and toast change from the download thread
 * is posted through that handler. Each download overwrites the same file in the app's external
 * cache directory.
 */
package com.model;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：提示有新版本，下载安装包后交给系统安装。
 */
public class UpdateManager {
	private Context context;
	private String version;
	private String apkUrl;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler();

	public UpdateManager(Context context, String version, String apkUrl) {
		this.context = context;
		this.version = version;
		this.apkUrl = apkUrl;
	}

	// 提示有新版本
	public void checkUpdateInfo() {
		new AlertDialog.Builder(context).setTitle("软件版本更新").setMessage("发现新版本 " + version + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				final File apk = new File(context.getExternalCacheDir(), "renvalix.apk");
				boolean ok = false;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(20000);
					// This is -1 when the server sends no length; progress then stays at 0 instead
					// of dividing by it.
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n;
					int done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						// Percent of the bytes received so far; for example, 4096 of 16384 gives
						// 25.
						final int progress = total > 0 ? done * 100 / total : 0;
						handler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Copied to a final local so the posted Runnable can read it. ok is true only when
				// the whole stream was written without an exception.
				final boolean downloaded = ok;
				handler.post(new Runnable() {
					public void run() {
						progressDialog.dismiss();
						if (downloaded) {
							install(apk);
						} else {
							Toast.makeText(context, "下载失败，请稍后再试！", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	// 交给系统安装
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Lets the start work when context is not an Activity, which otherwise requires a new
		// task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
