/*
 * Sets a TextView's text from a String by passing it straight to setText.
 */
package app.core.common.widget;

import android.widget.TextView;

public class TextViewUtils {

    public static void setText(TextView textView, String text) {
        textView.setText(text);
    }
}
