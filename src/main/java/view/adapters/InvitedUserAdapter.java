/*
 * Lists invited email entries, each row showing the address and either a status text or a remove
 * button, chosen by the entry's type. Rows reuse inflated views through a holder stored as the
 * view tag. The adapter is also the remove button's click listener: each bind stores the row
 * position on the button, and a click deletes that index from the list and redraws.
 */
package view.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evnolin.plancentralpub.R;

import java.util.ArrayList;

import model.pojo.InvitedUser;

public class InvitedUserAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater inflater;
    /**
     * Kept by reference, so removals in onClick change the caller's list as well.
     */
    private ArrayList<InvitedUser> emails;
    private Typeface typeface;

    public InvitedUserAdapter(Context context, ArrayList<InvitedUser> emails) {
        inflater = LayoutInflater.from(context);
        this.emails = emails;
        typeface = Typeface.createFromAsset(context.getAssets(), "HelveticaNeue-Light.otf");

    }

    @Override
    public int getCount() {
        return emails.size();
    }

    @Override
    public Object getItem(int position) {
        return emails.get(position) ;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an entry's id shifts after a removal above it.
        return position ;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup) {
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_invited_users, null);
            holder = new Holder();
            holder.txt_email = (TextView) convertView.findViewById(R.id.txt_email);
            holder.txt_status = (TextView) convertView.findViewById(R.id.txt_status);
            holder.btn_remove = convertView.findViewById(R.id.btn_remove);

            holder.txt_email.setTypeface(typeface);
            holder.txt_status.setTypeface(typeface);

            convertView.setTag(holder);
        }
        else{
            holder = (Holder) convertView.getTag();
        }

        InvitedUser email = emails.get(position);
        holder.txt_email.setText(email.getEmail());
        holder.txt_status.setText(email.getResult());

        // The position tag is reset on every bind because a recycled row may have shown a
        // different entry.
        holder.btn_remove.setOnClickListener(this);
        holder.btn_remove.setTag(position);

        // Type 0 shows the status and hides removal, and type 1 does the reverse; any other type
        // keeps the visibilities the recycled row last had.
        switch (email.getType()){
            case 0:
                holder.btn_remove.setVisibility(View.GONE);
                holder.txt_status.setVisibility(View.VISIBLE);
                break;

            case 1:
                holder.btn_remove.setVisibility(View.VISIBLE);
                holder.txt_status.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Reads the index stored at bind time; notifyDataSetChanged then rebinds the rows, so the
        // remaining tags match the shifted indices.
        int position = (Integer) v.getTag();
        emails.remove(position);
        this.notifyDataSetChanged();
    }

    private class Holder {
        TextView txt_email, txt_status;
        View btn_remove;
    }

}
