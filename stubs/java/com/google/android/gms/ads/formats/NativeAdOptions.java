// Stand-in for the Google Mobile Ads SDK 19 class of the same name, written for this project.
// Why: under Robolectric no ad load ever calls back (no Play services, no ad service), so the
// real SDK cannot be exercised; this stand-in keeps the same names so app code compiles unchanged,
// and every load answers "no fill" on the main looper. Only the members the app calls are here.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.VideoOptions;

public class NativeAdOptions {
    private final VideoOptions videoOptions;

    private NativeAdOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public static class Builder {
        private VideoOptions videoOptions;

        public Builder setVideoOptions(VideoOptions videoOptions) {
            this.videoOptions = videoOptions;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(videoOptions);
        }
    }
}
