/*
 * Full-screen viewer that pages through one album's pictures with a ViewPager and also turns
 * proximity-sensor swipes into page changes. Sensor readings are grouped into windows: the first
 * reading schedules trackingResetTask after sensorDelay milliseconds, readings in between are
 * counted, and the task classifies the window in handleGestureChanges and clears the state. The
 * sensor is registered in onResume when the gesture setting is on, or when the switch turns on. It
 * is unregistered in onPause or when the switch turns off. Menu buttons act on the current page
 * through getCurrentLoaderBean and getCurrentPhotoView.
 */
package com.ixtevan.airgesturegallery.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixtevan.airgesturegallery.R;
import com.ixtevan.airgesturegallery.util.CommonUtil;
import com.ixtevan.airgesturegallery.util.ImageLoaderBean;
import com.ixtevan.airgesturegallery.util.SettingsManager;
import com.ixtevan.airgesturegallery.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

public class FullScreenViewActivity extends Activity {
	private Utils utils;
	private FullScreenImageAdapter adapter;
	private ViewPager viewPager;
	private SettingsManager settings;
	// proximity gesture values
	private SensorManager sensorManager;

	private List<ImageLoaderBean> filePaths;

	/**
	 * Last proximity reading; -1 until the first reading arrives, which stops the very first
	 * window from setting isMax.
	 */
	private float currVal = -1;

	private boolean isTracking;
	/**
	 * Highest reading seen since creation; only ever raised, never reset.
	 */
	private float maxVal;
	private boolean isMax;
	private boolean isMaxLast;
	private long changeCount;
	/**
	 * Set by onPause and never cleared, so after the first pause startProxSensor shows neither
	 * dialog.
	 */
	private boolean isPaused = false;
	/**
	 * Window length in milliseconds for postDelayed, read from settings in onResume before the
	 * sensor starts.
	 */
	private int sensorDelay;

	// Proximity gesture tracking

	SensorEventListener proximityListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// Check data available
			if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_PROXIMITY) {

				// The maximum is raised before the check below, so a reading that sets a new
				// maximum counts as being at the maximum.
				if (event.values[0] > maxVal) {
					maxVal = event.values[0];
				}
				// The first reading of a window opens it. isMax is set when that reading is below
				// the highest value seen and an earlier reading exists.
				if (!isTracking) {

					if (currVal != -1 && maxVal != event.values[0]) {
						isMax = true;
					}
					isTracking = true;
					handler.postDelayed(trackingResetTask, sensorDelay);
				}

				currVal = event.values[0];
				// Counts every reading in the window, including the one that opened it.
				changeCount++;

			}

		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	Handler handler = new Handler();

	Runnable trackingResetTask = new Runnable() {
		@Override
		public void run() {

			// A window that ends on the highest reading sets isMaxLast. Afterwards all window
			// flags and the count are cleared, so the next reading opens a new window.
			if (maxVal == currVal) {
				isMaxLast = true;
			}
			handleGestureChanges();
			isTracking = false;
			isMax = isMaxLast = false;
			changeCount = 0;

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);
		setFullscreen(true);
		viewPager = (ViewPager) findViewById(R.id.pager);
		utils = new Utils(getApplicationContext());

		settings = new SettingsManager(this);

		Intent i = getIntent();
		// The starting page defaults to 0 when the extra is missing.
		int position = i.getIntExtra("position", 0);
		filePaths = utils.getFilePaths(i.getStringExtra("path"), false);

		// The adapter must exist before updateSize, which writes the screen sides into it. The
		// pager needs the adapter before setCurrentItem so that the starting page exists.
		adapter = new FullScreenImageAdapter(FullScreenViewActivity.this, filePaths);
		updateSize();

		viewPager.setAdapter(adapter);

		// displaying selected image first
		viewPager.setCurrentItem(position);

		findViewById(R.id.share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareImage();
			}
		});

		findViewById(R.id.delete_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteImage();
			}
		});
		
		findViewById(R.id.set_as_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setAs();
			}
		});
		
		
		findViewById(R.id.rotate_left_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rotation acts on the PhotoView of the page shown now, looked up in the pager's
				// tag map.
				getCurrentPhotoView().setRotationBy(-90);
			}
		});
		
		findViewById(R.id.rotate_right_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getCurrentPhotoView().setRotationBy(90);
			}
		});
		
		findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		SwitchCompat sc = (SwitchCompat) findViewById(R.id.switchView);
		// The saved state is applied before the listener is attached, so this neither starts the
		// sensor nor writes the setting back; onResume does the initial start.
		sc.setChecked(settings.isGestureOn());
		
		sc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					startProxSensor();
				else
					stopProxSensor();
				
				settings.setGestureOn(isChecked);
			}
		});
	}

	private void updateSize() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();

		// width always gets the shorter side and height the longer. A landscape display reporting
		// 1920x1080 gives width 1080 and height 1920, the same as portrait.
		if (width < height) {
			adapter.setWidth(width);
			adapter.setHeight(height);
		} else {
			adapter.setWidth(height);
			adapter.setHeight(width);
		}
	}

	@SuppressLint("InlinedApi")
	public boolean setFullscreen(boolean fullscreen) {
		View decorView = getWindow().getDecorView();
		if (fullscreen) {
			// Sticky immersive mode hides the status and navigation bars while the layout flags
			// keep content laid out behind them; passing false clears all flags.
			int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
			decorView.setSystemUiVisibility(uiOptions);
		} else {
			int uiOptions = 0;
			decorView.setSystemUiVisibility(uiOptions);
		}
		return fullscreen;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateSize();
		viewPager.setCurrentItem(viewPager.getCurrentItem());
	}

	private void startProxSensor() {
		Log.d("Sensors", "Started");
		// Clears window flags so a window cut short by an earlier stop cannot carry over; currVal,
		// maxVal and changeCount are kept.
		isMaxLast = false;
		isMax = false;
		isTracking = false;

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// registerListener returns false when nothing was registered, as on a device without a
		// proximity sensor, which selects the unsupported notice.
		if (sensorManager.registerListener(proximityListener, sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY),
				SensorManager.SENSOR_DELAY_GAME)) {
			// The help dialog shows until the user dismisses it once, which records galleryOpened;
			// it is not cancelable, so only its button closes it.
			if (!settings.isGalleryOpened() && !isPaused) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						Html.fromHtml(
								"Perform <b><i>Swipe once across the sensor</i></b> for <b><i>Next Picture<i></b><br><br>"
										+ "Perform <b><i>Swipe twice across the sensor</i></b> for <b><i>Previous Picture</i></b>.<br>"
										+ "<br><br><i><center>* Sensor is usually situated near the earpiece *</center></i>"))
						.setTitle("Help").setNegativeButton("Got It!", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								settings.setGalleryOpened(true);
								dialog.dismiss();
							}
						}).setCancelable(false);
				builder.create().show();
			}
		} else {
			// This notice also records galleryOpened, but only isPaused decides whether it
			// appears.
			if (!isPaused) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						Html.fromHtml(
								"Sorry! Your device doesn't contain necessary sensors to support gesture control."))
						.setTitle("Feature not Supported!").setNegativeButton("Got It!", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								settings.setGalleryOpened(true);
								dialog.dismiss();
							}
						}).setCancelable(false);
				builder.create().show();
			}
		}
	}

	protected void handleGestureChanges() {
		// Only windows that open below the maximum and end at it move the pager. With a sensor
		// reporting 0 near and 5 far, one swipe gives 0 then 5: changeCount 2, so next page. Two
		// swipes give 0,5,0,5: changeCount 4, so previous page. Both directions wrap past the
		// ends, from the last page to 0 and from 0 to the last.
		if (isMax && isMaxLast) {
			if (changeCount == 2) {
				if (viewPager.getCurrentItem() >= viewPager.getAdapter().getCount() - 1) {
					viewPager.setCurrentItem(0, true);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
				}
			} else if (changeCount == 4) {

				if (viewPager.getCurrentItem() <= 0) {
					viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 1, true);
				} else {
					viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
				}
			}
		} else if (isMax && !isMaxLast) {
			if (changeCount == 3) {
			} else if (changeCount == 5) {

			}
		}
	}

	private void stopProxSensor() {
		// sensorManager stays null until startProxSensor first runs, so stopping before any start
		// does nothing.
		if (sensorManager != null) {
			Log.d("Sensors", "Stopped");
			sensorManager.unregisterListener(proximityListener);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		CommonUtil.loadAds(this, settings.isAdPaused(), settings.isPurchased());

		// Read again on each resume so a changed delay applies to the next window.
		sensorDelay = settings.getSensorDelay();

		if (settings.isGestureOn())
			startProxSensor();
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
		// Image loading and sensor readings stop while the activity is in the background; onResume
		// restarts the sensor if the setting is on.
		ImageLoader.getInstance().stop();
		stopProxSensor();
	}

	public void setImageContext(PhotoView view, ImageLoaderBean bean) {
	}

	/**
	 * filePaths is the same list the adapter pages through, so the pager's index selects the bean
	 * on screen.
	 */
	public ImageLoaderBean getCurrentLoaderBean() {
		return filePaths.get(viewPager.getCurrentItem());
	}

	/**
	 * Uses the map the adapter keeps as the pager's tag; returns null if the current page has no
	 * entry.
	 */
	public PhotoView getCurrentPhotoView() {
		Map<Integer, PhotoView> tagList = (HashMap<Integer, PhotoView>) viewPager.getTag();
		return tagList.get(viewPager.getCurrentItem());
		
	}

	/**
	 * Both menus switch together based on the bottom menu's visibility, so they stay in step only
	 * while this method alone changes them.
	 */
	public void toggleMenu() {
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.image_menu);
		RelativeLayout headLayout = (RelativeLayout) findViewById(R.id.head_menu);
		if (layout.getVisibility() == View.VISIBLE) {
			layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_bottom));
			headLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_out_top));
			layout.setVisibility(View.GONE);
			headLayout.setVisibility(View.GONE);
		} else {
			layout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_bottom));
			headLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_slide_in_top));
			layout.setVisibility(View.VISIBLE);
			headLayout.setVisibility(View.VISIBLE);
		}
	}

	private void shareImage() {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// The stream is a file URI built from the image path and typed image/jpeg, then offered
		// through a chooser.
		sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + this.getCurrentLoaderBean().getImgUrl()));
		sendIntent.setType("image/jpeg");
		startActivity(Intent.createChooser(sendIntent, "Share Picture"));
	}

	private void deleteImage() {
		// Asks for confirmation, naming the file. After a successful delete, the current page's
		// layout, the PhotoView's parent, is removed through the adapter's destroyItem, which also
		// drops its map entry. Otherwise a toast reports the failure. The no button just closes
		// the dialog.
		final String filePath = this.getCurrentLoaderBean().getImgUrl();
		new AlertDialog.Builder(this).setTitle("Title")
				.setMessage(Html.fromHtml("Are you sure you want to delete <b>"+ CommonUtil.getAlbumName(filePath) +"</b>?")).setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if(CommonUtil.deleteImage(filePath))
							adapter.destroyItem(viewPager, viewPager.getCurrentItem(), getCurrentPhotoView().getParent());		
						else
							Toast.makeText(FullScreenViewActivity.this, "Sorry, your android version does not support delete from SD Card :)", Toast.LENGTH_LONG).show();
					}
				}).setNegativeButton(android.R.string.no, null).setCancelable(false).show();
	}
	
	private void setAs() {
		// Offers the current picture through ACTION_ATTACH_DATA in a chooser; if no activity can
		// take it, the ActivityNotFoundException is caught and a short toast is shown instead.
		try{
			Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setDataAndType(Uri.parse("file:///"+this.getCurrentLoaderBean().getImgUrl()), "image/jpeg");
			intent.putExtra("mimeType", "image/jpeg");
			startActivity(Intent.createChooser(intent, "Set as"));
		}
		catch (ActivityNotFoundException ex) {  
            Toast.makeText(this, "No application found to handle this action!", Toast.LENGTH_SHORT).show();
        }
	}

}
