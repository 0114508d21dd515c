package com.brinedor.fotoime.host;

import android.app.Activity;

import com.brinedor.fotoime.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app the way the host does and prints what it shows (README: start commands).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void mainScreen() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity shows:\n" + KeyboardHost.dump(main.getWindow().getDecorView()));
    }

    @Test
    public void keyboard() {
        KeyboardHost host = new KeyboardHost();
        System.out.println("LatinIME input view, bound to a text field:\n" + KeyboardHost.dump(host.inputView()));
    }
}
