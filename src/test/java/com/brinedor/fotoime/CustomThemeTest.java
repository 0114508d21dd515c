/*
 * Robolectric tests for the custom theme screen: picking a photo from the album or the camera, the
 * crop step, the brightness bar and its overlay, the template list, and saving. The helpers play
 * the screens this one talks to. writeImage acts as the camera or crop screen by writing a JPEG at
 * the URI it was handed. next pops the next started-for-result intent and checks its request code.
 * receiveResult feeds a result back, and save taps save and then pumps the main looper until the
 * background save ends. Shared static state is reset before each test, and the capture file is
 * removed after.
 */
package com.brinedor.fotoime;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.inputmethod.background.BackgroundState;
import com.brinedor.fotoime.theme.ThemeManager;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.ui.AdBannerHolder;
import com.brinedor.fotoime.ui.LoadingDialog;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.soundcloud.android.crop.Crop;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Installs RealGetBitmap for every test here, so the screen decodes the JPEGs the tests write
 * instead of getting blank bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CustomThemeTest.RealGetBitmap.class)
public class CustomThemeTest {
    /** Robolectric's MediaStore.Images.Media.getBitmap returns a blank 100x100 bitmap; run the framework's own. */
    @Implements(MediaStore.Images.Media.class)
    public static class RealGetBitmap {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) {
            // reflector with @Direct calls the real framework method past this shadow, so the call
            // does not loop back into it.
            return reflector(Media.class).getBitmap(cr, url);
        }

        @ForType(MediaStore.Images.Media.class)
        interface Media {
            @Static @Direct
            Bitmap getBitmap(ContentResolver cr, Uri url);
        }
    }

    /**
     * This is the fixed file the screen prepares for the camera to write into; tearDown deletes it
     * so that no test finds it left over.
     */
    private static final String CAPTURE =
            "/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the statics the screen reads and writes, so that no test sees a photo, a screen
        // width or a top ad left by another.
        BackgroundState.customBitmap = null;
        BackgroundState.screenWidth = -1;
        BackgroundState.customBackgroundUsed = false;
        AdBannerHolder.topAdView = null;
    }

    @After
    public void tearDown() {
        new File(CAPTURE).delete();
    }

    private CustomThemeActivity launch() {
        // setup runs create, start and resume, so the screen is laid out and its listeners are set
        // before a test touches it.
        return Robolectric.buildActivity(CustomThemeActivity.class).setup().get();
    }

    /** Writes a one-colour JPEG where the uri points, as a camera or the crop screen would. */
    private void writeImage(Uri uri, int w, int h, int color) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Writing through the content resolver works both for file URIs and for the file-provider
        // URI handed to the camera. JPEG is lossy, which is why the colour checks below allow a
        // tolerance.
        try (OutputStream out = app.getContentResolver().openOutputStream(uri)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private IntentForResult next(CustomThemeActivity a, int request) {
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // A failure here means the screen started a different request than this step expected,
        // such as a crop where a pick was due.
        assertEquals(request, started.requestCode);
        return started;
    }

    /** Taps save and waits for the saving thread to end: the screen finishing, or a toast. */
    private static void save(CustomThemeActivity a) throws InterruptedException {
        a.findViewById(R.id.tv_custom_theme_save).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // Runs up to 250 rounds of 20 ms, about five seconds, each running what the saving thread
        // posted to the main looper. It stops early once the screen finishes or any toast appears,
        // which are the two ways a save ends.
        for (int i = 0; i < 250 && !a.isFinishing() && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        // One last idle runs anything posted after the loop's final check;
        // saveWithoutPhotoSaysSoAndStays then expects the loading dialog to be closed.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the album, picks the photo there and returns the crop screen it opens. */
    private IntentForResult cropFromAlbum(CustomThemeActivity a, Uri photo) {
        a.findViewById(R.id.ll_custom_theme_album).performClick();
        // The pick result carries the photo as its data, as a gallery would, and the screen must
        // answer it with a crop request.
        shadowOf(a).receiveResult(next(a, Crop.REQUEST_PICK).intent, RESULT_OK, new Intent().setData(photo));
        return next(a, Crop.REQUEST_CROP);
    }

    private static Intent cropOutput(Uri out) {
        // Crop results here carry only the output URI that the crop request named.
        return new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out);
    }

    private static Bitmap bitmap(Drawable d) {
        return ((BitmapDrawable) d).getBitmap();
    }

    /**
     * Compares the ImageView's bitmap pixel by pixel with the bitmap the resource decodes to.
     */
    private boolean shows(ImageView v, int res) {
        return bitmap(v.getDrawable()).sameAs(bitmap(app.getResources().getDrawable(res)));
    }

    @Test
    public void albumPhotoIsCroppedAndShownAndCropErrorIsToasted() throws IOException {
        CustomThemeActivity a = launch();
        View preview = a.findViewById(R.id.custom_theme_content_view);
        Uri photo = Uri.fromFile(new File(app.getCacheDir(), "photo.jpg"));
        writeImage(photo, 600, 400, Color.RED);
        IntentForResult crop = cropFromAlbum(a, photo);
        assertEquals(photo, crop.intent.getData());
        // The test plays the crop screen: it writes a 320x259 blue image at the output URI the
        // request named, then returns OK.
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(out, 320, 259, Color.BLUE);
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, cropOutput(out));

        // The cropped image becomes the shared custom bitmap with its size and colour unchanged,
        // and the preview's background is that same bitmap object.
        Bitmap shown = BackgroundState.customBitmap;
        assertEquals(320, shown.getWidth());
        assertEquals(259, shown.getHeight());
        assertEquals(255, Color.blue(shown.getPixel(10, 10)), 2);
        assertEquals(0, Color.red(shown.getPixel(10, 10)), 2);
        assertSame(shown, bitmap(preview.getBackground()));

        // The crop screen fails: its message is toasted, the preview keeps its photo.
        crop = cropFromAlbum(a, photo);
        // Crop.RESULT_ERROR with an exception under the error extra is how the crop screen reports
        // a failure; only the exception's message is shown.
        shadowOf(a).receiveResult(crop.intent, Crop.RESULT_ERROR,
                new Intent().putExtra("error", new IllegalStateException("cannot crop")));
        assertEquals("cannot crop", ShadowToast.getTextOfLatestToast());
        assertSame(shown, bitmap(preview.getBackground()));
    }

    @Test
    public void cameraPhotoIsCroppedRotatedAndShown() throws IOException {
        // The permissions are granted up front so the tap opens the camera directly instead of
        // asking first.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CustomThemeActivity a = launch();
        View preview = a.findViewById(R.id.custom_theme_content_view);
        Drawable before = preview.getBackground();
        a.findViewById(R.id.ll_custom_theme_photo).performClick();
        // The capture's output URI goes through the app's file provider, not a file URI.
        IntentForResult capture = next(a, 3);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri captureUri = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.emojis.input.gifs.themes.superkeyboard.fileprovider", captureUri.getAuthority());
        // The capture file is prepared empty at its fixed path.
        File captured = new File(CAPTURE);
        assertTrue(captured.isFile());
        assertEquals(0, captured.length());

        // The camera writes its photo, turned a quarter to the right (Exif orientation 6).
        writeImage(captureUri, 400, 300, Color.GREEN);
        ExifInterface exif = new ExifInterface(CAPTURE);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();
        shadowOf(a).receiveResult(capture.intent, RESULT_OK, null);
        // A finished capture leads straight to a crop request whose data is the capture URI.
        IntentForResult crop = next(a, 2);
        assertEquals(captureUri, crop.intent.getData());
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

        // Not an image: nothing changes.
        try (OutputStream o = app.getContentResolver().openOutputStream(out)) {
            o.write("not an image".getBytes());
        }
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, cropOutput(out));
        // A crop output that fails to decode leaves both the shared bitmap and the preview
        // untouched.
        assertNull(BackgroundState.customBitmap);
        assertSame(before, preview.getBackground());

        // Taller than the screen width (320 px): not taken.
        writeImage(out, 200, 321, Color.GREEN);
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, cropOutput(out));
        assertNull(BackgroundState.customBitmap);
        assertSame(before, preview.getBackground());

        // This size is accepted and turned by the Exif 90, so 320x259 comes back as 259x320.
        writeImage(out, 320, 259, Color.GREEN);
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, cropOutput(out));
        Bitmap shown = BackgroundState.customBitmap;
        assertEquals(259, shown.getWidth());
        assertEquals(320, shown.getHeight());
        assertSame(shown, bitmap(preview.getBackground()));
    }

    @Test
    public void cameraOpensNothingWhenRefusedOrMissing() {
        CustomThemeActivity a = launch();
        a.findViewById(R.id.ll_custom_theme_photo).performClick();
        // Permissions are asked; the user refuses both: no camera.
        Intent asked = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        String[] names = asked.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertEquals(2, names.length);
        // A result of -1 for each is PackageManager.PERMISSION_DENIED, after which the screen
        // starts nothing.
        shadowOf(a).receiveResult(asked, RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {-1, -1}));
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Granted, but no camera app: nothing opens and the screen stays.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // checkActivities makes Robolectric resolve intents, so with no camera app installed the
        // capture intent has no handler.
        shadowOf(app).checkActivities(true);
        CustomThemeActivity b = launch();
        b.findViewById(R.id.ll_custom_theme_photo).performClick();
        assertNull(shadowOf(b).getNextStartedActivityForResult());
    }

    @Test
    public void brightnessSetsLabelAndOverlay() {
        CustomThemeActivity a = launch();
        SeekBar bar = a.findViewById(R.id.bg_brightness_seekbar);
        TextView label = a.findViewById(R.id.custom_theme_bright_num);
        ImageView preview = a.findViewById(R.id.custom_theme_content_view);
        // The bar runs from 0 to 510, with 255 as 0%. It starts at 127, which is -50%, under a
        // half-transparent black overlay.
        assertEquals(510, bar.getMax());
        assertEquals(127, bar.getProgress());
        assertEquals("-50%", label.getText().toString());
        assertEquals(0x80000000, ((ColorDrawable) preview.getDrawable()).getColor());

        // Each case is progress, overlay colour and label. All fit one rule: the overlay's alpha
        // is the progress's distance from 255, black below 255 and white above it. The label is
        // that distance as a signed, truncated percentage of 255. For example, 300 is 45 above,
        // giving alpha 0x2d, and 45*100/255 truncates to 17%.
        int[][] cases = {{300, 0x2dFFFFFF, 17}, {260, 0x05FFFFFF, 1}, {100, 0x9b000000, -60},
                {0, 0xFF000000, -100}, {510, 0xFFFFFFFF, 100}};
        for (int[] c : cases) {
            bar.setProgress(c[0]);
            assertEquals(c[2] + "%", label.getText().toString());
            assertEquals(c[1], ((ColorDrawable) preview.getDrawable()).getColor());
        }

        // The default button resets the bar to 255 and removes the overlay entirely.
        a.findViewById(R.id.tv_custom_theme_default).performClick();
        assertEquals(255, bar.getProgress());
        assertEquals("0%", label.getText().toString());
        assertEquals(0, ((ColorDrawable) preview.getDrawable()).getColor());
    }

    @Test
    public void templateListShowsThemesAndTapShowsPreview() {
        CustomThemeActivity a = launch();
        ImageView template = a.findViewById(R.id.foto_custom_theme_template);
        assertEquals(2131231374, R.drawable.custom_theme_template_default);
        assertTrue(shows(template, R.drawable.custom_theme_template_default));

        RecyclerView list = a.findViewById(R.id.id_recyclerview_horizontal);
        // Idling the main looper lets the list lay out its items, so that view holders can be
        // found by position.
        ShadowLooper.idleMainLooper();
        assertEquals(8, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(shows((ImageView) first.findViewById(R.id.key), R.drawable.theme_icon_16));

        // Item 1 shows theme_preview_17; saveMakesCustomThemeCurrent taps the same item and gets
        // base theme 17.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertTrue(shows(template, R.drawable.theme_preview_17));
    }

    @Test
    public void saveWithoutPhotoSaysSoAndStays() throws Exception {
        CustomThemeActivity a = launch();
        // The top ad outlives the screen, so it holds the application's context.
        assertSame(app, AdBannerHolder.topAdView.getContext());
        save(a);
        // A save with no photo still ends with the loading dialog closed, a failure toast, the
        // screen left open and no background path stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.foto_custom_theme_save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("diy_background_path"));
    }

    @Test
    public void saveMakesCustomThemeCurrent() throws Exception {
        var prefs = PreferenceManager.getDefaultSharedPreferences(app);
        CustomThemeActivity a = launch();
        Uri photo = Uri.fromFile(new File(app.getCacheDir(), "saved.jpg"));
        writeImage(photo, 600, 400, Color.RED);
        IntentForResult crop = cropFromAlbum(a, photo);
        Uri out = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(out, 300, 200, Color.RED);
        shadowOf(a).receiveResult(crop.intent, RESULT_OK, cropOutput(out));
        RecyclerView list = a.findViewById(R.id.id_recyclerview_horizontal);
        ShadowLooper.idleMainLooper();
        // The template at position 1 is picked before saving, and the saved theme records 17 as
        // its base.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        save(a);
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        // The caller learns of the new theme through RESULT_OK with custom_theme_result set to
        // true.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("custom_theme_result", false));

        CustomThemeItem theme = null;
        // The saved theme is found by id 20001 among the custom themes. It is type 2, the type
        // ThemeListAdapter decodes from a file path.
        for (CustomThemeItem item : ThemeManager.getInstance().getCustomThemes()) {
            if (item.getThemeId() == 20001) {
                theme = item;
            }
        }
        assertEquals(2, theme.getThemeType());
        assertEquals(17, theme.getBaseThemeId());
        // The keyboard layout preference now holds the new theme's id, which makes that theme
        // current.
        assertEquals("20001", prefs.getString("prefkeyboard_layout_20110916", ""));
        String bg = prefs.getString("diy_background_path", "");
        assertEquals(theme.getBackgroundPath(), bg);
        // The preview and background files share one size, which differs from the 300x200 crop the
        // test wrote.
        for (String path : new String[] {theme.getPreview(), bg}) {
            Bitmap saved = BitmapFactory.decodeFile(path);
            assertEquals(321, saved.getWidth());
            assertEquals(228, saved.getHeight());
        }
        // The background file is the photo under the -50% overlay.
        int px = BitmapFactory.decodeFile(bg).getPixel(100, 100);
        // The red photo under the -50% overlay keeps about half its red, 127 of 255, and almost no
        // green.
        assertTrue(Math.abs(Color.red(px) - 127) < 8 && Color.green(px) < 8);
        // The picked template (purple) is see-through: the red photo shows in the preview image.
        int shown = BitmapFactory.decodeFile(theme.getPreview()).getPixel(100, 100);
        assertTrue(Color.red(shown) > Color.blue(shown) && Color.blue(shown) > Color.green(shown) + 30);
        // The first broadcast the app sent must be the theme update.
        assertEquals("com.emojis.input.gifs.themes.superkeyboard.update.theme.action",
                shadowOf(app).getBroadcastIntents().get(0).getAction());

        // Reopened, the screen shows the saved background at 0%: saved again, it stays as it was.
        CustomThemeActivity b = launch();
        // A reopened screen starts from the saved background, which is already darkened, so the
        // bar reads 0%. Saving again must leave the file's colour as it was, within a tolerance of
        // 2.
        assertEquals(321, bitmap(b.findViewById(R.id.custom_theme_content_view).getBackground()).getWidth());
        assertEquals("0%", ((TextView) b.findViewById(R.id.custom_theme_bright_num)).getText().toString());
        save(b);
        assertTrue(b.isFinishing());
        assertEquals(Color.red(px), Color.red(BitmapFactory.decodeFile(bg).getPixel(100, 100)), 2);

        // A tap on the root ends the screen the same way.
        b = launch();
        // A tap on the root view finishes the screen with the same result a save gives.
        b.findViewById(R.id.custom_theme_rl).performClick();
        assertTrue(b.isFinishing());
        assertEquals(RESULT_OK, shadowOf(b).getResultCode());
        assertTrue(shadowOf(b).getResultIntent().getBooleanExtra("custom_theme_result", false));
    }
}
