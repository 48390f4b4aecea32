/*
 * Robolectric tests cover the Paragon groups tab of MainActivity and the screens it opens:
 * GroupActivity for creating and editing, RequestActivity for the owner's request list and
 * ActivityParagonChat for the group chat. Tests seed groups and requests with put and putRequest,
 * open the tab with startMain on pager page 1, then act through taps, toolbar menu items and
 * dialogs found by fragment tag. They check Firestore documents, subscribed topics, toasts,
 * snackbars, banners and captured push bodies. A started screen is checked through the Intent that
 * started records and is then built on its own from that Intent, because Robolectric records
 * started activities without launching them. The field main is set by startMain, and helpers such
 * as nicks, row, tabView, menu and dialog read it.
 */
package co.lorlalin.myparagongadget.paragon;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.TestSupport;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.Message;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fragmentparagongroup.FragmentParagonGroups;
import co.lorlalin.myparagongadget.group.GroupActivity;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.request.RequestActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static co.lorlalin.myparagongadget.TestSupport.idle;
import static co.lorlalin.myparagongadget.TestSupport.signIn;
import static co.lorlalin.myparagongadget.TestSupport.topics;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, Paragon groups: the list tab, its filter, the group form, join requests, the request list and the group chat. */
@RunWith(RobolectricTestRunner.class)
public class ParagonGroupsTest {

    /**
     * Owner uid that no test signs in as, so groups owned by it count as someone else's.
     */
    private static final String OTHER = "otherOwnerUid";
    /**
     * Home screen set by startMain; null until then.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Clears the TestSupport state before each test so groups, requests, users and topics do
        // not carry over.
        TestSupport.reset();
    }

    // jobs

    @Test
    public void browseShowsRowsWithStatusAndRequestState() throws Exception {
        // Seeds one of my own groups, two of another owner and an accepted request from me for
        // Alpha.
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(3, OTHER, "Alpha", 3, 6, true));
        put(group(2, OTHER, "Beta", 0, 1, false));
        put(group(1, me.getUid(), "Mine", 0, 2, true));
        putRequest(3, me.getUid(), "Me", true);
        startMain();

        // Rows appear newest id first: 3, 2, 1.
        assertEquals(asList("Alpha", "Beta", "Mine"), nicks());
        View alpha = row("Alpha");
        assertEquals("Online", text(alpha, R.id.groupListTextViewStatus));
        assertEquals("Mid", text(alpha, R.id.groupListTextViewLane));
        assertEquals("Gideon", text(alpha, R.id.groupListTextViewCharacter));
        assertEquals("PC", text(alpha, R.id.groupListTextViewPlatform));
        // Green marks a group where my request is accepted; Beta, with no request from me, shows
        // red.
        assertEquals(color(R.color.green), indicator(alpha));
        assertEquals("Offline", text(row("Beta"), R.id.groupListTextViewStatus));
        assertEquals(color(R.color.red), indicator(row("Beta")));
        // My own group gets no request indicator at all.
        assertEquals(View.GONE, row("Mine").findViewById(R.id.groupListViewRequest).getVisibility());
    }

    @Test
    public void loadsMoreOnScroll() throws Exception {
        // 20 groups against a first page of 15 items.
        for (int i = 1; i <= 20; i++) put(group(i, OTHER, "G" + i, 0, 1, true));
        startMain();
        assertEquals(15, recycler().getAdapter().getItemCount());

        // A scroll far past any content reaches the end of the list, which loads the next page.
        recycler().scrollBy(0, 100000);
        layout(main);
        assertEquals(20, recycler().getAdapter().getItemCount());
    }

    @Test
    public void loadsMoreAfterFilterAppliedAtListEnd() throws Exception {
        // Ids 7, 14, 21 and 28 get language 6 and the other 24 get language 3, so a language-3
        // filter matches 24 groups.
        for (int i = 1; i <= 28; i++) put(group(i, OTHER, "G" + i, i % 7 == 0 ? 6 : 3, 1, true));
        startMain();
        // Scrolls twice so pages of 15 and 13 have arrived.
        for (int i = 0; i < 2; i++) {
            recycler().scrollBy(0, 100000);
            layout(main);
        }
        assertEquals(28, recycler().getAdapter().getItemCount());

        // English (UK) = language 3, any elo: 24 groups. A scroll before the first page arrives sees the old list.
        menu(R.id.paragonGroupFilter);
        // The filter dialog is a DialogFragment shown under the tag "filterDialog".
        Dialog dialog = dialog("filterDialog");
        spinner(dialog, R.id.dialogMainFilterSpinnerLanguage).setSelection(4);
        idle();
        ((android.app.AlertDialog) dialog).getButton(BUTTON_POSITIVE).performClick();
        // A one-pixel scroll fires the scroll listener while the filtered query's first page is
        // arriving.
        recycler().scrollBy(0, -1);
        layout(main);
        // First filtered page: 15 of the 24 matches.
        assertEquals(15, recycler().getAdapter().getItemCount());
        recycler().scrollBy(0, 100000);
        layout(main);
        // Scrolling to the end brings the remaining 9.
        assertEquals(24, recycler().getAdapter().getItemCount());
    }

    @Test
    public void refreshShowsNewGroups() throws Exception {
        put(group(1, OTHER, "Old", 0, 1, true));
        startMain();
        // Added after the list loaded, so it only shows after a refresh.
        put(group(2, OTHER, "New", 0, 1, true));
        assertEquals(asList("Old"), nicks());

        menu(R.id.paragonGroupRefresh);
        // Refresh reloads from the top, newest id first.
        assertEquals(asList("New", "Old"), nicks());
        // The progress view is hidden once the reload finishes.
        assertEquals(View.GONE, tabView(R.id.fragmentParagonGroupProgress).getVisibility());
    }

    @Test
    public void filtersByLanguageAndEloAndRemovesFilter() throws Exception {
        seedForFilter();
        startMain();

        filter(4, 5, BUTTON_POSITIVE); // English (UK) = language 3, Diamond = elo 5
        assertEquals(asList("L3E5"), nicks());
        filter(-1, -1, BUTTON_NEUTRAL); // remove
        // With no filter all three seeded groups show, ids 3, 2, 1.
        assertEquals(asList("L6E2", "L3E5", "L3E2"), nicks());
    }

    @Test
    public void createsPostFromParagonFab() throws Exception {
        FirebaseUser me = signIn("maker@example.com", "Maker");
        ParagonUtils.preferenceSaveUserNick(app(), "Maker");
        startMain();
        // Signed in and verified, the FAB opens GroupActivity.
        tabView(R.id.paragonGroupsFab).performClick();
        idle();
        Intent started = started(main, GroupActivity.class);
        // No "group" extra means the form opens in create mode.
        assertFalse(started.hasExtra("group"));

        // Builds the form from the captured Intent, since Robolectric did not start it.
        GroupActivity form = Robolectric.buildActivity(GroupActivity.class, started).setup().get();
        layout(form);
        fillForm(form, R.id.groupActivityRadioMidLane, "Paragon1", "Looking for a duo");
        ((ViewPager) form.findViewById(R.id.carousel)).setCurrentItem(3);
        // Goes through the same toolbar send item a user would.
        send(form);

        List<DocumentSnapshot> docs = db().collection("groups").get().getResult().getDocuments();
        assertEquals(1, docs.size());
        Group g = docs.get(0).toObject(Group.class);
        assertEquals(me.getUid(), g.getOwnerUID());
        // Gold and silver give elo 3/2, carousel page 3 gives language 3, and the nickname comes
        // from the saved preference.
        assertEquals("Mid Gideon Discord PC elo 3/2 lang 3 Paragon1 Maker playing true", describe(g));
        // Creating a group subscribes the owner to the uid topic and to "chat-" plus the group id.
        assertTrue(topics().contains(me.getUid()));
        assertTrue(topics().contains("chat-" + g.getId()));
        assertEquals(str(R.string.groupactivity_entryadded_text), toast());
        // After saving, the form starts MainActivity.
        started(form, MainActivity.class);
    }

    @Test
    public void editsOwnPost() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        startMain();
        // Item 1 of the owner dialog opens the edit form.
        ownerItem("Mine", 1);
        Intent started = started(main, GroupActivity.class);

        GroupActivity form = Robolectric.buildActivity(GroupActivity.class, started).setup().get();
        layout(form);
        type(form, R.id.groupActivityEditTextMessage, "New message");
        send(form);

        // The same document, id 7, is updated.
        Group g = storedGroup(7);
        assertEquals("New message", g.getMessage());
        assertEquals(me.getUid(), g.getOwnerUID());
        // Editing adds no new group document.
        assertEquals(1, db().collection("groups").get().getResult().size());
        assertEquals(str(R.string.groupactivity_edited_text), toast());
    }

    @Test
    public void setsOwnPostOfflineAndOnline() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        startMain();

        // Item 3 toggles the playing flag and its label names the state it switches to, so a
        // playing group first offers "Offline".
        assertEquals("Offline", ownerItem("Mine", 3));
        assertFalse(storedGroup(7).isCurrentlyPlaying());
        assertEquals("Offline", text(row("Mine"), R.id.groupListTextViewStatus));
        assertEquals("Online", ownerItem("Mine", 3));
        assertTrue(storedGroup(7).isCurrentlyPlaying());
        assertEquals("Online", text(row("Mine"), R.id.groupListTextViewStatus));
    }

    @Test
    public void deletesOwnPost() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        // The topic is added by hand so its removal on delete can be seen.
        topics().add("chat-7");
        startMain();

        // Item 2 asks for confirmation; the positive button deletes.
        ownerItem("Mine", 2);
        click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        layout(main);
        // storedGroup returns null once the document no longer exists.
        assertNull(storedGroup(7));
        assertFalse(topics().contains("chat-7"));
        assertTrue(nicks().isEmpty());
        assertTrue(snackbars(main).contains(str(R.string.mainactivity_dialoguser_deleted_text)));
        // With the only group gone, the empty-state container shows.
        assertEquals(View.VISIBLE, tabView(R.id.fragmentParagonGroupErrorContainer).getVisibility());
    }

    @Test
    public void sendsJoinRequest() throws Exception {
        FirebaseUser me = signIn("joiner@example.com", "Joiner");
        ParagonUtils.preferenceSaveUserNick(app(), "Joiner");
        put(group(9, OTHER, "Host", 3, 5, true));
        startMain();
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            // Tapping another owner's group with no request from me opens the join dialog tagged
            // "dialogGroup".
            row("Host").performClick();
            idle();
            Dialog dialog = dialog("dialogGroup");
            // The dialog shows the group's message, "Hi " plus the nickname set by the group
            // helper.
            assertEquals("Hi Host", ((TextView) dialog.findViewById(R.id.dialogGroupTextViewMessage)).getText().toString());
            assertEquals("Discord", ((TextView) dialog.findViewById(R.id.dialogGroupTextViewVoiceSoft)).getText().toString());
            ((EditText) dialog.findViewById(R.id.dialogGroupEditTextMessage)).setText(" Joiner123 ");
            // The entered Paragon ID has spaces around it, so the stored value shows it is
            // trimmed.
            click(dialog, BUTTON_POSITIVE);

            // The request is stored under the group's requests path, keyed by my uid, with status
            // false for pending.
            Request request = storedRequest(9, me.getUid());
            assertEquals("Joiner123 Joiner false " + me.getUid(),
                    request.getParagonID() + " " + request.getNickName() + " " + request.isStatus() + " " + request.getOwnerID());
            // Sending a request subscribes the requester to their own uid topic and to the group's
            // chat topic.
            assertTrue(topics().contains(me.getUid()));
            assertTrue(topics().contains("chat-9"));
            assertEquals(str(R.string.dialoggroup_requestsent_text), toast());
            assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogGroup"));
            JSONObject body = push.next();
            // The push goes to the group owner's uid topic.
            assertEquals("/topics/" + OTHER, body.getString("to"));
            JSONObject data = body.getJSONObject("data");
            assertEquals("MAIN", data.getString("action"));
            assertEquals(OTHER, data.getString("extra_information"));
            assertEquals("Joiner", data.getString("title"));
            assertEquals("9", data.getString("groupid"));
        }
    }

    @Test
    public void seesAndCancelsOwnRequest() throws Exception {
        FirebaseUser me = signIn("joiner@example.com", "Joiner");
        put(group(9, OTHER, "Host", 3, 5, true));
        // A pending request from me already exists, so the tap shows its state instead of the join
        // form.
        putRequest(9, me.getUid(), "Joiner", false);
        startMain();

        row("Host").performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.mainactivity_containerrequestnotacceptet_text), message(dialog));
        // The positive button cancels, which deletes the request document.
        click(dialog, BUTTON_POSITIVE);
        assertNull(storedRequest(9, me.getUid()));
        assertTrue(snackbars(main).contains(str(R.string.mainactivity_containercancel_text)));
    }

    @Test
    public void ownerSeesRequests() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        putRequest(7, "uidA", "Ann", false);
        putRequest(7, "uidB", "Bob", true);
        startMain();
        // Item 0 of the owner dialog opens RequestActivity.
        ownerItem("Mine", 0);
        Intent started = started(main, RequestActivity.class);

        RequestActivity requests = Robolectric.buildActivity(RequestActivity.class, started).setup().get();
        layout(requests);
        // A pending request offers "Answer"; an accepted one offers "Chat".
        assertEquals("Answer", text(requestRow(requests, "Ann"), R.id.requestListBtn));
        assertEquals("Chat", text(requestRow(requests, "Bob"), R.id.requestListBtn));
        // An accepted row shows the requester's Paragon ID, "PID-" plus the nickname as putRequest
        // stores it.
        assertEquals("PID-Bob", text(requestRow(requests, "Bob"), R.id.requestListTextViewNickAccepted));
    }

    @Test
    public void ownerAcceptsAndRevokesRequest() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        ParagonUtils.preferenceSaveUserNick(app(), "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        putRequest(7, "uidA", "Ann", false);
        // Built directly with the group id as a long extra, not through the home screen.
        RequestActivity requests = Robolectric.buildActivity(RequestActivity.class,
                new Intent(app(), RequestActivity.class).putExtra("groupID", 7L)).setup().get();
        layout(requests);
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            requestRow(requests, "Ann").findViewById(R.id.requestListBtn).performClick();
            idle();
            click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
            layout(requests);
            // Accepting sets status to true on the same request document.
            assertTrue(storedRequest(7, "uidA").isStatus());
            // Accepting subscribes the owner to the group's chat topic.
            assertTrue(topics().contains("chat-7"));
            assertTrue(snackbars(requests).contains(str(R.string.requestactivity_successaccept_text)));
            // The push names the requester in extra_information and the owner's saved nickname as
            // title.
            JSONObject data = push.next().getJSONObject("data");
            assertEquals("REQUEST", data.getString("action"));
            assertEquals("uidA", data.getString("extra_information"));
            assertEquals("Me", data.getString("title"));
        }
        // After the list reloads, the row now offers "Chat".
        assertEquals("Chat", text(requestRow(requests, "Ann"), R.id.requestListBtn));

        // Tapping "Chat" on an accepted row offers revoking; the positive button does it.
        requestRow(requests, "Ann").findViewById(R.id.requestListBtn).performClick();
        idle();
        click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        layout(requests);
        // Revoking sets status back to false and keeps the document.
        assertFalse(storedRequest(7, "uidA").isStatus());
        assertTrue(snackbars(requests).contains(str(R.string.requestactivity_succesdelete_text)));
        assertEquals("Answer", text(requestRow(requests, "Ann"), R.id.requestListBtn));
    }

    @Test
    public void revokeKeepsChatTopicWhileAnotherRequestIsAccepted() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        put(group(7, me.getUid(), "Mine", 2, 4, true));
        putRequest(7, "uidA", "Ann", true);
        putRequest(7, "uidB", "Bob", true);
        topics().add("chat-7");
        // Both requests start accepted and the owner is already on the chat topic.
        RequestActivity requests = Robolectric.buildActivity(RequestActivity.class,
                new Intent(app(), RequestActivity.class).putExtra("groupID", 7L)).setup().get();
        layout(requests);

        // Revokes Ann first, then Bob.
        for (String nick : asList("Ann", "Bob")) {
            requestRow(requests, nick).findViewById(R.id.requestListBtn).performClick();
            idle();
            click(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
            layout(requests);
            // After Ann the topic stays because Bob is still accepted; after Bob none is left, so
            // it goes.
            assertEquals(nick, nick.equals("Ann"), topics().contains("chat-7")); // Bob still accepted, then none
        }
    }

    @Test
    public void acceptedRequesterSeesOwnerParagonIdAndOpensChat() throws Exception {
        FirebaseUser me = signIn("joiner@example.com", "Joiner");
        put(group(9, OTHER, "Host", 3, 5, true));
        // An accepted request from me makes the row tap show the accepted state.
        putRequest(9, me.getUid(), "Joiner", true);
        startMain();

        row("Host").performClick();
        idle();
        Dialog state = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.mainactivity_containeracceptedrequest_text), message(state));
        // The neutral button opens the info dialog.
        click(state, BUTTON_NEUTRAL);
        Dialog info = ShadowDialog.getLatestDialog();
        // PARA9 is the owner's Paragon ID that the group helper gives group 9.
        assertTrue(message(info).contains("Paragon ID: PARA9"));
        Button close = ((AlertDialog) info).getButton(BUTTON_NEGATIVE);
        assertEquals("Close", close.getText().toString());
        assertEquals(View.VISIBLE, close.getVisibility());
        // The positive button of the info dialog opens the group chat.
        click(info, BUTTON_POSITIVE);

        Intent chat = started(main, ActivityParagonChat.class);
        // The chat Intent carries the group id, my uid as ownerID and the group owner's uid as
        // pushID.
        assertEquals(9L, chat.getLongExtra("groupID", 0));
        assertEquals(me.getUid(), chat.getStringExtra("ownerID"));
        assertEquals(OTHER, chat.getStringExtra("pushID"));
        assertTrue(topics().contains("chat-9"));
    }

    @Test
    public void chatReadsAndSends() throws Exception {
        FirebaseUser me = signIn("joiner@example.com", "Joiner");
        ParagonUtils.preferenceSaveUserNick(app(), "Joiner");
        // The thread lives under the requester's request, in a chats document keyed by the same
        // uid.
        String thread = "groups/9/requests/" + me.getUid() + "/chats/" + me.getUid() + "/messages";
        db().collection(thread).document("1000").set(new Message(1000, "hello owner", 1000, me.getUid(), "Joiner"));
        db().collection(thread).document("2000").set(new Message(2000, "welcome", 2000, OTHER, "Host"));
        Intent intent = new Intent(app(), ActivityParagonChat.class)
                .putExtra("groupID", 9L).putExtra("ownerID", me.getUid()).putExtra("pushID", OTHER);
        ActivityParagonChat chat = Robolectric.buildActivity(ActivityParagonChat.class, intent).setup().get();
        layout(chat);
        // Every TextView under the chat list, since NO_ID applies no id filter.
        List<String> shown = texts(chat.findViewById(R.id.chatActivityRecyclerView), View.NO_ID, new ArrayList<String>());
        assertTrue(shown.contains("hello owner"));
        assertTrue(shown.contains("welcome"));

        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            EditText input = chat.findViewById(R.id.chatActivityEditText);
            Button sendButton = chat.findViewById(R.id.chatActivityButtonSend);
            input.setText("ready?");
            ConnectivityManager cm = (ConnectivityManager) chat.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo online = cm.getActiveNetworkInfo();
            shadowOf(cm).setActiveNetworkInfo(null);
            // An offline tap must not send.
            sendButton.performClick();
            shadowOf(cm).setActiveNetworkInfo(online);
            // The offline tap leaves the button usable for the retry.
            assertTrue("usable again after the offline snackbar", sendButton.isEnabled());
            sendButton.performClick();
            layout(chat);

            List<DocumentSnapshot> docs = db().collection(thread).get().getResult().getDocuments();
            // Two seeded messages plus the one sent online; the offline tap wrote nothing.
            assertEquals(3, docs.size());
            assertTrue(texts(chat.findViewById(R.id.chatActivityRecyclerView), View.NO_ID, new ArrayList<String>()).contains("ready?"));
            assertEquals("", input.getText().toString());
            JSONObject body = push.next();
            // Chat pushes go to the group's chat topic.
            assertEquals("/topics/chat-9", body.getString("to"));
            JSONObject data = body.getJSONObject("data");
            assertEquals("CHAT", data.getString("action"));
            assertEquals(OTHER, data.getString("extra_information"));
            assertEquals(me.getUid(), data.getString("ownerChatID"));
            assertEquals(me.getUid(), data.getString("pushOwner"));
            assertEquals("Joiner", data.getString("title"));
        }
    }

    // rules

    @Test
    public void fabGatesSignedOutAndUnverified() throws Exception {
        // No user is signed in here.
        startMain();
        tabView(R.id.paragonGroupsFab).performClick();
        idle();
        assertTrue(snackbars(main).contains(str(R.string.global_nulluser_register_text)));

        // The new account is signed in but not verified.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("new@example.com", "secret1");
        idle();
        tabView(R.id.paragonGroupsFab).performClick();
        idle();
        assertTrue(snackbars(main).contains(str(R.string.global_notverifieduser_verified_text)));
        // Neither refused tap started any screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void groupFormListsMissingInformation() throws Exception {
        signIn("maker@example.com", "Maker");
        // Built with no Intent, so the form is in create mode and empty.
        GroupActivity form = Robolectric.buildActivity(GroupActivity.class).setup().get();
        layout(form);

        // Sending the empty form lists every missing choice in one banner and marks the two text
        // fields.
        send(form);
        String title = str(R.string.groupactivity_missininfo_error);
        // The banner text is the title, a line break, then each error string joined with no
        // separator in this order.
        assertEquals(title + "\n" + str(R.string.groupactivity_choosecharacter_error)
                + str(R.string.groupactivity_voicesoft_error) + str(R.string.groupactivity_laneposition_error)
                + str(R.string.groupactivity_elo_error) + str(R.string.grouactivity_friendelo_error)
                + str(R.string.groupactivity_platform_error), banner(form, title));
        assertEquals(str(R.string.dialoggroup_length_text), error(form.getWindow(), R.id.groupActivityEditTextLayoutParagonID));
        assertEquals(str(R.string.global_fillfield_error), error(form.getWindow(), R.id.groupActivityEditTextLayoutMesssage));

        fillForm(form, R.id.groupActivityRadioDuoLane, "Paragon1", "Hello");
        // fillForm checked PC, so this second click unchecks it and leaves no platform.
        form.findViewById(R.id.groupActivityCheckBoxPC).performClick(); // PC off again
        send(form);
        // Only the platform error remains.
        assertEquals(title + "\n" + str(R.string.groupactivity_platform_error), banner(form, title));

        form.findViewById(R.id.groupActivityCheckBoxPS4).performClick();
        // With a platform chosen, a three-letter ID after trimming still fails the length check.
        type(form, R.id.groupActivityEditTextParagonID, "  abc ");
        send(form);
        assertEquals(str(R.string.dialoggroup_length_text), error(form.getWindow(), R.id.groupActivityEditTextLayoutParagonID));
        // None of the refused sends stored a group or left the form.
        assertEquals(0, db().collection("groups").get().getResult().size());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void editModePreselectsForm() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        // Index i of radios matches index i of lanes.
        int[] radios = {R.id.groupActivityRadioSoloLane, R.id.groupActivityRadioMidLane, R.id.groupActivityRadioDuoLane};
        String[] lanes = {"Solo", "Mid", "Duo"};
        for (int i = 0; i < lanes.length; i++) {
            // Arguments in the order the group helper uses: elo 4 and friend elo 3, playing false,
            // platform PC/PS4, language 6.
            Group stored = new Group(20 + i, lanes[i], 4, false, "Gideon", "PARA1", true, 3, "Hi", me.getUid(), "PC/PS4", "Discord",
                    "file:///me.png", new ArrayList<String>(), "Mine", 6);
            put(stored);
            // Passing the stored group as the "group" extra opens the form in edit mode.
            GroupActivity form = Robolectric.buildActivity(GroupActivity.class,
                    new Intent(app(), GroupActivity.class).putExtra("group", stored)).setup().get();
            layout(form);
            assertTrue(lanes[i], checked(form, radios[i]));
            // Elo 4 selects platinum and friend elo 3 selects gold, matching gold 3 and silver 2
            // in the create test.
            assertTrue(checked(form, R.id.groupActivityRadioPlatinumElo));
            assertTrue(checked(form, R.id.groupActivityRadioGoldEloFriend));
            assertEquals("Gideon", ((Spinner) form.findViewById(R.id.groupActivitySpinnerFavPJ)).getSelectedItem());
            assertEquals("Discord", ((Spinner) form.findViewById(R.id.groupActivitySpinnerVoiceSoft)).getSelectedItem());
            // The carousel page equals the stored language.
            assertEquals(6, ((ViewPager) form.findViewById(R.id.carousel)).getCurrentItem());
            // "PC/PS4" checks both platform boxes.
            assertTrue(checked(form, R.id.groupActivityCheckBoxPC));
            assertTrue(checked(form, R.id.groupActivityCheckBoxPS4));

            send(form); // unchanged: the same values go back
            // The document keeps its id and every value after an unchanged send.
            assertEquals(lanes[i] + " Gideon Discord PC/PS4 elo 4/3 lang 6 PARA1 Mine playing false", describe(storedGroup(20 + i)));
        }
    }

    @Test
    public void joinDialogChecks() throws Exception {
        signIn("joiner@example.com", "Joiner");
        put(group(9, OTHER, "Host", 3, 5, true));
        startMain();
        row("Host").performClick();
        idle();
        Dialog dialog = dialog("dialogGroup");
        EditText id = dialog.findViewById(R.id.dialogGroupEditTextMessage);

        // Blank input gives the fill-field error.
        id.setText("   ");
        click(dialog, BUTTON_POSITIVE);
        assertEquals(str(R.string.global_fillfield_error), error(dialog.getWindow(), R.id.dialogGroupEditTextLayoutMesssage));
        // Three letters after trimming give the length error.
        id.setText("  abc ");
        click(dialog, BUTTON_POSITIVE);
        assertEquals(str(R.string.dialoggroup_length_text), error(dialog.getWindow(), R.id.dialogGroupEditTextLayoutMesssage));

        id.setText("Joiner123");
        // Offline is checked after the text passes.
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(dialog, BUTTON_POSITIVE);
        assertEquals(str(R.string.global_notinternet_error), toast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Removing the group while the dialog is open makes the send find no entry.
        db().collection("groups").document("9").delete();
        click(dialog, BUTTON_POSITIVE);
        assertEquals(str(R.string.dialoggroup_deletedentry_text), toast());
        // The dialog stays open and the button can be tapped again.
        assertTrue(((android.app.AlertDialog) dialog).getButton(BUTTON_POSITIVE).isClickable());
        // No request was written for the deleted group.
        assertEquals(0, db().collection("groups/9/requests").get().getResult().size());

        // Signed out, the send reports an expired session and dismisses the dialog.
        FirebaseAuth.getInstance().signOut();
        click(dialog, BUTTON_POSITIVE);
        assertEquals(str(R.string.global_sessionexpired_text), toast());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogGroup"));
    }

    @Test
    public void filterDialogAnswersAndQueryChoice() throws Exception {
        seedForFilter();
        startMain();

        menu(R.id.paragonGroupFilter);
        Dialog dialog = dialog("filterDialog");
        // The language spinner starts at position 0 and elo stays disabled until a language is
        // chosen.
        assertEquals(0, spinner(dialog, R.id.dialogMainFilterSpinnerLanguage).getSelectedItemPosition());
        assertFalse(spinner(dialog, R.id.dialogMainFilterSpinnerElo).isEnabled());
        spinner(dialog, R.id.dialogMainFilterSpinnerLanguage).setSelection(4);
        click(dialog, BUTTON_POSITIVE);
        layout(main);
        // Position 4 is language 3, so only the two language-3 groups remain.
        assertEquals(asList("L3E5", "L3E2"), nicks()); // language alone

        menu(R.id.paragonGroupFilter);
        dialog = dialog("filterDialog");
        // Reopening the dialog shows the language applied last.
        assertEquals(4, spinner(dialog, R.id.dialogMainFilterSpinnerLanguage).getSelectedItemPosition());
        assertTrue(spinner(dialog, R.id.dialogMainFilterSpinnerElo).isEnabled());
        // Elo position 2 keeps only the elo-2 group among the language-3 ones.
        spinner(dialog, R.id.dialogMainFilterSpinnerElo).setSelection(2);
        click(dialog, BUTTON_POSITIVE);
        layout(main);
        assertEquals(asList("L3E2"), nicks()); // language and elo

        filter(0, 5, BUTTON_POSITIVE); // an elo without a language is no filter
        assertEquals(asList("L6E2", "L3E5", "L3E2"), nicks());

        // Position 7 is language 6, one more than the language value as with position 4.
        filter(7, -1, BUTTON_POSITIVE);
        assertEquals(asList("L6E2"), nicks());
        filter(4, -1, BUTTON_NEGATIVE); // cancel: the unfiltered list
        assertEquals(asList("L6E2", "L3E5", "L3E2"), nicks());
    }

    @Test
    public void refreshAfterFilterLoadsUnfilteredPages() throws Exception {
        // Languages alternate between 0 and 1, so a language-9 filter matches none.
        for (int i = 1; i <= 20; i++) put(group(i, OTHER, "G" + i, i % 2, 1, true));
        startMain();
        View empty = tabView(R.id.fragmentParagonGroupErrorContainer);

        filter(10, -1, BUTTON_POSITIVE); // language 9: nothing
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Refresh drops the filter and reloads the first page.
        menu(R.id.paragonGroupRefresh);
        layout(main);
        assertEquals(View.GONE, empty.getVisibility());
        // 15 first, then the last 5 after scrolling to the end.
        assertEquals(15, recycler().getAdapter().getItemCount());
        recycler().scrollBy(0, 100000);
        layout(main);
        assertEquals(20, recycler().getAdapter().getItemCount());
    }

    @Test
    public void requestIndicatorShownAgainOnRecycledRows() throws Exception {
        FirebaseUser me = signIn("me@example.com", "Me");
        // My own group shows with its indicator hidden.
        put(group(1, me.getUid(), "Mine", 0, 2, true));
        startMain();
        assertEquals(View.GONE, row("Mine").findViewById(R.id.groupListViewRequest).getVisibility());

        put(group(2, OTHER, "Other", 0, 2, true));
        // Refresh puts the new group first, so its row may reuse the view that held "Mine".
        menu(R.id.paragonGroupRefresh);
        assertEquals(asList("Other", "Mine"), nicks());
        View indicator = row("Other").findViewById(R.id.groupListViewRequest);
        // The indicator must be made visible again for a row that is not mine.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        // Red marks a group with no request from me.
        assertEquals(color(R.color.red), indicator(row("Other")));
        assertEquals(View.GONE, row("Mine").findViewById(R.id.groupListViewRequest).getVisibility());
    }

    // helpers

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    /**
     * Fills every other field with fixed values: lane Mid, hero Gideon, Paragon ID "PARA" plus the
     * id, friend elo 3, message "Hi " plus the nickname, platform PC, voice Discord.
     */
    private static Group group(long id, String owner, String nick, int language, int elo, boolean playing) {
        return new Group(id, "Mid", elo, playing, "Gideon", "PARA" + id, true, 3, "Hi " + nick, owner, "PC", "Discord",
                "file:///" + nick + ".png", new ArrayList<String>(), nick, language);
    }

    private static void put(Group group) {
        // The document id is the group id as a string.
        db().collection("groups").document(String.valueOf(group.getId())).set(group);
        idle();
    }

    private static void putRequest(long groupId, String uid, String nick, boolean accepted) {
        // The request document is keyed by the requester's uid, and its Paragon ID is "PID-" plus
        // the nickname.
        db().collection("groups/" + groupId + "/requests").document(uid).set(new Request(uid, "file:///r.png", nick, accepted, "PID-" + nick));
        idle();
    }

    private static Group storedGroup(long id) {
        // Null when the document does not exist.
        return db().collection("groups").document(String.valueOf(id)).get().getResult().toObject(Group.class);
    }

    private static Request storedRequest(long groupId, String uid) {
        return db().collection("groups/" + groupId + "/requests").document(uid).get().getResult().toObject(Request.class);
    }

    /**
     * One line of the fields the tests compare, so a single assert covers them all.
     */
    private static String describe(Group g) {
        return g.getPosition() + " " + g.getPreferredPj() + " " + g.getVoiceSoft() + " " + g.getPlatform() + " elo " + g.getMyElo() + "/"
                + g.getFriendElo() + " lang " + g.getLanguage() + " " + g.getParagonID() + " " + g.getNickName() + " playing " + g.isCurrentlyPlaying();
    }

    private static void seedForFilter() {
        // Ids 1 to 3 make the unfiltered order L6E2, L3E5, L3E2.
        put(group(1, OTHER, "L3E2", 3, 2, true));
        put(group(2, OTHER, "L3E5", 3, 5, true));
        put(group(3, OTHER, "L6E2", 6, 2, true));
    }

    /** Starts the home screen and shows the Paragon tab. */
    private void startMain() {
        // setup() runs the activity through create, start and resume.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.mainActivityViewPager)).setCurrentItem(1);
        // Page index 1 is the Paragon tab.
        layout(main);
    }

    private FragmentParagonGroups paragon() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentParagonGroups) return (FragmentParagonGroups) fragment;
        }
        // Reached when no FragmentParagonGroups was created.
        throw new AssertionError("no Paragon tab");
    }

    private RecyclerView recycler() {
        return tabView(R.id.fragmentParagonGroupRecyclerView);
    }

    private <T extends View> T tabView(int id) {
        return paragon().getView().findViewById(id);
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Idles before measuring so pending updates reach the adapter, and again after so work posted
     * by the layout runs.
     */
    private static void layout(Activity activity) {
        idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    private List<String> nicks() {
        // Lays out first so the children match the adapter's current data.
        layout(main);
        List<String> result = new ArrayList<>();
        RecyclerView rv = recycler();
        for (int i = 0; i < rv.getChildCount(); i++) result.add(text(rv.getChildAt(i), R.id.groupListTextNickname));
        // Also checks every item is on screen as a child; a list that overflowed 800 px would fail
        // here.
        assertEquals(rv.getAdapter().getItemCount(), result.size());
        return result;
    }

    private View row(String nick) {
        layout(main);
        return rowOf(recycler(), R.id.groupListTextNickname, nick);
    }

    private static View requestRow(RequestActivity activity, String nick) {
        return rowOf((RecyclerView) activity.findViewById(R.id.requestActivityRecyclerView), R.id.requestListTextViewNickName, nick);
    }

    /**
     * Looks only at attached children, so the row must be on screen.
     */
    private static View rowOf(RecyclerView rv, int textId, String text) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            if (text.equals(text(rv.getChildAt(i), textId))) return rv.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int indicator(View row) {
        // Assumes the indicator's background is a plain ColorDrawable.
        return ((ColorDrawable) row.findViewById(R.id.groupListViewRequest).getBackground()).getColor();
    }

    private static int color(int res) {
        return ContextCompat.getColor(app(), res);
    }

    /** Texts of the TextViews under a view, only those with this id unless it is NO_ID. */
    private static List<String> texts(View view, int id, List<String> out) {
        if (view instanceof TextView && (id == View.NO_ID || view.getId() == id)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), id, out);
        }
        return out;
    }

    private static List<String> snackbars(Activity activity) {
        // Snackbar texts found anywhere in the window, using the support design library's id.
        return texts(activity.getWindow().getDecorView(), android.support.design.R.id.snackbar_text, new ArrayList<String>());
    }

    /** The newest Alerter banner with this title. */
    private static String banner(Activity activity, String title) {
        // The last match in view-tree order is returned; null if none.
        String found = null;
        for (String text : texts(activity.getWindow().getDecorView(), View.NO_ID, new ArrayList<String>())) {
            if (text.startsWith(title + "\n")) found = text;
        }
        return found;
    }

    private static String error(Window window, int layoutId) {
        // Gives "null" as a string when the layout shows no error.
        return String.valueOf(((TextInputLayout) window.findViewById(layoutId)).getError());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    private static String str(int id) {
        return app().getString(id);
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static Intent started(Activity from, Class<? extends Activity> screen) {
        // getNextStartedActivity consumes the recorded Intent, so each started screen can be
        // checked only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void menu(int id) {
        // The item must be in the toolbar menu the tab inflated.
        MenuItem item = ((Toolbar) main.findViewById(R.id.mainActivityToolBar)).getMenu().findItem(id);
        assertNotNull(item);
        // Calls the activity's menu handler directly, as a tap would.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item);
        idle();
    }

    /** Opens the filter dialog, picks the spinner positions (-1 leaves one as it is) and presses a button. */
    private void filter(int languagePosition, int eloPosition, int button) {
        // A negative position means no change; -1 is used to leave a spinner alone.
        menu(R.id.paragonGroupFilter);
        Dialog dialog = dialog("filterDialog");
        if (languagePosition >= 0) spinner(dialog, R.id.dialogMainFilterSpinnerLanguage).setSelection(languagePosition);
        if (eloPosition >= 0) spinner(dialog, R.id.dialogMainFilterSpinnerElo).setSelection(eloPosition);
        click(dialog, button);
        layout(main);
    }

    private Dialog dialog(String tag) {
        // getDialog is the shown dialog of the fragment found by tag.
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static Spinner spinner(Dialog dialog, int id) {
        return dialog.findViewById(id);
    }

    /** Taps the owner's row and picks an item of the owner dialog; returns that item's label. */
    private String ownerItem(String nick, int index) {
        row(nick).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String label = String.valueOf(dialog.getListView().getAdapter().getItem(index));
        // Runs the list's item-click handler for that position.
        dialog.getListView().performItemClick(null, index, index);
        idle();
        return label;
    }

    private static void click(Dialog dialog, int which) {
        // Handles both the platform and the support AlertDialog, since the app shows both kinds.
        Button button = dialog instanceof android.app.AlertDialog
                ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    private static String message(Dialog dialog) {
        // Reads the standard message view of an AlertDialog.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void select(Activity activity, int spinnerId, String item) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Every match is selected in turn, so the last one wins; no match leaves the spinner as it
        // was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) spinner.setSelection(i);
        }
    }

    /** Hero Gideon, voice Discord, rank gold, wanted rank silver, PC, and the given lane, ID and message. */
    private static void fillForm(GroupActivity form, int laneRadio, String paragonId, String message) {
        select(form, R.id.groupActivitySpinnerFavPJ, "Gideon");
        select(form, R.id.groupActivitySpinnerVoiceSoft, "Discord");
        type(form, R.id.groupActivityEditTextParagonID, paragonId);
        type(form, R.id.groupActivityEditTextMessage, message);
        form.findViewById(laneRadio).performClick();
        form.findViewById(R.id.groupActivityRadioGoldElo).performClick();
        form.findViewById(R.id.groupActivityRadioSilverEloFriend).performClick();
        // The new form starts with PC unchecked, so this click checks it.
        form.findViewById(R.id.groupActivityCheckBoxPC).performClick();
        layout(form);
    }

    private static void send(GroupActivity form) {
        // The send action is the groupActivityMenuSend item of the form's toolbar.
        MenuItem item = ((Toolbar) form.findViewById(R.id.groupActivityToolBar)).getMenu().findItem(R.id.groupActivityMenuSend);
        assertNotNull(item);
        // Runs the activity's handler directly, as a tap on the item would.
        form.onOptionsItemSelected(item);
        idle();
    }
}
