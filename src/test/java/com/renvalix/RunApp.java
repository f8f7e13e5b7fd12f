/*
 * Runs the app's launcher screen once, outside the normal test run. main hands the class to JUnit
 * so that Robolectric can host it. The single test starts StandIn, points the chat and HTTP system
 * properties at it, and only then builds Login. It pumps the main looper until the login button
 * turns on, renders the decor view to a PNG, and prints the text of every visible TextView.
 */
package com.renvalix;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubs.StandIn;

/**
 * Starts the stand-ins and runs the app under Robolectric from its launcher activity (Login), then
 * saves a screenshot of the first screen to target/login.png and prints what it shows.
 * Not part of the test run: mvn -q test-compile exec:exec@app
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
	public static void main(String[] args) {
		// JUnitCore is used so that the RobolectricTestRunner named in RunWith supplies the
		// Android environment; calling run() directly would have none.
		org.junit.runner.Result result = JUnitCore.runClasses(RunApp.class);
		for (org.junit.runner.notification.Failure f : result.getFailures()) {
			System.out.println(f.getTrace());
		}
		// The exit code is 0 only when every test passed, so a calling build step can tell a
		// failure.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		StandIn standIn = StandIn.start(0, 0);
		System.setProperty("chat.host", "127.0.0.1");
		// The chat and SOAP ports are read back from the running StandIn rather than fixed.
		System.setProperty("chat.port", String.valueOf(standIn.chat.port()));
		// With http.proxyHost and http.proxyPort set, plain HTTP requests for any host go to
		// StandIn's port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(standIn.port()));
		System.out.println("SOAP stand-in: " + standIn.address() + ", chat stand-in: 127.0.0.1:" + standIn.chat.port());
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		// The enabled button is the sign that startup work has ended. Each pass idles the main
		// looper so that posted replies run. After 20 seconds the loop gives up, and the
		// screenshot is taken either way.
		while (!login.findViewById(R.id.button1).isEnabled() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = login.getWindow().getDecorView();
		// No real window has laid out the decor view, so measure and layout at 480 by 800 give
		// draw a size and positions to paint.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// NATIVE graphics mode, set on the class, makes this draw produce real pixels in the
		// bitmap.
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/login.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("first screen: " + login.getClass().getSimpleName() + " (target/login.png)");
		print(root, "  ");
		standIn.stop();
	}

	/**
	 * Walks the view tree depth first, and children keep the same indent. A view that is not
	 * VISIBLE skips its whole subtree. Buttons and edit fields print too, being TextView
	 * subclasses. An empty text prints the hint in brackets, so an empty field with no hint prints
	 * (null).
	 */
	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().length() > 0 ? t.getText().toString() : "(" + t.getHint() + ")";
			System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
