/*
 * Supplies album cells for an adapter-backed list or grid, one per position. Each position pairs
 * an ImageLoaderBean that loads the cover with an album path whose derived name is shown. Cells
 * are inflated once and cached with their child views in a ViewHolder stored as the view's tag.
 * They are reused when the framework hands a recycled view back to getView.
 */
package com.ixtevan.airgesturegallery.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixtevan.airgesturegallery.R;
import com.ixtevan.airgesturegallery.util.CommonUtil;
import com.ixtevan.airgesturegallery.util.ImageLoaderBean;

import java.util.ArrayList;
import java.util.List;

public class AlbumViewImageAdapter extends BaseAdapter {

	private Activity _activity;
	private List<ImageLoaderBean> items = new ArrayList<ImageLoaderBean>();
	private List<String> albumPaths = new ArrayList<String>();
	private boolean mFlinging;

	public boolean isFlinging() {
		return mFlinging;
	}

	public void setFlinging(boolean mFlinging) {
		this.mFlinging = mFlinging;
	}

	/**
	 * loaderList and albumPaths are parallel lists: getView reads both at the same position, so
	 * albumPaths needs at least as many entries as loaderList, whose size alone gives the count.
	 */
	public AlbumViewImageAdapter(Activity activity, List<ImageLoaderBean> loaderList, List<String> albumPaths) {

		this._activity = activity;
		this.items = loaderList;
		this.albumPaths = albumPaths;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageLoaderBean loader = items.get(position); 
		final String albumPath = albumPaths.get(position);
		
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			holder.layout = (RelativeLayout) _activity.getLayoutInflater().inflate(R.layout.album_layout, null);
			holder.imageView = (ImageView) holder.layout.findViewById(R.id.album_cover);
			holder.textView = (CustomTextView) holder.layout.findViewById(R.id.album_name);
			convertView = holder.layout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.textView.setText(CommonUtil.getAlbumName(albumPath));

		// Clearing the bitmap first keeps a recycled cell from showing the previous album's cover
		// while the new cover loads.
		holder.imageView.setImageBitmap(null);
		loader.loadImage(holder.imageView, _activity); 

		return convertView;
	}

	private class ViewHolder {
		ImageView imageView;
		RelativeLayout layout;
		CustomTextView textView;
	}
}
