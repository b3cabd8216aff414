/*
 * Builds photo folders and drives the app over them the way a user would. jpeg writes small solid
 * images whose modification time sets their newest-first order. startAlbums installs
 * MediaStoreStandIn on the folder and starts the grid, and tapAlbum and openAlbum turn a grid tap
 * into a running viewer. idleUntil is the shared wait: it pumps the main looper in 20 ms steps so
 * results the image loader posts back get run, and it fails after ten seconds.
 */
package com.ixtevan.airgesturegallery;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageView;

import com.ixtevan.airgesturegallery.activity.AlbumViewActivity;
import com.ixtevan.airgesturegallery.activity.FullScreenViewActivity;
import com.ixtevan.airgesturegallery.stubs.MediaStoreStandIn;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** Test helper: photos that a user puts in a folder, and the app started on them as the launcher does. */
public final class Photos {
	private Photos() {
	}

	/** Writes a solid JPEG at dir/name (folders made as needed), taken at the given time. */
	public static File jpeg(File dir, String name, long taken) throws IOException {
		File file = new File(dir, name);
		// mkdirs makes nested folders such as DCIM/100MEDIA; its result is ignored, so a folder
		// that already exists is fine.
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		// The colour is the name's hash masked to 24 bits, so the same name always gives the same
		// colour.
		g.setColor(new Color(name.hashCode() & 0xFFFFFF));
		g.fillRect(0, 0, 64, 48);
		ImageIO.write(image, "jpg", file);
		// This is set after the write, because writing the file would reset its modification time.
		file.setLastModified(taken);
		return file;
	}

	/** Indexes the folder, starts the albums screen and lets it lay out its grid. */
	public static AlbumViewActivity startAlbums(File dir) throws Exception {
		MediaStoreStandIn.install(dir);
		// setup runs the lifecycle through resume, but the grid cells appear later, so the loop
		// waits until there is at least one.
		final AlbumViewActivity albums = Robolectric.buildActivity(AlbumViewActivity.class).setup().get();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return grid(albums).getChildCount() > 0;
			}
		});
		return albums;
	}

	/** Waits until every album cell shows its cover. */
	public static void waitForCovers(AlbumViewActivity albums) throws Exception {
		final GridView grid = grid(albums);
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < grid.getChildCount(); i++) {
					if (((ImageView) grid.getChildAt(i).findViewById(R.id.album_cover)).getDrawable() == null) {
						return false;
					}
				}
				return true;
			}
		});
	}

	public static GridView grid(AlbumViewActivity albums) {
		return (GridView) albums.findViewById(R.id.grid_view);
	}

	/** Taps the album at index and returns the intent that the tap starts. */
	public static Intent tapAlbum(AlbumViewActivity albums, int index) {
		GridView grid = grid(albums);
		grid.performItemClick(grid.getChildAt(index), index, index);
		// The intent is captured rather than run, so callers can build the viewer from it.
		return shadowOf(albums).getNextStartedActivity();
	}

	/** From the albums screen over dir, opens the album at index and waits for its first photo. */
	public static ActivityController<FullScreenViewActivity> openAlbum(File dir, int index) throws Exception {
		Intent open = tapAlbum(startAlbums(dir), index);
		final ActivityController<FullScreenViewActivity> viewer =
				Robolectric.buildActivity(FullScreenViewActivity.class, open).setup();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return viewer.get().getCurrentPhotoView().getDrawable() != null;
			}
		});
		return viewer;
	}

	/** Idles the main looper, letting the image loader's threads work, until done says so. */
	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// The deadline uses wall-clock time, because the looper's clock is simulated and would not
		// track real waiting.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The real sleep gives the loader's background threads time to work before the next
			// idle pass.
			Thread.sleep(10);
		}
	}
}
