/*
 * Checks the CommonUtil, Utils and ThreadPoolUtil helpers: album names, package and intent
 * lookups, and battery, dock, network and settings state. It also covers database backup paths,
 * notification text, unit conversion, colours, bitmap size and sampling, and the shared pool.
 * Package tests build apps on the shadow PackageManager with activity and filter. Device tests
 * post sticky broadcasts or secure settings, then read them back through CommonUtil.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Environment;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.ixtevan.airgesturegallery.util.CommonUtil;
import com.ixtevan.airgesturegallery.util.DatabaseHelper;
import com.ixtevan.airgesturegallery.util.ThreadPoolUtil;
import com.ixtevan.airgesturegallery.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private final PackageManager pm = app.getPackageManager();

	@Test
	public void albumNaming() {
		assertEquals("All Photos", CommonUtil.getAlbumName("ALL"));
		assertEquals("Camera", CommonUtil.getAlbumName("/sdcard/DCIM"));
		// Any path into DCIM, subfolders included, is named Camera; other paths take their last
		// folder name.
		assertEquals("Camera", CommonUtil.getAlbumName("/sdcard/DCIM/100MEDIA"));
		assertEquals("Holiday", CommonUtil.getAlbumName("/sdcard/Pictures/Holiday"));
		// dcim_backup counts as a camera album, so the check is not an exact match on DCIM; null
		// gives false.
		assertTrue(CommonUtil.isCameraAlbum("dcim_backup"));
		assertFalse(CommonUtil.isCameraAlbum("Holiday"));
		assertFalse(CommonUtil.isCameraAlbum(null));
	}

	/**
	 * Installs the package and adds one activity with its filters; a second call with the same
	 * package adds another activity to that package.
	 */
	private void activity(String pkg, String name, String sourceDir, IntentFilter... filters) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.sourceDir = sourceDir;
		shadowOf(pm).installPackage(info);
		ComponentName component = new ComponentName(pkg, name);
		shadowOf(pm).addActivityIfNotPresent(component);
		for (IntentFilter filter : filters) {
			shadowOf(pm).addIntentFilterForActivity(component, filter);
		}
	}

	private static IntentFilter filter(String action, String category, String type) throws Exception {
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(category);
		if (type != null) {
			filter.addDataType(type);
		}
		return filter;
	}

	private static List<String> names(List<ResolveInfo> infos) {
		List<String> names = new ArrayList<String>();
		for (ResolveInfo info : infos) {
			names.add(info.activityInfo.name);
		}
		return names;
	}

	@Test
	public void packageLookups() throws Exception {
		assertEquals("Air Gesture Gallery", CommonUtil.getAppName(pm, app.getPackageName()));
		// An unknown package gives the text unknown instead of failing.
		assertEquals("unknown", CommonUtil.getAppName(pm, "com.example.none"));
		assertEquals(1, CommonUtil.getCurrentAppVersion(app));

		activity("com.example.video", "Video", "/system/app/video.apk",
				filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "video/*"),
				filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
		activity("com.example.player", "PlayerVideo", "/data/app/player.apk",
				filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "video/*"));
		activity("com.example.player", "PlayerAudio", "/data/app/player.apk",
				filter(Intent.ACTION_VIEW, Intent.CATEGORY_DEFAULT, "audio/*"),
				filter(Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null));
		// audio handlers first, then video ones, one entry a package
		assertEquals(Arrays.asList("PlayerAudio", "Video"), names(CommonUtil.getMediaAppList(pm)));
		// getAllApps lists only the player package, which sits under /data/app; the video package,
		// under /system/app, is left out.
		List<ResolveInfo> apps = CommonUtil.getAllApps(pm);
		assertEquals(1, apps.size());
		assertEquals("com.example.player", apps.get(0).activityInfo.packageName);
	}

	@Test
	public void deviceState() {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		assertEquals(42, CommonUtil.getBatteryPercentage(app));
		assertFalse(CommonUtil.isChargerConnected(app));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
		assertTrue(CommonUtil.isChargerConnected(app));

		assertFalse(CommonUtil.isDockConnected(app));
		app.sendStickyBroadcast(new Intent(Intent.ACTION_DOCK_EVENT)
				.putExtra(Intent.EXTRA_DOCK_STATE, Intent.EXTRA_DOCK_STATE_DESK));
		// Dock state comes from the last sticky dock event, and a desk dock counts as connected.
		assertTrue(CommonUtil.isDockConnected(app));

		// The default shadow network is connected, so data is available.
		assertTrue(CommonUtil.isDataAvailable(app));

		assertFalse(CommonUtil.isAccessibilitySettingsOn(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
				"com.example/.Other:" + app.getPackageName() + "/com.ixtevan.service.AccessibilityListenerService");
		assertTrue(CommonUtil.isAccessibilitySettingsOn(app));

		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "com.example/.Other");
		// Another package's entry is not enough; only this package's NotificationService entry
		// counts.
		assertFalse(CommonUtil.isNotificationListenerOn(app));
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/com.ixtevan.service.NotificationService");
		assertTrue(CommonUtil.isNotificationListenerOn(app));
	}

	/**
	 * The code copies to and from Environment.getDataDirectory()/data/PACKAGE/databases, but
	 * Robolectric keeps the app's data under a temporary folder: the copy finds no database there.
	 */
	@Test
	public void backupFolderAndItsAbsence() {
		// This is the backup folder on external storage; backDBtoSD creates it even though there
		// is nothing to copy.
		File folder = new File(Environment.getExternalStorageDirectory(), ".sysdb/databases");
		assertFalse(CommonUtil.importDatabase(app, DatabaseHelper.DATABASE_NAME, false));
		DatabaseHelper.getInstance(app).getWritableDatabase();
		// The real database lies outside the data path the copy looks under, so both copies fail.
		assertFalse(app.getDatabasePath(DatabaseHelper.DATABASE_NAME).getPath().startsWith(Environment.getDataDirectory() + "/data/"));
		assertFalse(CommonUtil.backDBtoSD(app, DatabaseHelper.DATABASE_NAME, false));
		assertTrue(folder.isDirectory());
		assertFalse(CommonUtil.importDatabase(app, DatabaseHelper.DATABASE_NAME, false));
	}

	@Test
	public void notificationTexts() {
		Notification notification = new Notification();
		// A bare notification has no content view, so there is no text to find.
		assertNull(CommonUtil.getContent(notification));
		// album_layout is used only because it has the album_name TextView to set.
		notification.contentView = new RemoteViews(app.getPackageName(), R.layout.album_layout);
		notification.contentView.setTextViewText(R.id.album_name, "Hello");
		assertNotNull(CommonUtil.getContent(notification));
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void sizesColoursAndThePool() throws Exception {
		// xhdpi is 320 dpi, a factor of 2, so 10 dp is 20 px and 20 px is 10 dp.
		assertEquals(20f, CommonUtil.convertDpToPixel(10, app), 0.01f);
		assertEquals(10f, CommonUtil.convertPixelsToDp(20, app), 0.01f);
		for (int i = 0; i < 20; i++) {
			int colour = CommonUtil.generateRandomColor();
			assertEquals(Color.red(colour), Color.green(colour));
			assertEquals(Color.red(colour), Color.blue(colour));
			// Random colours are greys, with equal red, green and blue, each from 25 to 39.
			assertTrue(Color.red(colour) >= 25 && Color.red(colour) < 40);
		}
		// ARGB_8888 takes 4 bytes a pixel, so 10 × 4 × 4 = 160.
		assertEquals(10 * 4 * 4, CommonUtil.getBitmapSize(Bitmap.createBitmap(10, 4, Bitmap.Config.ARGB_8888)));
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, new Utils(app).getScreenWidth());

		final CountDownLatch ran = new CountDownLatch(1);
		// The latch shows that the pool runs a submitted task within five seconds.
		ThreadPoolUtil.getInstance().addToPool(new Runnable() {
			public void run() {
				ran.countDown();
			}
		});
		assertTrue(ran.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void scaledDecoding() throws Exception {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = 400;
		options.outHeight = 300;
		// The results fit doubling the sample while half of each side divided by it stays at least
		// the request. 400×300 halves to 200×150, which still covers 100×100 at 1 but not at 2,
		// giving 2. 1000×1000 reaches 8 before 500/8 falls below 100.
		assertEquals(2, Utils.calculateInSampleSize(options, 100, 100));
		assertEquals(1, Utils.calculateInSampleSize(options, 400, 300));
		options.outWidth = options.outHeight = 1000;
		assertEquals(8, Utils.calculateInSampleSize(options, 100, 100));

		File photo = Photos.jpeg(tmp.getRoot(), "p.jpg", 1000);
		Bitmap bitmap = Utils.decodeScaledBitmapFromSdCard(photo.getPath(), 16, 16);
		assertEquals(32, bitmap.getWidth());
		// A 64×48 photo decoded toward 16×16 uses a sample of 2, so 32×24 comes back.
		assertEquals(24, bitmap.getHeight());
	}
}
