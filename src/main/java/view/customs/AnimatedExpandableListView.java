package view.customs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;

import java.util.ArrayList;

/**
 * ExpandableListView whose groups can open and close with their rows sliding and fading in or
 * out. A group being closed stays expanded until its rows have faded.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int DURATION = 200;

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void expandGroupWithAnimation(final int groupPos) {
        expandGroup(groupPos);
        afterLayout(new Runnable() {
            @Override
            public void run() {
                for (View row : rowsOf(groupPos)) {
                    row.setAlpha(0f);
                    row.setTranslationY(-row.getHeight() / 2f);
                    row.animate().alpha(1f).translationY(0f).setDuration(DURATION);
                }
            }
        });
    }

    public void collapseGroupWithAnimation(final int groupPos) {
        afterLayout(new Runnable() {
            @Override
            public void run() {
                final ArrayList<View> rows = rowsOf(groupPos);
                if (rows.isEmpty()) {
                    collapseGroup(groupPos);
                    return;
                }
                for (View row : rows) {
                    row.animate().alpha(0f).translationY(-row.getHeight() / 2f).setDuration(DURATION);
                }
                rows.get(rows.size() - 1).animate().withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        collapseGroup(groupPos);
                        // The rows are reused for other positions once the group is closed.
                        for (View row : rows) {
                            row.setAlpha(1f);
                            row.setTranslationY(0f);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs the action after the next layout (requested here), when the rows on screen match the
     * groups' current state.
     */
    private void afterLayout(final Runnable action) {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                getViewTreeObserver().removeOnPreDrawListener(this);
                action.run();
                return true;
            }
        });
        requestLayout();
    }

    /** The child rows of the group now on screen. */
    private ArrayList<View> rowsOf(int groupPos) {
        ArrayList<View> rows = new ArrayList<>();
        int first = getFirstVisiblePosition();
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
                rows.add(getChildAt(i));
            }
        }
        return rows;
    }
}
