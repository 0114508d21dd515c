/*
 * Shows the keyboard preview used from the emoji tab, with an optional banner ad, and finishes
 * when the keyboard goes away. On every global layout pass the root view's visible bottom edge is
 * checked against the first value measured. A drop below it can send the emoji toggle broadcast
 * and sets keyboardClosed, and a return to the first value afterwards ends the activity. A
 * receiver active from onStart to onStop ends it on the KEYBOARD_HIDDEN action, and root clicks,
 * outside touches and back end it as well. The banner is the static one in AdBannerHolder that the
 * other preview screens also use.
 */
package com.brinedor.fotoime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.advertisements.adloadhelper.AdLoadingHelper;
import com.advertisements.adloadhelper.ads.AdBannerView;
import com.advertisements.adloadhelper.ads.AdListener;
import com.advertisements.adloadhelper.ads.model.AdItem;
import com.advertisements.adloadhelper.layout.BigAdViewInMainTop;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoime.ui.AdBannerHolder;
import com.brinedor.fotoime.utils.AppUtils;
import com.brinedor.fotoime.utils.DebugLog;

public class PreviewKeyboardInTabEmojiActivity extends Activity {
    public static final String TAG = PreviewKeyboardInTabEmojiActivity.class.getSimpleName();
    private RelativeLayout adLayout;
    private KeyboardHiddenReceiver hiddenReceiver;
    private View rootView;
    /**
     * Integer.MIN_VALUE means no pass has been measured; the first global layout pass overwrites
     * it with the full-size bottom edge.
     */
    private int initialBottom = Integer.MIN_VALUE;
    /**
     * True once any pass measured a bottom below initialBottom; the finish branch requires it, so
     * early full-size passes do not close the screen.
     */
    private boolean keyboardClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foto_preview_keyboard_layout);

        DebugLog.log(TAG, "onCreate- emoji");

        adLayout = findViewById(R.id.foto_preview_keyboard_ad);

        // Detached again with the same placement id in onDestroy.
        AdLoadingHelper.getInstance().attach(this, "YOUR_PLACEMENT_ID");

        hiddenReceiver = new KeyboardHiddenReceiver();
        // With an empty click listener this view becomes clickable and consumes taps instead of
        // letting them reach views behind it.
        findViewById(R.id.rootads).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rootView = findViewById(R.id.foto_preview_keyboard_rootview);
        // The root view shrinks while the keyboard is shown; finish once it is back to full size
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getGlobalVisibleRect(r);
                // Example: the first pass stores 2000; a pass at 1200 toggles and sets the flag; a
                // following pass at 2000 finishes and removes this listener.
                if (initialBottom == Integer.MIN_VALUE) {
                    initialBottom = r.bottom;
                } else if (r.bottom < initialBottom) {
                    // Fires on every pass whose bottom stays below initialBottom, so the broadcast
                    // can go out more than once.
                    handleToggleAction();
                    keyboardClosed = true;
                } else if (r.bottom == initialBottom && keyboardClosed) {
                    finish();
                    // Removing the listener after finishing keeps later passes from repeating the
                    // finish or the toggle.
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        if (!AppUtils.isAdFree()) {
            loadAd(adLayout);
        }
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Builds the static banner only if it does not exist yet, using the application context
     * because the field outlives this activity; otherwise it refreshes the existing one; the ad
     * callbacks do nothing.
     */
    private void loadAd(RelativeLayout adLayout) {
        if (!AppUtils.isAdFree()) {
            if (AdBannerHolder.banner == null) {
                AdBannerHolder.banner = new AdBannerView(getApplicationContext(),
                        new BigAdViewInMainTop(getApplicationContext()),
                        "YOUR_BANNER_PLACEMENT_ID", new AdListener() {
                    @Override
                    public void onAdLoaded(AdItem ad) {

                    }

                    @Override
                    public void onAdFailed(AdItem ad) {

                    }

                    @Override
                    public void onAdClicked(AdItem ad) {

                    }
                });

            } else {
                AdBannerHolder.banner.refresh();
            }

            // Since the banner may still sit in another screen's container, that container is
            // cleared completely so the banner has no parent when it is added here.
            ViewGroup parent = (ViewGroup) AdBannerHolder.banner.getParent();
            if (parent != null)
                parent.removeAllViews();
            // Leaves this container empty before the banner is added at full width and wrapped
            // height.
            adLayout.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            adLayout.addView(AdBannerHolder.banner, lp);

        }
    }

    /**
     * A missing toggle_action extra reads as 0; only the value 100 sends switch_emojis_action.
     */
    private void handleToggleAction() {
        Intent intent = getIntent();
        if (intent != null) {
            int action = intent.getIntExtra("toggle_action", 0);
            switch (action) {
                case 100:
                    sendBroadcast(new Intent("switch_emojis_action"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch outside the window finishes the activity and counts as handled.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Removes the banner from this activity's container, then detaches the ad helper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adLayout != null) {
            adLayout.removeAllViews();
        }
        hiddenReceiver = null;

        AdLoadingHelper.getInstance().detach(this, "YOUR_PLACEMENT_ID");
    }

    /**
     * Pairs with unregistration in onStop, so the receiver acts only while the activity is
     * started.
     */
    @Override
    protected void onStart() {
        super.onStart();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.emojis.input.gifs.themes.superkeyboard.KEYBOARD_HIDDEN");
        registerReceiver(hiddenReceiver, intentFilter);
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
        unregisterReceiver(hiddenReceiver);
    }

    @Override
    public void onBackPressed() {
        try {
            Log.i(TAG, "onBackPressed");
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finishes the outer activity when an intent carrying the KEYBOARD_HIDDEN action is received.
     */
    private class KeyboardHiddenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(),
                    "com.emojis.input.gifs.themes.superkeyboard.KEYBOARD_HIDDEN")) {
                PreviewKeyboardInTabEmojiActivity.this.finish();
            }
        }
    }
}
