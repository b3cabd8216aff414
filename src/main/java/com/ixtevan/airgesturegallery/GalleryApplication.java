/*
 * Application.onCreate runs before any activity, so calling init here leaves the ImageLoader
 * singleton configured for every later load, with library defaults built from this context.
 */
package com.ixtevan.airgesturegallery;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Initialises the image loader once per process, before any activity loads an image.
 */
public class GalleryApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}
}
