/*
 * Drives the app's chat screens under Robolectric against the stub backend. The device user is
 * Ann, and her session token is kept in a field for direct backend calls. Each Peer is another
 * member with its own HTTP session and socket.io connection: it posts messages and emits typing or
 * deletion events, and it records what the backend broadcasts so tests can assert what the other
 * side received. Screens are opened through a helper that pauses the previous one and records its
 * controller. The tear-down destroys those screens and closes the peers' sockets. Since results
 * arrive on background threads or the socket, assertions mostly go through TestUser.waitFor rather
 * than being checked once.
 */
package com.evnolin.plancentralpub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnolin.plancentralpub.activities.ChatActivity;
import com.evnolin.plancentralpub.activities.ChatCreateActivity;
import com.evnolin.plancentralpub.activities.ChatPlantShare;
import com.evnolin.plancentralpub.activities.ChatUserList;
import com.evnolin.plancentralpub.activities.HomeScreen;
import com.evnolin.plancentralpub.activities.PlanActivities;
import com.evnolin.plancentralpub.activities.PlanMainActivity;
import com.evnolin.plancentralpub.fragments.ChatByPlanUserList;
import com.evnolin.plancentralpub.utilityclasses.GlobalConfig;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest extends AppProcess {

    /**
     * Every peer made by peer() lands here so that leave() can close its socket.
     */
    private final List<Peer> peers = new ArrayList<>();
    /**
     * Controllers in the order their screens opened. show() pauses the last entry, and leave()
     * tears each one down.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Ann's session token. It is set only by login(), so helpers that call the backend as Ann need
     * login() or planSharedWith() to have run first.
     */
    private String token;

    /** The screens are left (paused, as the next screen or leaving the app pauses them) and the peers' sockets closed. */
    @After
    public void leave() {
        // A screen that already called finish(), such as the chat left in the leave test, is
        // skipped. The rest go through pause, stop and destroy in lifecycle order.
        for (ActivityController<?> c : screens) if (!c.get().isFinishing()) c.pause().stop().destroy();
        // A peer that never joined a room has no socket to close.
        for (Peer p : peers) if (p.socket != null) p.socket.close();
    }

    // ---- jobs

    @Test
    public void planChatShowsHistorySendsLiveToTheOtherMemberDeletesAndCopies() throws Exception {
        Peer bob = peer("Bob");
        String planId = planSharedWith(bob);
        // Bob has no socket yet, so this message exists only in the backend history that the
        // screen must load.
        bob.say(planMessage(planId), "Seeds ordered");
        bob.join(planChatId(planId));
        ListView list = openPlanChat(planId).findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        TestUser.waitFor(() -> rows(list).equals(List.of("Bob Tester: Seeds ordered")));
        // Ann's messages reach Bob only after her socket is in the room, so sending waits for the
        // backend's connectRoom notice naming her id.
        bob.hearsJoinOf(TestUser.pref("userId"));

        send(list.getRootView(), R.id.etxt_activity_option_latest_plan_update_write_your_comments,
                R.id.btn_activity_option_latest_plan_update_submit, "Beds dug");
        // Ann's own row shows no name, so it reads just "Beds dug". Bob must also receive it live
        // as getMessServer.
        TestUser.waitFor(() -> rows(list).size() == 2 && bob.heard("getMessServer", "Beds dug"));
        assertEquals("Beds dug", rows(list).get(1));
        // Bob has now joined, so say() emits sendMessClient as well and the row arrives without a
        // reload.
        String later = bob.say(planMessage(planId), "Water tomorrow");
        TestUser.waitFor(() -> rows(list).size() == 3);
        assertEquals("Bob Tester: Water tomorrow", rows(list).get(2));

        bob.delete("deletePlanChatMessage", later, "Water tomorrow");
        TestUser.waitFor(() -> rows(list).get(2).equals("This message was deleted"));
        // Long-pressing Bob's message copies its text straight to the clipboard, with no dialog in
        // between.
        longPress(list, 0);
        assertEquals("Seeds ordered", clipboard());
        longPress(list, 1);
        // For Ann's own message, the long press opens a dialog, and its second entry is the one
        // that deletes.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        // The deletion must reach Bob carrying the messageId taken from the commentId he heard
        // when the message arrived live.
        TestUser.waitFor(() -> rows(list).get(1).equals("This message was deleted") && bob.heard("getMessDeleted", bob.messageIdPartOf("Beds dug")));
    }

    @Test
    public void typingOfAnotherMemberShowsAndGoesAndOwnTypingIsSent() throws Exception {
        Peer bob = peer("Bob"), carl = peer("Carl");
        String planId = planSharedWith(bob);
        // Carl is added to Ann's plan with sendEmail=N, so he can join the plan chat without a
        // mail going out.
        call(token, "chkShareEmails.php", "listId=" + planId + "&emails=" + enc(carl.email) + "&shareType=E&sendEmail=N");
        bob.join(planChatId(planId));
        carl.join(planChatId(planId));
        PlanActivities screen = openPlanChat(planId);
        bob.hearsJoinOf(TestUser.pref("userId"));
        TextView typing = screen.findViewById(R.id.nameUserIsTypining);
        twoTypeAndStopOneByOne(bob, carl, typing);

        ((EditText) screen.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments)).setText("Hel");
        TestUser.waitFor(() -> bob.heard("typining", "Ann Tester"));
        // This advances the main looper clock by one second, after which Bob must receive
        // stopTyping for Ann.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestUser.waitFor(() -> bob.heard("stopTyping", "Ann Tester"));
    }

    @Test
    public void typingOfTwoOthersInAGroupChatShowsUntilBothStop() throws Exception {
        Peer bob = peer("Bob"), carl = peer("Carl");
        login("Ann");
        // Chat type "2" is a group chat that Bob creates with Ann and Carl as members.
        String chatId = bob.chatWith("2", "Team", TestUser.pref("userId"), carl.userId);
        bob.join(chatId);
        carl.join(chatId);
        ChatActivity chat = openChat(chatId, "groupChat");
        TestUser.waitFor(() -> "Team".equals(title(chat)));
        bob.hearsJoinOf(TestUser.pref("userId"));
        twoTypeAndStopOneByOne(bob, carl, chat.findViewById(R.id.nameUserIsTypining_c));
    }

    // ---- rules

    @Test
    public void olderPagesOfThePlanChatComeAboveTheNewestPage() throws Exception {
        Peer bob = peer("Bob");
        String planId = planSharedWith(bob);
        // Bob writes 35 notes through the backend before the screen opens. The list must end with
        // all of them in send order, oldest at the top, however the app pages them in.
        for (int i = 1; i <= 35; i++) bob.call("userDetails.php", "type=add-comment&listId=" + planId + "&comment=Note+" + i);
        ListView list = openPlanChat(planId).findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        TestUser.waitFor(() -> rows(list).size() == 35);
        assertEquals("Bob Tester: Note 1", rows(list).get(0));
        assertEquals("Bob Tester: Note 35", rows(list).get(34));
    }

    @Test
    public void planUpdatesArriveInThePlanChatByThePoll() throws Exception {
        Peer bob = peer("Bob");
        String planId = planSharedWith(bob);
        ListView list = openPlanChat(planId).findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        // No socket event is sent for a new activity, so the row can only come from the screen's
        // periodic fetch. txtArrWho is an encoded empty JSON array.
        bob.call("createActivityProcess.php", "listId=" + planId + "&actName=Dig&txtArrWho=" + enc("[]"));
        TestUser.waitFor(() -> rows(list).contains("Bob Tester: created the activity Dig"));
    }

    @Test
    public void privateChatShowsHistorySendsLiveDeletesAndAddsTheOtherAsContact() throws Exception {
        Peer bob = peer("Bob");
        login("Ann");
        // Chat type "1" is private. The stored name is "Ann Tester", yet Ann's title must show the
        // other member, "Bob Tester".
        String chatId = bob.chatWith("1", "Ann Tester", TestUser.pref("userId"));
        bob.say(chatMessage(chatId), "Hi Ann");
        bob.join(chatId);
        ChatActivity chat = openChat(chatId, "privateChat");
        ListView list = chat.findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        TestUser.waitFor(() -> rows(list).equals(List.of("Bob Tester: Hi Ann")));
        assertEquals("Bob Tester", title(chat));

        TestUser.waitFor(() -> "Bob Tester".contentEquals(((TextView) chat.findViewById(R.id.add_friend_user_name)).getText()));
        chat.findViewById(R.id.add_friend).performClick();
        TestUser.waitFor(() -> "Contact created successfully".equals(ShadowToast.getTextOfLatestToast()));
        // Adding Bob as a contact must put his email into Ann's address book on the backend.
        assertTrue(call(token, "userDetails.php", "type=addressbook").toString().contains(bob.email));

        bob.hearsJoinOf(TestUser.pref("userId"));
        send(chat.getWindow().getDecorView(), R.id.etxt_activity_option_latest_plan_update_write_your_comments_c,
                R.id.btn_activity_option_latest_plan_update_submit_c, "Hello Bob");
        TestUser.waitFor(() -> rows(list).size() == 2 && bob.heard("getMessServer", "Hello Bob"));
        bob.say(chatMessage(chatId), "See you");
        // The exact three rows check ordering, with Ann's own message between Bob's two and shown
        // without a name.
        TestUser.waitFor(() -> rows(list).equals(List.of("Bob Tester: Hi Ann", "Hello Bob", "Bob Tester: See you")));
        longPress(list, 1);
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        TestUser.waitFor(() -> rows(list).get(1).equals("This message was deleted") && bob.heard("getMessDeleted", bob.messageIdPartOf("Hello Bob")));
    }

    @Test
    public void participantsShowOnlineStateAndCountAndATapOpensAPrivateChat() throws Exception {
        Peer bob = peer("Bob");
        String planId = planSharedWith(bob);
        PlanActivities plan = openPlanChat(planId);
        bob.join(planChatId(planId));
        ChatUserList people = show(ChatUserList.class, starts(() -> settings(plan).performClick()));
        ListView list = people.findViewById(R.id.listUsers);
        // The list counts one entry, Bob, so Ann is not listed among the participants.
        TestUser.waitFor(() -> list.getAdapter().getCount() == 1 && TestUser.loaded());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Bob Tester", ((TextView) row.findViewById(R.id.user_name_ch)).getText().toString());
        // Bob's socket joined the plan chat room, so his row must show the online drawable.
        assertEquals(R.drawable.online, shadowOf(((ImageView) row.findViewById(R.id.status_user)).getDrawable()).getCreatedFromResId());
        assertTrue(actionBarTexts(people).contains("Participants: 1"));

        // Tapping a participant opens a chat whose title is that participant.
        ChatActivity chat = show(ChatActivity.class, starts(() -> list.performItemClick(row, 0, 0)));
        TestUser.waitFor(() -> "Bob Tester".equals(title(chat)));
    }

    @Test
    public void aMemberWhoLeavesAGroupChatThenSeesItReadOnly() throws Exception {
        Peer bob = peer("Bob");
        login("Ann");
        String chatId = bob.chatWith("2", "Team", TestUser.pref("userId"));
        ChatActivity chat = openChat(chatId, "groupChat");
        TestUser.waitFor(() -> "Team".equals(title(chat)));
        ChatUserList people = show(ChatUserList.class, starts(() -> actionBar(chat, R.id._linear_action_bar_title_container).performClick()));
        people.findViewById(R.id.btn_leave_chat).performClick();
        // Leaving needs the confirm dialog's positive button, which must send Ann to HomeScreen.
        Intent home = starts(() -> ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick());
        assertEquals(HomeScreen.class.getName(), home.getComponent().getClassName());
        TestUser.waitFor(() -> "You left the chat".equals(ShadowToast.getTextOfLatestToast()));

        ChatActivity again = openChat(chatId, "groupChat");
        EditText box = again.findViewById(R.id.etxt_activity_option_latest_plan_update_write_your_comments_c);
        // On reopening, the message box shows the "you left" hint and is not focusable.
        TestUser.waitFor(() -> again.getString(R.string.you_leaved_chat).contentEquals(box.getHint()));
        assertFalse(box.isFocusable());
        // Cleared so that the next check sees only what the icon tap starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        actionBar(again, R.id.img_action_bar_right_icon).performClick();
        // After leaving, the right icon opens no participants screen, unlike in a chat Ann still
        // belongs to.
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void planOwnerSharesThePlanFromThePlanChatParticipants() throws Exception {
        Peer bob = peer("Bob");
        String planId = planSharedWith(bob);
        PlanActivities plan = openPlanChat(planId);
        ChatUserList people = show(ChatUserList.class, starts(() -> settings(plan).performClick()));
        ChatPlantShare share = show(ChatPlantShare.class, starts(() -> actionBar(people, R.id.txt_right_back).performClick()));
        // The nanoTime suffix makes an address no earlier run has used, so Carl is a new invitee
        // each time.
        String carl = "carl" + System.nanoTime() + "@test.example";
        ((EditText) share.findViewById(R.id.etxt_plan_edit_share_fragment_invite)).setText(carl);
        ((EditText) share.findViewById(R.id.etxt_plan_edit_share_fragment_message)).setText("Join our garden chat");
        share.findViewById(R.id.btn_plan_edit_share_fragment_send).performClick();
        TestUser.waitFor(() -> ("Plan shared with " + carl).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(TestUser.mailsTo(carl).contains("Join our garden chat"));
    }

    @Test
    public void groupChatOwnerAddsMoreUsers() throws Exception {
        Peer bob = peer("Bob"), carl = peer("Carl");
        planSharedWith(carl);
        // Ann creates the group with Bob only. Carl shares her plan, so he is the one candidate
        // the invite list can offer.
        String chatId = call(token, "userDetails.php", "type=createCustomChat&chatType=2&name=Team&" + enc("userList[]") + "=" + bob.userId).getString("chatId");
        ChatActivity chat = openChat(chatId, "groupChat");
        TestUser.waitFor(() -> "Team".equals(title(chat)));
        ChatUserList people = show(ChatUserList.class, starts(() -> actionBar(chat, R.id.img_action_bar_right_icon).performClick()));
        ChatByPlanUserList invite = show(ChatByPlanUserList.class, starts(() -> actionBar(people, R.id.txt_right_back).performClick()));
        ListView list = invite.findViewById(R.id.listView);
        TestUser.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Carl Tester", ((TextView) row.findViewById(R.id.txt_chat_list_choose_name)).getText().toString());
        row.findViewById(R.id.bgCheckBox).performClick();
        invite.findViewById(R.id.btn_create_chat).performClick();
        TestUser.waitFor(() -> "User was added to chat".equals(ShadowToast.getTextOfLatestToast()));
        ChatUserList after = show(ChatUserList.class, starts(() -> actionBar(chat, R.id.img_action_bar_right_icon).performClick()));
        // The count rises from 1 to 2 because Bob and Carl are now the members other than Ann.
        TestUser.waitFor(() -> actionBarTexts(after).contains("Participants: 2"));
    }

    @Test
    public void newChatIsPrivateForOneUserAndNeedsANameForSeveral() throws Exception {
        Peer bob = peer("Bob"), carl = peer("Carl");
        String planId = planSharedWith(bob);
        call(token, "chkShareEmails.php", "listId=" + planId + "&emails=" + enc(carl.email) + "&shareType=E&sendEmail=N");
        ChatCreateActivity create = show(ChatCreateActivity.class, null);
        ListView list = create.findViewById(R.id.listView);
        // Bob and Carl are both on Ann's plan, which is why the create list offers exactly these
        // two.
        TestUser.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        tick(list, "Bob Tester");
        tick(list, "Carl Tester");
        create.findViewById(R.id.btn_create_chat).performClick();
        // With two users ticked and no name typed, the first tap only shows this toast and opens
        // no chat.
        assertEquals("Please enter chat name", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) create.findViewById(R.id.etxt_add_activity_title)).setText("Team");
        ChatActivity group = show(ChatActivity.class, starts(() -> create.findViewById(R.id.btn_create_chat).performClick()));
        TestUser.waitFor(() -> "Team".equals(title(group)));

        ChatCreateActivity again = show(ChatCreateActivity.class, null);
        ListView list2 = again.findViewById(R.id.listView);
        TestUser.waitFor(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 2);
        tick(list2, "Bob Tester");
        Intent privateChat = starts(() -> again.findViewById(R.id.btn_create_chat).performClick());
        // With one user ticked, the same button starts a private chat without asking for a name.
        assertTrue(privateChat.getBooleanExtra("privateChat", false));
        ChatActivity chat = show(ChatActivity.class, privateChat);
        TestUser.waitFor(() -> "Bob Tester".equals(title(chat)));
    }

    // ---- helpers: screens

    /** Opens a screen as the device does: the one shown before is paused first. */
    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // The previous screen gets only pause() here; stop and destroy are left to leave().
        if (!screens.isEmpty()) screens.get(screens.size() - 1).pause();
        // setup() takes the new screen through create, start and resume, so its views are laid out
        // before they are returned.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The intent of the screen the action starts. */
    private static Intent starts(Runnable action) {
        // Earlier recorded starts are dropped, so the intent returned belongs to this action.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        action.run();
        // The start can come later from a backend callback, so this waits instead of reading at
        // once.
        TestUser.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, so a later starts() call cannot see it
        // again.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Bob, then Carl, starts typing; the label names both, then the one still typing, and goes when both stop. */
    private static void twoTypeAndStopOneByOne(Peer bob, Peer carl, TextView typing) {
        bob.emit("typining", "id", bob.userId, "user", "Bob Tester");
        TestUser.waitFor(() -> typing.getVisibility() == View.VISIBLE);
        assertEquals("Bob Tester is typing...", typing.getText().toString());
        carl.emit("typining", "id", carl.userId, "user", "Carl Tester");
        // The newer typist comes first in the label: after Bob then Carl, it reads "Carl Tester,
        // Bob Tester is typing...".
        TestUser.waitFor(() -> "Carl Tester, Bob Tester is typing...".contentEquals(typing.getText()));
        bob.emit("stopTyping", "id", bob.userId, "user", "Bob Tester");
        TestUser.waitFor(() -> "Carl Tester is typing...".contentEquals(typing.getText()));
        assertEquals(View.VISIBLE, typing.getVisibility());
        carl.emit("stopTyping", "id", carl.userId, "user", "Carl Tester");
        TestUser.waitFor(() -> typing.getVisibility() != View.VISIBLE);
    }

    /** Opens a private or group chat as ChatUserList and ChatCreateActivity do. */
    private ChatActivity openChat(String chatId, String kind) {
        // The kind extra is "privateChat" or "groupChat", set to true. planChat is false, and
        // backToHome is set as the app's own callers set it.
        return show(ChatActivity.class, new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("chatId", chatId)
                .putExtra("planChat", false).putExtra(kind, true).putExtra("backToHome", true));
    }

    private static View actionBar(Activity screen, int id) {
        // Every action-bar lookup goes through the custom view the screen installed, not through
        // the screen's own view tree.
        return screen.getActionBar().getCustomView().findViewById(id);
    }

    /** The plan chat's settings icon. */
    private static View settings(PlanActivities plan) {
        return actionBar(plan, R.id.img_action_bar_setting);
    }

    private static String title(Activity screen) {
        return ((TextView) actionBar(screen, R.id.txt_action_heading)).getText().toString();
    }

    private static List<String> actionBarTexts(Activity screen) {
        List<String> texts = new ArrayList<>();
        // Only TextView children are collected, so each title line and the "Participants: n" line
        // come back as plain strings.
        ViewGroup title = (ViewGroup) actionBar(screen, R.id._linear_action_bar_title_container);
        for (int i = 0; i < title.getChildCount(); i++)
            if (title.getChildAt(i) instanceof TextView) texts.add(((TextView) title.getChildAt(i)).getText().toString());
        return texts;
    }

    /** Taps the row of the user in a chat-create checklist. */
    private static void tick(ListView list, String name) {
        // This walks only the rows that are laid out and taps the checkbox of every row whose name
        // matches. A name that is not laid out gets no tap.
        for (int i = 0; i < list.getChildCount(); i++)
            if (name.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.txt_chat_list_choose_name)).getText()))
                list.getChildAt(i).findViewById(R.id.bgCheckBox).performClick();
    }

    private static String planMessage(String planId) {
        // The message text is left off. say() appends it URL-encoded.
        return "type=add-comment&listId=" + planId + "&comment=";
    }

    private static String chatMessage(String chatId) {
        return "type=customSendMess&chatId=" + chatId + "&mess=";
    }

    /** Each message row as shown: "name: text", or the text alone where no name is shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Building a fresh view per adapter position covers rows that are scrolled out of view
            // too.
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row.findViewById(R.id.txt_activity_option_latest_plan_update_row_user_name);
            // The name prefix is added only when the name view is visible. Bob's row gives "Bob
            // Tester: Seeds ordered", while Ann's own gives "Beds dug".
            rows.add((name.getVisibility() == View.VISIBLE ? name.getText() + ": " : "")
                    + ((TextView) row.findViewById(R.id.txt_activity_option_latest_plan_update_row_details)).getText());
        }
        return rows;
    }

    private static void send(View screen, int box, int button, String text) {
        ((EditText) screen.findViewById(box)).setText(text);
        screen.findViewById(button).performClick();
    }

    /** Scrolls the row into view and long-presses it. */
    private static void longPress(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // setSelection scrolls the row into view, and the short idle that follows lets the list
        // lay it out.
        list.setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Child views are indexed from the first visible row. For position 1 with row 0 first
        // visible, that is child 1.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The listener is called directly, which stands in for the touch gesture.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        TestUser.waitFor(() -> true);
    }

    private static String clipboard() {
        ClipboardManager c = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read, which holds the copied message text.
        return c.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The plan's hub, its Activities item, then the plan chat tab. */
    private PlanActivities openPlanChat(String planId) {
        // These are the extras the hub is opened with. The plan name "Garden" matches what
        // planSharedWith creates.
        Intent hubIntent = new Intent(RuntimeEnvironment.getApplication(), PlanMainActivity.class)
                .putExtra("planName", "Garden").putExtra("Plan_position", 1).putExtra("isArchivePlan", false)
                .putExtra("planId", planId);
        PlanMainActivity hub = show(PlanMainActivity.class, hubIntent);
        // The linTasks tile on the hub is what opens the plan's Activities screen.
        PlanActivities screen = show(PlanActivities.class, starts(() -> hub.findViewById(R.id.linTasks).performClick()));
        TestUser.waitFor(() -> "Garden".equals(title(screen)));
        // This tap switches the screen to its chat tab, whose list view may not exist before then.
        screen.findViewById(R.id.imageViewPlanUpdates).performClick();
        TestUser.waitFor(() -> screen.findViewById(R.id.lst_activity_option_latest_plan_update_notes_list) != null);
        ListView list = screen.findViewById(R.id.lst_activity_option_latest_plan_update_notes_list);
        // The first load is done once there are rows or the "no updates" label shows.
        TestUser.waitFor(() -> list.getCount() > 0 || screen.findViewById(R.id.txt_activity_option_latest_plan_update_no_updates).isShown());
        return screen;
    }

    // ---- helpers: accounts

    /** Ann, logged in on this device, owns a new plan shared (edit) with the peer. */
    private String planSharedWith(Peer peer) throws Exception {
        login("Ann");
        // The new plan's id comes back as listId.
        String planId = call(token, "createPlanProcess.php", "listName=Garden&listCode=GAR").getString("listId");
        // shareType=E shares with edit rights, and sendEmail=N keeps the invite from being mailed.
        call(token, "chkShareEmails.php", "listId=" + planId + "&emails=" + enc(peer.email) + "&shareType=E&sendEmail=N");
        return planId;
    }

    private void login(String name) throws Exception {
        // This creates the user and logs in on the device. The device's stored token then becomes
        // the one used for Ann's direct calls.
        TestUser.create(name).login();
        token = TestUser.pref("token");
    }

    private String planChatId(String planId) throws Exception {
        // With an empty form, the backend returns Ann's plans, each with its planId and chatId.
        // The chat id is found by a linear search, and a missing plan fails the test.
        JSONArray plans = call(token, "searchTerms.php", "").getJSONArray("data");
        for (int i = 0; i < plans.length(); i++)
            if (plans.getJSONObject(i).getString("planId").equals(planId)) return plans.getJSONObject(i).getString("chatId");
        throw new AssertionError("no plan " + planId);
    }

    private Peer peer(String name) throws Exception {
        // A fresh user whose session lives only in this Peer, not on the device.
        Peer p = new Peer(TestUser.create(name));
        peers.add(p);
        return p;
    }

    /** Another member on another device: its own session and its own socket. */
    static final class Peer {
        /**
         * name follows the app's display form, firstName plus " Tester", which is the text the
         * rows and typing label show.
         */
        final String email, name, token, userId;
        /**
         * Socket callbacks add entries from socket threads while test code reads them. Each entry
         * is the event name, a space, then the event's first argument.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<>());
        Socket socket;

        Peer(TestUser u) throws Exception {
            email = u.email;
            name = u.firstName + " Tester";
            // The login goes straight to the backend with no token, leaving the device logged in
            // as Ann.
            JSONObject r = ChatTest.call(null, "loginProcess.php", "user_email=" + enc(u.email) + "&user_pass=" + TestUser.PASSWORD);
            token = r.getString("token");
            userId = r.getString("userId");
        }

        JSONObject call(String script, String form) throws Exception {
            return ChatTest.call(token, script, form);
        }

        void join(String chatId) throws Exception {
            IO.Options o = new IO.Options();
            // forceNew gives each peer its own connection, so two peers never share one socket.
            o.forceNew = true;
            socket = IO.socket(GlobalConfig.URL_SOCKET, o);
            // Listeners are registered before connect() so the first broadcasts are not missed.
            for (String e : new String[]{"connectRoom", "getMessServer", "getMessDeleted", "typining", "stopTyping"})
                socket.on(e, args -> events.add(e + " " + args[0]));
            socket.once(Socket.EVENT_CONNECT, args -> emit("connectRoom", "chatId", chatId, "userId", userId));
            socket.connect();
            // join() returns only after the backend has announced this peer's own entry to the
            // room.
            hearsJoinOf(userId);
        }

        /** Waits until the backend tells this peer's room that the user's socket joined it. */
        void hearsJoinOf(String userId) {
            // Matches the JSON fragment "userId":"<id>" inside a recorded connectRoom argument.
            TestUser.waitFor(() -> heard("connectRoom", "\"userId\":\"" + userId + "\""));
        }

        boolean heard(String event, String part) {
            // Iterating a synchronized list needs the list's own lock held by hand.
            synchronized (events) {
                return events.stream().anyMatch(e -> e.startsWith(event + " ") && e.contains(part));
            }
        }

        /** The "messageId" part, as deletions carry it, of a message heard live. */
        String messageIdPartOf(String text) {
            synchronized (events) {
                for (String e : events)
                    if (e.startsWith("getMessServer ") && e.contains("\"mess\":\"" + text + "\"")) return e.replaceAll(".*\"commentId\":\"(\\d+)\".*", "\"messageId\":\"$1\"");
            }
            throw new AssertionError("not heard: " + text);
        }

        void emit(String event, String... kv) {
            try {
                JSONObject o = new JSONObject();
                // Arguments come as key, value pairs. An odd count, or a peer with no socket, ends
                // in the AssertionError below.
                for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1]);
                socket.emit(event, o);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }

        /** A message as the app sends it (form: the call without the text), on the socket too once joined; its commentId. */
        String say(String form, String text) throws Exception {
            // The text is posted URL-encoded through the backend, which returns the new message's
            // commentId.
            String id = call("userDetails.php", form + enc(text)).getString("commentId");
            // The live broadcast goes out only after join(). Before that, the message exists only
            // in the history.
            if (socket != null) emit("sendMessClient", "id", userId, "mess", text, "user", name, "photo", "", "commentId", id);
            return id;
        }

        /** A private ("1") or group ("2") chat with the given user ids; its chatId. */
        String chatWith(String chatType, String name, String... ids) throws Exception {
            StringBuilder form = new StringBuilder("type=createCustomChat&chatType=" + chatType + "&name=" + enc(name));
            // Each id is sent as its own userList[] field, with the brackets URL-encoded.
            for (String id : ids) form.append("&").append(enc("userList[]")).append("=").append(id);
            return call("userDetails.php", form.toString()).getString("chatId");
        }

        void delete(String type, String commentId, String text) throws Exception {
            call("userDetails.php", "type=" + type + "&messageId=" + commentId);
            // Deletion removes the message on the backend first, then tells the room live.
            emit("sendMessDeleted", "messageId", commentId, "message", text);
        }
    }

    static JSONObject call(String token, String script, String form) throws Exception {
        JSONObject reply = new JSONObject(TestUser.post(token, script, form));
        // A reply whose userAuth is not "success" fails the test, and the script name and full
        // reply go into the message.
        if (!"success".equals(reply.optString("userAuth"))) throw new AssertionError(script + ": " + reply);
        return reply;
    }
}
