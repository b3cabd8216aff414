/*
 * Groups unrelated static helpers that share no state. They cover null-or-empty checks and
 * package-manager queries for media players and installed launcher apps. They read battery and
 * dock status from sticky broadcasts and copy a database or preferences file between app storage
 * and an external .sysdb folder. A network check gates banner ad loading, and secure-settings
 * checks cover the app's accessibility and notification services. The rest extract notification
 * text by reflection and serve the gallery: album names, dp conversion, grey colours and file
 * deletion. Some helpers call others, for example loadAds uses isDataAvailable and getAlbumName
 * uses isCameraAlbum.
 */
package com.ixtevan.airgesturegallery.util;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.ixtevan.airgesturegallery.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CommonUtil {

	/**
	 * Treats null or a zero-length string as empty; whitespace-only text such as " " counts as
	 * non-empty. isAccessibilitySettingsOn, isNotificationListenerOn and isCameraAlbum use it as
	 * their guard.
	 */
	public static boolean isNullOrEmpty(String string) {
		return string == null || string.length() <= 0;
	}

	/**
	 * Check if the provided collection is null or empty
	 *
	 * @param collections
	 * @return
	 */
	public static boolean isNullOrEmpty(Collection<?> collections) {
		boolean bisNull = false;

		// The null test comes first, so size() is never called on a null reference.
		if (null == collections || collections.size() == 0
				|| collections.isEmpty()) {
			bisNull = true;
		}

		return bisNull;
	}

	/**
	 * Get Application name for the passed package name
	 * @param pkgMgr
	 * @param packageName
	 * @return
	 */
    public static String getAppName(PackageManager pkgMgr, String packageName) {
        ApplicationInfo ai;
        try {
            ai = pkgMgr.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to the literal "unknown" when the package lookup fails, so callers always get
        // a non-null label; the CharSequence label is cast to String.
        return (ai != null ? (String)pkgMgr.getApplicationLabel(ai) : "unknown");
    }
    
    public static List<ResolveInfo> getMediaAppList(PackageManager pkgMgr) {
        List<String> packageNames = new ArrayList<String>();
        Intent intent = new Intent();
        File fileAudio = new File("");
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(fileAudio), "audio/*");
        
        final List<ResolveInfo> pkgAppsList = pkgMgr.queryIntentActivities(intent, 0);
        
        Intent videoIntent = new Intent();
        videoIntent.setAction(Intent.ACTION_VIEW);
        videoIntent.setDataAndType(Uri.fromFile(fileAudio), "video/*");
        pkgAppsList.addAll(pkgMgr.queryIntentActivities(videoIntent, 0));
        
        // Iterating over a copy lets entries be removed from pkgAppsList without a
        // ConcurrentModificationException; remove(Object) drops that entry from the returned list.
        List<ResolveInfo> uniquePkgs = new ArrayList<ResolveInfo>(pkgAppsList);
        for (ResolveInfo appInfo : uniquePkgs) {
        	if(packageNames.contains(appInfo.activityInfo.packageName)) {
        		pkgAppsList.remove(appInfo);
        	} else {
        		packageNames.add(appInfo.activityInfo.packageName);
        	}
		}
        return pkgAppsList;
    }
    
    /**
     * Lists launcher activities and filters them down to one entry per package whose install
     * directory contains "/data/app/".
     */
    public static List<ResolveInfo> getAllApps(PackageManager pkgMgr) {
        List<String> packageNames = new ArrayList<String>();
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        final List<ResolveInfo> pkgAppsList = pkgMgr.queryIntentActivities(intent, 0);
        
        List<ResolveInfo> uniquePkgs = new ArrayList<ResolveInfo>(pkgAppsList);
        for (ResolveInfo appInfo : uniquePkgs) {
        	try {
        		ApplicationInfo applicationInfo = pkgMgr.getApplicationInfo(appInfo.activityInfo.packageName, 0);
        		// An entry outside /data/app/ is removed, but its package name is still recorded
        		// below, so any later entry of the same package is removed as well.
        		if(!applicationInfo.sourceDir.contains("/data/app/")) {
        			pkgAppsList.remove(appInfo);
        		}
        		if(packageNames.contains(appInfo.activityInfo.packageName)) {
            		pkgAppsList.remove(appInfo);
            	} else {
            		packageNames.add(appInfo.activityInfo.packageName);
            	}
        	} catch(Exception e){}
		}
        
        return pkgAppsList;
    }
    
    /**
     * Registering a null receiver returns the last sticky ACTION_BATTERY_CHANGED Intent without
     * subscribing. The raw EXTRA_LEVEL value is returned, or -1 if that extra is missing.
     */
    public static int getBatteryPercentage(Context context) {
    	IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }
    
    /**
     * Returns <b>true</b> if the device is connected to charger, otherwise 
     * <b>false</b> will be returned. 
     * @param context
     * @return
     */
    public static boolean isChargerConnected(Context context) {
    	IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = context.registerReceiver(null, iFilter);

        // Any non-zero plug type counts as connected; the -1 default for a missing extra also
        // yields true.
        int plugged = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        return plugged != 0;
    }
    
    /**
     * Returns <b>true</b> if the device is docked, otherwise 
     * <b>false</b> will be returned. 
     * @param context
     * @return
     */
    public static boolean isDockConnected(Context context) {
    	boolean isConnected = false;
    	IntentFilter ifilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
        Intent dockStatus = context.registerReceiver(null, ifilter);
        
        // With no sticky dock broadcast the result stays false. A missing EXTRA_DOCK_STATE gives
        // -1, which differs from UNDOCKED and so reports docked.
        if (dockStatus != null) {
        	int docked = dockStatus.getIntExtra(Intent.EXTRA_DOCK_STATE, -1);
            isConnected = docked != Intent.EXTRA_DOCK_STATE_UNDOCKED;
        }
    	
        return isConnected;
    }
    
    /**
     * Restores a database, or with isPref a shared-preferences XML file, by copying it from the
     * .sysdb folder on external storage over the app's own data file. For example, name "settings"
     * with isPref copies .sysdb/shared_prefs/settings.xml into
     * data/<package>/shared_prefs/settings.xml. Returns true only after the copy completes.
     */
    public static boolean importDatabase(Context context, String DATABASE_NAME, boolean isPref) {
        boolean status = false;
    	try {
            String type = "databases";
            if(isPref) {
                type = "shared_prefs";
                DATABASE_NAME = DATABASE_NAME.concat(".xml");
            }
    	    File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            String  currentDBPath = "//data//"+context.getPackageName()+"//"+type+"//"+ DATABASE_NAME;
            String backupDBPath = "//.sysdb////"+type+"//"+DATABASE_NAME;
            File checkFolder = new File(Environment.getExternalStorageDirectory()+ "//.sysdb////"+type+"//");
            // When the backup folder does not exist, nothing is copied and false is returned.
            if (checkFolder.exists()) {

   				File currentDB = new File(data, currentDBPath);
   				File backupDB = new File(sd, backupDBPath);
   				InputStream mInput = new FileInputStream(backupDB);
   				// Path to the just created empty db
   				OutputStream mOutput = new FileOutputStream(currentDB);
   				// transfer bytes from the mInput file to the mOutput file
   				byte[] mBuffer = new byte[1024];
   				int mLength;
   				// Copies 1 KB at a time until read reports end of stream with -1.
   				while ((mLength = mInput.read(mBuffer)) > 0) {
   					mOutput.write(mBuffer, 0, mLength);
   				}
   				// Close the streams
   				mOutput.flush();
   				mOutput.close();
   				mInput.close();
   				status = true;
   			}
        } catch (Exception e) {
            Log.e("Backup Error", e.getMessage());
            status = false;
        }
        return status;
    }
    
    /**
     * Runs the reverse of importDatabase: copies the app's database or prefs file into the .sysdb
     * folder on external storage, creating the folder first, and only when external storage is
     * writable.
     */
    public static boolean backDBtoSD(Context context, String DATABASE_NAME, boolean isPref) {
        boolean status = false;
    	try {
    		String type = "databases";
            if(isPref) {
                type = "shared_prefs";
                DATABASE_NAME = DATABASE_NAME.concat(".xml");
            }
    		File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String  currentDBPath = "//data//"+context.getPackageName()+"//"+type+"//"+ DATABASE_NAME;
                String backupDBPath = "//.sysdb////"+type+"//"+DATABASE_NAME;
                File checkFolder = new File(sd+ "//.sysdb////"+type+"//");
                if(!checkFolder.exists()) {
                	checkFolder.mkdirs();
                }
                File  currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                FileChannel src = new FileInputStream(currentDB).getChannel();
                FileChannel dst = new FileOutputStream(backupDB).getChannel();
                // transferFrom copies the whole source, src.size() bytes, into the destination
                // starting at position 0 in one call.
                dst.transferFrom(src, 0, src.size());
                src.close();
                dst.close();
                status = true;
            }
        } catch (Exception e) {
            Log.e("Backup Error", e.getMessage());
            status = false;
        }
        return status;
    }

    /**
     * True when either the mobile or the Wi-Fi network reports connected; no other network type is
     * checked.
     */
    public static boolean isDataAvailable(Context ctx) {
		ConnectivityManager conxMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobileNwInfo = conxMgr.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
		NetworkInfo wifiNwInfo = conxMgr.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
		return (null != mobileNwInfo && mobileNwInfo.isConnected()) || 
                (null != wifiNwInfo && wifiNwInfo.isConnected());
	}
    
    /**
     * Utility method to download ADs.
     */
	public static void loadAds(Activity act, boolean isAdPaused, boolean isPurchased) {
		// The ad area is hidden first and made visible only in onAdLoaded, so a skipped or
		// unfinished load leaves it hidden.
		final RelativeLayout adlayout = (RelativeLayout) act.findViewById(R.id.adLayout);
		adlayout.setVisibility(View.GONE);
		// An ad is requested only when not purchased, not paused and a mobile or Wi-Fi connection
		// exists.
		if (!isPurchased) {
			if(!isAdPaused) {
				if(isDataAvailable(act)) {
					LinearLayout adContainer = (LinearLayout) act.findViewById(R.id.adView);
					AdView adView = new AdView(act);
					adView.setAdSize(AdSize.SMART_BANNER);
					adView.setAdUnitId(act.getResources().getString(R.string.admobId));
					adView.setFocusable(true);
					adView.setClickable(true);

					// The extras bundle passes AdMob colour settings as hex strings through
					// AdMobExtras.
					AdRequest.Builder builder = new AdRequest.Builder();
					Bundle b = new Bundle();
					b.putString("color_bg", "96000000");//Background Color
					b.putString("color_bg_top", "96000000");//Gradient Start color
					b.putString("color_border", "96000000");//Border Color
					b.putString("color_link", "33b5e5");//Clickable Text Color
					b.putString("color_text", "B9B9B7");//Text Color
					b.putString("color_url", "33b5e5");
					builder.addNetworkExtras(new AdMobExtras(b));					
					adView.loadAd(builder.build());

					adView.setAdListener(new AdListener() {
						
						@Override
						public void onAdLoaded() {
							adlayout.setVisibility(View.VISIBLE);
						}
					});

					// Clearing the container first keeps only the newest AdView when loadAds runs
					// again.
					adContainer.removeAllViewsInLayout();
					adContainer.addView(adView);
				}
			}
		}
	}
  
  /**
   * Return the current version code value of application.
   * @param context
   * @return
   */
  public static int getCurrentAppVersion(Context context){
		// Stays 0 when the package lookup fails.
		int version = 0;
		try {

			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			version = packageInfo.versionCode;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
  }  

  /**
   * Return TRUE if user has allowed the Accessibility Service settings
   * @param c
   * @return
   */
  public static boolean isAccessibilitySettingsOn(Context c) {
  	// Searches the secure ENABLED_ACCESSIBILITY_SERVICES setting, a colon-separated list of
  	// component names, for "<package>/com.ixtevan.service.AccessibilityListenerService". A null or
  	// empty setting means false.
  	boolean retVal = false;

  	// Get the service string
  	final String serviceStr = c.getPackageName().concat("/com.ixtevan.service.AccessibilityListenerService");

  	String settingValue = Settings.Secure.getString(
  			c.getApplicationContext().getContentResolver(),
  			Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);

  	if(!isNullOrEmpty(settingValue)) {
  		if (settingValue.contains(serviceStr))
  			retVal = true;
  	}

  	return retVal;
  }
  
  /**
   * Return TRUE if user has allowed the Notification Listener settings
   * @param c
   * @return
   */
  public static boolean isNotificationListenerOn(Context c) {
	  // Applies the same substring test as isAccessibilitySettingsOn, against the
	  // enabled_notification_listeners setting and the NotificationService component.
	  boolean retVal = false;

	  // Get the service string
	  final String serviceStr = c.getPackageName().concat("/com.ixtevan.service.NotificationService");

	  String settingValue = Settings.Secure.getString(
			  c.getApplicationContext().getContentResolver(),
			  "enabled_notification_listeners");

	  if(!isNullOrEmpty(settingValue)) {
		  if (settingValue.contains(serviceStr))
			  retVal = true;
	  }

	  return retVal;
  }
  
  /**
   * Pulls visible text from a notification's contentView by reading the private mActions list of
   * RemoteViews through reflection and replaying each action into a Parcel. Returns null when
   * there is no contentView; otherwise returns the trimmed setText values, possibly none.
   */
  public static ArrayList<String> getContent(Notification notification) {
      RemoteViews views;
      ArrayList<String> text = null;
      views = notification.contentView;

      if (views == null) {
          return null;
      }

      text = new ArrayList<String>();

      try {
          // use reflection to get actions from RemoteViews.
          Field field = views.getClass().getDeclaredField("mActions");
          field.setAccessible(true);

          ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

          // actions
          for (Parcelable p : actions) {
              // Each action is written to a fresh Parcel and rewound to position 0, so its fields
              // can be read back in the order they were written.
              Parcel parcel = Parcel.obtain();
              p.writeToParcel(parcel, 0);
              parcel.setDataPosition(0);

              // action type tag
              int tag = parcel.readInt();
              // Only actions whose leading int tag equals 2 are read further; every other action
              // is skipped.
              if (tag != 2) continue;

              // skip ID
              parcel.readInt();

              // The reads follow the parcel layout: tag, view id, method name, and then for
              // setText an int before the CharSequence.
              String methodName = parcel.readString();
              if (null == methodName) {
                  continue;
              } else if (methodName.equals("setText")) {
                  // Parameter type
                  // int: ?
                  // String: methodName
                  // int: ?
                  // CharSequence: text

                  parcel.readInt();
                  CharSequence part2 = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);

                  text.add(part2.toString().trim());
              }

              parcel.recycle();
          }
      } catch (Exception e) {
          // Any reflection or parcel error is logged, and the text collected so far is returned.
          Log.e("NotificationClassifier", e.toString());
      }

      return text;
  }
  
  public static long getBitmapSize(Bitmap bitmap) {
      // Casting to long before multiplying avoids int overflow; for example, 40,000 row bytes
      // times 60,000 rows is 2.4 billion, above Integer.MAX_VALUE.
      return (long) bitmap.getRowBytes() * bitmap.getHeight();
  } 
  
  public static int generateRandomColor() {
	  // nextInt(15) gives 0 to 14, so each channel is 25 to 39. Equal channels make a dark grey,
	  // for example 30 gives rgb(30, 30, 30).
	  Random rand = new Random();
	  int Low = 25;
	  int High = 40;
	  int grey = rand.nextInt(High-Low) + Low;
	  return Color.rgb(grey, grey, grey);
  }
  
  /**
   * Upper-cases with the default locale and matches "100MEDIA" or "DCIM" anywhere in the name;
   * null or empty gives false.
   */
  public static boolean isCameraAlbum(String albumGrp) {
      boolean retStatus = false;
      if(!isNullOrEmpty(albumGrp)) {
          String s = albumGrp.toUpperCase(Locale.getDefault());
          if(s.contains("100MEDIA") || s.contains("DCIM")) {
              retStatus = true;
          }
      }
      return retStatus;
  }
  
  /**
   * Get the actual album name for the given album group 
   * @param albumGrp
   * @return
   */
  public static String getAlbumName(String albumGrp) {
	  // Takes the text after the last slash. "/sdcard/DCIM" gives "DCIM", which isCameraAlbum
	  // turns into "Camera"; "ALL" has no slash, so lastIndexOf is -1 and the whole string is kept
	  // before the "All Photos" check.
	  String albumName = albumGrp.substring(albumGrp.lastIndexOf("/") +1, albumGrp.length());
      // The DCIM public directory path is only logged, not used to choose the name.
      String CAM_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
      Log.d("CAM_PATH", CAM_PATH);
	  if(albumGrp != null) {
          if(isCameraAlbum(albumName)) {
              albumName = "Camera";
          } else if(albumGrp.equalsIgnoreCase("ALL")) {
              albumName = "All Photos";
          }
	  }
	  return albumName;
  }
  
  public static float convertDpToPixel(float dp, Context context){
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
      // becomes 30 px.
      return dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  public static float convertPixelsToDp(float px, Context context){
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      // Works as the inverse of convertDpToPixel: at 480 dpi, 30 px becomes 10 dp.
      return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
  }

  public static boolean deleteImage(String filePath) {
        boolean status = false;
    	try {
    		File file = new File(filePath);
    		// Returns true when the file existed and delete() was called; a missing file or a
    		// thrown exception gives false.
    		if(file.exists()){
    			file.delete();
    			status = true;
    		} else {
    			Log.d("Delete","file not der");
    		}
    	} catch(Exception e){
    		Log.d("Delete","Error occured on delete");
            status = false;
    	}
        return status;	
  }  

}
