package com.android.inputmethod.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The keyboard's area below the candidate bar. It is as high as the saved height setting gives
 * and shows key previews over the keys pressed.
 */
public class MainKeyboardView extends View {

    private PopupWindow preview;

    public MainKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), KeyboardHeight.get(getContext()));
    }

    /**
     * Shows a key preview with the label over the key's spot (x, y, width and height in this
     * view's parent's coordinates).
     */
    public void showKeyPreview(String label, int x, int y, int width, int height) {
        if (preview == null) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setTextColor(Color.BLACK);
            text.setBackgroundColor(Color.WHITE);
            text.setTextSize(24);
            preview = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            preview.setTouchable(false);
        }
        ((TextView) preview.getContentView()).setText(label);
        int[] origin = new int[2];
        ((View) getParent()).getLocationInWindow(origin);
        if (preview.isShowing()) {
            preview.update(origin[0] + x, origin[1] + y, width, height);
        } else {
            preview.setWidth(width);
            preview.setHeight(height);
            preview.showAtLocation(this, Gravity.NO_GRAVITY, origin[0] + x, origin[1] + y);
        }
    }

    /**
     * Hides the key preview.
     */
    public void dismissKeyPreview() {
        if (preview != null && preview.isShowing()) {
            preview.dismiss();
        }
    }
}
