// Stand-in for Fresco's SimpleDraweeView (Fresco cannot start under the test host here): shows res:/// drawables, fetches nothing.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.controller.AbstractDraweeController;

public class SimpleDraweeView extends ImageView {
    private static final String RES_PREFIX = "res:///";

    private AbstractDraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageURI(String uri) {
        showUri(uri);
    }

    public void setController(AbstractDraweeController controller) {
        this.controller = controller;
        showUri(controller == null || controller.getUri() == null
                ? null : controller.getUri().toString());
    }

    public AbstractDraweeController getController() {
        return controller;
    }

    /** "res:///<id>" shows that drawable; any other uri (http included) is not fetched and shows nothing. */
    private void showUri(String uri) {
        if (uri != null && uri.startsWith(RES_PREFIX)) {
            try {
                setImageResource(Integer.parseInt(uri.substring(RES_PREFIX.length())));
                return;
            } catch (NumberFormatException e) {
                // not a resource id: fall through and show nothing
            }
        }
        setImageDrawable(null);
    }
}
