// Stand-in for the ads SDK (an ad service that is not rebuilt here): the colour extras that the app hands over.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {
	/**
	 * The bundle is discarded; the SDK keeps it.
	 */
	public AdMobExtras(Bundle extras) {
	}
}
