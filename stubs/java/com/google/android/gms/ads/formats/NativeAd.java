// Stand-in for the Google Mobile Ads SDK 19 class of the same name, written for this project.
// Why: under Robolectric no ad load ever calls back (no Play services, no ad service), so the
// real SDK cannot be exercised; this stand-in keeps the same names so app code compiles unchanged,
// and every load answers "no fill" on the main looper. Only the members the app calls are here.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public abstract class NativeAd {
    public abstract static class Image {
        public abstract Drawable getDrawable();

        public abstract Uri getUri();

        public abstract double getScale();
    }
}
