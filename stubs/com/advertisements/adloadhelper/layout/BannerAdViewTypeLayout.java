// Stand-in for the ad loading helper library's ad layout (no ad network exists here): a plain "Ad" placeholder.
package com.advertisements.adloadhelper.layout;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BannerAdViewTypeLayout extends FrameLayout {
    public BannerAdViewTypeLayout(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setText("Ad");
        text.setBackgroundColor(0xFFDDDDDD);
        text.setTextColor(0xFF333333);
        text.setGravity(Gravity.CENTER);
        text.setPadding(16, 16, 16, 16);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
