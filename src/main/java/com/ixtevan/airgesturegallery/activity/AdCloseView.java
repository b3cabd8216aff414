/*
 * A plain view that, on any touch reaching it, records through SettingsManager that ads are
 * paused. It then returns false, so the touch is not consumed and the rest of that gesture is not
 * delivered here.
 */
package com.ixtevan.airgesturegallery.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixtevan.airgesturegallery.util.SettingsManager;

public class AdCloseView extends View {
	private SettingsManager settings; 
	
    public AdCloseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        settings = new SettingsManager(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	settings.setAdPaused(true);
        return false;
    }
}
