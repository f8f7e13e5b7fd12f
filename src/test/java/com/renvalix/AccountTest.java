/*
 * Drives the account screens: settings, password change, a second login id and photo change. Each
 * test signs in, acts through the screen's views and waits for the asynchronous toast. It then
 * checks both the shared commbase session and what a fresh login through soap() returns, so a
 * change must reach the server and not only the local state. Photos come in through a camera
 * result and through a small content provider that answers with a picked image's file path.
 */
package com.renvalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.model.commbase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Settings, change password, bind a second login id, change photo. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends StandInTest {

	@Test
	public void settingsShowsTheUserAndOpensItsThreeScreens() {
		signIn("zhangsan");
		// A 20x20 photo set as the session photo must reach the header image at the same width
		// after the JPEG and Base64 round trip.
		commbase.photobast64 = commbase.bitmapToBase64(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
		SheZhi screen = Robolectric.setupActivity(SheZhi.class);
		assertEquals("张三", ((TextView) screen.findViewById(R.id.home_txt_gly)).getText().toString());
		assertEquals("第一中学", ((TextView) screen.findViewById(R.id.home_txt_dwname)).getText().toString());
		assertEquals(20, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.findViewById(R.id.home_img_touxiang))
				.getDrawable()).getBitmap().getWidth());
		int[] links = { R.id.home_txt_xgmm, R.id.home_txt_fzzf, R.id.home_txt_bjtx };
		Class<?>[] screens = { UpDatePwd.class, LoginidNew.class, UpPhoto.class };
		// links and screens are paired by index, so each click must start the matching screen,
		// checked in order.
		for (int i = 0; i < links.length; i++) {
			screen.findViewById(links[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changedPasswordLogsInAndTheOldOneNoLonger() throws Exception {
		signIn("zhangsan");
		UpDatePwd screen = Robolectric.setupActivity(UpDatePwd.class);
		// Turning on remember-password before saving makes the screen also update the stored
		// password, which is checked below.
		screen.getSharedPreferences("pz", android.content.Context.MODE_PRIVATE).edit().putBoolean("savepwd", true).commit(); // 记住密码
		((EditText) screen.findViewById(R.id.updatepwd_edit_newpwd)).setText("abc");
		((EditText) screen.findViewById(R.id.updatepwd_edit_newpwd1)).setText("abd");
		// Mismatched entries are rejected with a toast before anything is sent.
		screen.findViewById(R.id.updatepwd_button_ok).performClick();
		assertEquals("密码为空或不相等", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.updatepwd_edit_newpwd1)).setText("abc");
		screen.findViewById(R.id.updatepwd_button_ok).performClick();
		waitUntil(() -> "修改成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("abc", commbase.pwdstring);
		// the saved password that 记住密码 and 自动登录 use is the new one
		assertEquals("abc", screen.getSharedPreferences("pz", android.content.Context.MODE_PRIVATE).getString("loginpwd", ""));
		assertTrue(soap("login", "username", "zhangsan", "userpwd", "abc").contains("<EMPID>1001</EMPID>"));
		// After the change the old password gets "loginerror", which shows the server really
		// replaced it.
		assertEquals("loginerror", soap("login", "username", "zhangsan", "userpwd", "123456"));
	}

	@Test
	public void boundSecondLoginIdLogsIn() throws Exception {
		signIn("zhangsan");
		LoginidNew screen = Robolectric.setupActivity(LoginidNew.class);
		// Saving with the field unchanged only shows a toast, and an id that is already taken is
		// refused before the new one is bound.
		screen.findViewById(R.id.newloginid_button_ok).performClick();
		assertEquals("无改变，请先修改", ShadowToast.getTextOfLatestToast());
		((EditText) screen.findViewById(R.id.newloginid_edit_newid)).setText("lisi");
		screen.findViewById(R.id.newloginid_button_ok).performClick();
		waitUntil(() -> "该帐号已存在".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.newloginid_edit_newid)).setText("zs2");
		screen.findViewById(R.id.newloginid_button_ok).performClick();
		waitUntil(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("zs2", commbase.loginid2);
		// The second id alone logs in, and the returned row carries it.
		assertTrue(soap("login", "username", "zs2", "userpwd", "123456").contains("<LOGINID2>zs2</LOGINID2>"));
	}

	@Test
	public void photoFromCameraOrGalleryIsSavedAndReturnedByLogin() throws Exception {
		signIn("zhangsan");
		UpPhoto screen = Robolectric.setupActivity(UpPhoto.class);
		// Saving before any photo is chosen is refused.
		screen.findViewById(R.id.upphoto_button_ok).performClick();
		assertEquals("头像没有改变", ShadowToast.getTextOfLatestToast());

		Bitmap shot = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.RED);
		screen.findViewById(R.id.upphoto_button_xj).performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The camera result carries the picture as the "data" extra bitmap, and its 40-pixel width
		// survives saving.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", shot));
		save(screen);
		String cameraPhoto = commbase.photobast64;
		assertEquals(40, commbase.base64ToBitmap(cameraPhoto).getWidth());

		File picture = File.createTempFile("picked", ".jpg");
		Bitmap big = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			big.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Set before the provider is created because query reads it from a static field. The
		// provider answers any uri with this one file path.
		Gallery.path = picture.getPath();
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		screen.findViewById(R.id.upphoto_button_xz).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The uri's authority matches the provider registered as "gallery".
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/1")));
		save(screen);
		assertNotEquals(cameraPhoto, commbase.photobast64);
		// 1200x900 is decoded at a quarter: at most 90000 pixels
		assertEquals(300, commbase.base64ToBitmap(commbase.photobast64).getWidth());
		// Trimmed because Base64.DEFAULT ends with a line break; contains tolerates however the
		// login reply ends the value.
		assertTrue(soap("login", "username", "zhangsan", "userpwd", "123456")
				.contains("<PHOTO>" + commbase.photobast64.trim()));
	}

	private void save(UpPhoto screen) throws InterruptedException {
		// Cleared first so the wait below sees this save's toast, not an earlier one with the same
		// text.
		ShadowToast.reset();
		screen.findViewById(R.id.upphoto_button_ok).performClick();
		waitUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The picked image's row, as the gallery's provider answers it. */
	public static class Gallery extends ContentProvider {
		static String path;

		public boolean onCreate() { return true; }

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// A single DATA column holding the file path, which is how the picked image is
			// located.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		public String getType(Uri uri) { return "image/jpeg"; }

		public Uri insert(Uri uri, ContentValues values) { return null; }

		public int delete(Uri uri, String selection, String[] args) { return 0; }

		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
