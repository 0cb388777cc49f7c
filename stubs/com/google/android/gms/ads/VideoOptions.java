// Stand-in for the Google Mobile Ads SDK, which no registry here serves: video options carry
// nothing, since no ad is ever shown.
package com.google.android.gms.ads;

public final class VideoOptions {
    private VideoOptions() {
    }

    public static final class Builder {
        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
