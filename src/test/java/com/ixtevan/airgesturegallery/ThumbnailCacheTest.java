/*
 * Checks the thumbnail cache behind ImageLoaderBean, which keeps a row per image in the
 * DatabaseHelper table and a file in the .thumb folder of the app cache. rows counts the rows for
 * one image path, and bean reads the image's bean through Utils.getFilePaths. show loads a bean
 * into a new ImageView and waits for its drawable.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.DatabaseUtils;
import android.widget.ImageView;

import com.ixtevan.airgesturegallery.stubs.MediaStoreStandIn;
import com.ixtevan.airgesturegallery.util.DatabaseHelper;
import com.ixtevan.airgesturegallery.util.ImageLoaderBean;
import com.ixtevan.airgesturegallery.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	private long rows(File image) {
		return DatabaseUtils.queryNumEntries(DatabaseHelper.getInstance(app).getReadableDatabase(),
				DatabaseHelper.TABLE_NAME, DatabaseHelper.COLUMN_IMAGE_PATH + "=?", new String[] { image.getPath() });
	}

	private ImageLoaderBean bean(File image) {
		// Each test folder holds one image, so the first bean belongs to that image.
		return new Utils(app).getFilePaths(image.getParent(), true).get(0);
	}

	private static ImageView show(final ImageLoaderBean bean) throws Exception {
		final ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		bean.loadImage(view, RuntimeEnvironment.getApplication());
		Photos.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return view.getDrawable() != null;
			}
		});
		return view;
	}

	@Test
	public void aLoadedCoverIsCachedOnceAndHandedBack() throws Exception {
		File image = Photos.jpeg(tmp.getRoot(), "a/1.jpg", 1000);
		Photos.waitForCovers(Photos.startAlbums(tmp.getRoot()));
		Photos.waitForCovers(Photos.startAlbums(tmp.getRoot()));
		// Starting the grid twice leaves one row for the image, not two.
		assertEquals(1, rows(image));

		ImageLoaderBean cached = bean(image);
		File thumb = new File(cached.getThumbUrl());
		assertEquals(new File(app.getCacheDir(), ".thumb"), thumb.getParentFile());
		// With the original deleted, a drawable can only come from the cached thumbnail.
		image.delete();
		assertNotNull(show(cached).getDrawable());
	}

	@Test
	public void preloadMakesTheThumbnail() throws Exception {
		File image = Photos.jpeg(tmp.getRoot(), "a/1.jpg", 1000);
		MediaStoreStandIn.install(tmp.getRoot());
		final ImageLoaderBean bean = bean(image);
		bean.preloadImage(app);
		Photos.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The thumb URL stays null until preload has made the thumbnail.
				return bean.getThumbUrl() != null;
			}
		});
		assertTrue(new File(bean.getThumbUrl()).exists());
		assertEquals(1, rows(image));
	}

	@Test
	public void aBrokenThumbnailFallsBackToTheOriginalAndLosesItsRow() throws Exception {
		File image = Photos.jpeg(tmp.getRoot(), "a/1.jpg", 1000);
		MediaStoreStandIn.install(tmp.getRoot());
		ImageLoaderBean first = bean(image);
		show(first);
		FileWriter broken = new FileWriter(first.getThumbUrl());
		// Writing text over the thumbnail makes it undecodable.
		broken.write("not an image");
		broken.close();

		ImageLoaderBean cached = bean(image);
		assertNotNull(cached.getThumbUrl());
		assertNotNull(show(cached).getDrawable());
		// The new bean still names the broken thumbnail, yet showing it gives a drawable from the
		// original and drops the row count to 0.
		assertEquals(0, rows(image));
	}
}
