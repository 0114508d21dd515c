/*
 * Manages the bar above the keyboard, which shows one of four rows at a time: the suggestion
 * strip, a function bar of feature buttons, a back row holding a single rotating button, or a row
 * of ten digit keys. The two constructors that take an AttributeSet read themed drawable ids and a
 * text color, then inflate the child layout into this view. onFinishInflate binds the children,
 * applies images and backgrounds, loads the animated gift icon through Fresco, and registers this
 * object as the touch listener for most buttons. On each ACTION_DOWN, onTouch first resets every
 * button to its idle image and default mode, then marks the touched button and notifies the
 * CandidateListener. switchMode swaps between two button sets, and the rotated flag tracks whether
 * the settings icon is turned 45 degrees.
 */
package com.brinedor.fotoime.ui;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.text.format.DateUtils;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.inputmethod.keyboard.KeyboardSwitcher;
import com.android.inputmethod.keyboard.MainKeyboardView;
import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.suggestions.SuggestionStripView;
import com.crashlytics.android.core.CrashlyticsCore;
import com.emojis.input.gifs.themes.superkeyboard.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.brinedor.fotoime.theme.ThemeUtils;
import com.brinedor.fotoime.theme.apk.ApkThemeManager;
import com.brinedor.fotoime.utils.AppUtils;
import com.brinedor.fotoime.utils.DebugLog;
import com.brinedor.fotoime.utils.ImageFileUtils;
import com.brinedor.fotoime.utils.NetworkUtils;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 类名：CandidatesContainer
 * 描述：候选容器
 */
public class CandidatesContainer extends RelativeLayout implements View.OnTouchListener, KeyboardShowListener {
    /**
     * Log tag used by every Log.d call in this class and by the DebugLog call in setFaceMode.
     */
    public static final String TAG = CandidatesContainer.class.getName();
    /**
     * These final fields are initialised with literals, so they are compile-time constants and can
     * be used as case labels in switchMode.
     */
    private final int defaultMode = 0;
    private final int alternateMode = 1;
    /**
     * Gift icon file names; onFinishInflate picks one per day of the month. After loadAttributes
     * runs, the list holds at least one entry, because an empty theme list is filled with three
     * defaults.
     */
    public ArrayList<String> giftImageNames;
    /**
     * Holds the ten digit views, with index i holding foto_text_i. It stays null until
     * createNumberLayout builds the number row.
     */
    AppCompatTextView[] numberTextViews;
    /**
     * Each drawable id below comes from loadAttributes, with a built-in drawable as fallback. Off
     * and Normal ids are the idle images; On, Press and Activated ids mark the button touched
     * last.
     */
    private int picOffResId;
    private int picOnResId;
    private int gifOffResId;
    private int gifOnResId;
    private int smileOffResId;
    private int smileOnResId;
    private int qmojiNormalResId;
    private int qmojiActivatedResId;
    private int faceOffResId;
    private int faceOnResId;
    private int heartOffResId;
    private int heartOnResId;
    private int photoNormalResId;
    private int photoPressResId;
    private int editorPressResId;
    private int editorNormalResId;
    private int dotResId;
    private int giftResId;
    private int containerBackgroundResId;
    private int moreSelectResId;
    private int suggestionResId;
    private int rightLineResId;
    private int collapseResId;
    private int crossLineResId;
    private int tabBackgroundResId;
    private int verticalLineResId;
    private int closeOffResId;
    private int aboutBackResId;
    private int closeDefaultResId;
    /**
     * The dot over the gift icon. Only setShowRedCircle changes its visibility.
     */
    private View redCircleView;
    /**
     * Hidden by hideGiftPanel at the end of each switchMode call.
     */
    private RelativeLayout giftPanel;
    /**
     * Text color for the digit keys. Zero means no color was found, and createNumberLayout then
     * uses white.
     */
    private int textColor;
    /**
     * True while the settings icon (logoView) is turned to 45 degrees. toggleRotation flips it and
     * resetRotation clears it, so each rotation animation starts from the angle this flag records.
     */
    private boolean rotated = false;
    /**
     * Receives the bar's button actions. Most handlers call it without a null check, so it has to
     * be set through setCandidateListener before the user can touch the bar.
     */
    private CandidateListener candidateListener;
    private ImageView logoView;
    private ImageButton candidateBackButton;
    private SuggestionStripView suggestionStripView;
    /**
     * Created lazily by showNumberLayout. setFaceMode removes it from this view, and
     * onDetachedFromWindow removes it and drops the reference.
     */
    private LinearLayoutCompat numberLayout;
    private RelativeLayout candidatesWordContainer;
    /**
     * Row that holds candidateBackButton. showBackButton shows it in place of both the strip and
     * the function bar.
     */
    private RelativeLayout backLayout;
    private RelativeLayout funContainer;
    private ImageButton emojiButton;
    private ImageButton emojiPuzzleButton;
    private ImageButton faceButton;
    private ImageButton gifButton;
    private ImageButton picButton;
    private ImageButton heartButton;
    private ImageButton editorButton;
    private ImageButton pictureButton;
    private ImageButton emojiStripButton;
    private ImageButton backKeyboardButton;
    /**
     * Animated gift icon drawn by Fresco. Touching it stops the animation and opens GiftPopup when
     * the network is available.
     */
    private SimpleDraweeView adGifView;
    private ImageButton closeButton;
    private FrameLayout rootFrame;
    private ImageButton arrowRightButton;

    /**
     * Unlike the other two constructors, this one does not call loadAttributes. The child layout
     * is not inflated, the resource ids stay 0 and giftImageNames stays null.
     */
    public CandidatesContainer(Context context) {
        super(context);
    }

    /**
     * The usual constructor when the view is inflated from XML. It takes default values through
     * the candidateViewStyle theme attribute.
     */
    public CandidatesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, R.attr.candidateViewStyle);
    }

    /**
     * defaultStyle is passed as the defStyleAttr both to the superclass and to
     * obtainStyledAttributes.
     */
    public CandidatesContainer(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        loadAttributes(context, attrs, defaultStyle);
    }

    /**
     * 加载属性
     */
    public void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // obtainStyledAttributes looks in the XML tag first, then in the style named by the
        // defStyle theme attribute, then in the CandidatesContainer style resource. Each
        // getResourceId below uses its own fallback drawable only when none of these set the
        // attribute.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CandidatesContainer, defStyle, R.style.CandidatesContainer);
        containerBackgroundResId = a.getResourceId(R.styleable.CandidatesContainer_candidateContainerBackground, R.drawable.foto_skb_container_bg);
        suggestionResId = a.getResourceId(R.styleable.CandidatesContainer_candidateSuggestion, R.drawable.btn_suggestion_klp);
        rightLineResId = a.getResourceId(R.styleable.CandidatesContainer_candidateRightLine, R.drawable.foto_candidates_right_line);
        collapseResId = a.getResourceId(R.styleable.CandidatesContainer_candidateCollapse, R.drawable.foto_candidates_collapse);
        crossLineResId = a.getResourceId(R.styleable.CandidatesContainer_candidateCrossLine, R.drawable.foto_line_cross_spec);
        tabBackgroundResId = a.getResourceId(R.styleable.CandidatesContainer_candidateTabBackground, R.drawable.foto_background_tab);
        moreSelectResId = a.getResourceId(R.styleable.CandidatesContainer_candidateMoreSelect, R.drawable.foto_more_btn_select);
        verticalLineResId = a.getResourceId(R.styleable.CandidatesContainer_candidateVerticalLine, R.drawable.foto_line_vertical);
        picOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidatePicOff, R.drawable.foto_pic_normal_off_icon);
        picOnResId = a.getResourceId(R.styleable.CandidatesContainer_candidatePicOn, R.drawable.foto_pic_normal_on_icon);
        gifOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidateGifOff, R.drawable.foto_gif_normal_off_icon);
        gifOnResId = a.getResourceId(R.styleable.CandidatesContainer_candidateGifOn, R.drawable.foto_gif_normal_on_icon);
        smileOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidateSmileOff, R.drawable.foto_smile_off_icon);
        smileOnResId = a.getResourceId(R.styleable.CandidatesContainer_candidateSmileOn, R.drawable.foto_smile_on_icon);
        qmojiNormalResId = a.getResourceId(R.styleable.CandidatesContainer_candidateQmojiNormal, R.drawable.icon_qmoji_normal);
        qmojiActivatedResId = a.getResourceId(R.styleable.CandidatesContainer_candidateQmojiActivated, R.drawable.icon_qmoji_activated);
        faceOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidateFaceOff, R.drawable.foto_facekeyboard_off_face);
        faceOnResId = a.getResourceId(R.styleable.CandidatesContainer_candidateFaceOn, R.drawable.foto_facekeyboard_on_face);
        heartOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidateHeartOff, R.drawable.foto_heart_off_icon);
        heartOnResId = a.getResourceId(R.styleable.CandidatesContainer_candidateHeartOn, R.drawable.foto_heart_on_icon);
        photoNormalResId = a.getResourceId(R.styleable.CandidatesContainer_candidatePhotoNormal, R.drawable.photo_normal);
        photoPressResId = a.getResourceId(R.styleable.CandidatesContainer_candidatePhotoPress, R.drawable.photo_press);
        editorNormalResId = a.getResourceId(R.styleable.CandidatesContainer_candidateEditorNormal, R.drawable.candidates_editor_normal);
        editorPressResId = a.getResourceId(R.styleable.CandidatesContainer_candidateEditorPress, R.drawable.candidates_editor_press);
        closeOffResId = a.getResourceId(R.styleable.CandidatesContainer_candidateCloseOff, R.drawable.foto_close_icon_off_white);
        aboutBackResId = a.getResourceId(R.styleable.CandidatesContainer_candidateAboutBack, R.drawable.foto_about_us_back_icon);
        // This falls back to whatever closeOffResId resolved to, so candidateCloseOff must be read
        // before this line.
        closeDefaultResId = a.getResourceId(R.styleable.CandidatesContainer_candidateCloseDefault, closeOffResId);
        dotResId = a.getResourceId(R.styleable.CandidatesContainer_candidateGiftDot, R.drawable.gif_red_dot);
        giftResId = a.getResourceId(R.styleable.CandidatesContainer_candidateGift, R.drawable.gift);
        try {
            // A nonzero color from ApkThemeManager takes priority. Zero is treated as "no theme
            // color", and the candidateTextColor attribute is used instead, which itself defaults
            // to 0.
            int colorIntExt = ApkThemeManager.getThemeColor("keyTextColor");
            if (colorIntExt == 0) {
                textColor = a.getColor(R.styleable.CandidatesContainer_candidateTextColor, 0);
            } else {
                textColor = colorIntExt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Recycled before the layout inflation that follows, so the TypedArray must not be read
        // after this point. The inflation attaches the bar's children directly to this view, which
        // is what lets bindViews find them by id.
        a.recycle();

        //初始化候选栏界面
        LayoutInflater.from(getContext()).inflate(R.layout.foto_candidates_container, this, true);
        giftImageNames = ThemeUtils.getGiftIconNames();
        // With an empty theme list, three built-in names are added. This keeps the daily index in
        // onFinishInflate from taking a modulo by zero.
        if (giftImageNames.size() == 0) {
            giftImageNames.add("balloon01.gif");
            giftImageNames.add("bulb03.gif");
            giftImageNames.add("eye02.gif");
        }
    }
    /**
     * Looks up every child view by id and attaches the click listeners for the back-to-keyboard
     * and emoji-strip buttons. onFinishInflate calls it first, because every line that follows
     * there dereferences these fields.
     */
    public void bindViews(){
        rootFrame = findViewById(R.id.candidates_container);
        logoView = findViewById(R.id.imageButton_logo);
        emojiButton = findViewById(R.id.imageButton_emoj);
        emojiPuzzleButton = findViewById(R.id.imageButton_emoj_puzzle);
        faceButton = findViewById(R.id.imageButton_face);
        gifButton = findViewById(R.id.imageButton_gif);
        picButton = findViewById(R.id.imageButton_pic);
        heartButton = findViewById(R.id.imageButton_heart);
        editorButton = findViewById(R.id.imageButton_editor);
        pictureButton = findViewById(R.id.imageButton_picture);
        backKeyboardButton = findViewById(R.id.foto_back_keyboard);
        // Because this is a click listener, it fires on release. It notifies the listener first
        // and then restores the default button set.
        backKeyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                candidateListener.onBackKeyboardClick();
                switchMode(defaultMode);
            }
        });
        closeButton = findViewById(R.id.imageButton_close);
        candidateBackButton = findViewById(R.id.candidate_back_btn);
        candidatesWordContainer = findViewById(R.id.candidates_container_word);
        funContainer = findViewById(R.id.candidates_container_fun);
        backLayout = findViewById(R.id.candidates_back_ll);
        suggestionStripView = findViewById(R.id.suggestion_strip_view);
        arrowRightButton = findViewById(R.id.arrow_right_btn);
        adGifView = findViewById(R.id.imageButton_ad_gif);
        redCircleView = findViewById(R.id.foto_gift_red_circle);
        giftPanel = findViewById(R.id.foto_panel_gift);
        // Applies the one-day rule right after binding, so the gift dot starts in the correct
        // state.
        setShowRedCircle(true);
        emojiStripButton = findViewById(R.id.foto_suggestions_strip_emoji);
        // Only this line sets the strip button's image, so it keeps the idle smile image;
        // resetButtons does not touch it.
        emojiStripButton.setImageResource(smileOffResId);
        // Notifies the listener, then showEmojiPanel shows the function bar with the emoji button
        // active in alternate mode.
        emojiStripButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                candidateListener.onEmojiClick();
                ApkThemeManager.setThemeImage(emojiButton, smileOnResId, 13);
                showEmojiPanel();
                switchMode(alternateMode);
            }
        });
    }
    /**
     * false always hides the dot; true shows it only if more than a day has passed since the last
     * gift click. Example: stored 1,000,000 and now 90,000,000 gives 89,000,000 > 86,400,000, so
     * the dot shows. At now = 50,000,000 the difference is 49,000,000 and the dot stays hidden.
     */
    private void setShowRedCircle(boolean showCircle) {
        if (showCircle) {
            // Reads the time that onTouch stores through setGiftClickTime after the gift popup
            // opens.
            long giftTime = AppUtils.getGiftClickTime();
            long curTime = System.currentTimeMillis();
            // DAY_IN_MILLIS is 86,400,000 ms. The dot shows only when strictly more than one
            // day has passed since the last gift click. A stored time later than now gives a
            // negative difference and keeps the dot hidden.
            if (curTime - giftTime > DateUtils.DAY_IN_MILLIS) {
                redCircleView.setVisibility(View.VISIBLE);
            } else {
                redCircleView.setVisibility(View.GONE);
            }
        } else {
            redCircleView.setVisibility(View.GONE);
        }
    }
    /**
     * 隐藏礼物面板
     */
    private void hideGiftPanel() {
        giftPanel.setVisibility(GONE);
    }
    /**
     * Default mode shows the logo, emoji, editor, picture, gift and close views and hides the
     * face, puzzle, heart, pic and back-to-keyboard views. Alternate mode reverses this, except
     * that emoji and gift stay visible in both modes. gifButton is not changed here. Any other
     * mode value changes no button but still hides the gift panel.
     */
    private void switchMode(int mode) {
        Log.d(TAG, "switchCandidateMode, mode-->>" + mode);
        switch (mode) {
            case defaultMode: {
                if (logoView != null) {
                    logoView.setVisibility(VISIBLE);
                }
                if (emojiButton != null) {
                    emojiButton.setVisibility(VISIBLE);
                }
                if (faceButton != null) {
                    faceButton.setVisibility(GONE);
                }
                if (emojiPuzzleButton != null) {
                    emojiPuzzleButton.setVisibility(GONE);
                }
                if (editorButton != null) {
                    editorButton.setVisibility(VISIBLE);
                }
                if (pictureButton != null) {
                    pictureButton.setVisibility(VISIBLE);
                }
                if (picButton != null) {
                    picButton.setVisibility(GONE);
                }
                if (adGifView != null) {
                    adGifView.setVisibility(VISIBLE);
                }
                if (heartButton != null) {
                    heartButton.setVisibility(GONE);
                }
                // Default mode re-checks the one-day rule, so the dot can come back once a day has
                // passed.
                setShowRedCircle(true);
                if (closeButton != null) {
                    closeButton.setVisibility(VISIBLE);
                }
                if (backKeyboardButton != null) {
                    backKeyboardButton.setVisibility(GONE);
                }
            }
            break;
            case alternateMode: {
                if (logoView != null) {
                    logoView.setVisibility(GONE);
                }
                if (emojiButton != null) {
                    emojiButton.setVisibility(VISIBLE);
                }
                if (faceButton != null) {
                    faceButton.setVisibility(VISIBLE);
                }
                if (emojiPuzzleButton != null) {
                    emojiPuzzleButton.setVisibility(VISIBLE);
                }
                if (heartButton != null) {
                    heartButton.setVisibility(VISIBLE);
                }
                if (editorButton != null) {
                    editorButton.setVisibility(GONE);
                }
                if (pictureButton != null) {
                    pictureButton.setVisibility(GONE);
                }
                if (picButton != null) {
                    picButton.setVisibility(VISIBLE);
                }
                if (adGifView != null) {
                    adGifView.setVisibility(VISIBLE);
                }
                if (backKeyboardButton != null) {
                    backKeyboardButton.setVisibility(VISIBLE);
                }
                // Alternate mode hides the dot whatever the stored click time is.
                setShowRedCircle(false);
                if (closeButton != null) {
                    closeButton.setVisibility(View.GONE);
                }
            }
            break;
        }
        // Runs for every mode value, including values that match no case.
        hideGiftPanel();
    }

    /**
     * GONE removes the bar from layout entirely; hideFunInvisible instead keeps the space it
     * occupies.
     */
    public void setFunVisible(boolean showFun) {
        if (showFun) {
            funContainer.setVisibility(VISIBLE);    //功能栏
        } else {
            funContainer.setVisibility(GONE);
        }
    }

    /**
     * Runs once the XML children exist. Views are bound before anything else because every call
     * below uses the bound fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
        //设置父节点背景
        ApkThemeManager.setThemeImage(arrowRightButton, closeDefaultResId, 5);
        arrowRightButton.setBackgroundResource(tabBackgroundResId);
        // The root, the back row and the word area get the same container background, so the rows
        // look alike as they replace one another.
        rootFrame.setBackgroundResource(containerBackgroundResId);
        rootFrame.findViewById(R.id.candidates_back_ll).setBackgroundResource(containerBackgroundResId);
        // The word container is looked up under suggestionStripView, so its id must be a
        // descendant of the strip in the layout.
        suggestionStripView.findViewById(R.id.candidates_container_word).setBackgroundResource(containerBackgroundResId);

        ApkThemeManager.setThemeImage(candidateBackButton, closeDefaultResId, 5);
        candidateBackButton.setBackgroundResource(tabBackgroundResId);
        // A themed drawable that cannot be found throws Resources.NotFoundException. Catching it
        // lets setup continue without the right-line image.
        try {
            rootFrame.findViewById(R.id.candidates_container_right_line).setBackgroundResource(rightLineResId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        try {
            rootFrame.findViewById(R.id.foto_line_cross_spec_bt).setBackgroundResource(crossLineResId);
        } catch (Resources.NotFoundException e) {
            // The same failure is written to the Crashlytics log, but only when Fabric has been
            // initialised; otherwise nothing is recorded.
            if (Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }
        //设置logo
        ApkThemeManager.setThemeImage(logoView, moreSelectResId, 11);
        ApkThemeManager.setThemeImage(rootFrame.findViewById(R.id.imageView_left_lv), verticalLineResId, 12);
        //设置图片
        picButton.setBackgroundResource(tabBackgroundResId);
        ApkThemeManager.setThemeImage(picButton, picOffResId, 20);

        gifButton.setImageResource(gifOffResId);
        gifButton.setBackgroundResource(tabBackgroundResId);

        ApkThemeManager.setThemeImage(emojiPuzzleButton, qmojiNormalResId, 41);
        emojiPuzzleButton.setBackgroundResource(tabBackgroundResId);

        ApkThemeManager.setThemeImage(emojiButton, smileOffResId, 14);
        emojiButton.setBackgroundResource(tabBackgroundResId);
        faceButton.setBackgroundResource(tabBackgroundResId);
        ApkThemeManager.setThemeImage(faceButton, faceOffResId, 15);

        ApkThemeManager.setThemeImage(heartButton, heartOffResId, 18);
        heartButton.setBackgroundResource(tabBackgroundResId);
        ApkThemeManager.setThemeImage(editorButton, editorNormalResId, 38);
        editorButton.setBackgroundResource(tabBackgroundResId);
        ApkThemeManager.setThemeImage(pictureButton, photoNormalResId, 43);
        pictureButton.setBackgroundResource(tabBackgroundResId);
        closeButton.setBackgroundResource(tabBackgroundResId);
        ApkThemeManager.setThemeImage(closeButton, closeOffResId, 5);
        ApkThemeManager.setThemeImage(backKeyboardButton, aboutBackResId, 39);
        adGifView.setBackgroundResource(tabBackgroundResId);

        AbstractDraweeController draweeController;
        // Calendar.DATE is the day of the month, 1 to 31. Example: on day 17 with three names, 17
        // % 3 = 2 selects the third name.
        int currentDay = Calendar.getInstance().get(Calendar.DATE);
        if (NetworkUtils.isNetworkAvailable(getContext())) {
            String url = String.format("http://cdn.giftbox.example/images/giftbox_icon/%s",
                    giftImageNames.get(currentDay % giftImageNames.size()));
            // setAutoPlayAnimations(true) makes Fresco start an animated image as soon as it
            // loads. The adGifView branch of onTouch stops it.
            draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse(url))
                    .setAutoPlayAnimations(true)
                    .build();
        } else {
            draweeController = Fresco.newDraweeControllerBuilder()
                    .setUri(Uri.parse("res:///2131231875"))
                    .setAutoPlayAnimations(true)
                    .build();
        }
        adGifView.setController(draweeController);
        // Both lookups share one try block, so if the first throws, the second background is not
        // set either.
        try {
            rootFrame.findViewById(R.id.fun_line_cross_spec_bt).setBackgroundResource(crossLineResId);
            rootFrame.findViewById(R.id.candidates_line_cross_spec_bt).setBackgroundResource(crossLineResId);
        } catch (Resources.NotFoundException e) {
            if (Fabric.isInitialized()) {
                CrashlyticsCore.getInstance().log("CandidatesCantainer not found .9.png picture");
            }
        }
        // Touches on these views go to onTouch, which returns true, so their own click handling
        // never runs. Their actions fire on ACTION_DOWN, not on release.
        logoView.setOnTouchListener(this);
        emojiButton.setOnTouchListener(this);
        faceButton.setOnTouchListener(this);
        emojiPuzzleButton.setOnTouchListener(this);
        gifButton.setOnTouchListener(this);
        picButton.setOnTouchListener(this);
        heartButton.setOnTouchListener(this);
        editorButton.setOnTouchListener(this);
        pictureButton.setOnTouchListener(this);
        candidateBackButton.setOnTouchListener(this);
        // closeButton uses a click listener instead, so it fires on release. Of the listener calls
        // in this class, only this one checks candidateListener for null.
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "onTouch-->>imageButton_close");
                if (candidateListener != null) {
                    candidateListener.onCloseClick();
                }
            }
        });
        arrowRightButton.setOnTouchListener(this);
        adGifView.setOnTouchListener(this);
        //初始化为未点击
        switchMode(defaultMode);
    }

    /**
     * 设置候选监听对象
     *
     * @param listener
     */
    public void setCandidateListener(CandidateListener listener) {
        // Holds a single listener; a later call replaces the earlier one.
        this.candidateListener = listener;
    }

    /**
     * 显示键盘收起按钮
     */
    private void showBackButton() {
        // Replaces the strip and the function bar with the back row.
        suggestionStripView.setVisibility(GONE);    //候选词栏
        backLayout.setVisibility(VISIBLE);
        funContainer.setVisibility(GONE);   //功能栏

        ImageButton backBtn = backLayout.findViewById(R.id.candidate_back_btn);
        // Turns the back button from 0 to 180 degrees over 100 ms. Each call starts again from 0,
        // so the button ends at 180.
        ObjectAnimator oa = ObjectAnimator.ofFloat(backBtn, "rotation", 0, 180);
        oa.setDuration(100);
        oa.start();
    }

    /**
     * 恢复键盘上方候选
     */
    public void restoreCandidates() {
        // Hides the back row. The back button keeps the 180-degree rotation left by
        // showBackButton, because nothing in this class turns it back.
        backLayout.setVisibility(GONE);
        // The strip comes back only when getSuggestedWords().size() is above zero. Otherwise the
        // function bar takes its place.
        if (suggestionStripView != null && suggestionStripView.getSuggestedWords().size() > 0) {
            suggestionStripView.setVisibility(VISIBLE); //候选词栏
            funContainer.setVisibility(GONE);   //功能栏
        } else {
            suggestionStripView.setVisibility(GONE);    //候选词栏
            funContainer.setVisibility(VISIBLE); //功能栏
        }
    }

    /**
     * 显示顶栏
     */
    public void showFun() {
        // Shows only the function bar. A number row that is already showing stays attached.
        suggestionStripView.setVisibility(GONE);    //候选词栏
        backLayout.setVisibility(GONE);
        funContainer.setVisibility(VISIBLE);    //功能栏

    }

    /**
     * 隐藏顶栏
     */
    public void hideFunInvisible() {
        // INVISIBLE keeps the bar's space in the layout, unlike setFunVisible(false), which uses
        // GONE.
        funContainer.setVisibility(INVISIBLE);  //功能栏
    }


    /**
     * 还原界面
     */
    public void resetButtons() {
        // Returns every feature button to its idle image and to default mode. onTouch calls this
        // on each ACTION_DOWN, so an active image from an earlier touch is cleared before the new
        // one is set.
        editorButton.setSelected(false);
        rootFrame.setBackgroundResource(containerBackgroundResId);
        // clearAnimation stops only view Animations. The rotation that toggleRotation sets through
        // ObjectAnimator is a view property and stays, which is why onTouch handles it separately
        // through resetRotation.
        logoView.clearAnimation();

        ApkThemeManager.setThemeImage(logoView, moreSelectResId, 11);
        //设置emoj默认状态
        ApkThemeManager.setThemeImage(emojiButton, smileOffResId, 14);
        ApkThemeManager.setThemeImage(emojiPuzzleButton, qmojiNormalResId, 41);
        //设置面部状态
        ApkThemeManager.setThemeImage(faceButton, faceOffResId, 15);
        //设置gif默认状态
        gifButton.setImageResource(gifOffResId);
        //设置pic默认状态
        ApkThemeManager.setThemeImage(picButton, picOffResId, 20);
        //设置心型默认状态
        ApkThemeManager.setThemeImage(heartButton, heartOffResId, 18);
        ApkThemeManager.setThemeImage(editorButton, editorNormalResId, 38);
        ApkThemeManager.setThemeImage(pictureButton, photoNormalResId, 43);
        switchMode(defaultMode);
    }


    /**
     * 显示Emoji面板
     */
    public void showEmojiPanel() {
        // Shows the function bar with the emoji button active and the alternate button set. It
        // does not hide the back row and does not notify the listener.
        suggestionStripView.setVisibility(GONE); //候选词栏
        funContainer.setVisibility(VISIBLE);
        ApkThemeManager.setThemeImage(emojiButton, smileOnResId, 13);
        switchMode(alternateMode);
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Button actions run only on ACTION_DOWN. The id switch further down also handles
        // ACTION_UP for the digit keys.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            // Runs first, so each branch below starts from idle images and default mode and then
            // applies its own state.
            resetButtons();
            // Any touch outside the logo turns the settings icon back to 0 degrees; the logo
            // branch toggles it instead. Digit keys pass through here too on ACTION_DOWN.
            if (view != logoView) {
                Log.d(TAG, "onTouch-->>mSettingBtn");
                resetRotation();
            }
            if (view == arrowRightButton) {
                Log.d(TAG, "onTouch-->>arrow_right_btn");
                //显示键盘收起按钮
                showBackButton();
                candidateListener.onArrowRightClick();
            } else if (view == candidateBackButton) {
                Log.d(TAG, "onTouch-->>mCandidateBackBtn");
                //恢复键盘上方候选
                restoreCandidates();
                candidateListener.onCandidateBackClick();
            } else if (view == logoView) {
                Log.d(TAG, "onTouch-->>mSettingBtn");
                // The listener receives rotated before toggleRotation flips it, so it sees the
                // state from before this touch: false on the first touch and true on the second.
                candidateListener.onSettingClick(rotated, this);
                toggleRotation((ImageView) view);
                ImageFileUtils.logEvent("PANEL_MENU_CLICK");
            } else if (view == emojiButton) {
                Log.d(TAG, "onTouch-->>mEmojBtn");
                candidateListener.onEmojiClick();
                //设置emoj点击状态
                ApkThemeManager.setThemeImage(emojiButton, smileOnResId, 13);
                switchMode(alternateMode);
            } else if (view == faceButton) {
                Log.d(TAG, "onTouch-->>imageButton_face");
                candidateListener.onFaceClick();
                ApkThemeManager.setThemeImage(faceButton, faceOnResId, 16);
                switchMode(alternateMode);
            } else if (view == emojiPuzzleButton) {
                Log.d(TAG, "onTouch-->>imageButton_face");
                candidateListener.onQmojiClick();
                ApkThemeManager.setThemeImage(emojiPuzzleButton, qmojiActivatedResId, 40);

                switchMode(alternateMode);
            } else if (view == gifButton) {
                Log.d(TAG, "onTouch-->>imageButton_gif");
                candidateListener.onGifClick();
                gifButton.setImageResource(gifOnResId);
            } else if (view == picButton) {
                Log.d(TAG, "onTouch-->>imageButton_pic");
                // Without a network connection the listener is not called. Only a toast appears,
                // and the pic button keeps its idle image in default mode.
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    candidateListener.onPicClick();
                    ApkThemeManager.setThemeImage(picButton, picOnResId, 19);
                    switchMode(alternateMode);
                } else {
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
            } else if (view == heartButton) {
                Log.d(TAG, "onTouch-->>imageButton_heart");
                candidateListener.onHeartClick();
                ApkThemeManager.setThemeImage(heartButton, heartOnResId, 17);
                switchMode(alternateMode);
            } else if (view == adGifView) {
                Log.d(TAG, "onTouch-->>imageButton_ad_gift");
                // The animation is stopped whether or not the popup opens.
                Animatable animatable = adGifView.getController().getAnimatable();
                if (animatable != null) {
                    animatable.stop();
                }
                if (NetworkUtils.isNetworkAvailable(getContext())) {
                    try {
                        GiftPopup.getInstance().show(view, getContext());
                        // The click time is stored, and the dot hidden, only if GiftPopup.show
                        // returns without throwing. If it throws, the exception is passed to
                        // Crashlytics and the dot keeps the state that resetButtons gave it.
                        AppUtils.setGiftClickTime(System.currentTimeMillis());
                        setShowRedCircle(false);
                    } catch (Exception exception) {
                        if (Fabric.isInitialized()) {
                            CrashlyticsCore.getInstance().logException(exception);
                        }
                    }
                } else {
                    Toast.makeText(getContext(), R.string.notification_network_set, Toast.LENGTH_LONG).show();
                }
                // The event is logged whether or not the network was available.
                ImageFileUtils.logEvent("PANEL_GIFT_CLICK");
            } else if (view == editorButton) {
                Log.d(TAG, "onTouch-->>imageButton_editor");
                // Like gif, the editor and picture branches do not change mode, so the default
                // button set stays visible.
                candidateListener.onEditorClick();
                ApkThemeManager.setThemeImage(editorButton, editorPressResId, 37);
            } else if (view == pictureButton) {
                candidateListener.onPhotoClick();
                ApkThemeManager.setThemeImage(pictureButton, photoPressResId, 42);
                pictureButton.setBackgroundResource(tabBackgroundResId);
            }

        }

        // This dispatch by view id is separate from the branches above. Only the ten digit views
        // registered in createNumberLayout match its cases.
        switch (view.getId()) {
            case R.id.foto_text_0:
            case R.id.foto_text_1:
            case R.id.foto_text_2:
            case R.id.foto_text_3:
            case R.id.foto_text_4:
            case R.id.foto_text_5:
            case R.id.foto_text_6:
            case R.id.foto_text_7:
            case R.id.foto_text_8:
            case R.id.foto_text_9: {
                final KeyboardSwitcher keyboard = KeyboardSwitcher.getInstance();
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        if (keyboard != null) {
                            final String label = ((AppCompatTextView) view).getText().toString();
                            MainKeyboardView keyboardView = keyboard.getMainKeyboardView();
                            if (keyboardView != null) {
                                // Shows a key preview labelled with the digit. Its position is the
                                // view's x and y inside the number row, and its size is the view's
                                // width and height.
                                keyboardView.showKeyPreview(label, (int) view.getX(), (int) view.getY(), view.getWidth(), view.getHeight());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (keyboard != null) {
                        MainKeyboardView keyboardView = keyboard.getMainKeyboardView();
                        if (keyboardView != null) {
                            keyboardView.dismissKeyPreview();
                        }
                        // The text is read now, and Handler.post commits it on a later pass of
                        // this thread's looper, after the touch event has been handled.
                        final String text = ((AppCompatTextView) view).getText().toString();
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                //输入字符
                                LatinIME latinIME = keyboard.getLatinIME();
                                if (latinIME != null) {
                                    latinIME.commitText(text);
                                }
                            }
                        });
                    }
                }
            }
            break;
        }
        return true;
    }

    /**
     * 切换设置图标旋转状态
     */
    private void toggleRotation(ImageView iv) {
        // Animates from the angle the flag records: 0 to 45 degrees when not rotated, and 45 to 0
        // when rotated, each over 200 ms. The flag is flipped before the animation starts.
        if (!rotated) {
            rotated = true;
            ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", 0, 45);
            oa.setDuration(200);
            oa.start();
        } else {
            rotated = false;
            ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", 45, 0);
            oa.setDuration(200);
            oa.start();
        }
    }

    /**
     * 重置设置图标旋转状态
     */
    private void resetRotation() {
        // Does nothing when the icon is already upright, so calling it on every touch and on every
        // keyboard show starts no extra animation.
        if (rotated) {
            rotated = false;
            ObjectAnimator oa = ObjectAnimator.ofFloat(logoView, "rotation", 45, 0);
            oa.setDuration(200);
            oa.start();
        }
    }

    /**
     * Always removes the number row first but keeps the reference, so showNumberLayout can add it
     * back.
     */
    public void setFaceMode(boolean isShowFace) {
        if (numberLayout != null) {
            removeView(numberLayout);
        }
        DebugLog.log(TAG, "isShowFace-->>" + isShowFace);
        // With true, switchMode(defaultMode) runs after the visibility calls above it and sets
        // face, heart and pic back to GONE. The net result is emoji, editor and picture visible,
        // with gif hidden. With false, the function bar is shown with those seven buttons hidden,
        // while the puzzle, logo, close and gift views keep their current visibility.
        if (isShowFace) {
            emojiButton.setVisibility(VISIBLE);
            picButton.setVisibility(VISIBLE);
            gifButton.setVisibility(GONE);
            faceButton.setVisibility(VISIBLE);
            heartButton.setVisibility(VISIBLE);
            editorButton.setVisibility(VISIBLE);
            pictureButton.setVisibility(VISIBLE);
            switchMode(defaultMode);
        } else {
            funContainer.setVisibility(VISIBLE);    //功能栏

            emojiButton.setVisibility(GONE);
            faceButton.setVisibility(GONE);
            gifButton.setVisibility(GONE);
            picButton.setVisibility(GONE);
            heartButton.setVisibility(GONE);
            editorButton.setVisibility(GONE);
            pictureButton.setVisibility(GONE);
        }
    }

    private void createNumberLayout() {
        // Inflated with a null parent, so layout params on the XML root are not used; the
        // fill-parent params passed to addView apply instead.
        numberLayout = (LinearLayoutCompat) LayoutInflater.from(getContext())
                .inflate(R.layout.foto_layout_number, null);
        numberTextViews = new AppCompatTextView[]{
                numberLayout.findViewById(R.id.foto_text_0),
                numberLayout.findViewById(R.id.foto_text_1),
                numberLayout.findViewById(R.id.foto_text_2),
                numberLayout.findViewById(R.id.foto_text_3),
                numberLayout.findViewById(R.id.foto_text_4),
                numberLayout.findViewById(R.id.foto_text_5),
                numberLayout.findViewById(R.id.foto_text_6),
                numberLayout.findViewById(R.id.foto_text_7),
                numberLayout.findViewById(R.id.foto_text_8),
                numberLayout.findViewById(R.id.foto_text_9)
        };
        for (int i = 0; i < numberTextViews.length; i++) {
            AppCompatTextView textView = numberTextViews[i];
            // Example: a nonzero textColor is applied as it is, while 0 falls back to Color.WHITE.
            if (textColor != 0) {
                textView.setTextColor(textColor);
            } else {
                textView.setTextColor(Color.WHITE);
            }
            // This registration is how the digit ids reach the id switch in onTouch.
            textView.setOnTouchListener(this);
            // The size is read in pixels and applied as COMPLEX_UNIT_PX, so density and font scale
            // are not applied a second time.
            int size = getResources().getDimensionPixelSize(R.dimen.config_number_text_size);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        addView(numberLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    }

    /**
     * Hides the other three rows. The first call builds the number row; later calls detach it from
     * its current parent and add it again as the last child, so it draws on top of the other
     * children.
     */
    public void showNumberLayout() {
        suggestionStripView.setVisibility(GONE);    //候选词栏
        backLayout.setVisibility(GONE);
        funContainer.setVisibility(GONE);   //功能栏
        if (numberLayout == null) {
            createNumberLayout();
        } else {
            ViewGroup parent = (ViewGroup) numberLayout.getParent();
            if (parent != null) {
                parent.removeView(numberLayout);
            }
            addView(numberLayout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        }
    }

    @Override
    public void onKeyboardShowChanged(boolean isKeyboardShow) {
        // Only showing the keyboard turns the settings icon back; hiding it leaves rotated
        // unchanged.
        if (isKeyboardShow) {
            resetRotation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, numberLayout is null again, so createNumberLayout rebuilds
        // numberTextViews and re-registers their touch listeners.
        super.onDetachedFromWindow();
        // The old number row is taken off, and the next showNumberLayout inflates a fresh one.
        if (numberLayout != null) {
            removeView(numberLayout);
        }
        numberLayout = null;
    }
}
