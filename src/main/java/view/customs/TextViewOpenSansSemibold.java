/*
 * Text view whose single attribute-taking constructor replaces its typeface with a font loaded
 * from the bundled asset "Poppins-Medium.ttf" on every construction.
 */
package view.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewOpenSansSemibold extends TextView {

    public TextViewOpenSansSemibold(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "Poppins-Medium.ttf");
        setTypeface(tf);
    }
}
