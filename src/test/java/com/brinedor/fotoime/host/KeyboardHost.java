package com.brinedor.fotoime.host;

import android.app.Activity;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputBinding;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethod;
import android.widget.EditText;
import android.widget.TextView;

import com.android.inputmethod.latin.LatinIME;

import java.lang.reflect.Method;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part for the keyboard: starts LatinIME the way the system does, binds it to a text
 * field of an activity and shows its window.
 */
public class KeyboardHost {
    public final ServiceController<LatinIME> controller;
    public final LatinIME ime;
    public final EditText editor;

    public KeyboardHost(int inputType) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        editor = new EditText(activity);
        activity.setContentView(editor);
        editor.setInputType(inputType);
        EditorInfo info = new EditorInfo();
        InputConnection connection = editor.onCreateInputConnection(info);
        controller = Robolectric.buildService(LatinIME.class).create();
        ime = controller.get();
        InputMethod method = (InputMethod) ime.onCreateInputMethodInterface();
        method.bindInput(new InputBinding(connection, null, Process.myUid(), Process.myPid()));
        method.startInput(connection, info);
        // The system gives the keyboard's window its token; this host has no window manager that
        // does, so it sets one itself.
        try {
            Method setToken = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
            setToken.setAccessible(true);
            setToken.invoke(ime.getWindow(), new Binder());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ime.showWindow(true);
        ShadowLooper.idleMainLooper();
    }

    public KeyboardHost() {
        this(InputType.TYPE_CLASS_TEXT);
    }

    /**
     * The input view: the window's content that the service set.
     */
    public View inputView() {
        return (View) ime.getWindow().findViewById(com.emojis.input.gifs.themes.superkeyboard.R.id.candidates_bar).getParent();
    }

    /**
     * The keyboard area's height, measured afresh at a 320 px width.
     */
    public int keyboardHeight() {
        View keyboard = inputView().findViewById(com.emojis.input.gifs.themes.superkeyboard.R.id.keyboard_view);
        keyboard.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return keyboard.getMeasuredHeight();
    }

    /**
     * One line a visible view, indented by depth: its class, id name and text.
     */
    public static String dump(View view) {
        StringBuilder out = new StringBuilder();
        dump(view, 0, out);
        return out.toString();
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append("  ".repeat(depth)).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
