/*
 * Shows the current user's chats in a list and opens ChatActivity for a tapped chat. Each onResume
 * marks chats as the active section in GlobalConfig and empties the list. When online, it calls
 * getChatList, which sends a Retrofit request; the callback appends rows, refreshes the adapter
 * and closes the progress dialog. onPause cancels any pending call and closes the dialog, and the
 * tap handler turns the chat's type into planChat, privateChat and groupChat flags.
 */
package com.evnolin.plancentralpub.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.evnolin.plancentralpub.R;
import com.evnolin.plancentralpub.activities.ChatActivity;
import com.evnolin.plancentralpub.adapters.ChatSubFragmentAdapter;
import com.evnolin.plancentralpub.classes.ChatListObject;
import com.evnolin.plancentralpub.classes.CurrentUserInfo;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;

import java.util.ArrayList;

import model.pojo.ChatList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import server.AppServerConnect;

public class ChatsSubFragment extends Fragment {

	private View chatsSubFragmentView;
	private ChatSubFragmentAdapter chatSubFragmentAdapter;
	private ListView listChats;
	/**
	 * Backing list handed to the adapter; getChatList appends to it and onResume empties it.
	 */
	private ArrayList<ChatListObject> objectChatList;
	private ProgressDialog progressDialog;
	private AppServerConnect retrofitConnect;
	/**
	 * Last request sent, kept so onPause can cancel it.
	 */
	private Call<ChatList> chatListCall;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		chatsSubFragmentView = inflater.inflate(R.layout.chats_sub_fragment,
				null);
		retrofitConnect = new AppServerConnect();

		listChats = (ListView) chatsSubFragmentView
				.findViewById(R.id.listAllChats);
		objectChatList = new ArrayList<ChatListObject>();
		chatSubFragmentAdapter = new ChatSubFragmentAdapter(getActivity(),
				R.layout.chat_list_item, objectChatList);
		listChats.setAdapter(chatSubFragmentAdapter);
		listChats.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// A chat missing its id, planId or type opens nothing and only shows a toast.
				if (objectChatList.get(position).id != null
						&& objectChatList.get(position).planId != null
						&& objectChatList.get(position).type != null) {
					Intent intent = new Intent(getActivity(),
							ChatActivity.class);
					intent.putExtra("chatId", objectChatList.get(position).id);
					intent.putExtra("planId", objectChatList.get(position).planId);
					// Types "0", "1" and "2" each set one of the three flags true and the other
					// two false, and any other type leaves all three false. For type "1": planChat
					// false, privateChat true, groupChat false.
					if (objectChatList.get(position).type.equals("0")) {
						intent.putExtra("planChat", true);
					} else {
						intent.putExtra("planChat", false);
					}
					if (objectChatList.get(position).type.equals("1")) {
						intent.putExtra("privateChat", true);
					} else {
						intent.putExtra("privateChat", false);
					}
					if (objectChatList.get(position).type.equals("2")) {
						intent.putExtra("groupChat", true);
					} else {
						intent.putExtra("groupChat", false);
					}
					startActivity(intent);
				} else {
					Toast.makeText(getActivity(),
							"chatId or planId or type is null",
							Toast.LENGTH_SHORT).show();
				}

			}

		});
		return chatsSubFragmentView;
	}

	@Override
	public void onResume() {
		super.onResume();

		GlobalConfig.setChats = true;
		GlobalConfig.setFiles = false;
		GlobalConfig.setPlans = false;
		Log.d("ChatsSubFragment", "ChatsSubFragment");
		try {
			if (objectChatList != null)
				objectChatList.clear();
			// When offline, no request is made and the list stays cleared, with a centered toast.
			if (GlobalConfig.checkInternetConnection(getActivity())) {
				getChatList();
			} else {
				Toast toast = Toast.makeText(getActivity(),
						getString(R.string.no_internet), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			Log.e("ChatsSubFragment", e.toString());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cancelling makes Retrofit deliver onFailure with the call marked cancelled, and the
		// callback then stops after its log line.
		if (chatListCall != null)
			chatListCall.cancel();
		hideProgressDialog();
	}

	public void showProgressDialog() {
		// One dialog per fragment, created on first use; the layout is set after show because the
		// dialog builds its own content when first shown.
		if (progressDialog == null)
			progressDialog = new ProgressDialog(getActivity());
		progressDialog.setCancelable(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog);
	}

	public void hideProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	public void getChatList() {
		showProgressDialog();
		chatListCall = retrofitConnect.provideApi()
				.getChatList(
						CurrentUserInfo
								.getUserStringPref(getActivity(), "token"),
						"getChatList",
						CurrentUserInfo.getUserStringPref(getActivity(),
								"userId"));
		// Retrofit runs these callbacks on the Android main thread, so the list and the adapter
		// can be updated directly.
		chatListCall.enqueue(new Callback<ChatList>() {
					@Override
					public void onResponse(Call<ChatList> call,
							Response<ChatList> response) {
						// A response with no body, as with a non-2xx status, or with no data adds
						// no rows, but still refreshes the list and closes the dialog.
						if (response.body() != null && response.body().getData() != null) {
							for (ChatListObject object : response.body().getData()) {
								objectChatList.add(object);
							}
						}
						if (chatSubFragmentAdapter != null)
							chatSubFragmentAdapter.notifyDataSetChanged();
						hideProgressDialog();
					}

					@Override
					public void onFailure(Call<ChatList> call, Throwable t) {
						// On failure the dialog is closed and the list stays empty, with a
						// log entry and a toast.
						Log.e("getChatList", t.toString());
						if (call.isCanceled())
							return;
						hideProgressDialog();
						if (getActivity() != null)
							Toast.makeText(getActivity(), "Could not load chats",
									Toast.LENGTH_SHORT).show();
					}
				});

	}
}
