package com.brinedor.fotoime.ui;

import android.view.View;

/**
 * What the candidate bar's buttons tell the keyboard.
 */
public interface CandidateListener {
    void onBackKeyboardClick();

    void onEmojiClick();

    void onArrowRightClick();

    void onCandidateBackClick();

    /**
     * @param rotated whether the settings logo was turned (the panel open) before this press
     */
    void onSettingClick(boolean rotated, View view);

    void onFaceClick();

    void onQmojiClick();

    void onGifClick();

    void onPicClick();

    void onHeartClick();

    void onEditorClick();

    void onPhotoClick();

    void onCloseClick();
}
