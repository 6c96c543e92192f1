/*
 * Opens the app's launcher activity under Robolectric and reports what it shows, as a run rather
 * than a check. It starts the scores server as a proxy, looks up the launcher activity for this
 * package, and builds it through its lifecycle. It then draws the window into a PNG and prints
 * each visible text or clickable control. The finally block stops the server however the run ends.
 */
package com.evderia.numbersAddict.free.gp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import scoresserver.ScoresServer;

/**
 * The start (not a test): Robolectric, the game's host here, opens the launcher activity that the
 * manifest names, through the Application, with the scores stand-in up. It writes a PNG of the
 * screen to target/start/screen.png and prints the visible controls.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartGame {
	@Test
	public void start() throws Exception {
		// Started before the activity so that any scores request made during setup finds it.
		ScoresServer scoresServer = ScoresServer.startAsProxy();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
					.queryIntentActivities(launch, 0);
			// Takes the first match. If this package has no launcher activity, get(0) throws, and
			// the finally block still stops the server.
			String launcher = found.get(0).activityInfo.name;
			// setup() takes the activity through create, start, resume and visible, so the decor
			// view is attached and laid out before it is drawn.
			Activity screen = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class),
					launch).setup().get();
			View root = screen.getWindow().getDecorView();
			// The laid-out size of the decor view sets the bitmap size. A zero width or height
			// would make createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start/screen.png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Started " + launcher + " (" + root.getWidth() + "x" + root.getHeight()
					+ "), screen written to " + png.getAbsolutePath());
			printControls(root);
		} finally {
			scoresServer.stop();
		}
	}

	private static void printControls(View view) {
		// An invisible or gone view is skipped together with its subtree, so children of a hidden
		// group are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons are TextViews, so they print with their label. Other clickable views print empty
		// quotes.
		if (view instanceof TextView || view.isClickable()) {
			String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
			System.out.println("  " + view.getClass().getSimpleName() + " \"" + text + "\"");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printControls(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
