package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.evnolin.plancentralpub.classes.ActivityBoardItemFields;
import com.evnolin.plancentralpub.classes.BoardViewItem;

import java.util.ArrayList;

/**
 * Supplies the columns and cards of a BoardView. The board calls createColumns when the adapter is
 * set, then lays out each column's header, card wrappers and footer.
 */
public abstract class BoardViewAdapter {

    public ArrayList<Column> columns = new ArrayList<>();
    private final Context layoutContext;

    public BoardViewAdapter(Context context) {
        layoutContext = context;
    }

    public abstract int getColumnCount();

    public abstract int getItemCount(int column);

    public abstract Object createHeaderObject(int position);

    public abstract Object createItemObject(int column, int position);

    public abstract ActivityBoardItemFields createItemFields(int column, int position);

    /** Whether the column itself may be moved (the board only moves cards). */
    public abstract boolean isColumnLocked(int column);

    /** The most cards a column takes from other columns, or a negative number for no limit. */
    public abstract int maxItemCount(int column);

    /** Whether the card at this position stays put. */
    public abstract boolean isItemLocked(int itemPosition);

    public abstract View createItemView(Context layoutInflaterContext, Object headerObject, Object dataObject, int column, int row);

    public abstract View createItemViewFields(Context context, Object headerObject, ActivityBoardItemFields dataObject, int column, int row);

    public abstract View createHeaderView(Context layoutInflaterContext, Object headerObject, int column);

    public abstract View createFooterView(Context layoutInflaterContext, Object footerObject, int column);

    public abstract Object createFooterObject(int position);

    /**
     * Builds every column's header, footer and cards. Each card view goes inside its own wrapper,
     * which is what Column.views holds.
     */
    public void createColumns() {
        for (int i = 0; i < getColumnCount(); i++) {
            Column column = columns.get(i);
            Object headerObject = createHeaderObject(i);
            column.header = createHeaderView(layoutContext, headerObject, i);
            column.footer = createFooterView(layoutContext, createFooterObject(i), i);
            column.views.clear();
            for (int j = 0; j < getItemCount(i); j++) {
                BoardViewItem wrapper = new BoardViewItem(layoutContext);
                wrapper.addView(createItemViewFields(layoutContext, headerObject, createItemFields(i, j), i, j),
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                column.views.add(wrapper);
            }
        }
    }
}
