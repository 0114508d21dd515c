/*
 * Drives the keyboard's settings panel end to end under Robolectric by tapping its entries, then
 * checking the saved preferences, the started intents and the view state. The helpers share the
 * host and prefs fields, so open() keeps using one host until a test sets it to null. setUp clears
 * static state before each test. A page switch is read as the ViewAnimator's displayed child: 1 is
 * themes, 2 is fonts, 3 is height, and 0 is the page the theme head returns to. Lists are read
 * only after the main looper is idled, so that queued binding and layout have run.
 */
package com.brinedor.fotoime.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.android.inputmethod.keyboard.KeyboardHeight;
import com.brinedor.fotoime.PreviewFontKeyboardActivity;
import com.brinedor.fotoime.host.KeyboardHost;
import com.brinedor.fotoime.theme.ThemeManager;
import com.brinedor.fotoime.theme.apk.APKRescourceUtil;
import com.brinedor.fotoime.theme.apk.ApkThemeManager;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.ui.SettingIndex.SettingIndexView;
import com.brinedor.fotoime.utils.Constants;
import com.emojis.input.gifs.themes.superkeyboard.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The keyboard's settings panel, opened from the candidate bar's settings logo of the
 * running keyboard service.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingPanelTest {
    /**
     * These are preference keys: THEME holds the theme id as a string, and BG holds a background
     * image path, which the tests expect to become "" when a built-in theme is applied.
     */
    private static final String THEME = "prefkeyboard_layout_20110916", BG = "diy_background_path";
    private Application app;
    private SharedPreferences prefs;
    private KeyboardHost host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The font list, the APK theme resources and the keyboard height cache are static, so they
        // outlive a single test; resetting them here keeps one test's fonts, resources or measured
        // heights out of the next.
        Constants.fontList = new ArrayList<>();
        ApkThemeManager.getInstance().resetResources();
        KeyboardHeight.clearCache();
    }

    private SettingIndexView open() {
        // The host is built lazily and then reused, so a second open() taps the logo of the same
        // host. A test sets host to null to get a fresh one, as it does after turning on the pro
        // flag.
        if (host == null) {
            host = new KeyboardHost();
        }
        // Only ACTION_DOWN is dispatched, with no matching ACTION_UP, at (1, 1) inside the logo;
        // the panel must open on the down event alone.
        host.inputView().findViewById(R.id.imageButton_logo)
                .dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        SettingIndexView panel = host.inputView().findViewById(R.id.setting_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, keyboard().getVisibility());
        return panel;
    }

    private View keyboard() {
        return host.inputView().findViewById(R.id.keyboard_view);
    }

    private static int shown(View panel) {
        return ((ViewAnimator) panel.findViewById(R.id.foto_setting_viewanimator)).getDisplayedChild();
    }

    private static RecyclerView themes(View panel) {
        panel.findViewById(R.id.ll_setting_index_theme).performClick();
        // The theme entry must switch the animator to child 1. The looper is then idled so the
        // RecyclerView gets its adapter and lays out before it is returned.
        assertEquals(1, shown(panel));
        ShadowLooper.idleMainLooper();
        return panel.findViewById(R.id.recyclerview_setting_themes);
    }

    private static View cell(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // the list is scrolled there and the looper idled first; without this, .itemView would
        // throw.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private Intent started() {
        // Each call consumes the next started intent and gives null when none is left, which is
        // how tests prove that a tap launched nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertClosed(View panel) {
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, keyboard().getVisibility());
    }

    private String png() throws Exception {
        File file = new File(app.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The 8x8 size is checked later: a keyboard background bitmap 8 wide shows that this
            // file was applied.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void themeEntryListsCurrentThemeFirstAndTapAppliesAnother() throws Exception {
        // A real file is saved as the background, so the later check that BG is "" shows that
        // applying a built-in theme cleared it.
        prefs.edit().putString(BG, png()).apply();
        SettingIndexView panel = open();
        RecyclerView list = themes(panel);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(cell(list, 0).isSelected());
        assertFalse(cell(list, 1).isSelected());
        panel.findViewById(R.id.setting_index_theme_head).performClick();
        assertEquals(0, shown(panel));

        list = themes(panel);
        // A resource util is set only so the test can see applying a theme reset it to null.
        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(app));
        // The input view is captured so that assertNotSame can show the host built a new one after
        // the theme change.
        View before = host.inputView();
        cell(list, 1).performClick();
        // With no theme saved, the second cell is theme 17.
        assertEquals("17", prefs.getString(THEME, null));
        assertEquals("", prefs.getString(BG, null));
        assertNull(ApkThemeManager.getInstance().getResourceUtil());
        assertNotSame(before, host.inputView());
    }

    /** The text reads on the panel: a contrast ratio of at least 4.5 with the panel's colour. */
    private static void assertReadable(TextView text, View panel) {
        float fg = Color.luminance(text.getCurrentTextColor());
        float bg = Color.luminance(((ColorDrawable) panel.getBackground()).getColor());
        // The check is a WCAG-style contrast ratio computed from relative luminances. For example,
        // black text (0) on white (1) gives 1.05 / 0.05 = 21, while mid grey near 0.2 on white
        // gives 1.05 / 0.25 = 4.2, which fails.
        assertTrue(text.getText().toString(), (Math.max(fg, bg) + 0.05f) / (Math.min(fg, bg) + 0.05f) >= 4.5f);
    }

    @Test
    public void fontEntryLoadsGridMarksSavedFontAndTapSelectsAnother() throws Exception {
        // The names are sorted so that index i matches grid cell i. The saved font is names.get(1)
        // rather than 0, so "marked" can be told apart from "first".
        List<String> names = new ArrayList<>(Typeface.getSystemFontMap().keySet());
        Collections.sort(names);
        prefs.edit().putString("selected_font", names.get(1)).apply();
        SettingIndexView panel = open();
        assertReadable((TextView) panel.findViewById(R.id.tv_setting_font), panel);
        panel.findViewById(R.id.ll_setting_font).performClick();
        assertEquals(2, shown(panel));
        RecyclerView grid = panel.findViewById(R.id.recyclerview_setting_font);
        // The grid gets its adapter asynchronously. The loop polls up to 200 times at 20 ms (about
        // 4 s), idling the main looper each round so a posted result runs; if the adapter never
        // arrives, getItemCount below throws.
        for (int i = 0; i < 200 && grid.getAdapter() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(names.size(), grid.getAdapter().getItemCount());
        assertTrue(names.size() > 20);
        // Once the grid is filled, the loading spinner must be INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, panel.findViewById(R.id.font_select_progressbar).getVisibility());
        TextView saved = (TextView) cell(grid, 1), other = (TextView) cell(grid, 0);
        assertEquals(names.get(1), saved.getText().toString());
        assertReadable(saved, panel);
        assertTrue(saved.isSelected());
        assertFalse(other.isSelected());

        // Tapping an unmarked font saves its name and opens the preview activity.
        other.performClick();
        assertEquals(names.get(0), prefs.getString("selected_font", null));
        assertEquals(PreviewFontKeyboardActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void heightEntrySavesEachHeightAndKeyboardMeasuresAtIt() {
        int[] options = {R.id.keyboard_height_min, R.id.keyboard_height_mid, R.id.keyboard_height_default,
                R.id.keyboard_height_max};
        // The saved codes do not follow the option order: min saves "3", mid "2", default "0" and
        // max "1", for heights of 176, 196, 216 and 256 dp.
        String[] saved = {"3", "2", "0", "1"};
        int[] dp = {176, 196, 216, 256};
        float density = app.getResources().getDisplayMetrics().density;
        for (int i = 0; i < 4; i++) {
            SettingIndexView panel = open();
            panel.findViewById(R.id.ll_setting_height).performClick();
            assertEquals(3, shown(panel));
            assertNotNull(((ImageView) panel.findViewById(R.id.setting_index_height_back)).getDrawable());
            panel.findViewById(options[i]).performClick();
            assertEquals(saved[i], prefs.getString("keyboard_height", null));
            ShadowLooper.idleMainLooper();
            // The looper is idled first so the keyboard is measured at the new height. The
            // expected pixels are dp * density rounded half up: at density 1.5, 176 dp gives
            // 264.5, which truncates to 264.
            assertEquals((int) (dp[i] * density + 0.5f), host.keyboardHeight());
        }
    }

    private static ResolveInfo service(Application app) {
        // This finds the app's own input method service and its metadata. get(0) throws if the
        // manifest declares none.
        return app.getPackageManager().queryIntentServices(new Intent("android.view.InputMethod")
                .setPackage(app.getPackageName()), PackageManager.GET_META_DATA).get(0);
    }

    private void setInputMethod(InputMethodInfo info) {
        // The shadow input method manager then reports this single input method as the only one
        // installed.
        shadowOf((InputMethodManager) app.getSystemService(InputMethodManager.class))
                .setInputMethodInfoList(Collections.singletonList(info));
    }

    @Test
    public void linksOpenTheirScreensAndProHidesEntries() throws Exception {
        // Built from the service metadata, this input method has two subtypes (see the test
        // below), which lets the language entry open its screen.
        setInputMethod(new InputMethodInfo(app, service(app)));
        SettingIndexView panel = open();
        panel.findViewById(R.id.ll_setting_index_language).performClick();
        assertEquals(LanguageSettingActivity.class.getName(), started().getComponent().getClassName());
        panel.findViewById(R.id.ll_setting_emoji).performClick();
        Intent emoji = started();
        assertEquals(MainActivity.class.getName(), emoji.getComponent().getClassName());
        assertEquals(1, emoji.getIntExtra("fragment_position", -1));
        panel.findViewById(R.id.ll_setting_ad_pip_lock).performClick();
        Intent lock = started();
        assertEquals(Intent.ACTION_VIEW, lock.getAction());
        assertTrue(lock.getDataString().startsWith("https://ad.apps.fm/"));
        themes(panel);
        panel.findViewById(R.id.foto_keyboard_more_theme).performClick();
        // The theme, emoji, lock and more-theme links leave the panel open, unlike settings and
        // rate below, which close it.
        assertEquals(0, started().getIntExtra("fragment_position", -1));
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, panel.findViewById(R.id.ll_setting_height).getVisibility());

        panel.findViewById(R.id.ll_setting_index_setting).performClick();
        Intent settings = started();
        assertEquals(MainActivity.class.getName(), settings.getComponent().getClassName());
        assertTrue(settings.getBooleanExtra(Constants.EXTRA_OPEN_SETTINGS, false));
        assertClosed(panel);

        panel = open();
        panel.findViewById(R.id.ll_setting_index_rate).performClick();
        Intent rate = started();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("com.android.vending", rate.getPackage());
        assertClosed(panel);

        // From here, starting an intent that no activity resolves throws. The rate link then
        // launches nothing, and the panel must survive that and stay visible.
        shadowOf(app).checkActivities(true);
        panel = open();
        panel.findViewById(R.id.ll_setting_index_rate).performClick();
        assertNull(started());
        assertEquals(View.VISIBLE, panel.getVisibility());

        prefs.edit().putBoolean("purchase_pro_version", true).apply();
        // A fresh host is built so that the pro flag just saved is read when the panel is created.
        host = null;
        panel = open();
        for (int id : new int[] {R.id.ll_setting_height, R.id.ll_setting_emoji, R.id.ll_setting_ad_pip_lock}) {
            assertEquals(View.INVISIBLE, panel.findViewById(id).getVisibility());
        }
    }

    @Test
    public void languageStaysShutWithOneSubtype() throws Exception {
        InputMethodInfo two = new InputMethodInfo(app, service(app));
        assertEquals(2, two.getSubtypeCount());
        // This input method copies the service but keeps only its first subtype, so tapping
        // language must start nothing.
        setInputMethod(new InputMethodInfo(service(app), false, null,
                Collections.singletonList(two.getSubtypeAt(0)), 0, false));
        open().findViewById(R.id.ll_setting_index_language).performClick();
        assertNull(started());
    }

    @Test
    public void backSpaceDeletesOneCharacterAndBackKeyboardClosesPanel() {
        host = new KeyboardHost();
        // The editor text is "ab" before the panel opens, so the back space entry must leave
        // exactly "a".
        host.ime.commitText("ab");
        SettingIndexView panel = open();
        panel.findViewById(R.id.back_space).performClick();
        assertEquals("a", host.editor.getText().toString());
        panel.findViewById(R.id.back_keyboard).performClick();
        assertClosed(panel);
    }

    @Test
    public void themeListOrderUnparseableIdAndCustomTheme() throws Exception {
        // A saved id of 23 lies outside the built-in range, yet it still heads the list and is
        // marked.
        prefs.edit().putString(THEME, "23").apply();
        SettingIndexView panel = open();
        RecyclerView list = themes(panel);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(cell(list, 0).isSelected());
        panel.findViewById(R.id.setting_index_theme_head).performClick();

        // An unparseable id keeps the current theme (23, first and marked).
        prefs.edit().putString(THEME, "abc").apply();
        list = themes(panel);
        assertTrue(cell(list, 0).isSelected());
        // The others keep their order; of 16..22 the last (22) is dropped.
        cell(list, 6).performClick();
        assertEquals("21", prefs.getString(THEME, null));

        String bg = png();
        // 20001 is the id that applyTheme must save under THEME.
        CustomThemeItem custom = new CustomThemeItem(bg, bg, "My theme", 2, 20001, 16);
        custom.setBackgroundPath(bg);
        ThemeManager.getInstance().addTheme(custom);
        ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(app));
        // Applying a custom theme saves its id and background path, clears the APK resource util
        // and puts the 8x8 image on the keyboard.
        panel.applyTheme(ThemeManager.getInstance().getCustomThemes().get(0));
        assertEquals("20001", prefs.getString(THEME, null));
        assertEquals(bg, prefs.getString(BG, null));
        assertNull(ApkThemeManager.getInstance().getResourceUtil());
        assertEquals(8, ((BitmapDrawable) keyboard().getBackground()).getBitmap().getWidth());

        // Reopening on the same host shows the list growing to 8, with the custom theme now first
        // and marked.
        list = themes(open());
        assertEquals(8, list.getAdapter().getItemCount());
        assertTrue(cell(list, 0).isSelected());
    }
}
