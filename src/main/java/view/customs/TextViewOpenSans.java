/*
 * Text view whose only constructor, the one used when inflating from layout attributes, sets its
 * typeface from the bundled asset "open-suns.ttf".
 */
package view.customs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewOpenSans extends TextView {

    public TextViewOpenSans(Context context, AttributeSet attrs) {
        super(context, attrs);
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "open-suns.ttf");
        setTypeface(tf);
    }

}
