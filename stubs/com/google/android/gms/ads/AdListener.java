// Stand-in for the ad service's AdListener, which is not rebuilt here (see README): only the
// callbacks MainActivity overrides, each doing nothing by default.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
