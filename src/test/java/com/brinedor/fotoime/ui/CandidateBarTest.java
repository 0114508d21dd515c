/*
 * Robolectric tests of the keyboard's candidate bar, each building a KeyboardHost that starts
 * LatinIME bound to a text field and then acting on views found in its live input view. Helpers
 * send one down or up touch at (1, 1), read the resource id an ImageView's drawable was loaded
 * from, and advance the main looper 250 ms before reading the settings logo's rotation. Tests
 * cover the function buttons' on and off icons, the default and alternate bar modes, offline
 * behaviour, theme package images, the settings panel, the number row, the gift red dot timing and
 * the collapse, close and switch broadcast paths. setUp resets the theme manager's resources so a
 * theme set by one test does not reach the next.
 */
package com.brinedor.fotoime.ui;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethod;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;
import com.android.internal.inputmethod.IInputMethodPrivilegedOperations;
import com.android.internal.inputmethod.InputMethodPrivilegedOperations;
import com.brinedor.fotoime.host.KeyboardHost;
import com.brinedor.fotoime.theme.apk.APKRescourceUtil;
import com.brinedor.fotoime.theme.apk.ApkThemeManager;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.facebook.drawee.view.SimpleDraweeView;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The candidate bar, driven through the keyboard service's real input view. */
@RunWith(RobolectricTestRunner.class)
public class CandidateBarTest {
    /**
     * One day in milliseconds, 86,400,000, the threshold for the gift red dot.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    // {button, off image, on image, 1 when its press switches the bar to the alternate mode}
    private static final int[][] BUTTONS = {
            {R.id.imageButton_emoj, R.drawable.foto_smile_off_icon, R.drawable.foto_smile_on_icon, 1},
            {R.id.imageButton_face, R.drawable.foto_facekeyboard_off_face, R.drawable.foto_facekeyboard_on_face, 1},
            {R.id.imageButton_emoj_puzzle, R.drawable.icon_qmoji_normal, R.drawable.icon_qmoji_activated, 1},
            {R.id.imageButton_gif, R.drawable.foto_gif_normal_off_icon, R.drawable.foto_gif_normal_on_icon, 0},
            {R.id.imageButton_pic, R.drawable.foto_pic_normal_off_icon, R.drawable.foto_pic_normal_on_icon, 1},
            {R.id.imageButton_heart, R.drawable.foto_heart_off_icon, R.drawable.foto_heart_on_icon, 1},
            {R.id.imageButton_editor, R.drawable.candidates_editor_normal, R.drawable.candidates_editor_press, 0},
            {R.id.imageButton_picture, R.drawable.photo_normal, R.drawable.photo_press, 0},
    };
    private Application app;
    private KeyboardHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The theme manager is a single shared instance, so a resource source set by an earlier
        // test would otherwise stay in place.
        ApkThemeManager.getInstance().resetResources();
    }

    private View v(int id) {
        return host.inputView().findViewById(id);
    }

    private int shown(int id) {
        return v(id).getVisibility();
    }

    private void touch(int id, int action) {
        // The event has down and event time 0, lands at x 1, y 1 inside the view, and has no meta
        // state. It goes through the view's touch handling, unlike performClick.
        v(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private void press(int id) {
        // The bar reacts to the down event alone; no up is sent after it.
        touch(id, MotionEvent.ACTION_DOWN);
    }

    private int icon(int id) {
        // Works only for drawables loaded from app resources; a theme's ColorDrawable has no
        // resource id.
        return shadowOf(((ImageView) v(id)).getDrawable()).getCreatedFromResId();
    }

    private float logoAngle() {
        // Waiting 250 ms lets the rotation animation end before the angle is read.
        ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
        return v(R.id.imageButton_logo).getRotation();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    private void assertAlternateMode(boolean alternate) {
        for (int id : new int[] {R.id.imageButton_face, R.id.imageButton_heart, R.id.imageButton_pic,
                R.id.imageButton_emoj_puzzle, R.id.foto_back_keyboard, R.id.imageButton_logo, R.id.imageButton_close}) {
            // Face, heart, pic, puzzle and back show only in the alternate mode, while logo and
            // close show only in the default one. With alternate true, face must be VISIBLE and
            // logo GONE.
            boolean alternateOnly = id != R.id.imageButton_logo && id != R.id.imageButton_close;
            assertEquals(alternateOnly == alternate ? VISIBLE : GONE, shown(id));
        }
    }

    @Test
    public void eachFunctionButtonTurnsOnAloneSwitchesModeAndShowsTheKeyboard() {
        // A default text field, so the bar starts in the default mode.
        host = new KeyboardHost();
        assertAlternateMode(false);
        for (int[] pressed : BUTTONS) {
            // Each press is made from the default bar with the settings panel open.
            if (shown(R.id.imageButton_logo) != VISIBLE) {
                v(R.id.foto_back_keyboard).performClick();
                assertAlternateMode(false);
            }
            // Opening the settings panel hides the keyboard, and the pressed function button must
            // bring it back.
            press(R.id.imageButton_logo);
            assertEquals(GONE, shown(R.id.keyboard_view));
            press(pressed[0]);
            assertEquals(VISIBLE, shown(R.id.keyboard_view));
            assertEquals(GONE, shown(R.id.setting_panel));
            for (int[] b : BUTTONS) {
                // b == pressed compares the row arrays by identity, so only the pressed button's
                // icon is the on image.
                assertEquals(b == pressed ? b[2] : b[1], icon(b[0]));
            }
            assertAlternateMode(pressed[3] == 1);
        }
    }

    @Test
    public void offlinePicAndGiftOnlyToastAndTheGiftIconIsTheOfflineOne() {
        // No active network makes the device offline for the bar.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        host = new KeyboardHost();
        assertEquals("res:///2131231875",
                ((SimpleDraweeView) v(R.id.imageButton_ad_gif)).getController().getUri().toString());
        // The emoji press switches to the alternate mode; the offline pic press then only shows a
        // toast, keeps its icon off and leaves the bar in the default mode.
        press(R.id.imageButton_emoj);
        press(R.id.imageButton_pic);
        assertEquals(app.getString(R.string.notification_network_set), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.foto_pic_normal_off_icon, icon(R.id.imageButton_pic));
        assertAlternateMode(false);
        press(R.id.imageButton_ad_gif);
        // Two toasts, one from the pic press and one from the gift press.
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(app).getLatestPopupWindow());
        // Offline, the gift press opens no popup, stores no click time and leaves the red dot
        // shown.
        assertEquals(0, prefs().getLong("gift_click_time", 0));
        assertEquals(VISIBLE, shown(R.id.foto_gift_red_circle));
    }

    @Test
    public void withAThemePackageTheBarStartsWithItsOffImages() {
        // A theme package whose keyboard image number n is a colour n.
        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(app) {
            // Stands in for a theme package whose image names each map to a plain colour.
            @Override
            public Drawable getDrawable(String name) {
                // keyboard_theme_image_ is 21 characters long, so substring(21) is the number:
                // keyboard_theme_image_7 gives colour 7. Any other name gives null.
                return name.matches("keyboard_theme_image_\\d+") ? new ColorDrawable(Integer.parseInt(name.substring(21))) : null;
            }
        });
        host = new KeyboardHost();
        int[] ids = {R.id.imageButton_emoj, R.id.imageButton_face, R.id.imageButton_emoj_puzzle,
                R.id.imageButton_pic, R.id.imageButton_heart, R.id.imageButton_editor, R.id.imageButton_picture};
        int[] start = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // The cast fails if an icon did not come from the theme.
            start[i] = ((ColorDrawable) ((ImageView) v(ids[i])).getDrawable()).getColor();
        }
        // The gif press switches no mode and turns every icon off, so matching colours show the
        // bar started with the off images.
        press(R.id.imageButton_gif); // every icon back off
        for (int i = 0; i < ids.length; i++) {
            assertEquals(((ColorDrawable) ((ImageView) v(ids[i])).getDrawable()).getColor(), start[i]);
        }
    }

    @Test
    public void settingsLogoOpensAndClosesThePanelAndTurnsBack() {
        host = new KeyboardHost();
        press(R.id.imageButton_logo);
        // The first logo press opens the panel in place of the keyboard and turns the logo to 45
        // degrees; a second press reverses both.
        assertEquals(VISIBLE, shown(R.id.setting_panel));
        assertEquals(GONE, shown(R.id.keyboard_view));
        assertEquals(45f, logoAngle(), 0);
        press(R.id.imageButton_logo);
        assertEquals(GONE, shown(R.id.setting_panel));
        assertEquals(VISIBLE, shown(R.id.keyboard_view));
        assertEquals(0f, logoAngle(), 0);

        press(R.id.imageButton_logo);
        // A function button pressed while the panel is open closes it and turns the logo back to
        // 0.
        press(R.id.imageButton_gif);
        assertEquals(0f, logoAngle(), 0);
        assertEquals(VISIBLE, shown(R.id.keyboard_view));

        press(R.id.imageButton_logo);
        assertEquals(45f, logoAngle(), 0);
        // Hiding and showing the window again resets the panel and the logo angle.
        host.ime.hideWindow();
        host.ime.showWindow(true);
        assertEquals(0f, logoAngle(), 0);
        assertEquals(VISIBLE, shown(R.id.keyboard_view));
        assertEquals(GONE, shown(R.id.setting_panel));
    }

    @Test
    public void numberRowDigitShowsItsPreviewAndTypesOnRelease() {
        // A number field, for which the function button container is hidden.
        host = new KeyboardHost(InputType.TYPE_CLASS_NUMBER);
        assertEquals(GONE, shown(R.id.candidates_container_fun));
        press(R.id.foto_text_5);
        // The down event shows a popup preview holding the digit.
        PopupWindow preview = shadowOf(app).getLatestPopupWindow();
        assertTrue(preview.isShowing());
        assertEquals("5", ((TextView) preview.getContentView()).getText().toString());
        touch(R.id.foto_text_5, MotionEvent.ACTION_UP);
        assertFalse(preview.isShowing());
        // The up event hides the preview, but the digit is typed by posted work, so the field
        // stays empty until the looper runs.
        assertEquals("", host.editor.getText().toString());
        ShadowLooper.idleMainLooper();
        assertEquals("5", host.editor.getText().toString());
    }

    @Test
    @Config(instrumentedPackages = "com.brinedor.fotoime.ui") // the bar then reads the host's paused clock
    public void giftRedDotAfterMoreThanADayAndAPressShowsTheGiftAndHidesIt() {
        // Wall clock set to three days after the epoch; the gift rule itself is checked against
        // uptime.
        SystemClock.setCurrentTimeMillis(3 * DAY);
        host = new KeyboardHost();
        // The dot shows only when the stored click time is more than a day before now: now - DAY
        // gives a gap of exactly DAY and hides it, while now - DAY - 1 gives DAY + 1 and shows it.
        long now = SystemClock.uptimeMillis();
        // Before any click time is stored, the dot is shown.
        assertEquals(VISIBLE, shown(R.id.foto_gift_red_circle));
        assertTrue(((SimpleDraweeView) v(R.id.imageButton_ad_gif)).getController().getUri().toString()
                .startsWith("http://cdn.giftbox.example/images/giftbox_icon/"));
        prefs().edit().putLong("gift_click_time", now - DAY).commit();
        // The input view is rebuilt so the bar reads the newly stored click time.
        host.ime.rebuildInputView();
        assertEquals(GONE, shown(R.id.foto_gift_red_circle));
        prefs().edit().putLong("gift_click_time", now - DAY - 1).commit();
        host.ime.rebuildInputView();
        assertEquals(VISIBLE, shown(R.id.foto_gift_red_circle));

        long before = SystemClock.uptimeMillis();
        // A gift press stores its own uptime, bounded by before and the time read afterwards.
        press(R.id.imageButton_ad_gif);
        long clicked = prefs().getLong("gift_click_time", 0);
        assertTrue(before <= clicked && clicked <= SystemClock.uptimeMillis());
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The gift popup's content is a single ImageView.
        assertTrue(popup.getContentView() instanceof ImageView);
        assertEquals(GONE, shown(R.id.foto_gift_red_circle));
    }

    @Test
    public void arrowCollapsesBackRestoresCloseHidesAndBroadcastShowsEmojiBar() throws Exception {
        host = new KeyboardHost();
        // The arrow collapses the bar to its back row, hiding the suggestion strip and the
        // function container.
        press(R.id.arrow_right_btn);
        assertEquals(VISIBLE, shown(R.id.candidates_back_ll));
        assertEquals(GONE, shown(R.id.suggestion_strip_view));
        assertEquals(GONE, shown(R.id.candidates_container_fun));
        // Back brings back the function container but leaves the suggestion strip hidden.
        press(R.id.candidate_back_btn);
        assertEquals(GONE, shown(R.id.candidates_back_ll));
        assertEquals(GONE, shown(R.id.suggestion_strip_view));
        assertEquals(VISIBLE, shown(R.id.candidates_container_fun));

        // The switch broadcast alone puts the bar in the alternate mode with the emoji icon on.
        app.sendBroadcast(new Intent("switch_emojis_action"));
        ShadowLooper.idleMainLooper();
        assertAlternateMode(true);
        assertEquals(R.drawable.foto_smile_on_icon, icon(R.id.imageButton_emoj));

        // requestHideSelf goes to the system, which here has no input method manager: answer it
        // as the system does, by hiding the service's soft input.
        Field privOps = InputMethodService.class.getDeclaredField("mPrivOps");
        // The private field is replaced, so the service's request to hide itself reaches the proxy
        // below.
        privOps.setAccessible(true);
        ((InputMethodPrivilegedOperations) privOps.get(host.ime)).set((IInputMethodPrivilegedOperations)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IInputMethodPrivilegedOperations.class},
                        (proxy, m, args) -> {
                            // For hideMySoftInput the proxy completes the future it gets as its
                            // fourth argument, then posts the hide to the main looper.
                            if (m.getName().equals("hideMySoftInput")) {
                                ((CompletableFuture<?>) args[3]).complete(null);
                                new Handler(Looper.getMainLooper()).post(() ->
                                        ((InputMethod) host.ime.onCreateInputMethodInterface()).hideSoftInput(0, null));
                            }
                            // Every other call returns false for boolean methods and null
                            // otherwise.
                            return m.getReturnType() == boolean.class ? false : null;
                        }));
        // Back returns to the default bar so the close button is visible; the input view is still
        // shown.
        v(R.id.foto_back_keyboard).performClick();
        assertTrue(host.ime.isInputViewShown());
        v(R.id.imageButton_close).performClick();
        // Runs the posted hide before the check.
        ShadowLooper.idleMainLooper();
        assertFalse(host.ime.isInputViewShown());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast sent must be the keyboard hidden action.
        assertEquals(LatinIME.ACTION_KEYBOARD_HIDDEN, sent.get(sent.size() - 1).getAction());
    }
}
