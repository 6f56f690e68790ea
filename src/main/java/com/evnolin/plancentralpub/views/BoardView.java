/*
 * setAdapter rebuilds the board from the adapter and keeps columnViews and cardLists index for
 * index with adapter.columns. A long press on a card records it in dragView, which serves as the
 * drag flag. While it is set, onInterceptTouchEvent and onTouchEvent send every event to drag,
 * which scrolls near the edges, calls moveTo, and ends the drag on release or cancel. moveTo moves
 * the card's view in both Column.views and the column's card layout, so the positions reported to
 * listeners come from Column.views.
 */
package com.evnolin.plancentralpub.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evnolin.plancentralpub.adapters.BoardViewAdapter;
import com.evnolin.plancentralpub.adapters.Column;

import java.util.ArrayList;

/**
 * Board of side-by-side columns of cards, scrolled sideways, each column scrolled on its own.
 * A tap on a card reports its column and position. A long press picks the card up; while the
 * finger moves, the card moves to the slot under it, in its own or another column (the board
 * scrolls when the finger nears an edge), and on release the callback gets the card's old and new
 * column and position. Only the cards' views move: Column.views follows, the data is the caller's.
 */
public class BoardView extends HorizontalScrollView {

    public interface ItemClickListener {
        void onClick(View itemView, int column, int position);
    }

    public interface DragItemStartCallback {
        void startDrag(View v, int position, int column);

        void dragging(View v, MotionEvent event);

        void changedPosition(View v, int oldColumn, int oldPos, int newColum, int newPos);

        void endDrag(View view, int oldPosition, int oldColumn, int newPosition, int newColumn);
    }

    private final LinearLayout board;
    /**
     * The outer view of each column, which moveTo uses to find the column under the finger.
     */
    private final ArrayList<View> columnViews = new ArrayList<>();
    /**
     * The vertical layout inside each column's ScrollView that holds the card views.
     */
    private final ArrayList<LinearLayout> cardLists = new ArrayList<>();
    private BoardViewAdapter adapter;
    private ItemClickListener itemClickListener;
    private DragItemStartCallback dragItemListener;

    private View dragView;
    /**
     * The start values are fixed when the card is picked up; the drag values follow the card's
     * current slot as moveTo moves it.
     */
    private int startColumn, startPosition, dragColumn, dragPosition;

    public BoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        board = new LinearLayout(context);
        addView(board, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setOnDragItemListener(DragItemStartCallback listener) {
        dragItemListener = listener;
    }

    /**
     * Replaces the whole board with the adapter's columns.
     */
    public void setAdapter(BoardViewAdapter adapter) {
        this.adapter = adapter;
        // Any drag in progress is dropped, because its card is removed with the old board.
        dragView = null;
        board.removeAllViews();
        columnViews.clear();
        cardLists.clear();
        // Runs before the loop so that each column's header, footer and views exist.
        // adapter.columns must already hold a Column for each of the getColumnCount() columns.
        adapter.createColumns();

        int margin = dp(6);
        for (Column column : adapter.columns) {
            LinearLayout columnView = new LinearLayout(getContext());
            columnView.setOrientation(LinearLayout.VERTICAL);
            columnView.setBackgroundColor(0xFFF5F5F5);
            columnView.addView(column.header);

            ScrollView scroll = new ScrollView(getContext());
            LinearLayout cards = new LinearLayout(getContext());
            cards.setOrientation(LinearLayout.VERTICAL);
            cards.setPadding(margin, margin, margin, 0);
            scroll.addView(cards);
            // A height of 0 with weight 1 lets the card list fill whatever space the header and
            // footer leave.
            columnView.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
            columnView.addView(column.footer);

            for (View card : column.views) {
                cards.addView(card, cardParams());
                card.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCardClick(v);
                    }
                });
                card.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return onCardLongClick(v);
                    }
                });
            }

            // Each column is 260dp wide with 6dp margins on every side. At density 2 that is 520
            // px wide with 12 px margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(260), LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(margin, margin, margin, margin);
            board.addView(columnView, params);
            columnViews.add(columnView);
            cardLists.add(cards);
        }
    }

    private int dp(int value) {
        // Rounds toward zero: 6dp at density 1.5 gives 9 px, and 40dp at 2.625 gives 105 px.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    private LinearLayout.LayoutParams cardParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = dp(6);
        return params;
    }

    /**
     * A linear search over all columns, returning -1 when the view is in none of them.
     */
    private int columnOf(View card) {
        for (int i = 0; i < adapter.columns.size(); i++) {
            if (adapter.columns.get(i).views.contains(card)) {
                return i;
            }
        }
        return -1;
    }

    private void onCardClick(View card) {
        int column = columnOf(card);
        if (itemClickListener != null && column >= 0) {
            // The position is the card's current index in Column.views, which moveTo keeps in step
            // after drags.
            itemClickListener.onClick(card, column, adapter.columns.get(column).views.indexOf(card));
        }
    }

    private boolean onCardLongClick(View card) {
        int column = columnOf(card);
        // A second long press during a drag is refused, as is one on a view that is no longer in
        // any column.
        if (column < 0 || dragView != null) {
            return false;
        }
        int position = adapter.columns.get(column).views.indexOf(card);
        // The adapter gets only the position within the column, not the column itself.
        if (adapter.isItemLocked(position)) {
            return false;
        }
        dragView = card;
        startColumn = dragColumn = column;
        startPosition = dragPosition = position;
        card.setAlpha(0.5f);
        if (dragItemListener != null) {
            dragItemListener.startDrag(card, position, column);
        }
        return true;
    }

    /**
     * Once a card is picked up the board takes the rest of the gesture from the card, so every
     * later event of it comes here or to onTouchEvent.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragView != null) {
            drag(ev);
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragView != null) {
            drag(ev);
            return true;
        }
        return super.onTouchEvent(ev);
    }

    private void drag(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            if (dragItemListener != null) {
                dragItemListener.dragging(dragView, ev);
            }
            // getX is relative to this view. Within 40dp of either edge, each move event scrolls
            // 16dp toward that edge; at density 2 on a 1080 px wide board, the right zone starts
            // at 1000 px and each step is 32 px.
            if (ev.getX() > getWidth() - dp(40)) {
                scrollBy(dp(16), 0);
            } else if (ev.getX() < dp(40)) {
                scrollBy(-dp(16), 0);
            }
        }
        // On cancel there is no final move, so the card stays in the last slot it reached.
        if (action != MotionEvent.ACTION_CANCEL) {
            moveTo(ev.getRawX(), ev.getRawY());
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            View card = dragView;
            // Cleared before the callback, so touches go back to normal scrolling and a new long
            // press can start a drag.
            dragView = null;
            card.setAlpha(1f);
            if (dragItemListener != null) {
                // Positions come before columns here, the reverse of the order in changedPosition.
                dragItemListener.endDrag(card, startPosition, startColumn, dragPosition, dragColumn);
            }
        }
    }

    /**
     * Moves the dragged card to the slot under the given screen point: the column under it, before
     * the first card whose middle lies below it. A column at its maxItemCount takes no card from
     * another column.
     */
    private void moveTo(float x, float y) {
        int[] location = new int[2];
        for (int c = 0; c < columnViews.size(); c++) {
            View columnView = columnViews.get(c);
            columnView.getLocationOnScreen(location);
            // A point outside every column, such as the margin between two columns, leaves the
            // card where it is.
            if (x < location[0] || x >= location[0] + columnView.getWidth()) {
                continue;
            }
            ArrayList<View> views = adapter.columns.get(c).views;
            int max = adapter.maxItemCount(c);
            // A full column refuses cards from other columns, and the card stays in its current
            // slot; the column's own cards can still be reordered.
            if (c != dragColumn && max >= 0 && views.size() >= max) {
                return;
            }
            // Counts the other cards whose middle lies above the finger. With middles at screen y
            // 100, 300 and 500 and the finger at 350, position is 2, so the card lands third.
            // Because the dragged card is skipped, this count is the right index once that card
            // has been removed.
            int position = 0;
            for (View card : views) {
                if (card == dragView) {
                    continue;
                }
                card.getLocationOnScreen(location);
                if (y > location[1] + card.getHeight() / 2f) {
                    position++;
                }
            }
            // Nothing changes while the finger stays in the same slot, so listeners hear only real
            // moves.
            if (c != dragColumn || position != dragPosition) {
                // The card is removed from both the data list and the layout before it is added
                // back. In the same-column case it is then inserted at the index counted without
                // it.
                adapter.columns.get(dragColumn).views.remove(dragView);
                cardLists.get(dragColumn).removeView(dragView);
                views.add(position, dragView);
                cardLists.get(c).addView(dragView, position, cardParams());
                if (dragItemListener != null) {
                    dragItemListener.changedPosition(dragView, dragColumn, dragPosition, c, position);
                }
                // The new slot becomes the reference for the next comparison and for endDrag.
                dragColumn = c;
                dragPosition = position;
            }
            return;
        }
    }
}
