// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a loaded native ad's
// assets, under the names the app calls. No ad ever fills, so nothing here is ever made.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoController;

import java.util.List;

public abstract class UnifiedNativeAd {
    /** The advertiser. */
    public abstract String a();

    /** The body text. */
    public abstract String b();

    /** The call to action. */
    public abstract String c();

    /** The headline. */
    public abstract String d();

    /** The images. */
    public abstract List<NativeAd.Image> f();

    /** The price. */
    public abstract String g();

    /** The store. */
    public abstract String i();

    public abstract NativeAd.Image getIcon();

    public abstract Double getStarRating();

    public abstract VideoController getVideoController();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
