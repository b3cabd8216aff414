/*
 * Checks the full-screen viewer: its start extras, the menus a tap toggles, the share, delete,
 * set-as, rotate and back actions, and keeping its state through a rotation. The setup puts
 * older.jpg (time 1000) and newer.jpg (time 2000) in one Trip folder, so album 0, All Photos,
 * shows newer on page 0 and older on page 1. Most tests open through Photos.openAlbum, which waits
 * until the first page has a drawable. They then click menu views by id and read the started
 * intents, dialogs, toasts or pager.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.ixtevan.airgesturegallery.activity.FullScreenImageAdapter;
import com.ixtevan.airgesturegallery.activity.FullScreenViewActivity;
import com.ixtevan.airgesturegallery.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private File older;
	private File newer;

	@Before
	public void photos() throws Exception {
		older = Photos.jpeg(tmp.getRoot(), "Trip/older.jpg", 1000);
		newer = Photos.jpeg(tmp.getRoot(), "Trip/newer.jpg", 2000);
	}

	private FullScreenViewActivity open() throws Exception {
		// Index 0 is All Photos, which here holds just the two Trip photos.
		return Photos.openAlbum(tmp.getRoot(), 0).get();
	}

	@Test
	public void startsFromPathAndPositionWithPagerSwitchAndMenus() {
		// The intent is built by hand rather than from a tap, so the folder must be installed here
		// first.
		MediaStoreStandIn.install(tmp.getRoot());
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewActivity.class)
				.putExtra("path", "ALL").putExtra("position", 1);
		FullScreenViewActivity a = Robolectric.buildActivity(FullScreenViewActivity.class, i).setup().get();
		assertEquals(1, ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(older.getPath(), a.getCurrentLoaderBean().getImgUrl());
		// The gesture switch starts checked and both menus start visible.
		assertTrue(((SwitchCompat) a.findViewById(R.id.switchView)).isChecked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_menu).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_menu).getVisibility());
	}

	@Test
	public void tapOnPhotoSlidesMenusOutAndBackIn() throws Exception {
		FullScreenViewActivity a = open();
		tap(a.getCurrentPhotoView());
		assertEquals(View.GONE, a.findViewById(R.id.image_menu).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.head_menu).getVisibility());
		tap(a.getCurrentPhotoView());
		assertEquals(View.VISIBLE, a.findViewById(R.id.image_menu).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.head_menu).getVisibility());
	}

	/**
	 * Sends a down and an up 50 ms apart at one point, then idles 10 ms past the double-tap
	 * timeout. The gesture detector then settles it as a single tap rather than waiting for a
	 * second one.
	 */
	private static void tap(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 10));
	}

	@Test
	public void shareSendsTheCurrentFileAsJpeg() throws Exception {
		FullScreenViewActivity a = open();
		a.findViewById(R.id.share_layout).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Picture", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.parse("file:///" + newer.getPath()), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void deleteConfirmedRemovesTheFileAndItsPage() throws Exception {
		FullScreenViewActivity a = open();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The page view is kept so the test can check after the delete that it has left the pager.
		View page = (View) a.getCurrentPhotoView().getParent();
		a.findViewById(R.id.delete_layout).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The confirm dialog names the file it is about to delete.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("newer.jpg"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The delete's effects land only once queued main-thread work has run.
		ShadowLooper.idleMainLooper();
		assertFalse(newer.exists());
		assertNull(page.getParent());
		// The pager's tag is a map keyed by page position, and the deleted page 0 is gone from it.
		assertFalse(((Map<?, ?>) pager.getTag()).containsKey(0));
	}

	@Test
	public void deletingAFileThatIsGoneGivesTheToast() throws Exception {
		FullScreenViewActivity a = open();
		// The file is removed behind the viewer's back, so the confirmed delete fails with a toast
		// starting with Sorry and the page stays.
		newer.delete();
		a.findViewById(R.id.delete_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry"));
		assertNotNull(a.getCurrentPhotoView());
	}

	@Test
	public void setAsAttachesTheCurrentFile() throws Exception {
		FullScreenViewActivity a = open();
		a.findViewById(R.id.set_as_layout).performClick();
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		assertEquals(Uri.parse("file:///" + newer.getPath()), attach.getData());
		assertEquals("image/jpeg", attach.getType());
	}

	@Test
	public void setAsWithNoAppGivesTheToast() throws Exception {
		FullScreenViewActivity a = open();
		// checkActivities(true) makes startActivity throw when nothing resolves the intent, and
		// the viewer answers that with its toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		a.findViewById(R.id.set_as_layout).performClick();
		assertEquals("No application found to handle this action!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rotateTurnsThePhotoByQuarterTurns() throws Exception {
		FullScreenViewActivity a = open();
		a.findViewById(R.id.rotate_right_layout).performClick();
		assertEquals(90, degrees(a.getCurrentPhotoView()));
		a.findViewById(R.id.rotate_left_layout).performClick();
		a.findViewById(R.id.rotate_left_layout).performClick();
		// One right turn reads 90 degrees and two left turns from there read -90, so each click
		// turns a quarter.
		assertEquals(-90, degrees(a.getCurrentPhotoView()));
	}

	/**
	 * Reads the rotation angle from the display matrix as atan2 of skew-Y over scale-X. For a 90
	 * degree turn scale-X is 0 and skew-Y is positive, so atan2 gives pi/2, which rounds to 90.
	 */
	private static long degrees(PhotoView view) {
		float[] v = new float[9];
		view.getDisplayMatrix().getValues(v);
		return Math.round(Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])));
	}

	@Test
	public void backClosesTheViewer() throws Exception {
		FullScreenViewActivity a = open();
		a.findViewById(R.id.backButton).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void orientationChangeKeepsTheActivityAndPage() throws Exception {
		ActivityController<FullScreenViewActivity> viewer = Photos.openAlbum(tmp.getRoot(), 0);
		FullScreenViewActivity a = viewer.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Moving to page 1 first shows that the page survives the change.
		pager.setCurrentItem(1);
		RuntimeEnvironment.setQualifiers("+land");
		viewer.configurationChange();
		// The same instance means the activity handles the change itself instead of being
		// recreated.
		assertSame(a, viewer.get());
		assertEquals(1, pager.getCurrentItem());
		FullScreenImageAdapter adapter = (FullScreenImageAdapter) pager.getAdapter();
		assertTrue(adapter.getWidth() < adapter.getHeight());
	}
}
