/*
 * Shows a title-less, full-screen activity whose only visible content is a dialog for picking one
 * of four keyboard heights. onCreate loads the option labels, and setupDialog then builds the
 * dialog, wires its radio group, marks the saved height and shows it. Picking an option other than
 * the saved one stores the new value through AppUtils, opens PreviewKeyboardActivity and finishes
 * this one. The cancel view, an outside touch that dismisses the dialog, and the back key each
 * finish the activity, and the dialog is dismissed again on destroy.
 */
package com.brinedor.fotoime;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.emojis.input.gifs.themes.superkeyboard.R;
import com.brinedor.fotoime.utils.AppUtils;
import com.brinedor.fotoime.utils.KeyboardUtils;

public class KeyboardHeightActivity extends Activity {

    private RadioButton optionOne, optionTwo, optionThree, optionFour;
    private RadioGroup heightGroup;
    private TextView cancelView;
    /**
     * Saved height read in checkCurrentHeightOption; the radio listener compares each choice
     * against it, so picking the current height again saves nothing.
     */
    private String currentHeight;
    /**
     * Option labels; entries 0 to 3 become the texts of radio buttons one to four, so the array
     * needs at least four items.
     */
    private String[] heightPrompts;
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features have to be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.correction_activity);
        // Loaded before setupDialog, which reads indexes 0 to 3 of this array.
        heightPrompts = getResources().getStringArray(R.array.keyboard_heights_prompt);
        setupDialog();
    }

    /**
     * Marks the button for the saved height: default index to one, max to two, mid to three, min
     * to four, and any other value falls back to one.
     */
    private void checkCurrentHeightOption() {
        // Assigned before any check call, because check fires the radio listener, which reads this
        // field.
        currentHeight = AppUtils.getSavedHeight();
        if (currentHeight.equals(this.getString(R.string.keyboard_height_default_index))) {
            heightGroup.check(R.id.radio_button_one);
        } else if (currentHeight.equals(this.getString(R.string.keyboard_height_max_index))) {
            heightGroup.check(R.id.radio_button_two);
        } else if (currentHeight.equals(this.getString(R.string.keyboard_height_mid_index))) {
            heightGroup.check(R.id.radio_button_three);
        } else if (currentHeight.equals(this.getString(R.string.keyboard_height_min_index))) {
            heightGroup.check(R.id.radio_button_four);
        } else heightGroup.check(R.id.radio_button_one);
    }

    private void saveKeyboardHeight(String keyboardHeight) {
        AppUtils.saveHeight(keyboardHeight);
    }

    /**
     * The order matters: the listener is attached before checkCurrentHeightOption, so the initial
     * check runs it against the freshly read currentHeight and, for a recognised value, saves
     * nothing.
     */
    private void setupDialog() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.correction_activity_dialog, null);
        dialog.setContentView(contentView);
        // Closing the dialog, including by the outside touch enabled below, ends the activity so
        // no empty full-screen window is left behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                KeyboardHeightActivity.this.finish();
            }
        });
        heightGroup = contentView.findViewById(R.id.radio_group);
        heightGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Only a changed height is saved and previewed
                switch (checkedId) {
                    case R.id.radio_button_one:
                        if (!currentHeight.equals(getString(R.string.keyboard_height_default_index))) {
                            saveKeyboardHeight(getString(R.string.keyboard_height_default_index));
                            proceedToPreview();
                        }
                        break;
                    case R.id.radio_button_two:
                        if (!currentHeight.equals(getString(R.string.keyboard_height_max_index))) {
                            saveKeyboardHeight(getString(R.string.keyboard_height_max_index));
                            proceedToPreview();
                        }
                        break;
                    case R.id.radio_button_three:
                        if (!currentHeight.equals(getString(R.string.keyboard_height_mid_index))) {
                            saveKeyboardHeight(getString(R.string.keyboard_height_mid_index));
                            proceedToPreview();
                        }
                        break;
                    case R.id.radio_button_four:
                        if (!currentHeight.equals(getString(R.string.keyboard_height_min_index))) {
                            saveKeyboardHeight(getString(R.string.keyboard_height_min_index));
                            proceedToPreview();
                        }
                        break;
                }
            }
        });

        TextView tvTitle = contentView.findViewById(R.id.textview_title);
        tvTitle.setText(getResources().getString(R.string.keyboard_height_str));
        optionOne = contentView.findViewById(R.id.radio_button_one);
        optionTwo = contentView.findViewById(R.id.radio_button_two);
        optionThree = contentView.findViewById(R.id.radio_button_three);
        optionFour = contentView.findViewById(R.id.radio_button_four);
        cancelView = contentView.findViewById(R.id.cancel);
        // Labels follow the array order, tying prompt 0 to button one, prompt 1 to button two, and
        // so on.
        optionOne.setText(heightPrompts[0]);
        optionTwo.setText(heightPrompts[1]);
        optionThree.setText(heightPrompts[2]);
        optionFour.setText(heightPrompts[3]);
        checkCurrentHeightOption();
        // Cancel only finishes; onDestroy then dismisses the dialog if it is still showing.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardHeightActivity.this.finish();
            }
        });
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Dismisses a still-showing dialog so its window does not outlive the activity; any exception
     * from dismissing is ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * On the first back key event (repeats from a held key are skipped), the dialog is dismissed
     * and the activity finished, and the event still goes on to the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            try {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception ignored) {
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Default handling finishes the activity first; the dialog is then dismissed, which also runs
     * the dismiss listener's finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Called only after a new height is saved; finishing here keeps the picker out of the back
     * stack behind the preview.
     */
    private void proceedToPreview() {
        KeyboardUtils.hideKeyboard(this);
        startActivity(new Intent(this, PreviewKeyboardActivity.class));
        finish();
    }
}
