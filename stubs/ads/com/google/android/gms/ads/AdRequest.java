// Stand-in for the ads SDK (an ad service that is not rebuilt here): a request carries nothing to a network.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public final class AdRequest {

	private AdRequest() {
	}

	public static final class Builder {
		/**
		 * Ignores the extras, which the SDK's request keeps.
		 */
		public Builder addNetworkExtras(AdMobExtras extras) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
