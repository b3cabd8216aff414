// Stand-in for the phone's launcher: starts this app here, on Robolectric, over a folder of photos.
// Run it with: mvn -q test -Dtest=PhoneLauncher -Dphotos=DIR
package com.ixtevan.airgesturegallery.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PhoneLauncher {

	@Test
	public void launch() throws Exception {
		MediaStoreStandIn.install(new File(System.getProperty("photos")));
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		GridView grid = (GridView) findOf(activity.getWindow().getDecorView(), GridView.class);
		long end = System.currentTimeMillis() + 10000;
		do {
			Thread.sleep(20);
			// Loops until every cell has a cover or ten seconds pass, advancing the main looper
			// 100 ms a round so posted work runs.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		} while (!coversLoaded(grid) && System.currentTimeMillis() < end);
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// On a phone the tap opens the album; here Robolectric only records the intent, read
			// back with getNextStartedActivity.
			grid.performItemClick(cell, i, i);
			Intent open = shadowOf(activity).getNextStartedActivity();
			System.out.println("album: " + ((TextView) findOf(cell, TextView.class)).getText()
					+ "  path: " + open.getStringExtra("path"));
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launcher.png");
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static boolean coversLoaded(GridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (((ImageView) findOf(grid.getChildAt(i), ImageView.class)).getDrawable() == null) {
				return false;
			}
		}
		return grid.getChildCount() > 0;
	}

	private static View findOf(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findOf(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
