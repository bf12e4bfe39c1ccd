/*
 * Launches whichever activity the manifest marks as launcher, optionally with sign-up extras taken
 * from system properties. It waits until the server calls are answered and the placeholder is
 * gone. It then prints the visible text of the screen and of any open dialogs, the signed-in name
 * and the next started screen. Last, it saves a PNG of the window with any dialogs drawn on top.
 */
package com.valmerix;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valmerix.util.UserSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (not part of the test suite's count): runs the app's launcher screen in
 * Robolectric against the API server stand-in, prints the screen's visible text and writes a
 * screenshot to target/screenshots/start.png.
 * <pre>
 * mvn -B -ntp test -Dtest=StartApp
 *     [-Dfirst_name=Asha -Dlast_name=Verma -Demail_address=asha@example.com -Dpassword=secret -Dgender=Female]
 * </pre>
 * With the five sign-up values the screen is started as the sign-up screen starts it, and signs up first.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {

	/**
	 * Each key is both the system property read at launch and the intent extra it is copied into;
	 * unset properties are left out.
	 */
	private static final String[] SIGN_UP_EXTRAS = {"first_name", "last_name", "email_address", "password", "gender"};

	@Test
	public void start() throws Exception {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull("no MAIN/LAUNCHER activity in the manifest", launch);
		for (String key : SIGN_UP_EXTRAS) {
			if (System.getProperty(key) != null) {
				launch.putExtra(key, System.getProperty(key));
			}
		}
		// The class is resolved by name, so the command follows whatever the manifest declares; a
		// class that is not an Activity fails here with ClassCastException.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
		// the screen has loaded once the server has answered every call it made
		waitFor(() -> server.calls("getMainCategories").size() > 0 && activity.findViewById(com.valmerix.class7.R.id.rlPlaceholder).getVisibility() == View.GONE
				&& (launch.getStringExtra("email_address") == null || signUpAnswered(activity)));
		// The pause and the extra idle pass let answers that arrive after the condition first
		// held, and the main-thread work they post, land before anything is printed.
		Thread.sleep(300);
		waitFor(() -> true);

		System.out.println("== " + screen.getSimpleName() + (activity.isFinishing() ? " (finished)" : "") + ": visible text");
		printText(activity.getWindow().getDecorView());
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				System.out.println("== dialog");
				printText(dialog.getWindow().getDecorView());
			}
		}
		UserSession session = new UserSession(activity);
		// An empty token means nobody signed in, so no name line is printed.
		if (!session.getToken().isEmpty()) {
			System.out.println("== signed in as " + session.getUserName());
		}
		// peekNextStartedActivity leaves the intent queued and reports the earliest started screen
		// not yet consumed.
		Intent next = org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
		if (next != null) {
			System.out.println("== started " + next.getComponent().getShortClassName());
		}
		File png = screenshot(activity);
		System.out.println("== screenshot " + png.getAbsolutePath());
	}

	/**
	 * Sign-up counts as answered once the server got the call and either a token was stored or
	 * some dialog, such as an error, was shown.
	 */
	private boolean signUpAnswered(Activity activity) {
		return server.calls("signUp").size() > 0
				&& (!new UserSession(activity).getToken().isEmpty() || ShadowDialog.getLatestDialog() != null);
	}

	/**
	 * Depth-first walk: a hidden view hides its whole subtree, so its children are never visited,
	 * and newlines are flattened so each text prints on one line.
	 */
	private static void printText(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static File screenshot(Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				View dialogDecor = dialog.getWindow().getDecorView();
				// Each showing dialog first dims everything drawn so far and is then drawn
				// centred: a 300 px wide dialog on the 720 px window is shifted 210 px right.
				canvas.drawColor(Color.argb(100, 0, 0, 0));
				canvas.save();
				canvas.translate((decor.getWidth() - dialogDecor.getWidth()) / 2f, (decor.getHeight() - dialogDecor.getHeight()) / 2f);
				dialogDecor.draw(canvas);
				canvas.restore();
			}
		}
		File file = new File("target/screenshots/start.png");
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
