/*
 * Shows the gift image in a popup hanging below the pressed icon. The single instance keeps the
 * last popup so that a new press replaces it.
 */
package com.brinedor.fotoime.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.emojis.input.gifs.themes.superkeyboard.R;

/**
 * The gift shown when the candidate bar's gift icon is pressed: a popup at the icon.
 */
public class GiftPopup {

    private static final GiftPopup instance = new GiftPopup();

    private PopupWindow popup;

    public static GiftPopup getInstance() {
        return instance;
    }

    public void show(View anchor, Context context) {
        // Dismissing the previous popup keeps at most one on screen.
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
        ImageView gift = new ImageView(context);
        gift.setImageResource(R.drawable.gift);
        // Focusable, so a touch outside or the back key dismisses it.
        popup = new PopupWindow(gift, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        popup.showAsDropDown(anchor);
    }
}
