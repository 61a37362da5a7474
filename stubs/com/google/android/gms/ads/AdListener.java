// Stand-in for Google's ads SDK (not served here): the stand-in never loads an ad, so this is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdLoaded() {
	}
}
