/* Stand-in for the ads SDK's AdListener: the stand-in never serves an ad, so it is never called. */
package com.google.android.gms.ads;

/**
 * Only onAdLoaded is kept; the SDK class also has callbacks such as onAdFailedToLoad and
 * onAdClosed.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }
}
