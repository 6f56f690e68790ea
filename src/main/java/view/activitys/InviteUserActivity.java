/*
 * Runs a screen for inviting people by email, with contact-based email suggestions under the input
 * field. onCreate wires the views and builds the presenter, then either builds the suggestion list
 * at once or waits for the contacts permission result to do so. Each onResume asks the presenter
 * for already invited users, which arrive in onResponse and replace the shared emails list. Typed
 * addresses go through addToQaue, which puts them at the head of that list as type 1 entries. The
 * send button passes only the type 1 entries to presenter.invite.
 */
package view.activitys;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.evnolin.plancentralpub.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import model.pojo.InvitedUser;

import presenters.InviteUserPresenter;

import view.adapters.InvitedUserAdapter;

public class InviteUserActivity extends Activity implements View.OnClickListener,TextView.OnEditorActionListener, InviteUserPresenter.InviteCallback {
    private ListView list_invited_users,list_emails;
    private Button btn_send;
    private ImageView img_done;
    private EditText edt_emails;
    /**
     * Shared between the invited-users adapter and the queueing code; the adapter shows this same
     * list object, so every change here is followed by notifyDataSetChanged.
     */
    private ArrayList<InvitedUser> emails = new ArrayList<>();
    private InvitedUserAdapter adapter;
    private InviteUserPresenter presenter;
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PC_new","InviteUserActivity.onResume");
        // Runs after onCreate too, so presenter is already set; the result comes back through
        // onResponse.
        presenter.getInvitedUsers(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_invite);
        initActionBar(getString(R.string.invite_users));
        init();
        presenter = new InviteUserPresenter(this, this);
        // On API 23 and above without READ_CONTACTS, asks for it with request code 0 and leaves
        // initListView to onRequestPermissionsResult; otherwise the suggestion list is built right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                InviteUserActivity.this.getApplicationContext().checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 0);}else
            initListView();
    }





    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try{
            Log.d("PC-new","InviteUserActivity.onRequestPermissionsResult");
            // The request code is not checked because this screen makes only one request; an empty
            // grantResults throws here, is logged below, and the suggestion list stays unbuilt.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED){
                initListView();
            }}catch (Exception e){Log.e("PC-new","InviteUserActivity.onRequestPermissionsResult.Exception",e);}
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




    @Override
    public void onResponse(ArrayList<InvitedUser> emails) {
        // Replaces the whole list, so entries queued before this response are no longer shown or
        // sent.
        this.emails = emails;
        adapter = new InvitedUserAdapter(this, this.emails);
        list_invited_users.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_send:
                // addToQaue also returns true for a blank field, so that case falls through to
                // waitListIsEmpty; with a blank field and no queued entry the user sees "Please
                // insert email".
                if (!addToQaue(edt_emails.getText()))
                    Toast.makeText(this, "Please insert valid email", Toast.LENGTH_SHORT).show();
                else if (waitListIsEmpty())
                    Toast.makeText(this, "Please insert email", Toast.LENGTH_SHORT).show();
                else{
                    // adapter stays null until the first onResponse.
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    ArrayList<InvitedUser> emailsToInvite = new ArrayList<>();
                    // Entries loaded from the presenter are skipped; only type 1 entries, which
                    // addToQaue creates, are sent.
                    for (InvitedUser invitedUser:emails)
                        if (invitedUser.getType()==1)
                            emailsToInvite.add(invitedUser);
                    presenter.invite(emailsToInvite);
                }
                break;
            case R.id.img_done:
                if (!addToQaue(edt_emails.getText()))
                    Toast.makeText(this, "Please insert valid email", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE){
            if (!addToQaue(edt_emails.getText()))
                Toast.makeText(this, "Please insert valid email", Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private boolean addToQaue(Editable editable){
        if (presenter.checkEmail(editable.toString().trim())){
            emails.add(0, new InvitedUser(editable.toString().trim(),
                    "Inviting", 1));
            editable.clear();
            if (adapter != null)
                adapter.notifyDataSetChanged();
            return true;
        }
        else return editable.toString().trim().isEmpty();
    }

    /**
     * Looks only at the head because addToQaue inserts at index 0, so an entry queued since the
     * list was last loaded sits first.
     */
    private boolean waitListIsEmpty(){
        if (emails.isEmpty())
            return true;
        return (emails.get(0).getType()!=1);
    }

    private void init() {
        edt_emails = (EditText) findViewById(R.id.edt_emails);
        btn_send = (Button) findViewById(R.id.btn_send);
        img_done = (ImageView) findViewById(R.id.img_done);
        list_invited_users = (ListView) findViewById(R.id.list_invited_users);
        // rel_inner and view_divider are declared further down, next to the suggestion-list
        // fields.
        rel_inner = (RelativeLayout) findViewById(R.id.rel_inner);
        view_divider = findViewById(R.id.view_divider);
        btn_send.setOnClickListener(this);
        img_done.setOnClickListener(this);
        edt_emails.setOnEditorActionListener(this);
        rel_inner.setClipToOutline(true);
    }

    private ArrayList<String> contact_emails = new ArrayList<String>();
    private RelativeLayout rel_inner;
    private ArrayAdapter<String> adapterEmails;
    private View view_divider;
    public void initListView(){
        // The contact emails from the presenter are the data the suggestion adapter filters.
        contact_emails = presenter.getContactEmails();
        list_emails = (ListView) findViewById(R.id.list_emails);
        adapterEmails = new ArrayAdapter<>(InviteUserActivity.this,
                R.layout.item_drop_down_search,
                R.id.test_view_o, contact_emails);

        list_emails.setAdapter(adapterEmails);
        list_emails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView test_view_o = (TextView) view.findViewById(R.id.test_view_o);
                // Splits on a comma, with optional whitespace next to it, to see whether the field
                // already holds several entries.
                if(edt_emails.getText().toString().split(",|\\s,|,\\s").length > 1){
                    String newText = "";
                    String[] enteredEmails = edt_emails.getText().toString().split(",|\\s,|,\\s"); // Split Email String to Divide Array of Emails
                    for (int i = 0; i <= enteredEmails.length; i++) {
                        if(i < enteredEmails.length){
                            if(Pattern.matches("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$",
                                    enteredEmails[i].trim())){ // This Block Tests Whether Inserted Entries are Valid Email Addresses or Not.
                                newText = newText + enteredEmails[i].trim() + ", ";
                            }
                        } else {
                            if(i >= enteredEmails.length){
                                newText = newText + test_view_o.getText().toString();

                            }
                        }
                    }
                    edt_emails.setText(newText);
                } else {
                    // A single entry is replaced outright by the tapped suggestion.
                    edt_emails.setText(test_view_o.getText().toString());
                }
                edt_emails.setSelection(edt_emails.getText().toString().length()); // Point Cursor to Last Character
                // Filter text that matches no contact, so the suggestion list is emptied
                adapterEmails.getFilter().filter("0^^777$***");
                list_emails.setVisibility(View.GONE);
                view_divider.setVisibility(View.VISIBLE);
            }
        });

        edt_emails.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(s.toString().trim().length()!=0){
                    list_emails.setVisibility(View.VISIBLE);
                    view_divider.setVisibility(View.GONE);
                    adapterEmails.notifyDataSetChanged();
                    String text = String.valueOf(s);
                    String[] parts = text.split(",|\\s,|,\\s");
                    if(parts.length > 1){
                        String last = parts[parts.length-1].trim();
                        adapterEmails.getFilter().filter(last);
                    } else {
                        adapterEmails.getFilter().filter(text);
                    }

                    // Text equal to this literal resets the filter to an empty string, which lists
                    // every contact.
                    if (s.toString().trim().equals("###000###")){
                        adapterEmails.getFilter().filter("");
                    }
                } else {
                    // A blank field empties and hides the suggestion list and shows the divider
                    // again.
                    adapterEmails.getFilter().filter("0^^777$***");
                    list_emails.setVisibility(View.GONE);
                    view_divider.setVisibility(View.VISIBLE);
                }


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Inflates a custom action bar with the heading in a font loaded from assets and a back image
     * that finishes the activity.
     */
    private void initActionBar(String heading) {
        View view = getLayoutInflater().inflate(R.layout.actionbar_view_with_back, null);
        TextView txt_action_heading = (TextView) view.findViewById(R.id.txt_action_heading);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "HelveticaNeue-Light.otf");
        txt_action_heading.setTypeface(typeface);
        txt_action_heading.setText(heading);
        view.findViewById(R.id.img_action_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    Log.d("PC_New","InviteUserActivity");

                    finish();
                }
                catch(Exception e){
                    Log.e("PC_New","InviteUserActivity",e);
                }
            }
        });
        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.WRAP_CONTENT);
        getActionBar().setCustomView(view, params);

    }
}
