// Stand-in for Fresco's entry point (Fresco cannot start under the test host here): only hands out controller builders.
package com.facebook.drawee.backends.pipeline;

public class Fresco {
    private Fresco() {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
