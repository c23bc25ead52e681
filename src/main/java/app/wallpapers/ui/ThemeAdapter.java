/*
 * RecyclerView adapter that shows themes as thumbnail cells. Each cell is inflated from
 * cell_wallpaper_item, loads its theme's thumbnail with Glide, and passes clicks on its ripple
 * view to the ThemeView listener. The themes field is read live by getItemCount and
 * onBindViewHolder, so after it is replaced or changed the RecyclerView needs a notify call.
 */
package app.wallpapers.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dortanix.themes.root.network.data.Theme;
import com.dortanix.themes.root.util.RippleView;
import com.messenger.sms.grim.reaper.R;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final Context context;
    public List<Theme> themes;
    public final ThemeView listener;

    public static class ThemeViewHolder extends RecyclerView.ViewHolder {
        public final ImageView thumbnail;
        public final RippleView rippleView;

        public ThemeViewHolder(View view) {
            super(view);
            // Both ids must exist in cell_wallpaper_item, or these fields are null and binding
            // fails.
            this.thumbnail = (ImageView) view.findViewById(R.id.ivBackground);
            this.rippleView = (RippleView) view.findViewById(R.id.ripple);
        }
    }

    public ThemeAdapter(List<Theme> list, Context context2, ThemeView themeView) {
        this.themes = list;
        this.context = context2;
        this.listener = themeView;
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Every holder comes from onCreateViewHolder as a ThemeViewHolder, so this cast holds.
        ThemeViewHolder themeViewHolder = (ThemeViewHolder) viewHolder;
        Theme theme = this.themes.get(i);
        // A null thumbnail skips the image load and clears what a recycled cell showed before.
        if (theme.getThumbnail() != null) {
            Glide.with(this.context).load(theme.getThumbnail()).into(themeViewHolder.thumbnail);
        } else {
            Glide.with(this.context).clear(themeViewHolder.thumbnail);
        }
        // A fresh listener is set on every bind, so a recycled cell reports the theme it now shows
        // rather than the one it showed before.
        themeViewHolder.rippleView.setOnClickListener(view -> ThemeAdapter.this.listener.onThemeSelected(theme));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the view itself; passing the parent
        // still applies the XML layout params.
        return new ThemeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.cell_wallpaper_item, viewGroup, false));
    }
}
