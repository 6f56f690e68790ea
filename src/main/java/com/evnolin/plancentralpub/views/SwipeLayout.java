package com.evnolin.plancentralpub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Row container that slides its last child (the row's content) to the left to uncover the
 * children beneath it (the first child sets how far: its width), e.g. a delete button placed at
 * the end. The uncovered children stay invisible, and so untouchable, while the content covers
 * them. A swipe past half that width leaves the row open; a shorter one, or a tap on the
 * content, closes it.
 */
public class SwipeLayout extends FrameLayout {

    private boolean isSwipe = true;
    private boolean dragging;
    private float downX, downY, startTranslation;
    private final int touchSlop;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Turns swiping on or off; either way the row is closed, since rows are rebound for new data.
     */
    public void setIsSwipe(boolean isSwipe) {
        this.isSwipe = isSwipe;
        slide(0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        slide(0f);
    }

    private boolean canSwipe() {
        return isSwipe && getChildCount() > 1;
    }

    private void slide(float translation) {
        int count = getChildCount();
        if (count < 2) {
            return;
        }
        getChildAt(count - 1).setTranslationX(translation);
        for (int i = 0; i < count - 1; i++) {
            getChildAt(i).setVisibility(translation != 0f ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Follows one gesture. A tap that ends here (ownTouch) closes the row; a tap that a child
     * takes, such as the uncovered button, leaves the row as it is.
     */
    private boolean track(MotionEvent ev, boolean ownTouch) {
        View content = getChildAt(getChildCount() - 1);
        float reveal = getChildAt(0).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = content.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    slide(Math.max(-reveal, Math.min(0f, startTranslation + dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging || ownTouch) {
                    slide(dragging && content.getTranslationX() < -reveal / 2f ? -reveal : 0f);
                }
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return canSwipe() && track(ev, false);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        track(ev, true);
        return true;
    }
}
