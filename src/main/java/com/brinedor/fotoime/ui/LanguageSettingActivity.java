/*
 * Opens the system screen for this input method's language subtypes and then finishes at once, so
 * it leaves nothing behind on the back stack.
 */
package com.brinedor.fotoime.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.brinedor.fotoime.utils.ImageFileUtils;

/**
 * Opens the system's language (subtype) settings of this input method and ends.
 */
public class LanguageSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodInfo imi = ImageFileUtils.getInputMethodInfo(this,
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE));
        Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        // Without an id the extra is left out, and the intent is sent unfiltered.
        if (imi != null) {
            intent.putExtra(Settings.EXTRA_INPUT_METHOD_ID, imi.getId());
        }
        startActivity(intent);
        finish();
    }
}
