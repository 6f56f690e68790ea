/*
 * Feeds a board of activity columns to the BoardViewAdapter base class from the list of
 * SimpleColumn entries given to the constructor. Count and lookup methods index that list by
 * column and row. The view builders inflate the item and header layouts and style their text with
 * two fonts loaded from assets. Item cards show an activity's name, description, priority and due
 * date, and take one of seven rounded header backgrounds by column index. createColumns runs the
 * base class version and then applies the matching plain backgrounds to each column header.
 */
package com.evnolin.plancentralpub.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.ActivityBoardItemFields;
import com.evnolin.plancentralpub.classes.BoardViewSampleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SimpleBoardViewAdapter extends BoardViewAdapter
{
    /**
     * Public reference to this adapter; it is assigned at declaration and again in the
     * constructor, so both leave it pointing at the same object.
     */
    public SimpleBoardViewAdapter instance=this;

    private Typeface typeface;
    private Typeface typefaceMedium;

    /**
     * Column entry holding a title and a list of activity field records; the title is wrapped in a
     * BoardViewSampleItem as the header object, which createHeaderView later turns back into text
     * through toString.
     */
    public static class SimpleColumn extends Column
    {
        public String title;
        public SimpleColumn(String title, ArrayList<ActivityBoardItemFields> actFields)
        {
            this.title = title;
            this.header_object=new BoardViewSampleItem(title);
            this.actFields=actFields;
        }
    }

    /**
     * Layout resources used for inflation: header_resource for both headers and footers,
     * item_resource for both item view builders.
     */
    int header_resource;
    int item_resource;
    Context context;



    public SimpleBoardViewAdapter(Context context, ArrayList<SimpleColumn> columns)
    {
        super(context);

        this.context=context;

        instance=this;
        // The raw cast lets the SimpleColumn list be stored in the inherited columns field; the
        // caller's list object itself is kept, so later changes to it show up in the counts this
        // adapter returns.
        this.columns=(ArrayList)columns;

        header_resource=R.layout.board_view_column_header;
        item_resource=R.layout.board_view_column_item;

        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");
        typefaceMedium = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Medium.otf");
    }

    @Override
    public int getColumnCount()
    {
        return columns.size();
    }

    /**
     * Counts come from actFields, which createItemFields and createItemViewFields also index;
     * createItemObject and createItemView read the separate objects list instead.
     */
    @Override
    public int getItemCount(int column)
    {
        return columns.get(column).actFields.size();
    }

    @Override
    public Object createHeaderObject(int position)
    {
        return columns.get(position).header_object;
    }

    @Override
    public Object createItemObject(int column, int position)
    {
        return columns.get(column).objects.get(position);
    }

    @Override
    public ActivityBoardItemFields createItemFields(int column, int position)
    {
        return columns.get(column).actFields.get(position);
    }

    @Override
    public boolean isColumnLocked(int column)
    {
        return true;
    }

    @Override
    public int maxItemCount(int column)
    {
        return -1;
    }

    @Override
    public boolean isItemLocked(int itemPosition)
    {
        return false;
    }

    @Override
    public View createItemView(Context layoutInflaterContext, Object headerObject, Object dataObject, int column, int row)
    {
        View layout= View.inflate(layoutInflaterContext, item_resource, null);

        TextView actName = (TextView) layout.findViewById(R.id.actName);
        actName.setText(columns.get(column).objects.get(row).toString());

        if(typeface !=null) {
            actName.setTypeface(typeface);
        }

        return layout;
    }

    @Override
    public View createItemViewFields(Context context, Object headerObject, ActivityBoardItemFields dataObject, int column, int row)
    {
        View layout= View.inflate(context, item_resource, null);
        LinearLayout header = (LinearLayout) layout.findViewById(R.id.header);

        TextView actName = (TextView) layout.findViewById(R.id.actName);
        TextView actDesc = (TextView) layout.findViewById(R.id.actDesc);
        TextView actPriority = (TextView) layout.findViewById(R.id.actPriority);
        TextView actDue = (TextView) layout.findViewById(R.id.actDue);

        if(typefaceMedium !=null) {
            actName.setTypeface(typefaceMedium);
        }
        if(typeface !=null) {
            actDesc.setTypeface(typeface);
            actPriority.setTypeface(typeface);
            actDue.setTypeface(typeface);
        }

        // Header colour cycles through the seven column styles
        int colorIndex = (column + 7) % 7;

        // For a non-negative column the +7 leaves the remainder unchanged: column 8 gives 15 % 7 =
        // 1, so the ninth column gets the same doing style as the second. These are the rounded
        // variants, while createColumns uses the plain ones.
        if (colorIndex == 0) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_todo_all_rounded));
        } else if (colorIndex == 1) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_doing_all_rounded));
        }  else if (colorIndex == 2) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_hold_all_rounded));
        } else if (colorIndex == 3) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_pending_all_rounded));
        } else if (colorIndex == 4) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_done_all_rounded));
        } else if (colorIndex == 5) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_late_all_rounded));
        } else if (colorIndex == 6) {
            header.setBackground(context.getDrawable(R.drawable.board_view_header_background_custom_all_rounded));
        }

        // Each value is read through columns.get(column).actFields.get(row) rather than
        // dataObject, so the card shows the adapter's own record at that position; an empty
        // description is shown as "-".
        actName.setText(columns.get(column).actFields.get(row).getActName());
        if(columns.get(column).actFields.get(row).getActDesc().equals(""))
            actDesc.setText("-");
        else
            actDesc.setText(columns.get(column).actFields.get(row).getActDesc());
        // Priority is shown as the stored value followed by a space and the localized priority
        // label.
        actPriority.setText((columns.get(column).actFields.get(row).getActPriority()) + " " + context.getResources().getString(R.string.activity_board_field_priority));

        // A due value of 0000-00-00 is the no-date case and shows the due label with a dash
        // instead of being parsed.
        if(columns.get(column).actFields.get(row).getActDue().equals("0000-00-00")) {
            actDue.setText(context.getResources().getString(R.string.activity_board_field_due) + " -");
        }
        else
        {
            // The stored date is parsed as yyyy-MM-dd in the default locale. On a ParseException
            // dueDate stays null and the next branch handles it.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date dueDate = null;
            try {
                dueDate = format.parse(columns.get(column).actFields.get(row).getActDue());
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // A failed parse shows "=" alone, without the due label; a parsed date is reformatted
            // as abbreviated month, two-digit day and four-digit year, both formats using the
            // default locale.
            if(dueDate == null)
                actDue.setText("=");
            else {
                SimpleDateFormat display = new SimpleDateFormat("MMM dd, yyyy");
                actDue.setText(context.getResources().getString(R.string.activity_board_field_due) + " " + display.format(dueDate));
            }
        }

        return layout;
    }

    @Override
    public View createHeaderView(Context layoutInflaterContext, Object headerObject, int column)
    {
        View layout= View.inflate(layoutInflaterContext, header_resource, null);
        TextView textField=((TextView)layout.findViewById(R.id.textView));

        // The text is the header object's toString, so for a SimpleColumn it depends on how
        // BoardViewSampleItem renders the title.
        textField.setText(columns.get(column).header_object.toString());
        if(typefaceMedium !=null) {
            textField.setTypeface(typefaceMedium);
        }

        return layout;
    }

    @Override
    public View createFooterView(Context layoutInflaterContext, Object footerObject, int column)
    {
        View layout= View.inflate(layoutInflaterContext, header_resource, null);
        TextView textField=((TextView)layout.findViewById(R.id.textView));

        // The footer reuses the header layout and casts footerObject to String; with
        // createFooterObject returning an empty string, the footer text is blank.
        textField.setText(((String)footerObject));
        if(typefaceMedium !=null) {
            textField.setTypeface(typefaceMedium);
        }

        return layout;
    }

    @Override
    public Object createFooterObject(int position)
    {
        return "";
    }

    @Override
    public void createColumns() {
        // The base call runs first; the loop then sets each column's header background from the
        // plain drawables, using the same modulo-seven choice as the item cards.
        super.createColumns();

        for(int i=0;i<columns.size();++i)
        {
            int colorIndex = (i + 7) % 7;

            if (colorIndex == 0) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_todo));
            } else if (colorIndex == 1) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_doing));
            }  else if (colorIndex == 2) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_hold));
            } else if (colorIndex == 3) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_pending));
            } else if (colorIndex == 4) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_done));
            } else if (colorIndex == 5) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_late));
            } else if (colorIndex == 6) {
                columns.get(i).header.setBackground(context.getDrawable(R.drawable.board_view_header_background_custom));
            }
        }
    }
}
