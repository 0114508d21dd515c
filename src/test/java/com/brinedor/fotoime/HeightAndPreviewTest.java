/*
 * Robolectric tests for the keyboard height picker screen and the three keyboard preview screens,
 * all run against the default shared preferences. Each test starts with those preferences cleared,
 * the static shared banner emptied and the keyboard height cache cleared, so no saved height or
 * banner carries over from another test. The height tests open the picker, read its latest shown
 * dialog's radio group, and check that only a user's pick writes "keyboard_height", starts the
 * preview and finishes the screen. The preview tests move the preview root's bottom edge to mimic
 * the keyboard showing and leaving, count the switch broadcasts, and check which event finishes a
 * preview and where the single shared banner ends up.
 */
package com.brinedor.fotoime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.inputmethod.keyboard.KeyboardHeight;
import com.brinedor.fotoime.host.KeyboardHost;
import com.brinedor.fotoime.ui.AdBannerHolder;
import com.emojis.input.gifs.themes.superkeyboard.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keyboard height dialog and the three keyboard previews.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightAndPreviewTest {
    /**
     * Broadcast action that finishes an open preview opened without the toggle extra.
     */
    private static final String HIDDEN = "com.emojis.input.gifs.themes.superkeyboard.KEYBOARD_HIDDEN";
    /**
     * Action counted among the application's sent broadcasts; a preview sends it after the
     * keyboard appears only when opened with toggle action 100.
     */
    private static final String SWITCH = "switch_emojis_action";
    /**
     * Radio button ids in dialog order. An index into this array is what checkedOption returns and
     * matches the saved height string: a saved "3" checks index 3, and clicking option three saves
     * "2".
     */
    private static final int[] OPTIONS = {R.id.radio_button_one, R.id.radio_button_two,
            R.id.radio_button_three, R.id.radio_button_four};
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void reset() {
        // The banner is a static field, so it would otherwise still hold a view built by an
        // earlier test.
        AdBannerHolder.banner = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // commit rather than apply, so the clear is finished before the next activity reads the
        // preferences.
        prefs.edit().clear().commit();
        // Cleared so a height worked out under an earlier test's preferences is not reused here.
        KeyboardHeight.clearCache();
    }

    private Activity openHeight() {
        // setup runs create, start and resume, so the picker's dialog is already showing when get
        // returns.
        return Robolectric.buildActivity(KeyboardHeightActivity.class).setup().get();
    }

    private static Dialog dialog() {
        // The latest dialog created in this test; asserting it is showing guards against reading
        // one that has already been dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static int checkedOption(Dialog dialog) {
        // getCheckedRadioButtonId gives -1 when nothing is checked, and then no entry of OPTIONS
        // matches, so -1 is returned.
        int checked = ((RadioGroup) dialog.findViewById(R.id.radio_group)).getCheckedRadioButtonId();
        for (int i = 0; i < OPTIONS.length; i++) {
            if (OPTIONS[i] == checked) return i;
        }
        return -1;
    }

    @Test
    public void heightDialogShowsOptionsAndPickSavesAndOpensPreview() {
        // The keyboard has shown once, at the default height.
        KeyboardHost host = new KeyboardHost();
        // Expected height is 216 dp converted to pixels and rounded to the nearest pixel; at
        // density 1.5 that is 216 * 1.5 + 0.5 = 324.5, cast to 324.
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals((int) (216 * density + 0.5f), host.keyboardHeight());
        Activity activity = openHeight();
        Dialog dialog = dialog();
        // The first four labels of this array must appear on the four buttons in the same order.
        String[] labels = app.getResources().getStringArray(R.array.keyboard_heights_prompt);
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], ((RadioButton) dialog.findViewById(OPTIONS[i])).getText().toString());
        }
        // Unsaved height: the default (option one) is checked, and that initial check saves
        // nothing and opens nothing.
        assertEquals(0, checkedOption(dialog));
        // The initial check made by the screen itself must not save a height.
        assertFalse(prefs.contains("keyboard_height"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        // A user's click on option three saves its index "2", starts the preview and finishes the
        // picker. The host's keyboard is measured afresh, so it now shows the 196 dp height.
        dialog.findViewById(R.id.radio_button_three).performClick();
        assertEquals("2", prefs.getString("keyboard_height", null));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewKeyboardActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // The keyboard in the preview is at the picked height.
        assertEquals((int) (196 * density + 0.5f), host.keyboardHeight());
    }

    @Test
    public void savedHeightIsCheckedAndCancelOrBackLeaveItAlone() {
        // Saved "3" must check the fourth button when the dialog opens.
        prefs.edit().putString("keyboard_height", "3").commit();
        Activity activity = openHeight();
        Dialog dialog = dialog();
        assertEquals(3, checkedOption(dialog));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Cancel only finishes the screen; nothing is started and the saved value is untouched.
        dialog.findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());

        prefs.edit().putString("keyboard_height", "1").commit();
        activity = openHeight();
        dialog = dialog();
        assertEquals(1, checkedOption(dialog));
        // Back goes to the dialog on top; dismissing it ends the activity.
        dialog.onBackPressed();
        // Runs the work posted by the back press so the dismissal and finish are visible to the
        // assertions.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Back leaves the saved height as it was.
        assertEquals("1", prefs.getString("keyboard_height", null));
    }

    /** Lays the root view out with its bottom moved by delta and runs the global layout pass. */
    private static void relayout(View root, int delta) {
        // A negative delta shrinks the root, as when the keyboard takes space; a positive one
        // gives the space back.
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom() + delta);
        // Dispatched by hand so the preview's global layout listeners see the new size without a
        // full traversal.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
    }

    private static int switchCount() {
        int n = 0;
        // Counts every such broadcast sent so far in the test, so callers compare the count before
        // and after a step.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (SWITCH.equals(sent.getAction())) n++;
        }
        return n;
    }

    private Activity openPreview(Class<? extends Activity> cls, boolean toggle) {
        Intent intent = new Intent(app, cls);
        if (toggle) intent.putExtra("toggle_action", 100);
        // The intent is passed so the activity sees the toggle extra when it is set.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @Test
    public void previewsEndOnHiddenOrFullHeightAndToggleOnlyForAction100() {
        KeyboardHost host = new KeyboardHost();
        View face = host.inputView().findViewById(R.id.imageButton_face);
        // In the default bar the face button is hidden; it turns visible only in the alternate
        // mode.
        assertEquals(View.GONE, face.getVisibility());
        ViewGroup lastSlot = null;
        // Six previews are opened in turn, three classes times two toggle values, and none is
        // destroyed.
        for (Class<? extends Activity> cls : java.util.List.of(PreviewKeyboardActivity.class,
                PreviewFontKeyboardActivity.class, PreviewKeyboardInTabEmojiActivity.class)) {
            for (boolean toggle : new boolean[]{false, true}) {
                // The previous preview is still open and holds the shared banner.
                Activity preview = openPreview(cls, toggle);
                ViewGroup slot = preview.findViewById(R.id.foto_preview_keyboard_ad);
                // Each newly opened preview takes the single shared banner as its first child, and
                // the previous preview's slot is left empty.
                assertSame(cls.getSimpleName(), AdBannerHolder.banner, slot.getChildAt(0));
                if (lastSlot != null) assertEquals(0, lastSlot.getChildCount());
                lastSlot = slot;

                View root = preview.findViewById(R.id.foto_preview_keyboard_rootview);
                int before = switchCount();
                // Shrinking by 100 px mimics the keyboard showing over the preview.
                relayout(root, -100);
                ShadowLooper.idleMainLooper();
                // The switch broadcast is sent only when toggle action 100 was given.
                assertEquals(cls.getSimpleName(), toggle ? before + 1 : before, switchCount());
                assertFalse(preview.isFinishing());
                if (toggle) {
                    // The keyboard service answers with the emoji bar (alternate mode).
                    assertEquals(View.VISIBLE, face.getVisibility());
                    // Face and emoji buttons both visible show that the keyboard service received
                    // the switch and changed to the alternate mode.
                    assertEquals(View.VISIBLE, host.inputView().findViewById(R.id.imageButton_emoj).getVisibility());
                    // Giving the 100 px back mimics the keyboard leaving at full height, which
                    // finishes the preview.
                    relayout(root, 100);
                } else {
                    // Without the toggle, the hidden broadcast is what ends the preview.
                    app.sendBroadcast(new Intent(HIDDEN));
                    ShadowLooper.idleMainLooper();
                }
                // Both paths must end with the preview finishing.
                assertTrue(cls.getSimpleName(), preview.isFinishing());
            }
        }
    }

    @Test
    public void sharedBannerKeepsNoPreviewAlive() {
        for (Class<? extends Activity> cls : java.util.List.of(PreviewKeyboardActivity.class,
                PreviewFontKeyboardActivity.class, PreviewKeyboardInTabEmojiActivity.class)) {
            // Emptied so each class builds its own banner.
            AdBannerHolder.banner = null;
            // The screen is destroyed at once, while the holder still keeps the banner it built.
            Robolectric.buildActivity(cls).setup().destroy();
            // The banner outlives the screen that built it, so it holds the application's context.
            assertSame(cls.getSimpleName(), app, AdBannerHolder.banner.getContext());
            // The banner's first child must also hold the application, not the destroyed activity.
            assertSame(cls.getSimpleName(), app, AdBannerHolder.banner.getChildAt(0).getContext());
        }
    }

    @Test
    public void adFreePreviewsLeaveAdSlotEmpty() {
        // With the ad free purchase set, no preview places a banner and the holder stays empty.
        prefs.edit().putBoolean("purchase_ad_free", true).commit();
        for (Class<? extends Activity> cls : java.util.List.of(PreviewKeyboardActivity.class,
                PreviewFontKeyboardActivity.class, PreviewKeyboardInTabEmojiActivity.class)) {
            ViewGroup slot = openPreview(cls, false).findViewById(R.id.foto_preview_keyboard_ad);
            assertEquals(cls.getSimpleName(), 0, slot.getChildCount());
        }
        assertNull(AdBannerHolder.banner);
    }
}
