/*
 * Loads the list of users the signed-in user has invited and posts new email invitations through
 * Retrofit. Both requests send the stored "token" preference and run asynchronously. Results reach
 * the caller through InviteCallback or appear as toasts. One progress dialog is shared by both
 * requests: after an invite returns, the invited list is reloaded without showing the dialog
 * again, and that reload is what dismisses it. The class also checks email syntax and reads email
 * addresses from the device contacts.
 */
package presenters;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;

import java.util.ArrayList;
import java.util.regex.Pattern;

import model.Api;
import model.pojo.InviteNewUserResponse;
import model.pojo.InvitedUser;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class InviteUserPresenter {
    private Context context;
    private AppServerConnect retrofitConnect;
    /**
     * Created on first show and reused after that, so repeated requests show the same dialog.
     */
    private ProgressDialog progress;

    public interface InviteCallback{
        void onResponse(ArrayList<InvitedUser> invitedUsersList);
    }

    /**
     * Called only when the invited-list request returns a non-null body; failures and empty
     * responses never reach it.
     */
    InviteCallback callback;

    public InviteUserPresenter(Context context, InviteCallback inviteCallback) {
        this.context = context;
        retrofitConnect = new AppServerConnect();
        callback = inviteCallback;
    }

    /**
     * The invite flow passes false here, because its dialog is already showing and this request's
     * response will dismiss it.
     */
    public void getInvitedUsers(boolean showLoading) {
        if (showLoading) {
            showProgressDialog();
        }
        Call<ArrayList<InvitedUser>> call = retrofitConnect.provideApi().getInvitedUsersList(CurrentUserInfo.getUserStringPref(context, "token"));
        Log.d("InviteUserPresenter", "try to getInvitedUsers");
        call.enqueue(new Callback<ArrayList<InvitedUser>>() {
            @Override
            public void onResponse(Call<ArrayList<InvitedUser>> call, Response<ArrayList<InvitedUser>> response) {
                // Runs on any HTTP response, including error codes, so the dialog is hidden even
                // when no list is delivered.
                hideProgressDialog();
                Log.d("InviteUserPresenter", "getInvitedUsers = " + response.toString());
                if (response.body() != null)
                    callback.onResponse(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<InvitedUser>> call, Throwable t) {
                hideProgressDialog();
                Log.e("InviteUserPresenter", "getInvitedUsers", t);
            }
        });
    }


    public void invite(final ArrayList<InvitedUser> invitedUsers){
        if (invitedUsers.isEmpty()) {
            Toast.makeText(context, "Please type email for invite",Toast.LENGTH_SHORT).show();
            return;
        }

        showProgressDialog();
        Api api = retrofitConnect.provideApi();
        // Only the email of each user is sent, in list order.
        JSONArray json = new JSONArray(invitesToStrings(invitedUsers));
        Call<ArrayList<InviteNewUserResponse>> inviteCall = api.postInviteNewUser(
                CurrentUserInfo.getUserStringPref(context, "token"), json.toString());
        inviteCall.enqueue(new Callback<ArrayList<InviteNewUserResponse>>() {
            @Override
            public void onResponse(
                    Call<ArrayList<InviteNewUserResponse>> call, Response<ArrayList<InviteNewUserResponse>> response) {
                // Reloading the list also hides the progress dialog
                getInvitedUsers(false);
                if (response.body() == null) {
                    Toast.makeText(context, "Error invite", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Builds the toast from the rejected emails. If a@x and b@y both return code 1, it
                // reads "a@x, b@y not invited". With no code-1 entries it reads "Successfully
                // invited".
                boolean emailNotInvited = false;
                String toastText = "";
                // Code 1 marks an email that could not be invited
                for (InviteNewUserResponse userResponse : response.body()) {
                    if (userResponse.getCode() == 1) {
                        String delimiter = emailNotInvited ? ", " : "";
                        toastText = toastText + delimiter + userResponse.getEmail();
                        emailNotInvited = true;
                    }
                }
                toastText = toastText + (emailNotInvited ? " not invited" : "Successfully invited");
                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<ArrayList<InviteNewUserResponse>> call, Throwable t) {
                // The failure path does no reload, so it has to hide the dialog itself.
                hideProgressDialog();
                Toast.makeText(context, "Error invite", Toast.LENGTH_SHORT).show();
                Log.e("InviteUserPresenter", "invite", t);
            }
        });
    }

    public boolean checkEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        return Pattern.matches(ePattern, email);
    }

    private ArrayList<String> invitesToStrings(ArrayList<InvitedUser> invitedUsers) {
        ArrayList<String> stringList = new ArrayList<>();
        for (InvitedUser user : invitedUsers) {
            stringList.add(user.getEmail());
        }
        return stringList;
    }

    public ArrayList<String> getContactEmails() {
        ArrayList<String> emailList = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // Reading contacts needs the read-contacts permission. Every contact is listed first, then
        // a second query runs for each contact id.
        Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cur.getCount() > 0) {
            while (cur.moveToNext()) {
                String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor emailCur = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{id}, null);
                while (emailCur.moveToNext()) {
                    String name = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
                    Log.d("Name :", name);
                    String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
                    Log.d("Email", email);
                    // Null email values are skipped, and one contact can add several addresses.
                    if (email != null) {
                        emailList.add(email);
                    }
                }
                // Each contact's email cursor is closed before moving on to the next contact.
                emailCur.close();
            }
        }
        cur.close();
        String emails = "Contact Emails: ";
        for (String email : emailList) {
            emails = emails + email + " ";
        }
        Log.d("InviteUserPresenter", emails + "...");
        return emailList;
    }


    public void showProgressDialog() {
        if (progress == null) {
            progress = new ProgressDialog(context);
        }

        // Not cancelable, so the user cannot dismiss it while a request is running.
        progress.setCancelable(false);
        progress.show();
        // The custom layout is set after show, because the dialog installs its own layout the
        // first time it is shown and would replace one set earlier.
        progress.setContentView(R.layout.progress_dialog);
    }

    public void hideProgressDialog() {
        // Does nothing if the dialog was never created or is already hidden, so both response
        // paths can call it.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
