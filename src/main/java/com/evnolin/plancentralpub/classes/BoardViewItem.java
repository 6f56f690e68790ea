/*
 * A LinearLayout whose measured size can be scaled: after it has been laid out, its width and
 * height at the first scaled measurement are remembered, and every later scaled measurement
 * reports them multiplied by the scale.
 */
package com.evnolin.plancentralpub.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BoardViewItem extends LinearLayout {
    private float scale = 1.0f;
    int originalWidth = 0;
    int originalHeight = 0;
    public BoardViewItem(Context context) {
        super(context);
    }
    public BoardViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public BoardViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void init() {
    }
    public void setScale(float scale) {
        this.scale = scale;
    }
    public float getScale() {
        return scale;
    }
    /**
     * With scale 1, or before the first layout, normal measurement runs; otherwise a 200 by 100
     * view at scale 0.5 measures 100 by 50, with the cast dropping fractions. The stored originals
     * never change, and setScale alone does not trigger a new measurement.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getHeight() > 0 && getWidth() > 0 && scale != 1) {
            if (originalWidth == 0) {
                originalWidth = getWidth();
            }
            if (originalHeight == 0) {
                originalHeight = getHeight();
            }
            setMeasuredDimension((int) (originalWidth * scale), (int) (originalHeight * scale));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
