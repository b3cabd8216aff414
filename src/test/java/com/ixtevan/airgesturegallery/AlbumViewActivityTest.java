/*
 * Checks the order and naming of the album grid, and what a tap on an album starts. Photos writes
 * JPEGs with set modification times into a temporary folder and starts the grid over it. The
 * second test builds the viewer from the captured intent and checks its pages.
 */
package com.ixtevan.airgesturegallery;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.ixtevan.airgesturegallery.activity.AlbumViewActivity;
import com.ixtevan.airgesturegallery.activity.FullScreenViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlbumViewActivityTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsAllPhotosFirstThenFoldersByNameWithCovers() throws Exception {
		File root = tmp.getRoot();
		Photos.jpeg(root, "Zoo/z.jpg", 1000);
		Photos.jpeg(root, "DCIM/100MEDIA/c.jpg", 2000);
		Photos.jpeg(root, "Beach/b.png", 3000);
		// Two Beach folders in different parents stay two albums, and DCIM/100MEDIA shows as
		// Camera, which gives five cells counting All Photos.
		Photos.jpeg(root, "2019/Beach/c.jpg", 4000);
		AlbumViewActivity albums = Photos.startAlbums(root);
		// Waiting for every cover means all cells are bound before their labels are read.
		Photos.waitForCovers(albums);
		GridView grid = Photos.grid(albums);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.album_name)).getText().toString());
		}
		assertEquals(Arrays.asList("All Photos", "Beach", "Beach", "Camera", "Zoo"), names);
	}

	@Test
	public void tappingAnAlbumOpensItsImagesNewestFirst() throws Exception {
		File root = tmp.getRoot();
		File older = Photos.jpeg(root, "Beach/older.jpg", 1000);
		File newer = Photos.jpeg(root, "Beach/newer.jpg", 5000);
		Photos.jpeg(root, "Zoo/z.jpg", 3000);
		// A text file in the album is not a photo, so the pager holds two pages.
		new File(root, "Beach/notes.txt").createNewFile();

		// Index 1 is Beach, because All Photos takes 0 and Beach comes before Zoo.
		Intent open = Photos.tapAlbum(Photos.startAlbums(root), 1);
		assertEquals(FullScreenViewActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(new File(root, "Beach").getPath(), open.getStringExtra("path"));
		assertEquals(0, open.getIntExtra("position", -1));

		FullScreenViewActivity viewer = Robolectric.buildActivity(FullScreenViewActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		assertEquals(2, pager.getAdapter().getCount());
		// Page 0 is newer.jpg (time 5000) and page 1 is older.jpg (time 1000).
		assertEquals(newer.getPath(), viewer.getCurrentLoaderBean().getImgUrl());
		pager.setCurrentItem(1);
		assertEquals(older.getPath(), viewer.getCurrentLoaderBean().getImgUrl());
	}
}
