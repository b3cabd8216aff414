/*
 * Queries the device's MediaStore for image files and filters them by extension and path prefix.
 * It joins them with thumbnail paths stored in the app's own SQLite table through a key built from
 * path and date taken. getAlbumPaths groups images by folder, picks the newest image as each
 * folder's cover, adds an "ALL" entry and returns them sorted by ValueComparator. The static
 * helpers decode a file at reduced size by first reading only its bounds and then choosing a
 * power-of-two sample size.
 */
package com.ixtevan.airgesturegallery.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Utils {

	private Context _context;

	public Utils(Context context) {
		this._context = context;
	}

	/**
	 * Gives a resized bitmap from SDCard
	 * 
	 * @function decodeScaledBitmapFromSdCard
	 * @param filePath
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeScaledBitmapFromSdCard(String filePath,
			int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call fills outWidth and outHeight without allocating
		// pixels, and calculateInSampleSize then reads them.
		BitmapFactory.decodeFile(filePath, options);

		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Must be reset, or the second decode would again return only bounds and no bitmap.
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	/**
	 * Gives the largest power of two sample size that keeps both half
	 * dimensions above the requested size
	 * 
	 * @param options
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static int calculateInSampleSize(final BitmapFactory.Options options,
			final int reqWidth, final int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// For a 4000x3000 image with a 1000x750 request, the halves are 2000x1500. At 1 both
			// halves exceed the request; at 2 they equal 1000x750, the loop stops, and the result
			// is 2, giving a 2000x1500 decode. Images already within the request keep 1.
			while ((halfHeight / inSampleSize) > reqHeight
					|| (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	/**
	 * key for Map with combination of image path and dateTaken
	 * 
	 * @param path
	 * @param dateTaken
	 * @return
	 */
	private String getThumbKey(String path, long dateTaken) {
		// Matches the lookup in getFilePaths, so a stored thumbnail is found only when both the
		// path and the date taken agree.
		return path + "_" + String.valueOf(dateTaken);
	}

	/**
	 * Gives map with key of image path and date taken and value of thumb path
	 * 
	 * @return
	 */
	public Map<String, String> getThumbMap(String absPath) {
		Log.d("abspath", absPath);
		SQLiteDatabase db = DatabaseHelper.getInstance(_context)
				.getReadableDatabase();
		String selStr = DatabaseHelper.COLUMN_IMAGE_PATH.concat(" LIKE ?");
		// The trailing % makes LIKE match every image path starting with absPath, including paths
		// in subfolders.
		String[] selArgs = { absPath + "%" };
		String[] selVal = {
				DatabaseHelper.COLUMN_IMAGE_PATH,
				DatabaseHelper.COLUMN_IMAGE_TIME,
				DatabaseHelper.COLUMN_THUMB_PATH };

		Cursor c = db.query(DatabaseHelper.TABLE_NAME, selVal, selStr, selArgs,
				null, null, null);

		Map<String, String> thumbMap = new HashMap<String, String>();
		if (c != null && c.moveToFirst()) {

			do {
				// Columns are read by position in selVal order: image path, time, thumb path.
				thumbMap.put(getThumbKey(c.getString(0), c.getLong(1)),
						c.getString(2));
			} while (c.moveToNext());
		}
		c.close();

		return thumbMap;
	}

	/**
	 * Gives paths of all the images from external storage
	 * 
	 * @return List of paths
	 */
	public List<ImageLoaderBean> getFilePaths(String absPath, boolean useThumb) {
		Cursor c = null;
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN };

		// A null path or "ALL" becomes "/" after the next step, so the query matches every path
		// beginning with a slash.
		if (absPath == null || "ALL".equalsIgnoreCase(absPath)) {
			absPath = "";
		}

		// The slash stops a folder such as /a/b from also matching a sibling /a/bc.
		absPath = absPath + "/";

		if (u != null) {
			c = _context
					.getContentResolver()
					.query(u, projection,
							MediaStore.Images.Media.DATA.concat(" LIKE ?"),
							new String[] { absPath + "%" },
							MediaStore.Images.Media.DATE_TAKEN + " DESC");
		}

		List<ImageLoaderBean> loaderList = new ArrayList<ImageLoaderBean>();

		/*
		 * If thumb is present in mapper will fetch from sd card if not will
		 * fetch the original image file
		 */
		Map<String, String> map = useThumb ? getThumbMap(absPath) : new HashMap<String, String>();

		// Rows arrive newest first from the DATE_TAKEN DESC order, and the returned list keeps
		// that order; a missing thumbnail leaves the bean's thumb path null.
		if (c != null && c.moveToFirst()) {

			do {
				String imagePath = c.getString(0);
				long dateTaken = c.getLong(1);
				/**
				 * Checking for invalid entries in the media storage
				 */
				if (imagePath.contains(".jpg")
						|| imagePath.contains(".JPG")
						|| imagePath.contains(".jpeg")
						|| imagePath.contains(".JPEG")
						|| imagePath.contains(".png")
						|| imagePath.contains(".PNG")
						|| imagePath.contains(".gif")
						|| imagePath.contains(".GIF")
						|| imagePath.contains(".bmp")
						|| imagePath.contains(".BMP")) {
					// Only reached when the path contains one of the listed extensions anywhere,
					// not just at its end.
					loaderList.add(new ImageLoaderBean(imagePath, map
							.get(getThumbKey(imagePath, dateTaken)), dateTaken,
							useThumb));
				}
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();

		return loaderList;
	}

	/**
	 * ValueComparator
	 * 
	 */
	class ValueComparator implements Comparator<String> {

		Map<String, ImageLoaderBean> base;

		public ValueComparator(Map<String, ImageLoaderBean> base) {
			this.base = base;
		}

		// Note: this comparator imposes orderings that are inconsistent with
		// equals.
		@Override
		public int compare(String a, String b) {
			// "ALL" sorts before every other key. Other folders sort by CommonUtil.getAlbumName,
			// and the full path breaks ties so two folders with the same name stay distinct keys
			// in the TreeMap.
			if (a.equals("ALL")) {
				return -1;
			} else if (b.equals("ALL")) {
				return 1;
			} else {
				String name1 = CommonUtil.getAlbumName(a); 
				String name2 = CommonUtil.getAlbumName(b);
				return name1.equals(name2) ? a.compareTo(b) : name1.compareTo(name2);
			}
		}
	}

	/**
	 * Gives available albums in map segregated by abspath as key with one image
	 * as thumb
	 * 
	 * @return
	 */
	public Map<String, ImageLoaderBean> getAlbumPaths() {
		Cursor c = null;
		Uri u = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DATE_TAKEN };

		Map<String, ImageLoaderBean> albumCovers = new HashMap<String, ImageLoaderBean>();

		if (u != null) {
			c = _context.getContentResolver().query(u, projection, null, null,
					MediaStore.Images.Media.DATE_TAKEN + " DESC");
		}

		if (c != null && c.moveToFirst()) {
			do {
				String imagePath = c.getString(0);

				if (imagePath != null
						&& (imagePath.contains(".jpg")
								|| imagePath.contains(".JPG")
								|| imagePath.contains(".jpeg")
								|| imagePath.contains(".JPEG")
								|| imagePath.contains(".png")
								|| imagePath.contains(".PNG")
								|| imagePath.contains(".gif")
								|| imagePath.contains(".GIF")
								|| imagePath.contains(".bmp") || imagePath
									.contains(".BMP"))) {
					// The folder is everything before the last slash, e.g. /sdcard/DCIM/Camera for
					// /sdcard/DCIM/Camera/x.jpg.
					String abspath = imagePath.substring(0,
							imagePath.lastIndexOf("/"));
					ImageLoaderBean bean = new ImageLoaderBean(imagePath, null, c.getLong(1), true);

					// Since rows come newest first, the first valid image becomes the ALL cover
					// and the first image seen in each folder becomes that folder's cover; the
					// containsKey check ignores later images.
					if (albumCovers.size() <= 0) { // ALL Album
						albumCovers.put("ALL", bean);
					}
					if (!albumCovers.containsKey(abspath)) {
						albumCovers.put(abspath, bean);
					}
				}
			} while (c.moveToNext());
		}
		if (c != null)
			c.close();
		// Copying into the TreeMap is what puts ALL first and orders the folders.
		Map<String, ImageLoaderBean> sortedAlbums = new TreeMap<String, ImageLoaderBean>(
				new ValueComparator(albumCovers));

		sortedAlbums.putAll(albumCovers);
		return sortedAlbums;
	}

	/**
	 * get screen width
	 * 
	 * @return screen width
	 */
	@SuppressLint("NewApi")
	public int getScreenWidth() {
		WindowManager wm = (WindowManager) _context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		Point point = new Point();
		try {
			// On platform versions without Display.getSize, the call throws NoSuchMethodError, and
			// the older getWidth and getHeight fill the point instead.
			display.getSize(point);
		} catch (java.lang.NoSuchMethodError ignore) { // Older device
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point.x;
	}
}
