// Stand-in for the ads SDK (an ad service that is not rebuilt here): the one callback that the app overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
