package com.bradero.lib;

import android.widget.EditText;

/**
 * Text field under the GL view; the renderer's text input target.
 */
public class GF2EditText extends EditText {
    public GF2EditText(GF2Activity activity) {
        // Built on the activity's context, so it lives as long as that activity.
        super(activity);
    }
}
