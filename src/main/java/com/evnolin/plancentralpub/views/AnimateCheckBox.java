package com.evnolin.plancentralpub.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round check mark drawn in code. It has no click handling of its own: the row it sits in decides
 * the state. setChecked fills the circle and draws the tick with an animation; setUncheckStatus
 * shows the empty circle at once (for rows being rebound).
 */
public class AnimateCheckBox extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** 0 = empty circle, 1 = filled circle with the whole tick. */
    private float progress;
    private ValueAnimator animator;

    public AnimateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setChecked(boolean checked) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, checked ? 1f : 0f);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setUncheckStatus() {
        if (animator != null) {
            animator.cancel();
        }
        progress = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float cx = w / 2f, cy = h / 2f, r = Math.min(w, h) / 2f - 2f;
        float stroke = Math.max(2f, r / 8f);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#BDBDBD"));
        canvas.drawCircle(cx, cy, r, paint);
        if (progress <= 0f) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#2196F3"));
        canvas.drawCircle(cx, cy, r * progress, paint);

        // The tick: a short stroke down to the corner, then a long one up; progress draws it in
        // that order.
        float x1 = cx - r * 0.45f, y1 = cy, x2 = cx - r * 0.1f, y2 = cy + r * 0.35f, x3 = cx + r * 0.5f, y3 = cy - r * 0.3f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        float first = Math.min(progress / 0.4f, 1f);
        canvas.drawLine(x1, y1, x1 + (x2 - x1) * first, y1 + (y2 - y1) * first, paint);
        if (progress > 0.4f) {
            float second = (progress - 0.4f) / 0.6f;
            canvas.drawLine(x2, y2, x2 + (x3 - x2) * second, y2 + (y3 - y2) * second, paint);
        }
    }
}
