// Stand-in for the Google Mobile Ads SDK, which no registry here serves: the callbacks the app
// overrides, under the names it calls. No ad ever fills, so only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
