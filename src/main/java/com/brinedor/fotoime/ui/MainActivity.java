/*
 * Hosts the main screen: a ViewAnimator of three sections, plus entry views that start the custom
 * theme, emoji preview and keyboard height screens. The section shown comes from the launch
 * intent, both when the screen is created and when a new intent reaches the running screen. The
 * settings flag wins over the position extra. Taps on the three tabs switch sections in place,
 * while taps on the entries start the other screens.
 */
package com.brinedor.fotoime.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ViewAnimator;

import com.brinedor.fotoime.CustomThemeActivity;
import com.brinedor.fotoime.KeyboardHeightActivity;
import com.brinedor.fotoime.PreviewKeyboardInTabEmojiActivity;
import com.brinedor.fotoime.utils.Constants;
import com.emojis.input.gifs.themes.superkeyboard.R;

/**
 * The launcher. It has three sections, themes, emoji and settings, and opens on the one its
 * extras name: "fragment_position" 0 or 1, or Constants.EXTRA_OPEN_SETTINGS.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * This is the child index of the settings section in main_sections; the tabs use 0 for themes
     * and 1 for emoji.
     */
    private static final int SECTION_SETTINGS = 2;

    private ViewAnimator sections;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        sections = findViewById(R.id.main_sections);
        // All six views share this activity as their click listener, and onClick tells them apart
        // by view id.
        int[] clickable = {R.id.main_tab_themes, R.id.main_tab_emoji, R.id.main_tab_settings,
                R.id.main_entry_custom_theme, R.id.main_entry_emoji_preview, R.id.main_entry_keyboard_height};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
        showSection(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it from now on, not the intent that
        // first created the screen.
        setIntent(intent);
        showSection(intent);
    }

    private void showSection(Intent intent) {
        // With no extras the default 0 shows themes. Position 1 together with the settings flag
        // set to true still shows section 2.
        int section = intent.getIntExtra("fragment_position", 0);
        if (intent.getBooleanExtra(Constants.EXTRA_OPEN_SETTINGS, false)) {
            section = SECTION_SETTINGS;
        }
        sections.setDisplayedChild(section);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab_themes:
                sections.setDisplayedChild(0);
                break;
            case R.id.main_tab_emoji:
                sections.setDisplayedChild(1);
                break;
            case R.id.main_tab_settings:
                sections.setDisplayedChild(SECTION_SETTINGS);
                break;
            case R.id.main_entry_custom_theme:
                startActivity(new Intent(this, CustomThemeActivity.class));
                break;
            case R.id.main_entry_emoji_preview:
                startActivity(new Intent(this, PreviewKeyboardInTabEmojiActivity.class).putExtra("toggle_action", 100));
                break;
            case R.id.main_entry_keyboard_height:
                startActivity(new Intent(this, KeyboardHeightActivity.class));
                break;
            default:
                break;
        }
    }
}
