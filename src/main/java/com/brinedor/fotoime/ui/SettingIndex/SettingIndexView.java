/*
 * Implements the input method's settings panel as a LinearLayout that inflates its own layout into
 * itself. A view animator switches between the tiles and three sub-panels: child 1 shows themes,
 * child 2 shows fonts, child 3 shows keyboard height, and tapping any sub-panel head returns to
 * child 0. The constructor resolves styled attributes first, then lets ApkThemeManager replace
 * icons and colors, and only then inflates and paints the views. onClick routes each tap to one of
 * four actions: switch the animator child, start an activity, open a URL, or save a keyboard
 * height. Sub-panel views are looked up on first use and cached in fields. Fonts load on a worker
 * thread and are shown through a handler. applyTheme needs setLatinIME to have been called first.
 */
package com.brinedor.fotoime.ui.SettingIndex;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.advertisements.adloadhelper.ads.AdBannerView;
import com.advertisements.adloadhelper.ads.AdListener;
import com.advertisements.adloadhelper.ads.model.AdData;
import com.advertisements.adloadhelper.layout.BannerAdViewTypeLayout;
import com.android.inputmethod.keyboard.KeyboardHeight;
import com.android.inputmethod.keyboard.KeyboardTheme;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.utils.LeakGuardHandlerWrapper;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.flurry.android.FlurryAgent;
import com.brinedor.fotoime.font.FontBean;
import com.brinedor.fotoime.font.FontLoader;
import com.brinedor.fotoime.theme.ThemeManager;
import com.brinedor.fotoime.theme.ThemeUtils;
import com.brinedor.fotoime.theme.apk.APKRescourceUtil;
import com.brinedor.fotoime.theme.apk.ApkThemeManager;
import com.brinedor.fotoime.theme.bean.CustomThemeItem;
import com.brinedor.fotoime.ui.LanguageSettingActivity;
import com.brinedor.fotoime.ui.MainActivity;
import com.brinedor.fotoime.ui.SettingIndexListener;
import com.brinedor.fotoime.ui.ThemeRefresher;
import com.brinedor.fotoime.utils.AppUtils;
import com.brinedor.fotoime.utils.Constants;
import com.brinedor.fotoime.utils.DebugLog;
import com.brinedor.fotoime.utils.ImageFileUtils;

import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class SettingIndexView extends LinearLayout implements View.OnClickListener {

    private String logTag = "SettingIndexView-mee";

    /**
     * The only message code fontLoadHandler reacts to; loadFontsTask sends it once the shared font
     * list has been rebuilt.
     */
    private static final int FONTS_LOADED = 0;

    public SettingEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(SettingEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setSettingIndexListener(SettingIndexListener settingIndexListener) {
        this.settingIndexListener = settingIndexListener;
    }

    public SettingIndexListener getSettingIndexListener() {
        return settingIndexListener;
    }

    public void setLatinIME(LatinIME latinIME) {
        this.latinIME = latinIME;
    }

    private Context context;
    private View rootView;
    private ImageButton deleteButton, backKeyboardButton;
    private ImageView themeIcon, languageIcon, rateIcon, settingIcon, fontIcon, pipCameraIcon, appLockIcon;
    private ImageView keyboardHeightDefault, keyboardHeightMax, keyboardHeightMin, keyboardHeightMid;
    private RecyclerView themesRecyclerView, fontRecyclerView, emojiRecyclerView;
    private TextView themeText, languageText, rateText, settingText, appLockText, pipCameraText, pipLockText, fontText;
    private LinearLayout themeEntry, languageEntry, rateEntry, settingEntry, heightEntry, emojiEntry, adPipLockEntry, fontEntry, themeHead, fontHead;
    private SettingEventListener eventListener;
    private View themeSpaceLine, fontLine;
    private SharedPreferences preferences;
    private InputMethodInfo imi;
    private ViewAnimator settingViewAnimator;//底部view动画  theme height font emoji
    private SettingIndexListener settingIndexListener = null;
    /**
     * Theme id read from the saved preference each time the theme tile is tapped. applyTheme also
     * overwrites it, and loadThemeItems uses it to choose which item goes first.
     */
    private int currentTheme = 0;
    /**
     * Set by applyTheme to the id in use just before a switch, so reportThemeSwitch can send the
     * old and new ids together.
     */
    private int lastTheme = 0;
    protected GridLayoutManager fontLayoutManager;
    private int emojisPackageId;


    private LatinIME latinIME; //主控
    private TextView themeTitle, fontTitle, moreThemeText, heightTitle;
    private ImageView fontBackView, themeBackView, heightBackView;
    /**
     * Reused between openings of the theme panel. loadThemeItems clears and refills it, and
     * showThemeList hands it to a new ThemeListAdapter.
     */
    private LinkedList<CustomThemeItem> themeItems;
    private FontAdapter fontAdapter;
    private LinearLayout heightHead;
    private ThemeListAdapter themesAdapter;
    private double imageRate;


    public int getCurrentCheckedTheme() {
        return currentTheme;
    }


    public double getImageRate() {
        return imageRate;
    }

    public int getEmojisPackageId() {
        return emojisPackageId;
    }

    public int getEmojiRecyclerViewHeight() {
        return emojiRecyclerView.getHeight();

    }

    public SettingIndexView(Context context) {
        this(context, null);
    }

    public SettingIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.funSettingIndexViewStyle);
    }

    /**
     * Every constructor delegates here. The order matters: attributes are read, theme overrides
     * are applied, and only then is the layout inflated, because initEntries paints icons and text
     * using the fields set above it.
     */
    public SettingIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        DebugLog.log(logTag, "SettingIndexView-init");
        this.context = context;
        this.imageRate = 140.78947368421052;
        // Values come from the FuncationSettingIndex styleable, resolved through the
        // funSettingIndexViewStyle attribute and then the FuncationSettingIndex style. Each read
        // supplies its own fallback for when neither source sets the attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, com.brinedor.fotoime.R.styleable.FuncationSettingIndex,
                defStyle, R.style.FuncationSettingIndex);
        final int keyboardIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingKeyboardIcon,
                R.drawable.foto_keyboard_icon_white);
        final int deleteResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingDeleteIcon,
                R.drawable.foto_sym_keyboard_delete_holo);
        final int deleteBackResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingDeleteBackground,
                R.drawable.foto_background_tab);
        final int separateLineResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingSeparateLine,
                R.drawable.foto_line_cross_spec);
        // The fallback here is the emoji_background color value, not a resource id. The
        // constructor later compares against that same color value to decide whether to use this
        // resource or the plain background color.
        int backgroundResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingBackground,
                getResources().getColor(R.color.emoji_background));
        int background = a.getColor(R.styleable.FuncationSettingIndex_settingBackgroundColor,
                getResources().getColor(R.color.emoji_background));
        // These resource ids are final and set only here. They are the fallback images whenever
        // the matching ApkThemeManager drawable is absent.
        themeIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingThemeIcon,
                R.drawable.setting_index_theme);
        languageIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingLanguageIcon,
                R.drawable.setting_index_language);
        rateIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingRateIcon,
                R.drawable.setting_index_rate_us);
        settingIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingSettingIcon,
                R.drawable.setting_index_setting);
        fontIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingFontIcon,
                R.drawable.foto_menu_font);
        pipCameraIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingEmojiIcon,
                R.drawable.setting_index_setting_emojis);
        appLockIconResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingHeightIcon,
                R.drawable.setting_view_keyboard_height_icon);
        settingTextColor = a.getColor(R.styleable.FuncationSettingIndex_settingTextColor,
                getResources().getColor(R.color.black));
        titleTextColor = a.getColor(R.styleable.FuncationSettingIndex_settingTitleTextColor,
                getResources().getColor(R.color.white));
        moreTextColor = a.getColor(R.styleable.FuncationSettingIndex_settingMoreTextColor,
                getResources().getColor(R.color.setting_theme_more));
        spaceLineColor = a.getColor(R.styleable.FuncationSettingIndex_settingSpaceLineColor,
                getResources().getColor(R.color.transparent));
        themeBackResId = a.getResourceId(R.styleable.FuncationSettingIndex_settingThemeBack,
                R.drawable.setting_index_theme_back);
        // The TypedArray must not be used after recycle, so every attribute is read before this
        // call.
        a.recycle();

        // Drawables from the active theme package are looked up by id. Each one is passed with its
        // fallback resource id to ApkThemeManager.setImage in initEntries, and backDrawable is
        // used directly, with a null check, by each sub-panel back arrow.
        themeIconDrawable = ApkThemeManager.getDrawableById(32);
        languageIconDrawable = ApkThemeManager.getDrawableById(33);
        rateIconDrawable = ApkThemeManager.getDrawableById(34);
        settingIconDrawable = ApkThemeManager.getDrawableById(35);
        fontIconDrawable = ApkThemeManager.getDrawableById(44);
        pipCameraIconDrawable = ApkThemeManager.getDrawableById(45);
        appLockIconDrawable = ApkThemeManager.getDrawableById(46);
        backDrawable = ApkThemeManager.getDrawableById(36);
        // A returned value of 0 is treated as "not supplied", so the styled color is kept. For
        // that reason a theme cannot set a color whose int value is 0.
        int textColorTemp = ApkThemeManager.getColorByName("setting_index_text_color");
        if (textColorTemp != 0) {
            settingTextColor = textColorTemp;
        }
        textColorTemp = ApkThemeManager.getColorByName("setting_theme_title_text_color");
        if (textColorTemp != 0) {
            titleTextColor = textColorTemp;
        }
        textColorTemp = ApkThemeManager.getColorByName("setting_theme_more_text_color");
        if (textColorTemp != 0) {
            moreTextColor = textColorTemp;
        }
        textColorTemp = ApkThemeManager.getColorByName("setting_theme_spce_line_color");
        if (textColorTemp != 0) {
            spaceLineColor = textColorTemp;
        }
        // inflateLayout also runs initEntries, so the buttons, icons and text colors exist and are
        // painted before the lines below style the two header buttons.
        inflateLayout();
        Drawable homeDrawable = ApkThemeManager.getDrawableByName("back_keyboard_icon");
        ApkThemeManager.setImage(backKeyboardButton, keyboardIconResId, homeDrawable);
        backKeyboardButton.setBackgroundResource(deleteBackResId);

        // The theme package's delete icon wins when present; otherwise the styled or default
        // resource is used.
        Drawable deleteDrawable = ApkThemeManager.getDrawableById(6);
        if (deleteDrawable != null)
            deleteButton.setImageDrawable(deleteDrawable);
        else
            deleteButton.setImageResource(deleteResId);
        deleteButton.setBackgroundResource(deleteBackResId);

        // The background attribute counts as set only when its value differs from the
        // emoji_background color value used as its fallback. In that case it is applied as a
        // resource; otherwise the solid background color is used.
        if (backgroundResId != getResources().getColor(R.color.emoji_background))
            rootView.setBackgroundResource(backgroundResId);
        else
            rootView.setBackgroundColor(background);
        rootView.findViewById(R.id.art_line_cross_spec).setBackgroundResource(separateLineResId);

        // imi lets the language tile count subtypes, and preferences feeds the theme panel and
        // applyTheme. Both are only read from click paths, so assigning them after inflation is
        // enough.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imi = ImageFileUtils.getInputMethodInfo(getContext(), imm);
        preferences = PreferenceManager.getDefaultSharedPreferences(getContext().getApplicationContext());
    }

    /**
     * Divides the default display width by four with integer division; for example, a 1080 px wide
     * display gives 270.
     */
    private int getColumnWidth() {
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        return display.getWidth() / 4;
    }

    /**
     * Forwards the delete button to SettingEventListener.onPanelBack; a tap does nothing while no
     * listener is set.
     */
    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                eventListener.onPanelBack();
            }
        }
    };

    /**
     * Does nothing unless an event listener is set. When one is set, it first tells that listener
     * to return to the keyboard and then asks settingIndexListener to close the panel.
     */
    private final View.OnClickListener backKeyboardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (eventListener != null) {
                eventListener.onBackKeyboard();
                settingIndexListener.onPanelClosed(true);
            }

        }
    };

    private void inflateLayout() {
        // Because a parent is passed, the layout is attached to this view and inflate returns the
        // parent. rootView is therefore this view itself.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.foto_setting_index_layout, this);
        deleteButton = rootView.findViewById(R.id.back_space);
        backKeyboardButton = rootView.findViewById(R.id.back_keyboard);
        themeSpaceLine = rootView.findViewById(R.id.view_setting_index_theme_spce_line);
        fontLine = rootView.findViewById(R.id.view_setting_index_font_line);
        // A spaceLineColor of 0 leaves both separator lines with the background from the layout.
        if (spaceLineColor != 0) {
            themeSpaceLine.setBackgroundColor(spaceLineColor);
            fontLine.setBackgroundColor(spaceLineColor);
        }
        initEntries();

        deleteButton.setOnClickListener(deleteClickListener);
        backKeyboardButton.setOnClickListener(backKeyboardClickListener);
    }

    /**
     * Looks up the height views only on first use. Back-arrow art and title color are applied once
     * when each is found, and the click listeners are set again on every call, which replaces the
     * ones set before.
     */
    private void initHeightPanel() {
        if (keyboardHeightMin == null) {
            keyboardHeightMin = findViewById(R.id.keyboard_height_min);
        }
        if (keyboardHeightMid == null) {
            keyboardHeightMid = findViewById(R.id.keyboard_height_mid);
        }
        if (keyboardHeightDefault == null) {
            keyboardHeightDefault = findViewById(R.id.keyboard_height_default);
        }
        if (keyboardHeightMax == null) {
            keyboardHeightMax = findViewById(R.id.keyboard_height_max);
        }
        if (heightHead == null) {
            heightHead = findViewById(R.id.setting_index_height_head);
        }
        if (heightBackView == null) {
            heightBackView = findViewById(R.id.setting_index_height_back);
            if (backDrawable == null) {
                heightBackView.setImageResource(themeBackResId);
            } else {
                heightBackView.setImageDrawable(backDrawable);
            }
        }
        if (heightTitle == null) {
            heightTitle = findViewById(R.id.setting_height_title);
            heightTitle.setTextColor(settingTextColor);
        }

        keyboardHeightMin.setOnClickListener(this);
        keyboardHeightMid.setOnClickListener(this);
        keyboardHeightDefault.setOnClickListener(this);
        keyboardHeightMax.setOnClickListener(this);
        heightHead.setOnClickListener(this);
    }

    //重置广告
    private RelativeLayout adContainer;
    /**
     * Fallback resource ids resolved once in the constructor, used whenever the theme package
     * gives no drawable.
     */
    private final int themeIconResId, languageIconResId, rateIconResId, settingIconResId, fontIconResId, pipCameraIconResId, appLockIconResId, themeBackResId;
    /**
     * Start from styled attributes and can be replaced by nonzero theme package colors before
     * inflation.
     */
    private int settingTextColor, titleTextColor, moreTextColor, spaceLineColor;
    /**
     * Theme package drawables fetched in the constructor; any of them may be null, and setImage
     * receives them alongside the fallback ids.
     */
    private final Drawable themeIconDrawable, languageIconDrawable, rateIconDrawable, settingIconDrawable, fontIconDrawable, pipCameraIconDrawable, appLockIconDrawable, backDrawable;
    private AdBannerView adView;

    /**
     * Runs once from inflateLayout. It attaches the banner ad, then caches every tile view, paints
     * icons and text with the resolved theme values, and registers this view as the click handler
     * for all eight tiles.
     */
    private void initEntries() {
        adContainer = rootView.findViewById(R.id.adcontainer);
        attachAdView(adContainer);

        themeEntry = rootView.findViewById(R.id.ll_setting_index_theme);
        languageEntry = rootView.findViewById(R.id.ll_setting_index_language);
        rateEntry = rootView.findViewById(R.id.ll_setting_index_rate);
        settingEntry = rootView.findViewById(R.id.ll_setting_index_setting);
        heightEntry = rootView.findViewById(R.id.ll_setting_height);
        emojiEntry = rootView.findViewById(R.id.ll_setting_emoji);
        adPipLockEntry = rootView.findViewById(R.id.ll_setting_ad_pip_lock);
        fontEntry = rootView.findViewById(R.id.ll_setting_font);

        themeIcon = rootView.findViewById(R.id.iv_setting_index_theme);
        languageIcon = rootView.findViewById(R.id.iv_setting_index_language);
        rateIcon = rootView.findViewById(R.id.iv_setting_index_rate);
        settingIcon = rootView.findViewById(R.id.iv_setting_index_setting);
        fontIcon = rootView.findViewById(R.id.foto_iv_menu_font);

        pipCameraIcon = rootView.findViewById(R.id.iv_setting_ad_pip_camera);
        appLockIcon = rootView.findViewById(R.id.iv_setting_ad_applock);

        themeText = rootView.findViewById(R.id.tv_setting_index_theme);
        languageText = rootView.findViewById(R.id.tv_setting_index_language);
        rateText = rootView.findViewById(R.id.tv_setting_index_rate);
        settingText = rootView.findViewById(R.id.tv_setting_index_setting);
        appLockText = rootView.findViewById(R.id.tv_setting_ad_applock);
        pipCameraText = rootView.findViewById(R.id.tv_setting_ad_pip_camera);
        pipLockText = rootView.findViewById(R.id.tv_setting_ad_pip_lock);
        fontText = rootView.findViewById(R.id.tv_setting_font);
        settingViewAnimator = findViewById(R.id.foto_setting_viewanimator);
        //theme项
        ApkThemeManager.setImage(themeIcon, themeIconResId, themeIconDrawable);
        ApkThemeManager.setImage(languageIcon, languageIconResId, languageIconDrawable);
        ApkThemeManager.setImage(rateIcon, rateIconResId, rateIconDrawable);
        ApkThemeManager.setImage(settingIcon, settingIconResId, settingIconDrawable);
        ApkThemeManager.setImage(fontIcon, fontIconResId, fontIconDrawable);

        //emoji项
        ApkThemeManager.setImage(pipCameraIcon, pipCameraIconResId, pipCameraIconDrawable);
        //广告图标
        ApkThemeManager.setImage(appLockIcon, appLockIconResId, appLockIconDrawable);

        themeText.setTextColor(settingTextColor);
        languageText.setTextColor(settingTextColor);
        rateText.setTextColor(settingTextColor);
        settingText.setTextColor(settingTextColor);

        appLockText.setTextColor(settingTextColor);
        pipCameraText.setTextColor(settingTextColor);
        pipLockText.setTextColor(settingTextColor);

        fontText.setTextColor(settingTextColor);

        themeEntry.setOnClickListener(this);
        languageEntry.setOnClickListener(this);
        rateEntry.setOnClickListener(this);
        settingEntry.setOnClickListener(this);
        heightEntry.setOnClickListener(this);
        emojiEntry.setOnClickListener(this);
        adPipLockEntry.setOnClickListener(this);
        fontEntry.setOnClickListener(this);

        // In the pro version three tiles are hidden with INVISIBLE rather than GONE, so they keep
        // their space in the layout and the other tiles do not shift.
        if (AppUtils.isProVersion()) {
            heightEntry.setVisibility(View.INVISIBLE);
            emojiEntry.setVisibility(View.INVISIBLE);
            adPipLockEntry.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Tiles that switch the animator do so before their panel is initialised, so the panel
        // becomes visible even if its content is still loading.
        switch (v.getId()) {
            case R.id.ll_setting_index_theme:
                settingViewAnimator.setDisplayedChild(1);
                // The saved theme id is a string preference that defaults to "16" when unset. If
                // the stored value is not numeric, the exception is printed and currentTheme keeps
                // its previous value.
                String localTheme = preferences.getString("prefkeyboard_layout_20110916", "16");
                try {
                    currentTheme = Integer.valueOf(localTheme);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The panel views must exist before loadThemeItems and the adapter run, because
                // showThemeList uses themesRecyclerView.
                initThemePanel();
                loadThemeItems();
                //是否加载过主题
                if (this.themesRecyclerView.getHeight() == 0) {
                    showThemesAfterLayout();
                } else {
                    showThemeList();
                }
                ImageFileUtils.logEvent("PANEL_THEME_CLICK");
                break;

            case R.id.ll_setting_index_rate:
                // If no activity can handle the store link, the method returns early, and the
                // panel is neither closed nor logged.
                try {
                    ThemeUtils.openPlayStore(this.getContext(), "https://play.google.com/store/apps/details?id=com.emojis.input.gifs.themes.superkeyboard");
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    return;
                }
                settingIndexListener.onPanelClosed(true);
                ImageFileUtils.logEvent("PANEL_RATE_US_CLICK");
                break;

            case R.id.ll_setting_index_language:
                // The language screen opens only when the input method has more than one subtype.
                // With zero or one subtype, or no InputMethodInfo, the tap does nothing.
                if (imi != null && imi.getSubtypeCount() > 1) {
                    Intent intent = new Intent(this.getContext(), LanguageSettingActivity.class);
                    // The context here is not an activity context, so starting an activity
                    // requires FLAG_ACTIVITY_NEW_TASK; the same flag is used for every launch in
                    // this view.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                    ImageFileUtils.logEvent("PANEL_LANGUAGE_CLICK");
                }
                break;

            case R.id.ll_setting_index_setting:
                Intent settingIntent = new Intent();
                settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                settingIntent.setClass(getContext(), MainActivity.class);
                // Opens the main activity with the settings extra set and then closes the panel,
                // because the keyboard is leaving the foreground.
                settingIntent.putExtra(Constants.EXTRA_OPEN_SETTINGS, true);
                getContext().startActivity(settingIntent);
                settingIndexListener.onPanelClosed(true);
                ImageFileUtils.logEvent("PANEL_SETTING_CLICK");
                break;

            case R.id.ll_setting_height:
                //show height panel
                settingViewAnimator.setDisplayedChild(3);
                initHeightPanel();
                break;

            case R.id.ll_setting_emoji:
                // Opens the main activity at fragment position 1. Unlike the settings tile, this
                // leaves the panel open.
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("fragment_position", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
                break;

            case R.id.ll_setting_font:
                //show font panel
                settingViewAnimator.setDisplayedChild(2);
                showFontPanel();
                ImageFileUtils.logEvent("Panel_setting_font");
                break;

            case R.id.ll_setting_ad_pip_lock:
                ThemeUtils.openUrl(getContext(),
                        "https://ad.apps.fm/b-FOoksJSjuMymUwkOjvhK5px440Px0vtrw1ww5B54xaktUOQklQaRbj2cmvdW-VbRg5Fw9oH9OUgZWUnZC_BwrtMvN9OpGbYGPJVPiRzhA");

                ImageFileUtils.logEvent("AD_PIP_LOCKSCREEN");
                break;

            // Only the height panel's head is routed through this switch; the theme and font heads
            // have their own listeners that do the same thing.
            case R.id.setting_index_height_head:
                settingViewAnimator.setDisplayedChild(0);
                break;


            case R.id.keyboard_height_min:
                // Each height option stores the index string from its resource and then refreshes.
                // The new height takes effect only after refreshKeyboardTheme clears the cached
                // value.
                AppUtils.setKeyboardHeight(context.getResources().getString(R.string.keyboard_height_min_index));
                refreshKeyboardTheme();

                break;

            case R.id.keyboard_height_mid:
                AppUtils.setKeyboardHeight(context.getResources().getString(R.string.keyboard_height_mid_index));
                refreshKeyboardTheme();

                break;

            case R.id.keyboard_height_default:
                AppUtils.setKeyboardHeight(context.getResources().getString(R.string.keyboard_height_default_index));
                refreshKeyboardTheme();
                break;

            case R.id.keyboard_height_max:
                AppUtils.setKeyboardHeight(context.getResources().getString(R.string.keyboard_height_max_index));
                refreshKeyboardTheme();
                break;
        }

    }

    /*
    更新主题控件大小
     */
    private void refreshKeyboardTheme() {
        // First sends a broadcast with the theme-update action, then asks ThemeRefresher to
        // refresh, and finally clears KeyboardHeight's cache so the next read uses the stored
        // height.
        if (context != null)
            context.sendBroadcast(new Intent("com.emojis.input.gifs.themes.superkeyboard.update.theme.action"));

        ThemeRefresher.getInstance().refresh();
        KeyboardHeight.clearCache();
    }

    private ProgressBar fontProgressBar;

    /**
     * Looks up the font panel views only on first use. The progress bar is made visible only when
     * it is first found, so it shows during the first load only.
     */
    private void showFontPanel() {
        if (fontRecyclerView == null) {
            fontRecyclerView = findViewById(R.id.recyclerview_setting_font);
        }
        if (fontProgressBar == null) {
            fontProgressBar = findViewById(R.id.font_select_progressbar);
            fontProgressBar.setVisibility(VISIBLE);
        }
        if (fontTitle == null) {
            fontTitle = findViewById(R.id.setting_font_title);
            fontTitle.setTextColor(titleTextColor);
        }
        if (fontBackView == null) {
            fontBackView = findViewById(R.id.setting_index_font_back);
            if (backDrawable == null) {
                fontBackView.setImageResource(themeBackResId);
            } else {
                fontBackView.setImageDrawable(backDrawable);
            }
        }
        if (fontHead == null) {
            fontHead = findViewById(R.id.setting_index_font_head);
            fontHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingViewAnimator.setDisplayedChild(0);
                }
            });
        }
        // A background load starts only when the shared list exists but is empty. In every other
        // case the adapter is built right away from Constants.fontList, using a three-column grid.
        if (Constants.fontList != null && Constants.fontList.size() == 0) {
            new Thread(loadFontsTask).start();
        } else {
            fontLayoutManager = new GridLayoutManager(getContext(), 3);
            fontRecyclerView.setLayoutManager(fontLayoutManager);
            fontAdapter = new FontAdapter(Constants.fontList, getContext(), settingTextColor);
            fontRecyclerView.setAdapter(fontAdapter);
            fontProgressBar.setVisibility(INVISIBLE);
        }
    }

    /**
     * Receives FONTS_LOADED from the worker thread and builds the same three-column grid and
     * adapter that the direct path in showFontPanel builds. It then hides the progress bar.
     */
    private LeakGuardHandlerWrapper<SettingIndexView> fontLoadHandler = new LeakGuardHandlerWrapper<SettingIndexView>(this) {
        @Override
        public void handleMessage(Message msg) {
            // Nothing happens when getOwnerInstance() gives null.
            SettingIndexView settingIndexView = getOwnerInstance();
            if (settingIndexView != null) {
                switch (msg.what) {
                    case FONTS_LOADED:
                        fontLayoutManager = new GridLayoutManager(settingIndexView.getContext(), 3);
                        fontRecyclerView.setLayoutManager(fontLayoutManager);
                        fontAdapter = new FontAdapter(Constants.fontList, settingIndexView.getContext(), settingTextColor);
                        fontRecyclerView.setAdapter(fontAdapter);
                        fontProgressBar.setVisibility(INVISIBLE);
                        break;

                    default:
                        break;
                }
            }
        }
    };

    /**
     * Runs on a new Thread and replaces Constants.fontList with a freshly loaded list. It marks as
     * selected the first font whose name equals the saved selection, then hands control back
     * through fontLoadHandler instead of touching views from the worker thread.
     */
    private Runnable loadFontsTask = new Runnable() {
        @Override
        public void run() {

            Constants.fontList = FontLoader.loadFonts();
            String selectedFont = AppUtils.getSelectedFont();
            // With no saved selection, every loaded font is left unselected.
            if (!TextUtils.isEmpty(selectedFont)) {
                for (FontBean fontBean : Constants.fontList) {
                    if (selectedFont.equals(fontBean.getName())) {
                        fontBean.setSelected(true);
                        break;
                    }
                }
            }
            // FONTS_LOADED is the only message the font handler acts on.
            fontLoadHandler.sendEmptyMessage(FONTS_LOADED);
        }
    };

    /**
     * Builds the list of themes to show with the current theme first. For example, if the
     * catalogue has ids 1 to 7 and the current id is 3, then 1,2,4,5,6,7 are collected. Six is
     * more than five, so 7 is dropped, and 3 is then put first, giving 3,1,2,4,5,6.
     */
    private void loadThemeItems() {
        if (themeItems == null) {
            themeItems = new LinkedList<>();
        }
        //避免重复添加造成主题多次出现
        themeItems.clear();
        List<CustomThemeItem> items = ThemeManager.getInstance().getThemes();
        // This local name shadows the currentTheme field; the field is always reached through
        // this.currentTheme below.
        CustomThemeItem currentTheme = null;
        for (int i = 0; i < items.size(); i++) {
            CustomThemeItem item = items.get(i);
            if (this.currentTheme != item.getThemeId()) {
                themeItems.add(item);
            } else {
                currentTheme = item;
            }
        }

        // Only one item is removed. For example, eight non-current themes leave seven, not five.
        if (themeItems.size() > 5) {
            themeItems.removeLast();
        }

        if (currentTheme != null) {
            themeItems.addFirst(currentTheme);
        } else if (this.currentTheme > 10000 && this.currentTheme < 20000) {
            if (ApkThemeManager.getInstance().getResourceUtil() != null) {
                currentTheme = new CustomThemeItem();
                currentTheme.setThemeType(3);
                currentTheme.setThemeId(this.currentTheme);
                themeItems.addFirst(currentTheme);
            }
        } else {
            // The id 20001 puts the first custom theme first. Any other missing id is looked up
            // with getThemeById, and nothing is added when that returns null.
            if (this.currentTheme == 20001) {
                CustomThemeItem cItem = ThemeManager.getInstance().getCustomThemes().get(0);
                if (cItem != null) {
                    themeItems.addFirst(cItem);
                }
            } else {
                CustomThemeItem cItem = ThemeManager.getInstance().getThemeById(this.currentTheme);
                if (cItem != null) {
                    themeItems.addFirst(cItem);
                }
            }
        }
    }

    /**
     * The listener removes itself before doing anything else, so the adapter is built once, on the
     * first layout, and not again on every later layout pass.
     */
    private void showThemesAfterLayout() {
        this.themesRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                SettingIndexView.this.themesRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                showThemeList();
            }
        });
    }

    /**
     * A new adapter is created on every opening, so it always reflects the freshly rebuilt
     * themeItems; it also receives this view.
     */
    private void showThemeList() {
        themesRecyclerView.removeAllViews();
        themesAdapter = new ThemeListAdapter(this, themeItems);
        themesRecyclerView.setAdapter(themesAdapter);
    }

    /**
     * Looks up the theme panel views only on first use. Colors, back-arrow art and click listeners
     * are applied once, and the horizontal layout manager is set only when the list is first
     * found.
     */
    private void initThemePanel() {
        if (themeTitle == null) {
            themeTitle = findViewById(R.id.setting_textTitle);
            themeTitle.setTextColor(titleTextColor);
        }
        if (themeBackView == null) {
            themeBackView = findViewById(R.id.setting_index_theme_back);
            if (backDrawable == null) {
                themeBackView.setImageResource(themeBackResId);
            } else {
                themeBackView.setImageDrawable(backDrawable);
            }
        }
        if (themeHead == null) {
            themeHead = findViewById(R.id.setting_index_theme_head);
            themeHead.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    settingViewAnimator.setDisplayedChild(0);
                }
            });
        }
        // The "more" link keeps its layout color when moreTextColor is 0. Tapping it opens the
        // main activity at fragment position 0.
        if (moreThemeText == null) {
            moreThemeText = findViewById(R.id.foto_keyboard_more_theme);
            if (moreTextColor != 0) {
                moreThemeText.setTextColor(moreTextColor);
            }

            moreThemeText.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MainActivity.class);
                    intent.putExtra("fragment_position", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        }

        if (themesRecyclerView == null) {
            themesRecyclerView = findViewById(R.id.recyclerview_setting_themes);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            themesRecyclerView.setLayoutManager(layoutManager);
        }
    }

    public int getRecyclerViewHeight() {
        return themesRecyclerView.getHeight();
    }

    /**
     * Does nothing for null or for the theme already in use. Otherwise it stores the previous id
     * in lastTheme and saves the new id. Type 0 clears the custom background path and resets theme
     * resources. Type 2 stores that item's background path and resets resources. Type 3 switches
     * resources only if its package name starts with the expected prefix and a package context is
     * found. Any other type, or a type 3 package that fails those checks, saves only the id.
     */
    public void applyTheme(CustomThemeItem cItem) {
        if (cItem != null && currentTheme != cItem.getThemeId()) {
            lastTheme = currentTheme;
            currentTheme = cItem.getThemeId();
            KeyboardTheme.saveKeyboardThemeId("" + currentTheme, preferences);
            if (cItem.getThemeType() == 0) {
                preferences.edit().putString("diy_background_path", "").apply();
                ApkThemeManager.getInstance().resetResources();
            } else if (cItem.getThemeType() == 2) {
                preferences.edit().putString("diy_background_path", cItem.getBackgroundPath()).apply();
                ApkThemeManager.getInstance().resetResources();
            } else if (cItem.getThemeType() == 3) {
                String packName = cItem.getPackageName();
                Context packContext = null;
                if (packName.startsWith("com.superkeyboard")) {
                    packContext = ThemeUtils.getPackageContext(packName);
                }
                if (packContext != null) {
                    // The custom background path is cleared only when the package context was
                    // found, so a failed lookup keeps the previous background setting.
                    preferences.edit().putString("diy_background_path", "").apply();
                    ApkThemeManager.getInstance().setResourceUtil(new APKRescourceUtil(packContext));
                }
            }

            // Any exception from latinIME.rebuildInputView() is printed and swallowed, so applyTheme itself never
            // throws from this step.
            try {
                latinIME.rebuildInputView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both ids are sent offset by 1000, so theme 16 is reported as "1016". Flurry always gets the
     * event, while Answers gets it only when Fabric.isInitialized() is true.
     */
    public void reportThemeSwitch() {
        HashMap<String, String> param = new HashMap<>();
        param.put("lastThemeId", "" + (lastTheme + 1000));
        param.put("currentThemeId", "" + (currentTheme + 1000));
        FlurryAgent.logEvent("SWITCH_THEMES", param);

        if (Fabric.isInitialized()) {
            CustomEvent customEvent = new CustomEvent("SWITCH_THEMES");
            customEvent.putCustomAttribute("lastThemeId", "" + (lastTheme + 1000));
            customEvent.putCustomAttribute("currentThemeId", "" + (currentTheme + 1000));
            Answers.getInstance().logCustom(customEvent);
        }
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Implemented by the owner of this panel. onPanelBack is called from the delete button and
     * onBackKeyboard from the back-to-keyboard button.
     */
    public interface SettingEventListener {
        public void onPanelBack();

        public void onBackKeyboard();
    }

    /**
     * Creates the banner once, and on later calls refreshes it instead of creating a new one. A
     * view can have only one parent, so the banner is removed from any earlier container before it
     * is added here.
     */
    private void attachAdView(RelativeLayout adContainer) {
        if (adView == null) {
            adView = new AdBannerView(context, new BannerAdViewTypeLayout(context), "YOUR_AD_PLACEMENT_ID", new AdListener() {
                @Override
                public void onAdLoaded(AdData adDataRef) {

                }

                @Override
                public void onAdClicked(AdData adDataRef) {

                }

                @Override
                public void onAdClosed(AdData adDataRef) {

                }
            });
        } else {
            adView.refresh();
        }
        adContainer.removeAllViews();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);
        // After addView, the banner has layout params created by the RelativeLayout container, so
        // the cast holds and the rule centres it in that container.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adView.setLayoutParams(layoutParams);
    }


}
