/*
 * Checks the banner ad in the full-screen viewer and the purchase check in SettingsManager. Each
 * test opens one photo's album through Photos, then reads the visibility of adLayout and the
 * children of adView; a child AdView means an ad was requested. Network loss is set on the shadow
 * ConnectivityManager, and the purchase on the shadow PackageManager.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.ixtevan.airgesturegallery.activity.FullScreenViewActivity;
import com.ixtevan.airgesturegallery.util.SettingsManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void photos() throws Exception {
		Photos.jpeg(tmp.getRoot(), "a/1.jpg", 1000);
	}

	@Test
	public void resumeHidesTheBannerThenShowsItOnceLoaded() throws Exception {
		ActivityController<FullScreenViewActivity> viewer = Photos.openAlbum(tmp.getRoot(), 0);
		View adLayout = viewer.get().findViewById(R.id.adLayout);
		// Pause then resume reruns the ad setup, which hides the layout at once; it stays GONE
		// until queued main-thread work runs.
		viewer.pause().resume();
		assertEquals(View.GONE, adLayout.getVisibility());
		// Idling the main looper runs the pending load result, and that shows the layout.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, adLayout.getVisibility());
		ViewGroup adView = (ViewGroup) viewer.get().findViewById(R.id.adView);
		assertEquals(1, adView.getChildCount());
		// There is one AdView child, and its unit id comes from the admobId string resource.
		assertEquals(app.getString(R.string.admobId), ((AdView) adView.getChildAt(0)).getAdUnitId());
	}

	@Test
	public void withoutANetworkNoAdLoads() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// With both mobile and Wi-Fi info cleared there is no connection, so the viewer hides the
		// layout and adds no AdView.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		FullScreenViewActivity viewer = Photos.openAlbum(tmp.getRoot(), 0).get();
		assertEquals(View.GONE, viewer.findViewById(R.id.adLayout).getVisibility());
		assertEquals(0, ((ViewGroup) viewer.findViewById(R.id.adView)).getChildCount());
	}

	@Test
	public void aTouchOnTheBannerPausesAdsFromTheNextResume() throws Exception {
		ActivityController<FullScreenViewActivity> viewer = Photos.openAlbum(tmp.getRoot(), 0);
		ViewGroup adLayout = (ViewGroup) viewer.get().findViewById(R.id.adLayout);
		ViewGroup adView = (ViewGroup) viewer.get().findViewById(R.id.adView);
		View banner = adView.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The down event lands at the centre of adView and is dispatched through adLayout, the
		// container that catches it.
		adLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN,
				adView.getLeft() + adView.getWidth() / 2f, adView.getTop() + adView.getHeight() / 2f, 0));
		// The pause is stored in settings straight away, without waiting for a lifecycle call.
		assertTrue(new SettingsManager(app).isAdPaused());
		viewer.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, adLayout.getVisibility());
		// The child is the same one and the layout is still hidden, so no new banner was built on
		// this resume.
		assertSame(banner, adView.getChildAt(0));
	}

	@Test
	public void onlyTheProPackageCountsAsPurchased() {
		SettingsManager settings = new SettingsManager(app);
		assertFalse(settings.isPurchased());
		PackageInfo pro = new PackageInfo();
		// Only this exact package name makes isPurchased true; before it is installed the check is
		// false.
		pro.packageName = "com.ixtevan.smartcontrolspro";
		shadowOf(app.getPackageManager()).installPackage(pro);
		assertTrue(settings.isPurchased());
	}
}
