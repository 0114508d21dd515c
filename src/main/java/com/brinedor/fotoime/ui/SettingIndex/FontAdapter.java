/*
 * Binds a list of fonts to a RecyclerView whose items are centred single-line TextViews made in
 * code, each drawn in its own font's typeface. Selection lives in the FontBean objects themselves.
 * A tap marks only the tapped font, stores its name through AppUtils, rebinds every item so the
 * highlight moves, and starts the font preview screen.
 */
package com.brinedor.fotoime.ui.SettingIndex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinedor.fotoime.PreviewFontKeyboardActivity;
import com.brinedor.fotoime.font.FontBean;
import com.brinedor.fotoime.utils.AppUtils;
import com.brinedor.fotoime.utils.ImageFileUtils;

import java.util.List;

/**
 * The settings panel's font grid: each font's name in its own typeface; the selected one is
 * marked. A tap selects and saves the font and opens the font preview.
 */
public class FontAdapter extends RecyclerView.Adapter<FontAdapter.FontHolder> {

    private static final int SELECTED_COLOR = Color.parseColor("#554FC3F7");

    private final List<FontBean> fonts;
    private final Context context;
    private final int textColor;

    public FontAdapter(List<FontBean> fonts, Context context, int textColor) {
        this.fonts = fonts;
        this.context = context;
        this.textColor = textColor;
    }

    @Override
    public int getItemCount() {
        return fonts.size();
    }

    @Override
    public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is no layout file: the TextView is the whole item, which is why onBindViewHolder
        // casts holder.itemView.
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setSingleLine(true);
        // The padding is 10 dp, which is 15 px at a density of 1.5.
        int padding = ImageFileUtils.dpToPx(context, 10);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FontHolder(text);
    }

    @Override
    public void onBindViewHolder(FontHolder holder, int position) {
        final FontBean font = fonts.get(position);
        TextView text = (TextView) holder.itemView;
        text.setText(font.getName());
        text.setTypeface(font.getTypeface());
        text.setTextColor(textColor);
        text.setSelected(font.isSelected());
        text.setBackgroundColor(font.isSelected() ? SELECTED_COLOR : Color.TRANSPARENT);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loop compares by reference, so every bean but the tapped one is cleared,
                // wherever the old selection was.
                for (FontBean other : fonts) {
                    other.setSelected(other == font);
                }
                AppUtils.setSelectedFont(font.getName());
                // Every row is rebound, since the previous selection could be in any of them.
                notifyDataSetChanged();
                Intent intent = new Intent(context, PreviewFontKeyboardActivity.class);
                // The flag is needed because the context may not be an activity, and Android won't
                // start an activity from such a context without it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }

    static class FontHolder extends RecyclerView.ViewHolder {
        FontHolder(View itemView) {
            super(itemView);
        }
    }
}
