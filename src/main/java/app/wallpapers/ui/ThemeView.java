/*
 * Contract for the wallpaper list screen: supplies a Context and receives the theme the user
 * picks.
 */
package app.wallpapers.ui;

import android.content.Context;

import app.MvpView;

import com.dortanix.themes.root.network.data.Theme;

public interface ThemeView extends MvpView<WallpaperApplier> {
    Context getContext();

    void onThemeSelected(Theme theme);
}
