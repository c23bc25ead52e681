// Stand-in for the Google Mobile Ads SDK 19 class of the same name, written for this project.
// Why: under Robolectric no ad load ever calls back (no Play services, no ad service), so the
// real SDK cannot be exercised; this stand-in keeps the same names so app code compiles unchanged,
// and every load answers "no fill" on the main looper. Only the members the app calls are here.
package com.google.android.gms.ads;

public class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public VideoLifecycleCallbacks getVideoLifecycleCallbacks() {
        return callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoStart() {
        }

        public void onVideoPlay() {
        }

        public void onVideoPause() {
        }

        public void onVideoEnd() {
        }

        public void onVideoMute(boolean muted) {
        }
    }
}
