// Stand-in for Fresco's drawee controller (Fresco cannot start under the test host here): holds the uri only.
package com.facebook.drawee.controller;

import android.graphics.drawable.Animatable;
import android.net.Uri;

public class AbstractDraweeController {
    private final Uri uri;
    private final boolean autoPlayAnimations;

    public AbstractDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public Uri getUri() {
        return uri;
    }

    /** A static placeholder image has no animation. */
    public Animatable getAnimatable() {
        return null;
    }
}
