/*
 * Checks air gestures, where proximity readings are counted as near-then-far swipes that move the
 * pager. The setup adds three photos, with 1.jpg newest, and a shadow proximity sensor. readings
 * sends values to the registered listeners, then idles past the sensor delay so the gesture window
 * closes and is acted on. Within one window, one swipe goes forward and two go back, both wrapping
 * over three pages. Other tests cover the switch, the first-start help and a missing sensor.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;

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
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	private static final float NEAR = 0f;
	/**
	 * A NEAR reading followed by a FAR one counts as one swipe.
	 */
	private static final float FAR = 5f;
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final SettingsManager settings = new SettingsManager(RuntimeEnvironment.getApplication());
	private Sensor proximity;
	private ShadowSensorManager sensors;

	@Before
	public void photos() throws Exception {
		Photos.jpeg(tmp.getRoot(), "a/1.jpg", 3000);
		Photos.jpeg(tmp.getRoot(), "a/2.jpg", 2000);
		Photos.jpeg(tmp.getRoot(), "a/3.jpg", 1000);
		sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		sensors.addSensor(proximity);
	}

	/** Sends the readings, then lets the gesture window (SENSOR_DELAY) end. */
	private void readings(float... values) {
		for (float value : values) {
			sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(proximity).setValues(new float[] { value }).build());
		}
		// The extra 10 ms puts the clock past the end of the window rather than exactly on it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(settings.getSensorDelay() + 10));
	}

	private ViewPager openPager() throws Exception {
		ViewPager pager = (ViewPager) Photos.openAlbum(tmp.getRoot(), 0).get().findViewById(R.id.pager);
		// A window holding a lone FAR moves nothing, so each test begins on page 0.
		readings(FAR);
		return pager;
	}

	@Test
	public void switchStopsAndStartsTheSensorAndIsRemembered() throws Exception {
		ActivityController<FullScreenViewActivity> viewer = Photos.openAlbum(tmp.getRoot(), 0);
		// A registered listener shows that gestures are on when the viewer opens.
		assertFalse(sensors.getListeners().isEmpty());
		viewer.get().findViewById(R.id.switchView).performClick();
		assertTrue(sensors.getListeners().isEmpty());
		assertFalse(settings.isGestureOn());
		// Resume does not register again while the switch is off, because the off state was
		// stored.
		viewer.pause().resume();
		assertTrue(sensors.getListeners().isEmpty());
		viewer.get().findViewById(R.id.switchView).performClick();
		assertFalse(sensors.getListeners().isEmpty());
		assertTrue(settings.isGestureOn());
	}

	@Test
	public void helpShowsOnTheFirstStartUntilGotIt() throws Exception {
		Photos.openAlbum(tmp.getRoot(), 0);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Help", shadowOf(help).getTitle());
		help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(settings.isGalleryOpened());
		Photos.openAlbum(tmp.getRoot(), 0);
		// Only one dialog has been shown in all, so the second open shows no help once
		// isGalleryOpened is set.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void withoutTheSensorGesturesAreNotSupported() throws Exception {
		settings.setGestureOn(false);
		sensors.setForceListenersToFail(true);
		// With registration failing, turning the switch on from off gives the Feature not
		// Supported dialog.
		Photos.openAlbum(tmp.getRoot(), 0).get().findViewById(R.id.switchView).performClick();
		assertEquals("Feature not Supported!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void oneSwipeGoesToTheNextPhotoAndWraps() throws Exception {
		ViewPager pager = openPager();
		readings(NEAR, FAR);
		assertEquals(1, pager.getCurrentItem());
		readings(NEAR, FAR);
		readings(NEAR, FAR);
		// One swipe moves from 0 to 1; two more reach 2 and then wrap to 0.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void twoSwipesGoBackAndWrapAndAnUnfinishedWindowMovesNothing() throws Exception {
		ViewPager pager = openPager();
		readings(NEAR, FAR, NEAR, FAR);
		// Two swipes go back from 0 and wrap to 2, then go from 2 to 1.
		assertEquals(2, pager.getCurrentItem());
		readings(NEAR, FAR, NEAR, FAR);
		assertEquals(1, pager.getCurrentItem());
		readings(NEAR, FAR, NEAR);
		readings(FAR);
		// A window that ends on an unclosed NEAR moves nothing, and the FAR that follows in its
		// own window moves nothing either.
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void pauseStopsGesturesAndResumeReadsTheWindowAgain() throws Exception {
		ActivityController<FullScreenViewActivity> viewer = Photos.openAlbum(tmp.getRoot(), 0);
		ViewPager pager = (ViewPager) viewer.get().findViewById(R.id.pager);
		readings(FAR);
		viewer.pause();
		readings(NEAR, FAR);
		// While the viewer is paused the swipe is ignored, so the pager stays on page 0.
		assertEquals(0, pager.getCurrentItem());
		settings.setSensorDelay(300);
		viewer.resume();
		// The 300 ms delay is set while paused and read on resume. readings idles by the same
		// setting, so the window closes in time and the swipe moves to page 1.
		readings(NEAR, FAR);
		assertEquals(1, pager.getCurrentItem());
	}
}
