/*
 * Pager adapter for the full-screen viewer: each page inflates a PhotoView, asks its
 * ImageLoaderBean to load the picture into it, and forwards single taps to the activity's
 * toggleMenu. Every page's PhotoView is also recorded in a map kept as the pager's tag, so
 * FullScreenViewActivity can reach the visible one for rotation and deletion. instantiateItem
 * creates that map and adds entries, and destroyItem removes them. The activity supplies the
 * screen's short and long sides through setWidth and setHeight.
 */
package com.ixtevan.airgesturegallery.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixtevan.airgesturegallery.R;
import com.ixtevan.airgesturegallery.util.ImageLoaderBean;
import com.ixtevan.airgesturegallery.util.SettingsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImageAdapter extends PagerAdapter {

	private FullScreenViewActivity _activity;
	private LayoutInflater inflater;
	private List<ImageLoaderBean> loaderList;
	/**
	 * Short and long screen sides, written by the activity's updateSize.
	 */
	int width;
	int height;
	int adGap = 40;
	int adcounter = 1;
	SettingsManager settings;


	@SuppressLint("NewApi")
	// Constructor
	public FullScreenImageAdapter(FullScreenViewActivity activity, List<ImageLoaderBean> filePaths) {
		this._activity = activity;
		this.loaderList = filePaths;
		settings = new SettingsManager(_activity);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public int getCount() {
		return loaderList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page layout itself as the page key, so a view
		// matches its key by identity.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		
		adcounter = adcounter + 1;

		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.layout_fullscreen_image, container, false);
		final PhotoView imgDisplay = (PhotoView) viewLayout.findViewById(R.id.imgDisplay);
		ImageLoaderBean bean = loaderList.get(position);
		bean.loadImage(imgDisplay, _activity);
		_activity.setImageContext(imgDisplay, bean);
		imgDisplay.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			
			@Override
			public void onViewTap(View view, float x, float y) {
				_activity.toggleMenu();
			}
		});
		
		// the pager's tag maps page positions to their photo views
		if(container.getTag()==null)
			container.setTag(new HashMap<Integer, PhotoView>());
		
		Map<Integer, PhotoView> tagList = (HashMap<Integer, PhotoView>) container.getTag();
		// Instantiating a position again replaces its entry, so the map holds at most one view per
		// position.
		tagList.put(position, imgDisplay);

		container.addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		ViewPager vp = (ViewPager) container;
        // Dropping the map entry too keeps getCurrentPhotoView from returning a view no longer in
        // the pager. The tag already exists here because instantiateItem runs for a page before it
        // can be destroyed.
        vp.removeView((RelativeLayout) object);
        ((HashMap<Integer,PhotoView>)vp.getTag()).remove(position);
	}

}
