/*
 * Video lifecycle callbacks whose end-of-video handler does nothing; the activity argument is not
 * stored.
 */
package app.wallpapers.ui;

import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;
import com.google.android.gms.ads.VideoController;

public class VideoEndListener extends VideoController.VideoLifecycleCallbacks {
    public VideoEndListener(WallpapersActivity wallpapersActivity) {
    }

    @Override
    public void onVideoEnd() {
    }
}
