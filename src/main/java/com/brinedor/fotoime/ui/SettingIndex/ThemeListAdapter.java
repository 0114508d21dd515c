/*
 * Binds the theme list to a strip of ImageViews built in code, sizing each from the owning
 * SettingIndexView's strip height and image rate. A type 2 theme's preview is decoded from a file
 * path, and a type 0 preview is a drawable name resolved through ThemeUtils. The theme whose id
 * matches the view's current checked theme gets a coloured background that shows through the
 * padding as a frame. A tap hands the theme to the view to apply and report, then rebinds every
 * item so the frame moves.
 */
package com.brinedor.fotoime.ui.SettingIndex;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinedor.fotoime.theme.ThemeUtils;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.utils.ImageFileUtils;

import java.util.LinkedList;

/**
 * The settings panel's theme strip: one preview a theme, as high as the strip and as wide as the
 * panel's image rate gives; the current theme is framed. A tap applies the theme.
 */
public class ThemeListAdapter extends RecyclerView.Adapter<ThemeListAdapter.ThemeHolder> {

    private static final int CURRENT_FRAME_COLOR = Color.parseColor("#FF4FC3F7");

    private final SettingIndexView settingIndexView;
    private final LinkedList<CustomThemeItem> themes;

    public ThemeListAdapter(SettingIndexView settingIndexView, LinkedList<CustomThemeItem> themes) {
        this.settingIndexView = settingIndexView;
        this.themes = themes;
    }

    @Override
    public int getItemCount() {
        return themes.size();
    }

    @Override
    public ThemeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        int height = settingIndexView.getRecyclerViewHeight();
        // The width is the rate taken as a percentage of the height: a 200 px strip at rate 75
        // gives items 150 px wide.
        int width = (int) (height * settingIndexView.getImageRate() / 100);
        RecyclerView.LayoutParams lp = new RecyclerView.LayoutParams(width, height);
        int padding = ImageFileUtils.dpToPx(parent.getContext(), 3);
        // The 3 dp padding leaves a rim where the background colour shows, and that rim is what
        // draws the current theme's frame.
        image.setPadding(padding, padding, padding, padding);
        image.setLayoutParams(lp);
        return new ThemeHolder(image);
    }

    @Override
    public void onBindViewHolder(ThemeHolder holder, int position) {
        final CustomThemeItem item = themes.get(position);
        ImageView image = (ImageView) holder.itemView;
        // A type 2 preview is decoded in full from disk on every bind.
        if (item.getThemeType() == 2) {
            image.setImageBitmap(BitmapFactory.decodeFile(item.getPreview()));
        } else if (item.getThemeType() == 0) {
            image.setImageResource(ThemeUtils.getDrawableId(image.getContext(), item.getPreview()));
        }
        // The current theme is found by comparing ids, not object identity.
        boolean current = item.getThemeId() == settingIndexView.getCurrentCheckedTheme();
        image.setSelected(current);
        image.setBackgroundColor(current ? CURRENT_FRAME_COLOR : Color.TRANSPARENT);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingIndexView.applyTheme(item);
                settingIndexView.reportThemeSwitch();
                notifyDataSetChanged();
            }
        });
    }

    static class ThemeHolder extends RecyclerView.ViewHolder {
        ThemeHolder(View itemView) {
            super(itemView);
        }
    }
}
