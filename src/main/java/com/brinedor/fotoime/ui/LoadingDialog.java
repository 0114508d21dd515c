/*
 * Shows a progress dialog built entirely in code: a vertical, centred layout with the given
 * animation resource as an image above the given text string. The animation starts as soon as the
 * view is built, and the user can't dismiss the dialog, so whoever shows it must dismiss it.
 */
package com.brinedor.fotoime.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with a running frame animation above a line of text.
 */
public class LoadingDialog extends Dialog {

    private final int textRes;
    private final int animRes;

    public LoadingDialog(Context context, int textRes, int animRes) {
        super(context);
        this.textRes = textRes;
        this.animRes = animRes;
        // Back presses and taps outside no longer close the dialog; only a call to dismiss ends
        // it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, because Android refuses window features once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // These are raw pixels, since setPadding takes pixels.
        layout.setPadding(40, 40, 40, 40);
        ImageView image = new ImageView(getContext());
        image.setImageResource(animRes);
        TextView text = new TextView(getContext());
        text.setText(textRes);
        layout.addView(image);
        layout.addView(text);
        setContentView(layout);
        ((AnimationDrawable) image.getDrawable()).start();
    }
}
