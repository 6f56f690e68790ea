// Stand-in for the segmented control library, which no registry here serves: one segment (its view and column).
package segmented_control.widget.custom.android.com.segmentedcontrol.item_row_column;

import android.widget.TextView;

public class SegmentViewHolder {

    private final TextView view;
    private final int column;

    public SegmentViewHolder(TextView view, int column) {
        this.view = view;
        this.column = column;
    }

    public TextView getView() {
        return view;
    }

    public int getColumn() {
        return column;
    }
}
