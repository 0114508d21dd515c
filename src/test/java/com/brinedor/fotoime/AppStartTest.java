/*
 * Robolectric tests for start-up. The first test checks that the main screen opens the section its
 * intent names and that its entries start the right screens. The second checks that the keyboard
 * host's input view holds the candidate bar, the keyboard view and a hidden settings panel, and
 * that hiding the keyboard window sends the keyboard-hidden broadcast.
 */
package com.brinedor.fotoime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ViewAnimator;

import com.android.inputmethod.keyboard.MainKeyboardView;
import com.brinedor.fotoime.host.KeyboardHost;
import com.brinedor.fotoime.ui.CandidatesContainer;
import com.brinedor.fotoime.ui.MainActivity;
import com.brinedor.fotoime.ui.SettingIndex.SettingIndexView;
import com.brinedor.fotoime.utils.Constants;
import com.emojis.input.gifs.themes.superkeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MainActivity launch(Intent intent) {
        // setup drives the activity through create, start and resume, so onCreate has already read
        // the intent before any assertion runs.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static int section(MainActivity main) {
        return ((ViewAnimator) main.findViewById(R.id.main_sections)).getDisplayedChild();
    }

    @Test
    public void mainScreenOpensTheSectionTheExtrasNameAndStartsItsScreens() {
        // No extras give section 0, the position extra gives its own value, and the settings flag
        // gives 2.
        assertEquals(0, section(launch(new Intent())));
        assertEquals(1, section(launch(new Intent().putExtra("fragment_position", 1))));
        MainActivity main = launch(new Intent().putExtra(Constants.EXTRA_OPEN_SETTINGS, true));
        assertEquals(2, section(main));

        main.findViewById(R.id.main_entry_keyboard_height).performClick();
        // getNextStartedActivity removes the oldest start not yet read, so each check sees the
        // start caused by the tap just above it.
        assertEquals(KeyboardHeightActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.main_tab_emoji).performClick();
        main.findViewById(R.id.main_entry_emoji_preview).performClick();
        Intent emoji = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewKeyboardInTabEmojiActivity.class.getName(), emoji.getComponent().getClassName());
        // The emoji preview must receive toggle_action 100, exactly as MainActivity puts it.
        assertEquals(100, emoji.getIntExtra("toggle_action", 0));
        main.findViewById(R.id.main_tab_themes).performClick();
        main.findViewById(R.id.main_entry_custom_theme).performClick();
        assertEquals(CustomThemeActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void keyboardShowsBarKeyboardAndHiddenPanelAndSaysWhenItHides() {
        KeyboardHost host = new KeyboardHost();
        View input = host.inputView();
        assertTrue(input.findViewById(R.id.candidates_bar) instanceof CandidatesContainer);
        View keyboard = input.findViewById(R.id.keyboard_view);
        assertTrue(keyboard instanceof MainKeyboardView);
        assertEquals(View.VISIBLE, keyboard.getVisibility());
        View panel = input.findViewById(R.id.setting_panel);
        assertTrue(panel instanceof SettingIndexView);
        // The settings panel exists in the view tree but starts out GONE.
        assertEquals(View.GONE, panel.getVisibility());

        host.ime.hideWindow();
        Application app = RuntimeEnvironment.getApplication();
        Intent hidden = null;
        // Every broadcast the app sent is scanned and the last one with the hidden action is kept,
        // so a single match is enough to pass.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.emojis.input.gifs.themes.superkeyboard.KEYBOARD_HIDDEN".equals(intent.getAction())) {
                hidden = intent;
            }
        }
        assertNotNull(hidden);
    }
}
