/*
 * Wraps one private SharedPreferences file with typed getters and setters for the app's global
 * settings. Each getter returns a fixed default when its key has never been written. All setters
 * share the single editor made in the constructor and commit synchronously right after putting
 * their value, so a read that follows a set sees the new value. isPurchased is the one method that
 * probes other installed packages instead of this file.
 */
package com.ixtevan.airgesturegallery.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

/**
 * i.e. any setting that needs to be global
 * 
 * 
 */
public class SettingsManager {

	private SharedPreferences settings;
	/**
	 * Created once and reused by every setter; since each setter commits immediately, no put is
	 * left pending between calls.
	 */
	private SharedPreferences.Editor editor;
	private static final String BUBBLY_PROMO_CLICKED = "BUBBLY_PROMO_CLICKED";
	/**
	 * Kept so isPurchased can open other packages' contexts.
	 */
	private Context context;

	@SuppressLint("CommitPrefEdits")
	public SettingsManager(Context ctx) {
		context = ctx;
		settings = ctx.getSharedPreferences("AirGestureGalleryPref", Context.MODE_PRIVATE);
		editor = settings.edit();
	}

	public String getSelectedAlbumPath() {
		return settings.getString("SELECTED_ALBUM_PATH", null);
	}

	public void setSelectedAlbumPath(String albumPath) {
		editor.putString("SELECTED_ALBUM_PATH", albumPath);
		editor.commit();
	}

	public int getSensorDelay() {
		return settings.getInt("SENSOR_DELAY", 900);
	}

	public void setSensorDelay(int delay) {
		editor.putInt("SENSOR_DELAY", delay);
		editor.commit();
	}

	public float getSensorMaxRange() {
		return settings.getFloat("MAX_RANGE", 9f);
	}

	public void setSensorMaxRange(float range) {
		editor.putFloat("MAX_RANGE", range);
		editor.commit();
	}

	public boolean isProximityPresent() {
		return settings.getBoolean("IS_PROX", false);
	}

	public void setProximityPresent(boolean isProx) {
		editor.putBoolean("IS_PROX", isProx);
		editor.commit();
	}

	public boolean isAdPaused() {
		return settings.getBoolean("AD_PAUSED", false);
	}

	public void setAdPaused(boolean status) {
		editor.putBoolean("AD_PAUSED", status);
		editor.commit();
	}

	@SuppressLint("WorldReadableFiles")
	public boolean isPurchased() {
		try {
			// If the first package is installed, createPackageContext succeeds and the method
			// returns true without reading any preference; the returned context is not used.
			Context ctx = context.createPackageContext(
					"com.ixtevan.smartcontrolspro", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e1) {
			try {
				Context mCtx = context.createPackageContext(
						"com.ixtevan.smartcontrols",
						0);

				// Reached only when the first package is missing; the result is then the second
				// package's stored flag, which defaults to false when the key is absent.
				SharedPreferences prefs = mCtx.getSharedPreferences(
						"SmartControlsGlobalPref", Context.MODE_WORLD_READABLE);
				boolean status = prefs.getBoolean("GLOBAL_SYS_SETTINGS", false);
				return status;

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Reached when neither package is installed.
		return false;
	}

	public long getAppLaunchCount() {
		return settings.getLong("LAUNCH_COUNT", 0L);
	}

	public void incrementAppLaunchCount() {
		// Reads the stored count and writes it back plus one, so the first call stores 1 from the
		// default 0.
		long value = getAppLaunchCount() + 1;
		editor.putLong("LAUNCH_COUNT", value);
		editor.commit();
	}

	public boolean isRated() {
		return settings.getBoolean("IS_RATED", false);
	}

	public void setRatedStatus(boolean status) {
		editor.putBoolean("IS_RATED", status);
		editor.commit();
	}

	public int getVersionCode() {
		return settings.getInt("VERSION_CODE", 1);
	}

	public void setVersionCode(int ver) {
		editor.putInt("VERSION_CODE", ver);
		editor.commit();
	}

	public boolean isGalleryOpened() {
		return settings.getBoolean("IS_GALLERY_OPENED", false);
	}

	public void setGalleryOpened(boolean status) {
		editor.putBoolean("IS_GALLERY_OPENED", status);
		editor.commit();
	}

	public boolean isGestureOn() {
		// Unlike the other flags, gestures default to on when the key was never set.
		return settings.getBoolean("IS_GESTURE_ON", true);
	}

	public void setGestureOn(boolean status) {
		editor.putBoolean("IS_GESTURE_ON", status);
		editor.commit();
	}

	public boolean isBubblyPromoClicked() {
		return settings.getBoolean(BUBBLY_PROMO_CLICKED, false);
	}
	
	public void setBubblyPromoClicked(boolean status){
		editor.putBoolean(BUBBLY_PROMO_CLICKED, status);
		editor.commit();
	}
}
