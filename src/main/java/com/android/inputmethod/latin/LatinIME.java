/*
 * Builds the keyboard's input view from the layout, and lets the candidate bar and settings panel
 * drive it through the listener callbacks. onCreate registers with ThemeRefresher and for the
 * emoji broadcast, and onDestroy undoes both. Each build of the view publishes the service and its
 * keyboard view through KeyboardSwitcher, and onDestroy clears them again. The keyboard and the
 * settings panel share one spot and are swapped by visibility, so only one shows at a time; most
 * callbacks simply bring the keyboard back. The editor's input class chooses between the number
 * layout and the fun layout.
 */
package com.android.inputmethod.latin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.InputMethodService;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.brinedor.fotoime.theme.ThemeManager;
import com.brinedor.fotoime.theme.ThemeUtils;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.ui.CandidateListener;
import com.brinedor.fotoime.ui.CandidatesContainer;
import com.brinedor.fotoime.ui.SettingIndex.SettingIndexView;
import com.brinedor.fotoime.ui.SettingIndexListener;
import com.brinedor.fotoime.ui.ThemeRefresher;
import com.emojis.input.gifs.themes.superkeyboard.R;

/**
 * The keyboard service. Its input view holds the candidate bar, the keyboard and the settings
 * panel, which takes the keyboard's place while it is open.
 */
public class LatinIME extends InputMethodService implements CandidateListener,
        SettingIndexView.SettingEventListener, SettingIndexListener {

    /**
     * Sent each time the window hides, whether or not an input view exists.
     */
    public static final String ACTION_KEYBOARD_HIDDEN = "com.emojis.input.gifs.themes.superkeyboard.KEYBOARD_HIDDEN";

    /**
     * These views stay null until onCreateInputView runs, and each rebuild replaces them with the
     * new view's children.
     */
    private CandidatesContainer candidatesContainer;
    private MainKeyboardView keyboardView;
    private SettingIndexView settingIndexView;

    /**
     * Opens the bar's emoji panel on a "switch_emojis_action" broadcast; a broadcast that arrives
     * before the input view exists is ignored.
     */
    private final BroadcastReceiver switchEmojisReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (candidatesContainer != null) {
                candidatesContainer.showEmojiPanel();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        ThemeRefresher.getInstance().register(this);
        // Must be paired with unregisterReceiver in onDestroy, which throws if the receiver was
        // never registered.
        registerReceiver(switchEmojisReceiver, new IntentFilter("switch_emojis_action"));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(switchEmojisReceiver);
        ThemeRefresher.getInstance().unregister(this);
        // Clears the switcher so it no longer hands out this service or its views once they are
        // dead.
        KeyboardSwitcher.getInstance().setKeyboard(null, null);
        super.onDestroy();
    }

    @Override
    public View onCreateInputView() {
        // Inflated with no parent, because the service attaches the returned view itself.
        View inputView = getLayoutInflater().inflate(R.layout.input_view, null);
        candidatesContainer = inputView.findViewById(R.id.candidates_bar);
        keyboardView = inputView.findViewById(R.id.keyboard_view);
        settingIndexView = inputView.findViewById(R.id.setting_panel);
        candidatesContainer.setCandidateListener(this);
        settingIndexView.setEventListener(this);
        settingIndexView.setSettingIndexListener(this);
        settingIndexView.setLatinIME(this);
        // Must run after keyboardView is found, since it sets that view's background.
        applyTheme();
        // Published last, so getMainKeyboardView always returns the newest view, including after a
        // rebuild.
        KeyboardSwitcher.getInstance().setKeyboard(this, keyboardView);
        return inputView;
    }

    /**
     * The keyboard's background: the custom background when one is set, else the current
     * built-in theme's image.
     */
    private void applyTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String backgroundPath = prefs.getString("diy_background_path", "");
        // An empty path skips decoding, and decodeFile gives null for an unreadable file, so both
        // cases fall through to the theme.
        Bitmap background = TextUtils.isEmpty(backgroundPath) ? null : BitmapFactory.decodeFile(backgroundPath);
        if (background != null) {
            keyboardView.setBackground(new BitmapDrawable(getResources(), background));
            return;
        }
        // "16" is used when nothing is saved; a saved id that is not a number leaves theme null
        // and the background unchanged.
        CustomThemeItem theme = null;
        try {
            theme = ThemeManager.getInstance().getThemeById(
                    Integer.parseInt(prefs.getString(KeyboardTheme.PREF_KEYBOARD_LAYOUT, "16")));
        } catch (NumberFormatException ignored) {
        }
        // Only type 0 themes have a drawable name as preview; other types keep the layout's
        // background.
        if (theme != null && theme.getThemeType() == 0) {
            keyboardView.setBackgroundResource(ThemeUtils.getDrawableId(this, theme.getPreview()));
        }
    }

    /**
     * Rebuilds the input view with the current theme, background and height.
     */
    public void rebuildInputView() {
        // The new view measures itself through KeyboardHeight, which rereads the setting only
        // after clearCache.
        setInputView(onCreateInputView());
    }

    /**
     * Types the text into the editor.
     */
    public void commitText(String text) {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // A cursor position of 1 puts the cursor just after the inserted text.
            ic.commitText(text, 1);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        super.onStartInputView(info, restarting);
        // Masking keeps only the class bits, so a number field with the decimal flag still gets
        // the number layout.
        int inputClass = info.inputType & InputType.TYPE_MASK_CLASS;
        if (inputClass == InputType.TYPE_CLASS_NUMBER || inputClass == InputType.TYPE_CLASS_PHONE) {
            candidatesContainer.showNumberLayout();
        } else {
            candidatesContainer.setFaceMode(true);
            candidatesContainer.showFun();
        }
    }

    @Override
    public void onWindowShown() {
        super.onWindowShown();
        // The window can show before any input view has been built.
        if (candidatesContainer != null) {
            // The keyboard always reopens on the keys, never on the settings panel.
            showKeyboard();
            candidatesContainer.onKeyboardShowChanged(true);
        }
    }

    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        if (candidatesContainer != null) {
            candidatesContainer.onKeyboardShowChanged(false);
        }
        sendBroadcast(new Intent(ACTION_KEYBOARD_HIDDEN));
    }

    private void showSettingPanel() {
        keyboardView.setVisibility(View.GONE);
        settingIndexView.setVisibility(View.VISIBLE);
    }

    /**
     * Back from the settings panel to the keyboard.
     */
    private void showKeyboard() {
        settingIndexView.setVisibility(View.GONE);
        keyboardView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSettingClick(boolean rotated, View view) {
        // rotated means the panel was open, so this press closes it; otherwise it opens the panel.
        if (rotated) {
            showKeyboard();
        } else {
            showSettingPanel();
        }
    }

    @Override
    public void onCloseClick() {
        requestHideSelf(0);
    }

    @Override
    public void onBackKeyboard() {
        showKeyboard();
    }

    @Override
    public void onPanelClosed(boolean closed) {
        showKeyboard();
        // Tells the bar the keyboard is showing again, as onWindowShown does.
        candidatesContainer.onKeyboardShowChanged(true);
    }

    /**
     * Deletes one character before the cursor.
     */
    @Override
    public void onPanelBack() {
        InputConnection ic = getCurrentInputConnection();
        if (ic != null) {
            // Deletes one character before the cursor and none after it; with no connection
            // nothing happens.
            ic.deleteSurroundingText(1, 0);
        }
    }

    // The other buttons of the bar turn the settings logo back; the keyboard shows again with
    // them. What each one shows beyond that is the bar's own.

    @Override
    public void onBackKeyboardClick() {
        showKeyboard();
    }

    @Override
    public void onEmojiClick() {
        showKeyboard();
    }

    @Override
    public void onArrowRightClick() {
        showKeyboard();
    }

    @Override
    public void onCandidateBackClick() {
        showKeyboard();
    }

    @Override
    public void onFaceClick() {
        showKeyboard();
    }

    @Override
    public void onQmojiClick() {
        showKeyboard();
    }

    @Override
    public void onGifClick() {
        showKeyboard();
    }

    @Override
    public void onPicClick() {
        showKeyboard();
    }

    @Override
    public void onHeartClick() {
        showKeyboard();
    }

    @Override
    public void onEditorClick() {
        showKeyboard();
    }

    @Override
    public void onPhotoClick() {
        showKeyboard();
    }
}
