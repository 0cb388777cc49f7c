// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a native ad loader that
// never fills. loadAd reports onAdFailedToLoad(3), no fill, to the builder's listener on the main
// looper after it returns.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public final class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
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

    public static final class Builder {
        private AdListener adListener;
        private UnifiedNativeAd.OnUnifiedNativeAdLoadedListener adLoadedListener;
        private NativeAdOptions adOptions;

        /**
         * Context and ad unit id are ignored; the SDK's builder uses them to request ads.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forUnifiedNativeAd(UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
            this.adLoadedListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions adOptions) {
            this.adOptions = adOptions;
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
