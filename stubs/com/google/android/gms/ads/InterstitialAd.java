// Stand-in for the Google Mobile Ads SDK, which no registry here serves: an interstitial that never
// fills. loadAd reports onAdFailedToLoad(3), no fill, on the main looper after it returns, to the
// listener set by then; the ad never counts as loaded, so show has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd {
    private AdListener adListener;
    private String adUnitId;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(3);
                }
            }
        });
    }

    public boolean isLoaded() {
        // Always false; the SDK's is true once an ad loads.
        return false;
    }

    public void show() {
    }
}
