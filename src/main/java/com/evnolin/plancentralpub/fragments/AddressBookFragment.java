/*
 * Shows the signed-in user's address book in a list and lets the user delete or edit entries. Each
 * onResume empties the list and starts FetchingUserContacts, which posts to the server in the
 * background and copies the parsed contacts into the list the adapter wraps. deleteAddressContact
 * stores the chosen contact in deletingContact and asks for confirmation. Confirming starts
 * DeleteUserContact, whose onPostExecute starts a fresh fetch. editAddressContact hands the
 * contact to the EditAddress screen through GlobalConfig.contactToEdit, which onResume clears on
 * return. Both tasks share one progress dialog, and onDestroy nulls the fields the tasks'
 * UI-thread callbacks check.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.EditAddress;
import com.evnolin.plancentralpub.adapters.AddressBookListAdapter;
import com.evnolin.plancentralpub.classes.Contact;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.http.CustomHttpClient;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressBookFragment extends Fragment {

    private View mainAddressBookFragmentView;
    private ListView lstAddressBookList;
    private AddressBookListAdapter addressBookListAdapter;
    /**
     * The same instance is handed to the adapter in onCreateView, and it is only ever cleared and
     * refilled, never replaced, so the adapter keeps seeing every change.
     */
    private ArrayList<Contact> contactAddressesArrayList;
    private AlertDialog.Builder deleteAlertDialogBuilder;
    /**
     * Created lazily by whichever task starts first, then reused by both task types and dismissed
     * in each onPostExecute.
     */
    private ProgressDialog progressDialog;
    /**
     * Set by deleteAddressContact before the confirm dialog opens, and read by DeleteUserContact
     * to send its contactId.
     */
    private Contact deletingContact;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mainAddressBookFragmentView = inflater.inflate(R.layout.address_book_fragment, null);

        contactAddressesArrayList = new ArrayList<Contact>();

        // The adapter wraps contactAddressesArrayList itself, so later clear and addAll calls on
        // that list are what change the rows shown.
        addressBookListAdapter = new AddressBookListAdapter(getActivity(), R.layout.address_book_list_row, contactAddressesArrayList);

        lstAddressBookList = (ListView) mainAddressBookFragmentView.findViewById(R.id.lst_address_book_list);
        lstAddressBookList.setAdapter(addressBookListAdapter);
        // The builder is kept rather than a built dialog, so each deleteAddressContact call gets a
        // new dialog from show().
        deleteAlertDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteAlertDialogBuilder
                .setMessage("Are you sure you want to remove this contact?")
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Log.d("PC-new", "AddressBookFragment deleteAlertDialogBuilder positive click");
                            // Starts a delete only when deleteAddressContact has picked a contact;
                            // otherwise the OK press does nothing.
                            if (deletingContact != null) {
                                DeleteUserContact deleteUserContact = new DeleteUserContact();
                                deleteUserContact.execute();
                            }
                        } catch (Exception e) {
                            Log.e("PC-new", "AddressBookFragment deleteAlertDialogBuilder positive click Exception", e);
                        }
                    }
                })
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        return mainAddressBookFragmentView;
    }

    /**
     * Takes a list index, remembers the contact at that index, and opens the confirmation dialog;
     * the delete request itself starts only from the dialog's OK button. Any exception is logged
     * and nothing is shown.
     */
    public void deleteAddressContact(int position){
        try {
            Log.d("AddressBookFragment deleteAddressConatct", "AddressBookFragment deleteAddressConatct");
            if(contactAddressesArrayList != null && contactAddressesArrayList.size() >= position) {
                deletingContact = contactAddressesArrayList.get(position);
                if(deleteAlertDialogBuilder != null) {
                    deleteAlertDialogBuilder.show();
                }
            }
        } catch (Exception e) {
            Log.e("AddressBookFragment deleteAddressConatct Exception", "AddressBookFragment deleteAddressConatct Exception");
            e.printStackTrace();
        }
    }

    /**
     * Passes the contact at the given index to the EditAddress activity through the static
     * GlobalConfig.contactToEdit rather than through the Intent. The activity check keeps
     * startActivity from running while the fragment is detached.
     */
    public void editAddressContact(int position){
        try {
            Log.d("AddressBookFragment editAddressContact", "AddressBookFragment editAddressContact");
            if(contactAddressesArrayList != null && contactAddressesArrayList.size() >= position && getActivity() != null) {
                GlobalConfig.contactToEdit = contactAddressesArrayList.get(position);
                Intent intent = new Intent(getActivity(), EditAddress.class);
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("AddressBookFragment editAddressContact Exception", "AddressBookFragment editAddressContact Exception");
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cleared on every return here, so a contact handed to EditAddress earlier is not left
        // behind for a later screen.
        GlobalConfig.contactToEdit = null;
        // The old rows are removed before loading, so the list is empty while the request runs and
        // stays empty when offline.
        if(contactAddressesArrayList != null){
            contactAddressesArrayList.clear();
            if(addressBookListAdapter != null){
                addressBookListAdapter.notifyDataSetChanged();
            }
        }
        // With no connection, no request is made and only a centered toast is shown.
        boolean networkConnectionAvailable = GlobalConfig.checkInternetConnection(getActivity());
        if(networkConnectionAvailable){

            FetchingUserContacts fetchingUserContacts = new FetchingUserContacts();
            fetchingUserContacts.execute();

        }
        else{
            Toast noInternetToast = Toast.makeText(getActivity(), getString(R.string.no_internet), Toast.LENGTH_SHORT);
            noInternetToast.setGravity(Gravity.CENTER, 0, 0);
            noInternetToast.show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After these are nulled, a task that finishes late skips the list and adapter work
        // because its onPostExecute checks them for null first.
        mainAddressBookFragmentView = null;
        lstAddressBookList = null;
        addressBookListAdapter = null;
        contactAddressesArrayList = null;
        deleteAlertDialogBuilder = null;
        // Dismissed here so a dialog left open by a running task does not stay attached to a
        // screen that is going away.
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
        deletingContact = null;
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Loads the user's contacts: shows the shared progress dialog, posts the request on a
     * background thread, parses the reply into fetchedContacts, then swaps them into the visible
     * list on the UI thread.
     */
    class FetchingUserContacts extends AsyncTask<Void, String, Boolean> {

        /**
         * Belongs to one task run and is filled only on the background thread; the adapter's list
         * is not touched until onPostExecute.
         */
        private final ArrayList<Contact> fetchedContacts = new ArrayList<Contact>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A dialog left by an earlier task is reused, so one fetch or delete after another
            // shows a single dialog object.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            // Called after show(), once the dialog has built its own layout, so the custom
            // progress layout replaces it.
            progressDialog.setContentView(R.layout.progress_dialog);
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                // A new client is built for every request; none is kept between runs.
                HttpClient client = new CustomHttpClient().getCustomHttpClient();

                HttpPost post = new HttpPost("https://api.service.example/api/userDetails.php?");

                // The auth token and user id come from the stored user preferences, read through
                // the fragment's activity.
                post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(),"token"));

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(1);

                // The form body carries type=addressbook and the stored userId.
                nameValuePairs.add(new BasicNameValuePair("type", "addressbook"));
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));


                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = client.execute(post);
                // Any status other than 200 ends the run with false, so the dialog closes and the
                // list stays as onResume left it.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    String jsonresponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonresponse);
                    JSONObject jsonObject = new JSONObject(jsonresponse);
                    // getString throws when the key is missing, which lands in the catch below and
                    // returns false.
                    String userAuth = jsonObject.getString("userAuth");


                    if(userAuth.equals("success")){

                        // Starts each successful parse from an empty list.
                        fetchedContacts.clear();


                        // A reply with no data array throws here and is handled as a failure by
                        // the catch.
                        JSONArray contactArray = jsonObject.getJSONArray("data");
                        if(contactArray != null && contactArray.length() > 0){
                            for( int i = 0 ; i < contactArray.length(); i++){
                                if(contactArray.getJSONObject(i) != null){
                                    JSONObject contactJson = contactArray.getJSONObject(i);
                                    if(contactJson != null){

                                        Contact contact = new Contact();

                                        // Each field repeats one pattern. A missing key or a JSON
                                        // null (which getString returns as the text "null")
                                        // becomes an empty string. For example
                                        // {"contactName":null} gives "", a reply without
                                        // contactName gives "", and {"contactName":"Ann"} gives
                                        // "Ann".
                                        if(contactJson.has("contactId")){

                                            if(contactJson.getString("contactId") != null && !contactJson.getString("contactId").equals("null")){
                                                contact.contactId = contactJson.getString("contactId");
                                            }
                                            else{
                                                contact.contactId = "";
                                            }

                                        }
                                        else {
                                            contact.contactId = "";
                                        }

                                        if(contactJson.has("contactUserId")){

                                            if(contactJson.getString("contactUserId") != null && !contactJson.getString("contactUserId").equals("null")){
                                                contact.contactUserId = contactJson.getString("contactUserId");
                                            }
                                            else{
                                                contact.contactUserId = "";
                                            }

                                        }
                                        else {
                                            contact.contactUserId = "";
                                        }

                                        if(contactJson.has("contactName")){

                                            if(contactJson.getString("contactName") != null && !contactJson.getString("contactName").equals("null")){
                                                contact.contactName = contactJson.getString("contactName");
                                            }
                                            else{
                                                contact.contactName = "";
                                            }

                                        }
                                        else {
                                            contact.contactName = "";
                                        }

                                        if(contactJson.has("contactEmail")){

                                            if(contactJson.getString("contactEmail") != null && !contactJson.getString("contactEmail").equals("null")){
                                                contact.contactEmail = contactJson.getString("contactEmail");
                                            }
                                            else{
                                                contact.contactEmail = "";
                                            }

                                        }
                                        else {
                                            contact.contactEmail = "";
                                        }

                                        if(contactJson.has("contactPhone")){

                                            if(contactJson.getString("contactPhone") != null && !contactJson.getString("contactPhone").equals("null")){
                                                contact.contactPhone = contactJson.getString("contactPhone");
                                            }
                                            else{
                                                contact.contactPhone = "";
                                            }

                                        }
                                        else {
                                            contact.contactPhone = "";
                                        }

                                        if(contactJson.has("contactWorkPhone")){

                                            if(contactJson.getString("contactWorkPhone") != null && !contactJson.getString("contactWorkPhone").equals("null")){
                                                contact.contactWorkPhone = contactJson.getString("contactWorkPhone");
                                            }
                                            else{
                                                contact.contactWorkPhone = "";
                                            }

                                        }
                                        else {
                                            contact.contactWorkPhone = "";
                                        }

                                        if(contactJson.has("contactCompany")){

                                            if(contactJson.getString("contactCompany") != null && !contactJson.getString("contactCompany").equals("null")){
                                                contact.contactCompany = contactJson.getString("contactCompany");
                                            }
                                            else{
                                                contact.contactCompany = "";
                                            }

                                        }
                                        else {
                                            contact.contactCompany = "";
                                        }

                                        if(contactJson.has("contactMoreInfo")){

                                            if(contactJson.getString("contactMoreInfo") != null && !contactJson.getString("contactMoreInfo").equals("null")){
                                                contact.contactMoreInfo = contactJson.getString("contactMoreInfo");
                                            }
                                            else{
                                                contact.contactMoreInfo = "";
                                            }

                                        }
                                        else {
                                            contact.contactMoreInfo = "";
                                        }


                                        // Gathered here and copied into the adapter's list on
                                        // the UI thread in onPostExecute.
                                        fetchedContacts.add(contact);

                                    }
                                }
                            }
                        }


                        // True even when the data array is empty, in which case the list ends up
                        // empty and the swipe hint is still shown.
                        return true;

                    }
                    else{
                        // On a non-success userAuth the server's message is published and the run
                        // returns false; a missing message key throws and goes to the catch
                        // instead.
                        String message = jsonObject.getString("message");
                        publishProgress(message);
                        return false;
                    }
                }
                else{
                    publishProgress("Loading contacts failed.");
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Every exception in the request or parsing ends here, so doInBackground never
                // throws and never returns null.
                publishProgress(e.getLocalizedMessage());
                return false;
            }

        }

        /**
         * Messages passed to publishProgress in doInBackground arrive here on the UI thread.
         */
        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            getActivity();

        }



        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // The dialog is closed on both outcomes; only success refreshes the list and shows the
            // hint.
            if(result){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }

                // Emptied again just before refilling. The reload after a delete does not
                // pass through onResume, so this clear keeps the reloaded rows from being
                // appended to the old ones. The list can be nulled by onDestroy while the
                // request runs. In that case the parsed contacts are dropped.
                if(contactAddressesArrayList != null){
                    contactAddressesArrayList.clear();
                    contactAddressesArrayList.addAll(fetchedContacts);
                }

                // Runs on the UI thread after the shared list has been refilled. This is
                // what makes the new rows appear.
                if(addressBookListAdapter != null){
                    addressBookListAdapter.notifyDataSetChanged();
                }
                // getActivity is null once the fragment is detached, so the toast is skipped in
                // that case.
                if(getActivity() != null){
                    Toast hintToast = Toast.makeText(getActivity(),
                            "Swipe left to delete or edit a contact", Toast.LENGTH_LONG);
                    // The hint appears near the bottom, lifted 300 pixels from the edge.
                    hintToast.setGravity(Gravity.BOTTOM, 0, 300);
                    hintToast.show();
                }
            }
            else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }


        }

    }

    /**
     * Sends the delete request for deletingContact. Whatever the outcome, it reports it in a toast
     * and then reloads the list with a new FetchingUserContacts.
     */
    class DeleteUserContact extends AsyncTask<Void, String, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Same lazy creation and reuse of the shared dialog as in FetchingUserContacts.
            if(progressDialog == null){
                progressDialog = new ProgressDialog(getActivity());
            }
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.setContentView(R.layout.progress_dialog);

        }

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                HttpClient client = new CustomHttpClient().getCustomHttpClient();

                HttpPost post = new HttpPost("https://api.service.example/api/deleteContact.php?");

                post.setHeader("Aut-Token", CurrentUserInfo.getUserStringPref(getActivity(),"token"));

                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(2);
                // The positive button starts this task only when deletingContact is set, so
                // contactId is normally the first form field.
                if(deletingContact != null){
                    nameValuePairs.add(new BasicNameValuePair("contactId",deletingContact.contactId));
                }
                nameValuePairs.add(new BasicNameValuePair("userId", CurrentUserInfo.getUserStringPref(getActivity(), "userId")));
                // Alongside the contact id, the form sends the stored userId and userEmail.
                nameValuePairs.add(new BasicNameValuePair("userEmail", CurrentUserInfo.getUserStringPref(getActivity(), "userEmail")));
                post.setEntity(new UrlEncodedFormEntity(nameValuePairs));

                HttpResponse response = client.execute(post);
                // As in the fetch, a non-200 status, a non-success userAuth and any exception all
                // return false.
                if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                    String jsonresponse = convertStreamToString(response.getEntity().getContent());
                    Log.d("JSON REsponse", jsonresponse);
                    JSONObject jsonObject = new JSONObject(jsonresponse);
                    String userAuth = jsonObject.getString("userAuth");


                    // Both branches publish the server's message; only the returned value tells
                    // success from failure.
                    if(userAuth.equals("success")){
                        String message = jsonObject.getString("message");

                        publishProgress(message);
                        return true;

                    }
                    else{
                        String message = jsonObject.getString("message");
                        publishProgress(message);
                        return false;
                    }
                }
                else{
                    publishProgress("Contact delete failed.");
                    return false;
                }

            } catch (Exception e) {
                e.printStackTrace();
                publishProgress(e.getLocalizedMessage());
                return false;
            }

        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            getActivity();

        }



        @Override
        protected void onPostExecute(Boolean result) {

            super.onPostExecute(result);
            // Both outcomes close the dialog the same way; the result only picks the toast text
            // below.
            if(result){
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
            else{
                if(progressDialog != null){
                    progressDialog.dismiss();
                }
            }
            // When the fragment is detached, neither the toast nor the reload runs.
            if(getActivity() == null){
                return;
            }
            Toast resultToast = Toast.makeText(getActivity(),
                    result ? "Contact deleted successfully" : "Failed to delete contact", Toast.LENGTH_LONG);
            resultToast.setGravity(Gravity.BOTTOM, 0, 300);
            resultToast.show();
            // Reload the list after every delete attempt
            FetchingUserContacts fetchingUserContacts = new FetchingUserContacts();
            // The reload reuses the shared progress dialog that was just dismissed and shows it
            // again.
            fetchingUserContacts.execute();
        }

    }

    /**
     * Reads the whole stream and joins the lines with no separator, so line breaks are dropped.
     * For example, "{\"a\":" and "1}" become "{\"a\":1}". This is harmless for JSON, where line
     * breaks are only whitespace. The stream is closed when reading ends.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        // Decodes with the platform default charset, which is UTF-8 on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            // readLine strips the line terminator, which is why the lines are joined with nothing
            // between them.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

}
