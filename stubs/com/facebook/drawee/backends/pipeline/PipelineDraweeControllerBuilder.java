// Stand-in for Fresco's pipeline controller builder (Fresco cannot start under the test host here): builds a uri holder.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private boolean autoPlayAnimations;

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public AbstractDraweeController build() {
        return new AbstractDraweeController(uri, autoPlayAnimations);
    }
}
