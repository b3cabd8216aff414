// Stand-in for the ads SDK (an ad service that is not rebuilt here): only the size that the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
	/** The full width of the screen, 50dp high. */
	public static final AdSize SMART_BANNER = new AdSize(50);

	/**
	 * Fixed at 50; SDK smart banners vary in height with the screen.
	 */
	final int heightDp;

	private AdSize(int heightDp) {
		this.heightDp = heightDp;
	}
}
