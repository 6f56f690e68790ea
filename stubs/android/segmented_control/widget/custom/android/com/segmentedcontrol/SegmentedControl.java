// Stand-in for the segmented control library, which no registry here serves: one row of selectable segments, labelled from android:entries.
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column.SegmentViewHolder;
import segmented_control.widget.custom.android.com.segmentedcontrol.listeners.OnSegmentClickListener;

/**
 * The segments are the texts of the string array given as android:entries, one column each. A tap
 * selects the segment and then passes it to every click listener.
 */
public class SegmentedControl extends LinearLayout {

    private static final int ACCENT = Color.parseColor("#1E88E5");

    private final List<SegmentViewHolder> segments = new ArrayList<>();
    private final List<OnSegmentClickListener> clickListeners = new ArrayList<>();

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries == null) {
            return;
        }
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < entries.length; i++) {
            TextView text = new TextView(context);
            text.setText(entries[i]);
            text.setGravity(Gravity.CENTER);
            text.setPadding(pad, pad / 2, pad, pad / 2);
            final SegmentViewHolder holder = new SegmentViewHolder(text, i);
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedSegment(0, holder.getColumn());
                    for (OnSegmentClickListener listener : clickListeners) {
                        listener.onSegmentClick(holder);
                    }
                }
            });
            segments.add(holder);
            addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setSelectedSegment(0, 0);
    }

    /**
     * Marks the segment at column as selected and every other one as not. There is one row, so row
     * is always 0.
     */
    public void setSelectedSegment(int row, int column) {
        for (SegmentViewHolder holder : segments) {
            boolean selected = holder.getColumn() == column;
            GradientDrawable background = new GradientDrawable();
            background.setStroke(2, ACCENT);
            background.setColor(selected ? ACCENT : Color.WHITE);
            holder.getView().setBackground(background);
            holder.getView().setTextColor(selected ? Color.WHITE : ACCENT);
            holder.getView().setSelected(selected);
        }
    }

    public void addOnSegmentClickListener(OnSegmentClickListener listener) {
        clickListeners.add(listener);
    }
}
