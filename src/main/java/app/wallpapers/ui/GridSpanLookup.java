/*
 * Span lookup that gives every grid position a width of one span.
 */
package app.wallpapers.ui;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dortanix.themes.root.ui.wallpapers.WallpapersActivity;

public class GridSpanLookup extends GridLayoutManager.SpanSizeLookup {

    public GridSpanLookup(WallpapersActivity wallpapersActivity) {
    }

    @Override
    public int getSpanSize(int i) {
        return 1;
    }
}
