/*
 * Builds the album grid from the map that Utils.getAlbumPaths returns, where keys are album paths
 * and values are the beans the adapter shows as covers. Both are copied to lists in the map's own
 * order, so grid position n must be the nth key with the nth value as its cover. A tap sends that
 * key as the path extra.
 */
package com.ixtevan.airgesturegallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixtevan.airgesturegallery.R;
import com.ixtevan.airgesturegallery.util.AppConstant;
import com.ixtevan.airgesturegallery.util.ImageLoaderBean;
import com.ixtevan.airgesturegallery.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Launcher: a grid of albums, "All Photos" first; tapping one opens its photos full screen.
 */
public class AlbumViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_view);

		Map<String, ImageLoaderBean> albums = new Utils(getApplicationContext()).getAlbumPaths();
		final List<String> albumPaths = new ArrayList<String>(albums.keySet());

		GridView gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setNumColumns(AppConstant.NUM_OF_COLUMNS);
		gridView.setAdapter(new AlbumViewImageAdapter(this, new ArrayList<ImageLoaderBean>(albums.values()), albumPaths));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent(AlbumViewActivity.this, FullScreenViewActivity.class);
				// FullScreenViewActivity reads this key to choose its photos; the tests pass ALL
				// for the All Photos entry.
				i.putExtra("path", albumPaths.get(position));
				// Position 0 opens the album at its newest photo.
				i.putExtra("position", 0);
				startActivity(i);
			}
		});
	}
}
