/*
 * Lets the user build a custom keyboard theme from a photo. A camera shot or gallery image is
 * cropped and shown in a preview under a brightness overlay set on a seek bar, then saved with a
 * chosen theme's preview drawable laid on top. Camera results go captureRequest →
 * cropCapturedImage → pickImageRequest, and gallery picks go Crop.REQUEST_PICK → cropUri →
 * Crop.REQUEST_CROP → handlePickResult. Both paths store the bitmap in the shared BackgroundState
 * and copy it into backgroundBitmap through refreshBackground. Saving runs on a worker thread and
 * writes two 321x228 images. It then registers a CustomThemeItem, stores its id and background
 * path in default SharedPreferences and broadcasts a theme update.
 */
package com.brinedor.fotoime;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.advertisements.adloadhelper.AdLoadingHelper;
import com.advertisements.adloadhelper.ads.AdListener;
import com.advertisements.adloadhelper.ads.NativeAdView;
import com.advertisements.adloadhelper.ads.base.BaseAd;
import com.advertisements.adloadhelper.layout.BigAdViewInMainTop;
import com.android.inputmethod.background.BackgroundState;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.crashlytics.android.core.CrashlyticsCore;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoime.theme.ThemeManager;
import com.brinedor.fotoime.theme.ThemeUtils;
import com.brinedor.fotoime.theme.apk.ApkThemeManager;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.theme.bean.ThemeBean;
import com.brinedor.fotoime.ui.AdBannerHolder;
import com.brinedor.fotoime.ui.LoadingDialog;
import com.brinedor.fotoime.ui.ThemeRefresher;
import com.brinedor.fotoime.utils.ImageUtils;
import com.brinedor.fotoime.utils.ImageFileUtils;
import com.brinedor.fotoime.utils.AppUtils;
import com.soundcloud.android.crop.Crop;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.fabric.sdk.android.Fabric;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The working background lives in backgroundBitmap and the overlay level in brightness. Saving
 * reads the size and config of backgroundBitmap and the previewName and id of selectedTheme, so a
 * picture and a theme must both be set before a save can succeed.
 */
public class CustomThemeActivity extends Activity implements View.OnClickListener {
    private LinearLayout photoLayout;
    private LinearLayout albumLayout;

    private ImageView previewImage;

    /**
     * Receives the shared top native ad view from loadAd.
     */
    private RelativeLayout adContainer;

    /**
     * Request codes must stay distinct from each other and from Crop.REQUEST_PICK and
     * Crop.REQUEST_CROP, handled in onActivityResult.
     */
    private final int pickImageRequest = 2;
    private final int captureRequest = 3;

    private RelativeLayout rootLayout;
    private FrameLayout previewContainer;

    private SeekBar brightnessSeekBar;
    private TextView brightnessText;

    private TextView defaultButton;
    private TextView saveButton;

    /**
     * Converted by getCropHeight, giving 259 * 3 = 777 px at a density of 3. With the screen width
     * it sets both the crop's maximum size and its aspect ratio.
     */
    private final float cropHeightDp = 259;

    private SharedPreferences prefs;

    /**
     * The seek bar scale runs from 0 to 510, with 255 as the neutral point. Values below it darken
     * with a black overlay and values above lighten with a white one, each with an alpha equal to
     * the distance from 255.
     */
    private final int maxProgress = 510;
    private final int midProgress = 255;

    private RecyclerView themeRecycler;
    private ArrayList<ThemeBean> themes;
    private ThemeBean selectedTheme;

    private SimpleDraweeView templateImage;

    private Bitmap backgroundBitmap;

    /**
     * Used by the default button: the label text and a fully transparent color (0) for the
     * overlay.
     */
    private final String zeroPercentText = "0%";
    private final int zeroValue = 0;

    /**
     * Highest alpha that Integer.toHexString renders as a single digit, so such values get a
     * leading zero.
     */
    private final int hexThreshold = 15;

    /**
     * RGB parts appended after the alpha in brightnessToColor.
     */
    private final String blackHex = "000000";

    private final String whiteHex = "FFFFFF";

    /**
     * Any message dismisses the loading dialog if it is showing. An IllegalArgumentException from
     * dismiss, which a dialog whose window is no longer attached can raise, is only printed.
     */
    private Handler dismissHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            try {
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Created anew by each saveTheme call and read by dismissHandler.
     */
    private LoadingDialog loadingDialog = null;

    /**
     * Current seek bar value. onProgressChanged keeps it in step, and createColorBitmap turns it
     * into the saved overlay, so the saved image matches the preview.
     */
    private int brightness = 127;

    // 亮度值转换为带透明度的遮罩颜色：高于中值为白色，低于中值为黑色
    private String brightnessToColor(int bright) {
        String str = "";
        // Upper half: 300 gives alpha 45 = "2d", so "#2dFFFFFF", and 510 gives "#ffFFFFFF", a
        // solid white.
        if (bright >= midProgress && bright <= maxProgress) {
            bright -= midProgress;
            // Pads to two digits (5 becomes "05") to keep the #AARRGGBB form that Color.parseColor
            // reads.
            if (bright >= 0 && bright <= hexThreshold) {
                str = "0" + Integer.toHexString(bright);
            } else {
                str = Integer.toHexString(bright);
            }
            str = "#" + str + whiteHex;
        } else if (bright < midProgress && bright >= 0) {
            // Lower half: the alpha is the distance below 255, so 0 gives "#ff000000" and 127
            // gives "#80000000".
            bright = midProgress - bright;
            if (bright >= 0 && bright <= hexThreshold) {
                str = "0" + Integer.toHexString(bright);
            } else {
                str = Integer.toHexString(bright);
            }
            str = "#" + str + blackHex;
        }
        // Values outside 0..510 match neither branch and return the empty string.
        return str;
    }

    /**
     * Last text written to brightnessText.
     */
    private String brightnessLabel = "";

    /**
     * Only onProgressChanged acts. It fires for user drags and for setProgress calls from onCreate
     * and the default button.
     */
    private SeekBar.OnSeekBarChangeListener brightnessListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            brightness = progress;
            try {
                previewImage.setImageDrawable(new ColorDrawable(Color
                        .parseColor(brightnessToColor(progress))));
            } catch (IllegalArgumentException e) {
                // The preview keeps its previous overlay when the color string cannot be parsed.
                Log.i("wrong_color", "color");
            }
            // Integer division truncates. 300 gives 45*100/255 = 17%, 510 gives 100%, and below
            // the middle 0 gives -100%.
            if (progress >= midProgress) {
                brightnessLabel = Integer
                        .toString((progress - midProgress) * 100 / midProgress)
                        + "%";
            } else if (progress < midProgress) {
                brightnessLabel = "-"
                        + Integer
                        .toString((midProgress - progress) * 100 / midProgress)
                        + "%";
            }
            brightnessText.setText(brightnessLabel);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView. setFeatureInt then installs the
        // custom title layout into that feature.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_theme_activity);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.custom_theme_show);
        getWindow().setBackgroundDrawable(
                getResources().getDrawable(R.color.bkcolor));

        rootLayout = findViewById(R.id.custom_theme_rl);
        rootLayout.setOnClickListener(this);

        previewContainer = findViewById(R.id.custom_bg_fl);

        // The preview keeps a 650:485 ratio. On a screen narrower than 650 dp, the width becomes
        // the screen width minus 20 dp per side and the height scales with it. At density 3 on a
        // 1080 px screen that gives a width of 1080-120 = 960 and a height of 1455*960/1950 = 716.
        int base_width = ImageFileUtils.dpToPx(this, 650);
        int base_height = ImageFileUtils.dpToPx(this, 485);
        int screenWidth = ImageFileUtils.getScreenWidth(this);
        if (screenWidth < base_width) {
            int newWidth = screenWidth
                    - ImageFileUtils.dpToPx(this, 20) * 2;
            int newHeight = base_height * newWidth / base_width;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    newWidth, newHeight);
            // setMargins takes raw pixels, so these margins do not scale with density.
            lp.setMargins(18, 20, 18, 0);
            lp.gravity = Gravity.CENTER;
            previewContainer.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    base_width, base_height);
            lp.setMargins(18, 20, 18, 0);
            lp.gravity = Gravity.CENTER;
            previewContainer.setLayoutParams(lp);
        }

        previewImage = findViewById(R.id.custom_theme_content_view);

        adContainer = findViewById(R.id.adcontainer);

        loadAd(adContainer);

        templateImage = findViewById(R.id.foto_custom_theme_template);
        templateImage.setImageURI("res:///2131231374");

        prefs = PreferenceManager.getDefaultSharedPreferences(CustomThemeActivity.this);

        // Restores the background last written by saveCustomTheme; an empty value skips it. If
        // loading hits OutOfMemoryError, backgroundBitmap stays unset and the preview has no
        // background.
        String dbBgPath = prefs.getString("diy_background_path", "");
        if (!TextUtils.isEmpty(dbBgPath)) {
            try {
                backgroundBitmap = ImageFileUtils.loadBitmap(dbBgPath);
                previewImage.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
                // The stored background already holds its brightness overlay: the bar starts at
                // 0%, so saving again without a change keeps it as it is.
                if (backgroundBitmap != null) {
                    brightness = midProgress;
                }
            } catch (OutOfMemoryError ignored) {
            }
        }

        // Paired with the unregister call in onDestroy.
        AdLoadingHelper.getInstance().register(this, "YOUR_HOME_PLACEMENT_ID");

        // The first entry of the keyboard_custom_theme list is the initial selection. An empty
        // list leaves selectedTheme null until a tap sets it.
        themes = ThemeUtils.parseThemeList(ThemeUtils.loadThemeConfig(this,
                "keyboard_custom_theme"));
        if (themes.size() > 0) {
            selectedTheme = themes.get(0);
        }
        themeRecycler = findViewById(R.id.id_recyclerview_horizontal);
        setupThemeList();

        brightnessSeekBar = findViewById(R.id.bg_brightness_seekbar);
        brightnessSeekBar.setOnSeekBarChangeListener(brightnessListener);
        brightnessText = findViewById(R.id.custom_theme_bright_num);
        // The listener and brightnessText must both be set before this call. The change from 0 to
        // 127, or to 255 for a stored background, fires onProgressChanged, which writes the
        // overlay and the label. 127 shows "-50%" (128*100/255 truncates to 50) and a "#80000000"
        // overlay.
        brightnessSeekBar.setProgress(brightness);

        photoLayout = findViewById(R.id.ll_custom_theme_photo);
        albumLayout = findViewById(R.id.ll_custom_theme_album);

        defaultButton = findViewById(R.id.tv_custom_theme_default);
        saveButton = findViewById(R.id.tv_custom_theme_save);

        photoLayout.setOnClickListener(this);
        albumLayout.setOnClickListener(this);
        defaultButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Does nothing for ad-free users. The native ad view is held in the static AdBannerHolder so
     * it is reused across screens: it is built once with no-op listeners and reloaded on later
     * calls. A view can have only one parent, so it is first taken out of any earlier container,
     * which clears that container's other children too, and then added full width to layout.
     */
    private void loadAd(RelativeLayout layout) {

        if (!AppUtils.isAdFree()) {

            if (AdBannerHolder.topAdView == null) {
                AdBannerHolder.topAdView = new NativeAdView(getApplicationContext(),
                        new BigAdViewInMainTop(getApplicationContext()),
                        "YOUR_TOP_PLACEMENT_ID",
                        new AdListener() {
                            @Override
                            public void onLoaded(BaseAd ad) {
                            }

                            @Override
                            public void onFailed(BaseAd ad) {
                            }

                            @Override
                            public void onClicked(BaseAd ad) {
                            }
                        });
            } else {
                AdBannerHolder.topAdView.reload();
            }

            ViewGroup parent = (ViewGroup) AdBannerHolder.topAdView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }


            layout.removeAllViews();
            ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.addView(AdBannerHolder.topAdView, adParams);

        }
    }

    private void setupThemeList() {
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        themeRecycler.setLayoutManager(manager);
        // The adapter receives the same list object that onBindViewHolder reads through the
        // activity.
        ThemeAdapter adapter = new ThemeAdapter(this, themes);
        themeRecycler.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        AdLoadingHelper.getInstance().unregister(CustomThemeActivity.this,
                "YOUR_HOME_PLACEMENT_ID");

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the background area ends the screen with RESULT_OK and the same
            // custom_theme_result extra that a successful save returns.
            case R.id.custom_theme_rl:
                Intent intent = new Intent();
                intent.putExtra("custom_theme_result", true);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.ll_custom_theme_photo: {
                // RxPermissions emits one Boolean for both permissions, true only when each is
                // granted; on denial nothing happens.
                RxPermissions rxPermission = new RxPermissions(this);
                rxPermission
                        .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA)
                        .subscribe(new Consumer<Boolean>() {

                            @Override
                            public void accept(@NonNull Boolean result) {
                                if (result) {
                                    // The empty custom.jpg must exist before the camera is told to
                                    // write into it.
                                    prepareImageFile();
                                    openCamera();
                                }
                            }
                        });
            }
            break;

            case R.id.ll_custom_theme_album:
                prepareImageFile();
                // Crop.pickImage starts a gallery pick whose result returns with
                // Crop.REQUEST_PICK.
                openAlbum();
                FlurryAgent.logEvent("Custom_OpenPicture");
                break;
            case R.id.tv_custom_theme_default:
                // Resets to the neutral 255. If the bar moves, setProgress already writes a
                // "#00FFFFFF" overlay and "0%", and the next two lines set the same effect
                // directly for the case where it was already at 255.
                brightness = midProgress;
                brightnessSeekBar.setProgress(midProgress);
                brightnessText.setText(zeroPercentText);
                previewImage.setImageDrawable(new ColorDrawable(zeroValue));

                break;
            case R.id.tv_custom_theme_save:

                saveTheme();

                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading dialog before any work starts, then composes and stores the theme on a
     * worker thread.
     */
    private void saveTheme() {

        loadingDialog = new LoadingDialog(this,
                R.string.foto_custom_theme_using, R.anim.frame);

        loadingDialog.show();

        // Saving runs off the main thread. The dialog is dismissed through dismissHandler, which
        // is bound to the main looper because it was created with the activity. When saving
        // fails, including for a null backgroundBitmap or selectedTheme, the dialog goes, the
        // user is told and the screen stays.
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    // On success the result matches the background tap, the screen finishes, the
                    // APK theme cache is reset and the keyboard is asked to redraw.
                    saveCustomTheme();
                    dismissHandler.sendEmptyMessage(0);

                    Intent intent = new Intent();
                    intent.putExtra("custom_theme_result", true);
                    setResult(RESULT_OK, intent);

                    finish();

                    ApkThemeManager.getInstance().reset();

                    ThemeRefresher.getInstance().refresh();

                } catch (Exception e) {
                    // saveCustomTheme rethrows memory and file errors as IllegalStateException so
                    // they land here. The toast has to be shown from the UI thread, hence
                    // runOnUiThread.
                    dismissHandler.sendEmptyMessage(0);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(CustomThemeActivity.this,
                                    R.string.foto_custom_theme_save_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Builds a 321x228 layer filled with the overlay color for the current brightness, in
     * backgroundBitmap's config, so backgroundBitmap must already be set. At 127 the layer is
     * black with alpha 0x80.
     */
    private Bitmap createColorBitmap() {
        Bitmap colorBitmap = Bitmap.createBitmap(
                321,
                228,
                backgroundBitmap.getConfig());
        Canvas colorCanvas = new Canvas(colorBitmap);
        ColorDrawable curColorDrawable = new ColorDrawable(Color
                .parseColor(brightnessToColor(brightness)));
        curColorDrawable.setBounds(0, 0,
                321,
                228);
        curColorDrawable.draw(colorCanvas);
        return colorBitmap;
    }

    /**
     * Produces the background-only image: backgroundBitmap stretched to exactly 321x228 with the
     * overlay drawn over it. The two axes scale separately, so the aspect ratio is not kept. The
     * scaled copy and the overlay are recycled; the returned canvas bitmap is not. Returns null
     * after OutOfMemoryError. After any other exception it logs to Crashlytics when Fabric is
     * initialized and returns what it has drawn.
     */
    private Bitmap createBackgroundBitmap() {

        ArrayList<Bitmap> recycleBmp = new ArrayList<>();

        Bitmap backgroundImageBitmap = null;

        try {
            backgroundImageBitmap = Bitmap.createBitmap(
                    321,
                    228,
                    backgroundBitmap.getConfig());
            Canvas backgroundCanvas = new Canvas(backgroundImageBitmap);

            // A 1080x720 source gives scales of about 0.297 and 0.317.
            float scaleWidth = 321f
                    / backgroundBitmap.getWidth();
            float scaleHeight = 228f
                    / backgroundBitmap.getHeight();
            Matrix scaleMatrix = new Matrix();

            scaleMatrix.postScale(scaleWidth, scaleHeight);

            Bitmap targetBit = Bitmap.createBitmap(backgroundBitmap, 0, 0,
                    backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), scaleMatrix, true);
            recycleBmp.add(targetBit);

            // An identity matrix and null paint draw the scaled copy at the origin, and the
            // overlay then blends over it with normal alpha compositing.
            backgroundCanvas.drawBitmap(targetBit, new Matrix(), null);

            Bitmap colorBitmap = createColorBitmap();
            recycleBmp.add(colorBitmap);

            backgroundCanvas.drawBitmap(colorBitmap, new Matrix(), null);
        } catch (OutOfMemoryError e) {

            recycleBitmaps(recycleBmp);

            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent("insertCustomTheme:OutOfMemoryError"));
            }

            return null;
        } catch (Exception e) {
            if (Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().logException(e);
            }
        }

        recycleBitmaps(recycleBmp);

        return backgroundImageBitmap;
    }


    /**
     * Recycles each live bitmap in the list, skipping nulls and ones already recycled, then asks
     * for a garbage collection. A null or empty list does nothing.
     */
    private void recycleBitmaps(ArrayList<Bitmap> recycleBmp) {
        if (recycleBmp != null && recycleBmp.size() > 0) {
            for (Bitmap bmp : recycleBmp) {
                if (bmp != null && !bmp.isRecycled()) {
                    bmp.recycle();
                }
            }

            System.gc();
        }
    }

    /**
     * 保存自定义主题
     */

    private void saveCustomTheme() {
        // Builds the 321x228 theme image from three stretched layers: the user's background, the
        // brightness overlay, and then the selected theme's preview drawable, which covers the
        // first two wherever it is opaque. The theme image and the background-only image are then
        // written and the item is registered. Preferences and a broadcast tell the keyboard about
        // it. Memory and file failures are rethrown as IllegalStateException for saveTheme to
        // report.
        String customThemeFileName = "";
        String customBgFileName = "";

        ArrayList<Bitmap> recycleBmp = new ArrayList<>();

        Bitmap customThemeImageBitmap;

        try {
            customThemeImageBitmap = Bitmap.createBitmap(
                    321,
                    228,
                    backgroundBitmap.getConfig());
            // Listed for recycling at the very end, which happens only after saveBitmap has
            // written it.
            recycleBmp.add(customThemeImageBitmap);

            Canvas customThemeCanvas = new Canvas(customThemeImageBitmap);

            float scaleWidth = 321f
                    / backgroundBitmap.getWidth();
            float scaleHeight = 228f
                    / backgroundBitmap.getHeight();
            Matrix scaleMatrix = new Matrix();

            scaleMatrix.postScale(scaleWidth, scaleHeight);

            Bitmap targetBit = Bitmap.createBitmap(backgroundBitmap, 0, 0,
                    backgroundBitmap.getWidth(), backgroundBitmap.getHeight(), scaleMatrix, true);
            recycleBmp.add(targetBit);

            customThemeCanvas.drawBitmap(targetBit, new Matrix(), null);

            Bitmap colorBitmap = createColorBitmap();
            recycleBmp.add(colorBitmap);
            customThemeCanvas.drawBitmap(colorBitmap, new Matrix(), null);

            // previewName is looked up as a drawable of this package by ThemeUtils.
            int backgroundImgResID = ThemeUtils
                    .getDrawableId(this, selectedTheme.previewName);

            Bitmap backgroundImageBitmap = BitmapFactory.decodeResource(
                    getResources(), backgroundImgResID);

            recycleBmp.add(backgroundImageBitmap);

            scaleWidth = 321f
                    / backgroundImageBitmap.getWidth();
            scaleHeight = 228f
                    / backgroundImageBitmap.getHeight();
            scaleMatrix = new Matrix();

            scaleMatrix.postScale(scaleWidth, scaleHeight);

            targetBit = Bitmap.createBitmap(backgroundImageBitmap, 0, 0,
                    backgroundImageBitmap.getWidth(),
                    backgroundImageBitmap.getHeight(), scaleMatrix, true);

            recycleBmp.add(targetBit);

            customThemeCanvas.drawBitmap(targetBit, new Matrix(), null);

        } catch (OutOfMemoryError e) {
            recycleBitmaps(recycleBmp);

            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent("insertCustomTheme:OutOfMemoryError"));
            }
            // Rethrown so saveTheme's catch dismisses the dialog and shows the failure toast
            // instead of finishing.
            throw new IllegalStateException("out of memory composing the theme", e);
        }

        try {

            // Both images use the number 20001, with names "20001" and "20001_bg". The same 20001
            // is passed to CustomThemeItem below.
            customThemeFileName = ImageFileUtils.saveBitmap(getApplicationContext(),
                    customThemeImageBitmap,
                    20001,
                    Integer.toString(20001));

            Bitmap customBgImageBitmap = createBackgroundBitmap();
            recycleBmp.add(customBgImageBitmap);

            // When createBackgroundBitmap returned null, no background file is written and the
            // stored path stays empty, so onCreate skips the restore next time.
            if (customBgImageBitmap != null) {
                customBgFileName = ImageFileUtils.saveBitmap(getApplicationContext(),
                        customBgImageBitmap,
                        20001,
                        Integer.toString(20001) + "_bg");
            }
        } catch (IOException e) {

            recycleBitmaps(recycleBmp);

            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent("saveCustomBgFile:IOException"));
            }

            throw new IllegalStateException("cannot write the theme's images", e);
        }

        //fill in theme
        CustomThemeItem customItem = new CustomThemeItem(customThemeFileName, customThemeFileName, getString(R.string.foto_theme_customize),
                2, 20001, Integer.valueOf(selectedTheme.id));
        // Integer.valueOf above throws NumberFormatException for a non-numeric theme id, which
        // saveTheme also treats as a failure.
        customItem.setBackgroundPath(customBgFileName);
        ThemeManager.getInstance().addTheme(customItem);

        // Selects the new item as the keyboard layout. The next line stores its background path,
        // which onCreate reads on the next visit.
        prefs.edit().putString("prefkeyboard_layout_20110916", "" + customItem.getId()).apply();

        prefs.edit().putString("diy_background_path", customItem.getBackgroundPath()).apply();

        ThemeRefresher.getInstance().refresh();

        // Tells components listening for this action to reload the theme.
        sendBroadcast(new Intent("com.emojis.input.gifs.themes.superkeyboard.update.theme.action"));

        // Frees the intermediates and the saved theme bitmap now that both files are written.
        recycleBitmaps(recycleBmp);

        // 删除裁剪用的临时图片
        File rgbImage = new File("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg");
        // Removes the camera capture once the theme is stored.
        if (rgbImage.exists()) {
            rgbImage.delete();
        }
    }

    private void openAlbum() {

        Crop.pickImage(this);
    }

    private void openCamera() {
        // 启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera writes straight into the fixed custom.jpg prepared by prepareImageFile. On
        // Android N and later the path is shared as a FileProvider content URI, because file URIs
        // cannot be handed to other apps there.
        File file = new File("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg");

        Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this,
                        "com.emojis.input.gifs.themes.superkeyboard.fileprovider", file) : Uri
                .fromFile(file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        try {
            // The result comes back with captureRequest; a device with no camera app only logs the
            // event.
            this.startActivityForResult(intent, captureRequest);
        } catch (ActivityNotFoundException e) {
            //There are no request cameras on this device
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent(
                                "ActivityNotFoundException:android.media.action.IMAGE_CAPTURE"));
            }
        }
    }

    private void prepareImageFile() {
        // 准备好保存图片的文件
        File imageFile = new File("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg");
        if (!imageFile.exists()) {
            File parentDir = new File("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom");
            if (!parentDir.exists()) {
                parentDir.mkdirs();
            } else {
                if (!parentDir.isDirectory()) {
                    parentDir.delete();
                    parentDir.mkdirs();
                }
            }

            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(new CustomEvent(
                            "one IOException:/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom"));
                }
            }// 创建这个文件
        } else {
            imageFile.delete();
            try {
                imageFile.createNewFile();
            } catch (IOException e) {
                if (Fabric.isInitialized()) {
                    Answers.getInstance().logCustom(
                            new CustomEvent("two IOException:/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom"));
                }
            }
        }
        // Drops the shared reference without recycling the bitmap.
        BackgroundState.customBitmap = null;
    }

    /**
     * 裁剪图片的宽度（屏幕宽度）
     */
    private int getScreenWidth() {
        // Measured once and cached in BackgroundState.screenWidth; a negative value means it has
        // not been measured yet.
        if (BackgroundState.screenWidth < 0) {
            Context context = getApplicationContext();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int screenWidth = display.getWidth();
            BackgroundState.screenWidth = screenWidth;
            return screenWidth;
        } else {
            return BackgroundState.screenWidth;
        }
    }

    /**
     * 裁剪图片的高度
     */
    private int getCropHeight() {
        return ImageFileUtils.dpToPx(getApplicationContext(),
                cropHeightDp);
    }

    // 相机拍摄后去剪切
    private void cropCapturedImage() {
        // Crops the captured custom.jpg into a new temp file, capped at screenWidth by cropHeight
        // and with that aspect ratio. The crop is started with pickImageRequest, so its result is
        // handled by that case in onActivityResult.
        try {
            File originalFile = File.createTempFile("corp", ".jpg");
            Uri outputFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this,
                            "com.emojis.input.gifs.themes.superkeyboard.fileprovider", originalFile) : Uri
                    .fromFile(originalFile);

            File capturedFile = new File("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg");
            Uri inputFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    FileProvider.getUriForFile(this,
                            "com.emojis.input.gifs.themes.superkeyboard.fileprovider", capturedFile) : Uri
                    .fromFile(capturedFile);

            Crop cropImage = Crop.of(
                    inputFileUri, outputFileUri);
            // At density 3 on a 1080 px wide screen the cap is 1080 by 777.
            cropImage.withMaxSize(getScreenWidth(), getCropHeight());
            cropImage.withAspect(getScreenWidth(), getCropHeight());
            cropImage.start(this, pickImageRequest);
        } catch (IOException exception) {
            // When createTempFile fails the crop is skipped and the event is only logged.
            if (Fabric.isInitialized()) {
                Answers.getInstance().logCustom(
                        new CustomEvent("ActivityNotFoundException:CROP"));
            }
        }
    }

    // 读取裁剪后的图片
    private Bitmap getPickedBitmap(Intent data) {
        // Returns null when there is no data, no output URI, or the stream cannot be read or
        // decoded within memory. try-with-resources closes the stream in each case.
        Bitmap pickedBitmap = null;
        if (data != null) {
            Uri imageUri = Crop.getOutput(data);
            if (imageUri != null) {
                try (InputStream is = getApplicationContext()
                        .getContentResolver().openInputStream(imageUri)) {
                    pickedBitmap = BitmapFactory.decodeStream(is);
                } catch (IOException e) {

                } catch (OutOfMemoryError e) {
                }
            }
        }
        return pickedBitmap;
    }

    private void recycleBackground() {
        // Frees the previous shared bitmap before a new one is stored; both callers assign the
        // replacement right after.
        if (BackgroundState.customBitmap != null && !BackgroundState.customBitmap.isRecycled()) {
            BackgroundState.customBitmap.recycle();
            BackgroundState.customBitmap = null;
            System.gc();
        }
    }

    private void cropUri(Uri uri) {

        // The output always goes to the same cache file. Started with Crop's default request code,
        // the crop returns as Crop.REQUEST_CROP.
        File originalFile = new File(getCacheDir(), "cropped");

        Uri outputFileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                FileProvider.getUriForFile(this,
                        "com.emojis.input.gifs.themes.superkeyboard.fileprovider", originalFile) : Uri
                .fromFile(originalFile);

        Crop cropImage = Crop.of(uri, outputFileUri);
        cropImage.withMaxSize(getScreenWidth(), getCropHeight());
        cropImage.withAspect(getScreenWidth(), getCropHeight());
        cropImage.start(this);
    }

    private void handlePickResult(int resultCode, Intent result) {
        // Decodes the crop output. On any caught failure BackgroundState is left as it was, yet
        // refreshBackground still runs and reapplies whatever it holds.
        if (resultCode == RESULT_OK) {
            try {
                Bitmap pickedBitmap = MediaStore.Images.Media
                        .getBitmap(getContentResolver(), Crop
                                .getOutput(result));
                BackgroundState.customBackgroundUsed = true; // 是否使用了自定义皮肤
                recycleBackground();
                BackgroundState.customBitmap = pickedBitmap;
            } catch (IOException e) {
                e.printStackTrace();

            } catch (OutOfMemoryError e) {

            } catch (SecurityException e) {
            }
            refreshBackground();
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries its error in the result intent, and the message is shown
            // as a toast.
            Throwable error = Crop.getError(result);
            Toast.makeText(CustomThemeActivity.this, error.getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each session started here is ended in onStop.
        FlurryAgent.onStartSession(this);
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    private void refreshBackground() {
        // Acts only once a custom background has been chosen. After a pick this is what sets
        // backgroundBitmap for saving.
        if (BackgroundState.customBackgroundUsed) {
            backgroundBitmap = BackgroundState.customBitmap;
            previewImage.setBackgroundDrawable(new BitmapDrawable(BackgroundState.customBitmap));
        }
    }

    // 从摄像机和从图库结果回调
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case captureRequest:
                if (resultCode == RESULT_OK) {
                    cropCapturedImage();
                }
                break;
            case pickImageRequest:
                if (resultCode == RESULT_OK) {
                    // Accepted only when decoding succeeded, the bitmap differs from the one in
                    // use and its height is at most the screen width; otherwise the result is
                    // dropped silently.
                    Bitmap pickedImageBitmap = getPickedBitmap(data);
                    if (pickedImageBitmap != null
                            && !pickedImageBitmap.equals(BackgroundState.customBitmap)
                            && pickedImageBitmap.getHeight() <= this.getScreenWidth()) {
                        // The angle is read from the captured file, not the crop output, and a
                        // non-zero angle gives a rotated copy.
                        int rotateDegree = ImageUtils
                                .getRotationDegree("/mnt/sdcard/com.emojis.input.gifs.themes.superkeyboard/files/share/custom/custom.jpg");
                        Bitmap rotatedBitmap;
                        if (rotateDegree != 0) {
                            rotatedBitmap = ImageUtils.rotateBitmap(
                                    pickedImageBitmap, rotateDegree);
                        } else {
                            rotatedBitmap = pickedImageBitmap;
                        }

                        BackgroundState.customBackgroundUsed = true; // 是否使用了自定义皮肤
                        recycleBackground();
                        BackgroundState.customBitmap = rotatedBitmap;
                        refreshBackground();
                    }

                }
                break;
            case Crop.REQUEST_PICK:
                if (data != null) {
                    // data.getData() holds the chosen image, and cropping it continues the gallery
                    // flow.
                    cropUri(data.getData());
                }
                break;

            // This branch is skipped when data is null, including the handling for
            // Crop.RESULT_ERROR.
            case Crop.REQUEST_CROP:
                if (data != null) {
                    handlePickResult(resultCode, data);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Binds theme icons. Tapping an item selects it for saving and shows its preview drawable in
     * templateImage. getItemCount reads the list passed in, while onBindViewHolder reads the
     * activity's list; setupThemeList passes the same object, so the two agree.
     */
    public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        private LayoutInflater inflater;
        private ArrayList<ThemeBean> themes;

        public ThemeAdapter(Context context, ArrayList<ThemeBean> data) {
            inflater = LayoutInflater.from(context);
            this.themes = data;
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.custom_gridview_item,
                    parent, false);
            ThemeViewHolder viewHolder = new ThemeViewHolder(view);
            // keyImage is filled here rather than in the holder's constructor.
            viewHolder.keyImage = view.findViewById(R.id.key);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ThemeViewHolder holder, int position) {
            final ThemeBean theme = CustomThemeActivity.this.themes.get(position);
            int iconResID = ThemeUtils.getDrawableId(
                    CustomThemeActivity.this, theme.iconName);
            holder.keyImage.setImageResource(iconResID);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saving reads this theme's previewName for the top layer and its id for the
                    // item.
                    selectedTheme = theme;

                    int drawableRes = ThemeUtils.getDrawableId(CustomThemeActivity.this, theme.previewName);
                    templateImage.setImageURI("res:///" + drawableRes);
                }
            });
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder {
            ImageView keyImage;

            public ThemeViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
