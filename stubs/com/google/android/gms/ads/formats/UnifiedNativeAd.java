// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a loaded native ad's
// assets, under the names the app calls. No ad ever fills, so nothing here is ever made.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    public abstract String getAdvertiser();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract String getHeadline();

    public abstract List<NativeAd.Image> getImages();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
