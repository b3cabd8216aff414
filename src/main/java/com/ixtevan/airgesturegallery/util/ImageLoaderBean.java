/*
 * Holds one gallery image's path, its optional cached thumbnail path and its capture time, and
 * loads the image through Universal Image Loader's shared instance. loadImage displays the
 * thumbnail when useThumb is set and a thumbnail exists, otherwise the original file. preloadImage
 * fetches images that still lack a thumbnail. A single lazily made listener ties loads to the
 * cache: a completed load calls writeToCache, which saves a compressed copy, sets thumbUrl and
 * inserts a thumb_mapping row through DatabaseHelper. A failed load calls deleteFromCache, which
 * clears thumbUrl, redisplays the original and deletes that row.
 */
package com.ixtevan.airgesturegallery.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class ImageLoaderBean {
	
	private Bitmap image;
	private String imgUrl;
	private long timeTaken;
	private String thumbUrl;
	private boolean useThumb;
	/**
	 * Created lazily once per bean and reused for every load, so its callbacks always act on this
	 * bean's fields.
	 */
	private ImageLoadingListener loadingListener = null;
	
	public ImageLoaderBean(String imgUrl, String thumbUrl, long timeTaken, boolean useThumb) {
		
		this.imgUrl = imgUrl;
		this.thumbUrl = thumbUrl;
		this.timeTaken = timeTaken;
		this.useThumb = useThumb;
		
	}

	public boolean isUseThumb() {
		return useThumb;
	}

	public void setUseThumb(boolean useThumb) {
		this.useThumb = useThumb;
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}

	public long getTimeTaken() {
		return timeTaken;
	}

	public void setTimeTaken(long timeTaken) {
		this.timeTaken = timeTaken;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/**
	 * Runs only while imgUrl is set and thumbUrl is empty. The file name is a name-based UUID of
	 * imgUrl, so the same image always maps to the same cache file and an existing file is not
	 * rewritten. On success thumbUrl points to the file, and a row records the image path,
	 * thumbnail path, taken time and update time.
	 */
	private void writeToCache(Context context, Bitmap bmp) {
		if(!CommonUtil.isNullOrEmpty(imgUrl) && CommonUtil.isNullOrEmpty(thumbUrl)) {
			String cache = context.getCacheDir().getPath();
			UUID name = UUID.nameUUIDFromBytes(imgUrl.getBytes());
			String imagePath = cache.concat("/.thumb/").concat(String.valueOf(name)).concat(".PNG");
			File file = new File(imagePath);
			if(!file.exists()) {
				FileOutputStream out = null;
				try {
					if(!file.getParentFile().exists()) {
						file.getParentFile().mkdirs();
						file.createNewFile();
					}
					out  = new FileOutputStream(imagePath);
					// The bitmap is written as JPEG at quality 50.
					bmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
					thumbUrl = imagePath;
					
					DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
					SQLiteDatabase database = dbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					
					values.put(DatabaseHelper.COLUMN_IMAGE_PATH, imgUrl);
					values.put(DatabaseHelper.COLUMN_THUMB_PATH, imagePath);
					values.put(DatabaseHelper.COLUMN_IMAGE_TIME, timeTaken);
					values.put(DatabaseHelper.COLUMN_UPD_TIME, System.currentTimeMillis());
					
					database.insert(DatabaseHelper.TABLE_NAME, null, values);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	public Bitmap getImage() {
		return image;
	}
	
	private ImageLoadingListener getLoadingListener(final Context context) {
		if(loadingListener == null) {
			loadingListener = new ImageLoadingListener() {
				
				@Override
                public void onLoadingStarted(String imageUri, View view) {}
				
				@Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					// thumbUrl is read at failure time, so the row deleted is the one for the
					// thumbnail that failed.
					deleteFromCache(thumbUrl, context, view);
                }
				
				@Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Fires for both preloads and display loads; once thumbUrl is set,
					// writeToCache does nothing.
					writeToCache(context, loadedImage);
                }
				
				@Override
                public void onLoadingCancelled(String imageUri, View view) {}
			};
		}
		return loadingListener;
	}
	
	private void deleteFromCache(String imgPath, Context context, View view) {
		// The null check stops repeated retries: after thumbUrl is cleared, loadImage falls back
		// to imgUrl, and if that also fails this method does nothing.
		if(thumbUrl != null) {
			thumbUrl = null;
			loadImage((ImageView) view, context);
			DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
			SQLiteDatabase database = dbHelper.getWritableDatabase();
			database.delete(DatabaseHelper.TABLE_NAME, 
					DatabaseHelper.COLUMN_THUMB_PATH + "=?" , 
					new String[] { imgPath });
		}
	}
	
	
	public void preloadImage(Context context) {
		if(useThumb) {
			if(CommonUtil.isNullOrEmpty(thumbUrl) && !CommonUtil.isNullOrEmpty(imgUrl)) {
				// Loads at a 200 by 200 target size only to fill the thumbnail cache through the
				// listener.
				ImageLoader.getInstance().loadImage("file:///" + imgUrl, 
						new ImageSize(200, 200), getLoadingListener(context));
			}
		}
	}
	
	public void loadImage(ImageView view, Context context) {
		
		String url = imgUrl;
		// Uses the thumbnail only when useThumb is set and a thumbnail path exists; otherwise it
		// uses the original path.
		if(useThumb && !CommonUtil.isNullOrEmpty(thumbUrl)) {
			url = thumbUrl;
		}
		if(!CommonUtil.isNullOrEmpty(url)) {
			ImageLoader.getInstance().displayImage("file:///" + url, view, getLoadingListener(context));
		}
	}
}
