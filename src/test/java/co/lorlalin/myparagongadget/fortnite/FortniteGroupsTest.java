/*
 * Robolectric tests for the Fortnite groups feature. Each one writes documents straight into the
 * in-process Firestore that TestSupport empties before every test. It then drives the real
 * MainActivity tab, the group form, the request list and the chat through row buttons, toolbar
 * menus and dialogs. Finally it reads back the store, the subscribed topic set, toasts, snackbars
 * and the push bodies a PushServer captured. The order matters: signIn before any put that uses
 * the signed-in uid, openTab before any row, list or filter helper, and a settle after each action
 * so that posted work and layout have run before anything is asserted.
 */
package co.lorlalin.myparagongadget.fortnite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.TestSupport;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.Message;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fornitechat.ChatFortniteAdapter;
import co.lorlalin.myparagongadget.fortnitegroup.ActivityFortniteGroup;
import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;
import co.lorlalin.myparagongadget.paragonchat.ChatParagonAdapter;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, Fortnite groups: MainActivity tab 0, the group form, join requests, the owner's request list and the chat. */
@RunWith(RobolectricTestRunner.class)
public class FortniteGroupsTest {

    /**
     * Owner uid for groups that belong to someone other than the signed-in user, so the row shows
     * the visitor's buttons rather than the owner's.
     */
    private static final String OWNER = "owner-uid";

    /**
     * The Robolectric application context, used for string lookups, system services and building
     * intents outside an activity.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn; it stays null in tests that never sign in, which is why those tests only put
     * groups owned by OWNER.
     */
    private String me;
    /**
     * Set by openTab; row, list and menu helpers read through it, so they fail before openTab has
     * run.
     */
    private MainActivity main;
    /**
     * The FragmentFortniteGroups instance found inside main's fragment manager by openTab; shown()
     * and list() read it.
     */
    private FragmentFortniteGroups tab;

    @Before
    public void setUp() throws Exception {
        // Clears the static Firestore, Auth and topic state left by an earlier test; otherwise
        // documents and subscriptions would leak between tests.
        TestSupport.reset();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseShowsNewestFirstWithTheViewersButtons() throws Exception {
        // Signing in first sets me, which group 2 below needs as its owner.
        signIn();
        put(group(1, OWNER, 0, "Duos", true));
        put(group(2, me, 0, "Squads", false));
        openTab();

        // Groups are put with ids 1 then 2, and the list is expected newest first, that is by
        // descending id: 2 before 1.
        assertEquals(Arrays.asList(2L, 1L), shown());
        // Row 0 is the user's own group 2, so its three buttons carry the owner's labels (options,
        // edit, delete); it is offline because it was put with playing false.
        View own = row(0);
        assertEquals(s(R.string.fortgroup_options_text), text(own, R.id.fortGroupItemListButtonRequest));
        assertEquals(s(R.string.fortgrup_edit_text), text(own, R.id.fortGroupItemListButtonInfo));
        assertEquals(s(R.string.fortgruops_delete_Text), text(own, R.id.fortGroupItemListButtonChat));
        assertEquals(s(R.string.adaptermain_status_offline), text(own, R.id.fortGroupItemListTextViewStatus));
        // Row 1 belongs to OWNER: the request button offers contact, the edit button is gone and
        // the status reads online because playing was true.
        View other = row(1);
        assertEquals(s(R.string.fortadapter_contact_text), text(other, R.id.fortGroupItemListButtonRequest));
        assertEquals(View.GONE, other.findViewById(R.id.fortGroupItemListButtonInfo).getVisibility());
        assertEquals(s(R.string.adaptermain_status_online), text(other, R.id.fortGroupItemListTextViewStatus));
        // With rows present, the empty-list block must stay hidden.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fragmentFortniteGroupErrorContainer).getVisibility());
    }

    @Test
    public void scrollingLoadsTheNextPages() throws Exception {
        // 23 groups with pages of 10: the first load shows 10, one scroll to the end gives 20, a
        // second gives all 23, ordered 23 down to 1.
        for (int i = 1; i <= 23; i++) put(group(i, OWNER, 0, "Duos", true));
        openTab();
        assertEquals(10, shown().size());
        scrollToEnd();
        assertEquals(20, shown().size());
        scrollToEnd();
        List<Long> expected = new ArrayList<>();
        for (long i = 23; i >= 1; i--) expected.add(i);
        assertEquals(expected, shown());
    }

    @Test
    public void menuRefreshReloadsTheFirstPage() throws Exception {
        put(group(1, OWNER, 0, "Duos", true));
        openTab();
        // Written after the tab loaded, so group 2 stays off the list until the refresh item
        // reloads the first page.
        put(group(2, OWNER, 0, "Duos", true));
        assertEquals(Arrays.asList(1L), shown());
        fragmentMenu(R.id.fortnitenGroupRefresh);
        assertEquals(Arrays.asList(2L, 1L), shown());
        // The progress view must be hidden again once the reload has finished.
        assertEquals(View.GONE, tab.getView().findViewById(R.id.fragmentForniteGroupProgress).getVisibility());
    }

    @Test
    public void filterByLanguageAndModeThenRemoveIt() throws Exception {
        // Two language-3 groups differing only in mode, plus a language-5 Duos group, so each
        // filter choice has a distinct expected result.
        put(group(1, OWNER, 3, "Duos", true));
        put(group(2, OWNER, 3, "Squads", true));
        put(group(3, OWNER, 5, "Duos", true));
        openTab();
        AlertDialog filter = openFilter();
        // Language spinner position 4 selects the language-3 groups and mode position 1 selects
        // Duos, which together leave only group 1.
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 4);
        spinner(filter, R.id.dialogFortniteFilterSpinnerGameMode, 1);
        click(filter, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(1L), shown());

        // The neutral button removes the filter and reloads all three groups.
        click(openFilter(), AlertDialog.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList(3L, 2L, 1L), shown());
    }

    @Test
    public void createPostFromTheFab() throws Exception {
        signIn();
        openTab();
        // The FAB is looked up in the tab fragment's own view and clicked there.
        tab.getView().findViewById(R.id.mainActivityFab).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFortniteGroup.class.getName(), started.getComponent().getClassName());
        // A new post is started without a "group" extra; editOwnPost below passes through the path
        // that fills the form from an existing group.
        assertFalse(started.hasExtra("group"));

        // The form is built from the captured intent, so it receives exactly the extras the tab
        // sent.
        ActivityFortniteGroup form = Robolectric.buildActivity(ActivityFortniteGroup.class, started).setup().get();
        idle();
        fillForm(form);
        // formSend goes through the toolbar's real menu item, as a tap would.
        formSend(form);

        List<DocumentSnapshot> docs = docs("fortgroups");
        assertEquals(1, docs.size());
        FortGroup saved = docs.get(0).toObject(FortGroup.class);
        // The stored id field must equal the Firestore document id, which is how put, doc and the
        // edit flow find a group.
        assertEquals(docs.get(0).getId(), String.valueOf(saved.getId()));
        assertEquals(me, saved.getOwnerUID());
        assertEquals("Ana", saved.getNickName());
        // fillForm's choices map to the saved values: carousel page 4 gives language 4, mode
        // position 2 gives Squads, voice position 2 gives Discord, PC plus Xbox gives "PC/Xbox",
        // and Oceania plus Americas gives "NA/LATAM/OCE".
        assertEquals(4, saved.getLanguage());
        assertEquals("Squads", saved.getGameMode());
        assertEquals("Discord", saved.getVoiceSoft());
        assertEquals(form.getString(R.string.groupfortnite_experience_pro), saved.getExperience());
        assertEquals("PC/Xbox", saved.getPlatform());
        assertEquals("NA/LATAM/OCE", saved.getRegion());
        // The ID and message were entered with surrounding spaces and must be stored trimmed.
        assertEquals("AnaFort", saved.getFortniteID());
        assertEquals("Two more for squads tonight", saved.getMessage());
        assertTrue(saved.isCurrentlyPlaying());
        // Creating a post subscribes the user to their own uid topic and to the post's chat topic
        // "chat-" plus its id.
        assertTrue(TestSupport.topics().containsAll(Arrays.asList(me, "chat-" + saved.getId())));
        assertEquals(s(R.string.groupactivity_entryadded_text), ShadowToast.getTextOfLatestToast());
        Intent home = shadowOf(form).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Only the NEW_TASK and CLEAR_TASK bits are masked out and compared, so any other flags on
        // the intent don't affect the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                home.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    @Test
    public void editOwnPost() throws Exception {
        signIn();
        // Arguments in order: id 7, owner, report list ["x"], nickname, language 5, platform,
        // voice software, picture, region, mode, experience, not playing, message, Fortnite ID.
        // Every field differs from group()'s defaults so the test can see what the edit keeps.
        FortGroup mine = new FortGroup(7, me, new ArrayList<String>(Arrays.asList("x")), "Ana", 5, "PC/Xbox", "Discord", "file:///a.png",
                "NA/LATAM/OCE", "Squads", "0-10", false, "Old message that is long enough", "AnaFort");
        put(mine);
        openTab();
        // On the owner's own row, the info button is the edit entry.
        row(0).findViewById(R.id.fortGroupItemListButtonInfo).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFortniteGroup.class.getName(), started.getComponent().getClassName());

        ActivityFortniteGroup form = Robolectric.buildActivity(ActivityFortniteGroup.class, started).setup().get();
        idle();
        EditText message = form.findViewById(R.id.groupFortniteActivityEditTextMessage);
        assertEquals("Old message that is long enough", message.getText().toString());
        assertEquals("AnaFort", ((EditText) form.findViewById(R.id.groupFortniteActivityEditTextFortniteID)).getText().toString());
        // The stored platform "PC/Xbox" must come back as the PC and Xbox boxes checked and PS4
        // unchecked.
        assertTrue(((CheckBox) form.findViewById(R.id.groupFortniteActivityCheckBoxXBox)).isChecked());
        assertFalse(((CheckBox) form.findViewById(R.id.groupFortniteActivityCheckBoxPS4)).isChecked());
        message.setText("New message, still long enough");
        formSend(form);

        // Editing must overwrite document 7 rather than add a second document.
        assertEquals(1, docs("fortgroups").size());
        FortGroup saved = doc("fortgroups/7").toObject(FortGroup.class);
        assertEquals("New message, still long enough", saved.getMessage());
        assertEquals(me, saved.getOwnerUID());
        // The report list isn't on the form, yet the edit must keep it and the owner unchanged.
        assertEquals(Arrays.asList("x"), saved.getReportUid());
        // All untouched choices must survive the round trip through the form exactly as stored.
        assertEquals(Arrays.asList(5, "Squads", "PC/Xbox", "NA/LATAM/OCE", "0-10"),
                Arrays.asList(saved.getLanguage(), saved.getGameMode(), saved.getPlatform(), saved.getRegion(), saved.getExperience()));
        assertFalse(saved.isCurrentlyPlaying());
        assertEquals(s(R.string.groupactivity_edited_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setOwnPostOfflineThenOnline() throws Exception {
        signIn();
        put(group(7, me, 0, "Duos", true));
        openTab();

        // Item 1 of the owner options is the status toggle; the confirm text depends on the
        // current state, offline first because the group is playing.
        ownerOptions(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.fortgruopfrag_changeoffline_text), shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertFalse(doc("fortgroups/7").toObject(FortGroup.class).isCurrentlyPlaying());
        // Both the stored flag and the visible row must follow the change without a reload.
        assertEquals(s(R.string.adaptermain_status_offline), text(row(0), R.id.fortGroupItemListTextViewStatus));

        ownerOptions(1);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.fortgroupfrag_changeonline_text), shadowOf(confirm).getMessage().toString());
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        assertTrue(doc("fortgroups/7").toObject(FortGroup.class).isCurrentlyPlaying());
        assertEquals(s(R.string.adaptermain_status_online), text(row(0), R.id.fortGroupItemListTextViewStatus));
    }

    @Test
    public void deleteOwnPost() throws Exception {
        signIn();
        put(group(7, me, 0, "Duos", true));
        // Pre-subscribing chat-7 lets the test check that deleting the post unsubscribes it.
        TestSupport.topics().add("chat-7");
        openTab();
        // On the owner's row the chat button carries the delete label, as asserted in the first
        // test.
        row(0).findViewById(R.id.fortGroupItemListButtonChat).performClick();
        idle();
        // This confirm is an appcompat dialog, which ShadowAlertDialog doesn't track, so it is
        // fetched as the latest dialog of any kind.
        android.support.v7.app.AlertDialog confirm = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertNull(doc("fortgroups/7"));
        assertFalse(TestSupport.topics().contains("chat-7"));
        // The delete confirmation appears as a snackbar on MainActivity, read from its decor view.
        assertEquals(s(R.string.mainactivity_dialoguser_deleted_text), snackbar(main));
        assertTrue(shown().isEmpty());
        // Deleting the only group empties the list and shows the empty block.
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fragmentFortniteGroupErrorContainer).getVisibility());
    }

    @Test
    public void sendJoinRequest() throws Exception {
        signIn();
        put(group(7, OWNER, 0, "Duos", true));
        openTab();
        // The server is opened after the tab and before the click, so the push goes to its port;
        // closing it stops the server, and the next reset points pushes away again.
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            AlertDialog dialog = openRequestDialog();
            ((EditText) dialog.findViewById(R.id.dialogFortniteEdittex)).setText(" AnaFort ");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();

            // The request document is keyed by the requester's uid under the group's fortrequests
            // collection.
            Request request = doc("fortgroups/7/fortrequests/" + me).toObject(Request.class);
            assertEquals(me, request.getOwnerID());
            assertEquals("Ana", request.getNickName());
            // The Fortnite ID typed with spaces is stored trimmed, in the request's paragonID
            // field.
            assertEquals("AnaFort", request.getParagonID());
            // A new request starts with status false, meaning not yet accepted.
            assertFalse(request.isStatus());
            assertTrue(TestSupport.topics().containsAll(Arrays.asList(me, "chat-7")));
            assertEquals(s(R.string.dialoggroup_requestsent_text), ShadowToast.getTextOfLatestToast());
            assertFalse(dialog.isShowing());
            // After sending, the row's request button switches to the cancel label.
            assertEquals(s(R.string.fortadapter_cancelrequest_text), text(row(0), R.id.fortGroupItemListButtonRequest));

            // Waits up to ten seconds for the push sent off the main thread; the owner is notified
            // on their uid topic with action FORTMAIN and the group id.
            JSONObject sent = push.next();
            assertEquals("/topics/" + OWNER, sent.getString("to"));
            assertEquals("FORTMAIN", sent.getJSONObject("data").getString("action"));
            assertEquals("7", sent.getJSONObject("data").getString("groupid"));
            assertEquals("Ana", sent.getJSONObject("data").getString("title"));
            assertEquals(OWNER, sent.getJSONObject("data").getString("extra_information"));
        }
    }

    @Test
    public void cancelOwnPendingRequest() throws Exception {
        signIn();
        put(group(7, OWNER, 0, "Duos", true));
        // A pending (status false) request by the user already exists, so the row opens on the
        // cancel label.
        putRequest(7, new Request(me, "file:///a.png", "Ana", false, "AnaFort"));
        openTab();
        assertEquals(s(R.string.fortadapter_cancelrequest_text), text(row(0), R.id.fortGroupItemListButtonRequest));
        row(0).findViewById(R.id.fortGroupItemListButtonRequest).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.mainactivity_containerrequestnotacceptet_text), shadowOf(dialog).getMessage().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);

        // Confirming the cancel deletes the request document, and the button returns to contact.
        assertNull(doc("fortgroups/7/fortrequests/" + me));
        assertEquals(s(R.string.fortadapter_contact_text), text(row(0), R.id.fortGroupItemListButtonRequest));
    }

    @Test
    public void ownerSeesTheRequests() throws Exception {
        signIn();
        put(group(7, me, 0, "Duos", true));
        putRequest(7, new Request("u1", "file:///b.png", "Bea", false, "BeaFort"));
        putRequest(7, new Request("u2", "file:///c.png", "Cai", true, "CaiFort"));
        openTab();
        // Item 0 of the owner options opens the request list for this group.
        ownerOptions(0);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(FortniteRequestActivity.class.getName(), started.getComponent().getClassName());
        // The group id travels as a long extra; the default 0 would reveal a missing extra.
        assertEquals(7L, started.getLongExtra("groupID", 0));

        FortniteRequestActivity requests = openRequests(started);
        assertEquals(View.GONE, requests.findViewById(R.id.requestActivityErrorContainer).getVisibility());
        // Rows follow request order Bea then Cai; a pending request hides the accepted field with
        // INVISIBLE, and an accepted one shows the requester's Fortnite ID.
        View bea = requestRow(requests, 0);
        View cai = requestRow(requests, 1);
        assertEquals("Bea", text(bea, R.id.requestListTextViewNickName));
        assertEquals(View.INVISIBLE, bea.findViewById(R.id.requestListTextViewNickAccepted).getVisibility());
        assertEquals("Cai", text(cai, R.id.requestListTextViewNickName));
        assertEquals("CaiFort", text(cai, R.id.requestListTextViewNickAccepted));
        assertEquals(View.VISIBLE, cai.findViewById(R.id.requestListTextViewNickAccepted).getVisibility());
    }

    @Test
    public void ownerAcceptsARequest() throws Exception {
        signIn();
        put(group(7, me, 0, "Duos", true));
        putRequest(7, new Request("u1", "file:///b.png", "Bea", false, "BeaFort"));
        // The request screen is started directly with the groupID extra, without going through the
        // tab.
        FortniteRequestActivity requests = openRequests(new Intent(app, FortniteRequestActivity.class).putExtra("groupID", 7L));
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            android.support.v7.app.AlertDialog dialog = requestDialog(requests, 0);
            // The dialog title tells pending requests apart from accepted ones; Bea's status is
            // false, so the not-accepted title is expected.
            assertEquals(s(R.string.requestactivity_titlenotaccepted_Text), title(dialog));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            settle();

            // Accepting flips the status to true and keeps the owner subscribed to chat-7.
            assertTrue(doc("fortgroups/7/fortrequests/u1").toObject(Request.class).isStatus());
            assertTrue(TestSupport.topics().contains("chat-7"));
            assertEquals(s(R.string.requestactivity_successaccept_text), snackbar(requests));
            assertEquals("BeaFort", text(requestRow(requests, 0), R.id.requestListTextViewNickAccepted));
            // The accepted requester is told on their own uid topic with action FORTREQUEST.
            JSONObject sent = push.next();
            assertEquals("/topics/u1", sent.getString("to"));
            assertEquals("FORTREQUEST", sent.getJSONObject("data").getString("action"));
            assertEquals("u1", sent.getJSONObject("data").getString("extra_information"));
        }
    }

    @Test
    public void ownerRevokesAnAcceptedRequest() throws Exception {
        signIn();
        put(group(7, me, 0, "Duos", true));
        // Two accepted requests: revoking Bea must leave the chat topic because Cid is still
        // accepted.
        putRequest(7, new Request("u1", "file:///b.png", "Bea", true, "BeaFort"));
        putRequest(7, new Request("u2", "file:///c.png", "Cid", true, "CidFort"));
        TestSupport.topics().add("chat-7");
        FortniteRequestActivity requests = openRequests(new Intent(app, FortniteRequestActivity.class).putExtra("groupID", 7L));
        android.support.v7.app.AlertDialog dialog = requestDialog(requests, 0);
        assertEquals(s(R.string.requestactivity_titleacecepted_Text), title(dialog));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertFalse(doc("fortgroups/7/fortrequests/u1").toObject(Request.class).isStatus());
        assertEquals(s(R.string.requestactivity_succesdelete_text), snackbar(requests));
        // The row updates in place: the accepted field goes back to INVISIBLE.
        assertEquals(View.INVISIBLE, requestRow(requests, 0).findViewById(R.id.requestListTextViewNickAccepted).getVisibility());
        assertTrue("Cid is still accepted", TestSupport.topics().contains("chat-7"));
    }

    @Test
    public void acceptedRequesterSeesTheOwnersFortniteIdAndOpensTheChat() throws Exception {
        signIn();
        put(group(7, OWNER, 0, "Duos", true));
        putRequest(7, new Request(me, "file:///a.png", "Ana", true, "AnaFort"));
        openTab();
        // An accepted requester sees the options label on another owner's row.
        assertEquals(s(R.string.fortgroup_options_text), text(row(0), R.id.fortGroupItemListButtonRequest));
        row(0).findViewById(R.id.fortGroupItemListButtonRequest).performClick();
        idle();
        AlertDialog accepted = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.mainactivity_containeracceptedrequest_text), shadowOf(accepted).getMessage().toString());
        // The neutral button leads to an info dialog that shows the owner's Fortnite ID; group()
        // sets it to "Fort" plus the id, so group 7 gives "Fort7".
        click(accepted, AlertDialog.BUTTON_NEUTRAL);
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(info).getMessage().toString().startsWith("Fornite ID: Fort7"));
        click(info, AlertDialog.BUTTON_POSITIVE);

        // Its positive button opens the chat with the group id, the requester as chat owner and
        // the group owner as the push target.
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFortniteChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(7L, chat.getLongExtra("groupID", 0));
        assertEquals(me, chat.getStringExtra("ownerID"));
        assertEquals(OWNER, chat.getStringExtra("pushID"));
        assertTrue(TestSupport.topics().contains("chat-7"));
    }

    @Test
    public void chatReadsAndSends() throws Exception {
        signIn();
        // Each requester has their own message collection under their request and chat, keyed by
        // the requester's uid.
        String messages = "fortgroups/7/fortrequests/" + me + "/fortchats/" + me + "/fortmessages";
        // The ids 100 and 200 serve both as document ids and as the id field that orders the
        // messages.
        db().collection(messages).document("100").set(new Message(100, "Hi Ana", 100, OWNER, "Owner"));
        db().collection(messages).document("200").set(new Message(200, "Hello", 200, me, "Ana"));
        Intent intent = new Intent(app, ActivityFortniteChat.class).putExtra("groupID", 7L).putExtra("ownerID", me).putExtra("pushID", OWNER);
        ActivityFortniteChat chat = Robolectric.buildActivity(ActivityFortniteChat.class, intent).setup().get();
        settle();
        RecyclerView list = chat.findViewById(R.id.chatActivityRecyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(texts(list).containsAll(Arrays.asList("Hi Ana", "Owner", "Hello")));

        Button send = chat.findViewById(R.id.chatActivityButtonSend);
        EditText box = chat.findViewById(R.id.chatActivityEditText);
        // A box holding only spaces must leave send disabled, so the check works on trimmed text.
        box.setText("   ");
        assertFalse(send.isEnabled());
        box.setText(" See you at 8 ");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the app see no connection; the saved info is restored
        // right after, so the next send is online.
        shadowOf(cm).setActiveNetworkInfo(null);
        send.performClick();
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue("usable again after the offline snackbar", send.isEnabled());
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            send.performClick();
            settle();
            // The third message shows at once, and the input box is cleared.
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals("", box.getText().toString());
            // The newest stored message is found by ordering on id in descending order and taking
            // one.
            DocumentSnapshot last = db().collection(messages).orderBy("id", Query.Direction.DESCENDING).limit(1).get().getResult().getDocuments().get(0);
            Message sent = last.toObject(Message.class);
            assertEquals("See you at 8", sent.getMessage());
            assertEquals(me, sent.getOwnerID());
            // As with groups, the message's id field must match its document id.
            assertEquals(last.getId(), String.valueOf(sent.getId()));

            JSONObject body = push.next();
            // Chat pushes go to the group's chat topic, with the group owner as extra_information
            // and the requester as both ownerChatID and pushOwner.
            assertEquals("/topics/chat-7", body.getString("to"));
            JSONObject data = body.getJSONObject("data");
            assertEquals("FORTCHAT", data.getString("action"));
            assertEquals(OWNER, data.getString("extra_information"));
            assertEquals(me, data.getString("ownerChatID"));
            assertEquals(me, data.getString("pushOwner"));
        }
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void groupFormListsWhatIsMissing() throws Exception {
        signIn();
        // An empty form built with no intent extras, so nothing is filled.
        ActivityFortniteGroup form = Robolectric.buildActivity(ActivityFortniteGroup.class).setup().get();
        idle();
        formSend(form);
        // The banner lists every missing choice after a header line, in this fixed order, with no
        // separators between entries.
        assertEquals(s(R.string.groupactivity_missininfo_error) + "\n" + s(R.string.groupfort_gamemode_error)
                + s(R.string.groupactivity_voicesoft_error) + s(R.string.groupfort_experience_error)
                + s(R.string.groupactivity_platform_error) + s(R.string.groupfort_region_error), banner(form));
        assertEquals(s(R.string.dialoggroup_forniteid_text), error(form, R.id.groupFortniteActivityEditTextLayoutParagonID));
        assertEquals(s(R.string.fortgroups_messagelong_error), error(form, R.id.groupFortniteActivityEditTextLayoutMesssage));
        // Advances the main looper clock four seconds, so delayed work posted by the first send
        // has run before the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));

        // Everything chosen but the platform; the ID is one character short once trimmed.
        fillForm(form);
        ((CheckBox) form.findViewById(R.id.groupFortniteActivityCheckBoxPC)).performClick();
        ((CheckBox) form.findViewById(R.id.groupFortniteActivityCheckBoxXBox)).performClick();
        ((EditText) form.findViewById(R.id.groupFortniteActivityEditTextFortniteID)).setText("  abcd  ");
        // fillForm checked PC and Xbox, and the two clicks above unchecked them again, so only the
        // platform is missing.
        formSend(form);
        assertEquals(s(R.string.groupactivity_missininfo_error) + "\n" + s(R.string.groupactivity_platform_error), banner(form));
        assertEquals(s(R.string.dialoggroup_forniteid_text), error(form, R.id.groupFortniteActivityEditTextLayoutParagonID));
        // A failed check must write nothing and must not leave the form.
        assertTrue(docs("fortgroups").isEmpty());
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void requestDialogChecks() throws Exception {
        signIn();
        put(group(7, OWNER, 0, "Duos", true));
        openTab();
        AlertDialog dialog = openRequestDialog();
        EditText id = dialog.findViewById(R.id.dialogFortniteEdittex);
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

        // "abcd" is too short once trimmed, so the layout shows the ID error and the dialog stays
        // open.
        id.setText(" abcd ");
        ok.performClick();
        settle();
        assertEquals(s(R.string.dialoggroup_forniteid_text), ((TextInputLayout) dialog.findViewById(R.id.dialogFortniteFortniteIDLayout)).getError().toString());
        assertTrue(dialog.isShowing());

        id.setText("AnaFort");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the send stops with the no-internet toast; the network is
        // restored before the next step.
        shadowOf(cm).setActiveNetworkInfo(null);
        ok.performClick();
        settle();
        assertEquals(s(R.string.global_notinternet_error), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);

        // The group is deleted behind the dialog, so the next send must report the entry as gone
        // and keep the dialog open.
        db().collection("fortgroups").document("7").delete();
        ok.performClick();
        settle();
        assertEquals(s(R.string.dialoggroup_deletedentry_text), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Signed out, the send reports an expired session and closes the dialog.
        FirebaseAuth.getInstance().signOut();
        ok.performClick();
        settle();
        assertEquals(s(R.string.global_sessionexpired_text), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        // None of the four attempts may leave a request document behind.
        assertTrue(docs("fortgroups/7/fortrequests").isEmpty());
    }

    @Test
    public void filterDialogAnswersAndTheQueryTheyChoose() throws Exception {
        put(group(1, OWNER, 3, "Duos", true));
        put(group(2, OWNER, 3, "Squads", true));
        put(group(3, OWNER, 5, "Duos", true));
        openTab();

        // No language: the mode cannot be chosen, and a mode left over is not sent.
        AlertDialog filter = openFilter();
        // Language position 0 means no language, and the mode spinner stays disabled while it is
        // selected.
        assertFalse(filter.findViewById(R.id.dialogFortniteFilterSpinnerGameMode).isEnabled());
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 4);
        spinner(filter, R.id.dialogFortniteFilterSpinnerGameMode, 2);
        // A mode picked while a language was set is ignored once the language goes back to none,
        // so all three groups come back.
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 0);
        click(filter, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(3L, 2L, 1L), shown());

        // Language alone: every mode of that language.
        filter = openFilter();
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 4);
        click(filter, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(2L, 1L), shown());

        // Reopened, the dialog shows the filter in use; cancel reloads the plain list.
        filter = openFilter();
        // Reopening the dialog restores the language in use, position 4.
        assertEquals(4, ((Spinner) filter.findViewById(R.id.dialogFortniteFilterSpinnerLanguage)).getSelectedItemPosition());
        // Cancel also drops the filter, not just closes the dialog.
        click(filter, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(3L, 2L, 1L), shown());

        // A language with no groups shows the empty block.
        filter = openFilter();
        // Position 1 is a language that no group here uses, so the list is empty and the empty
        // block shows.
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 1);
        click(filter, AlertDialog.BUTTON_POSITIVE);
        assertTrue(shown().isEmpty());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fragmentFortniteGroupErrorContainer).getVisibility());
    }

    @Test
    public void refreshAfterAFilterPagesTheUnfilteredList() throws Exception {
        // Groups 1 to 12 are language 3 and groups 13 to 24 are language 5; filtering on position
        // 4 leaves 12 down to 1, so 12 comes first.
        for (int i = 1; i <= 24; i++) put(group(i, OWNER, i <= 12 ? 3 : 5, "Duos", true));
        openTab();
        AlertDialog filter = openFilter();
        spinner(filter, R.id.dialogFortniteFilterSpinnerLanguage, 4);
        click(filter, AlertDialog.BUTTON_POSITIVE);
        assertEquals(12L, (long) shown().get(0));

        // The refresh drops the filter. The first page is 24 to 15, and one scroll adds 14 to 5,
        // so 20 unfiltered ids are expected.
        fragmentMenu(R.id.fortnitenGroupRefresh);
        scrollToEnd();
        List<Long> expected = new ArrayList<>();
        for (long i = 24; i >= 5; i--) expected.add(i);
        assertEquals(expected, shown());
    }

    @Test
    public void aFastScrollKeepsTheOwnRowsOptions() throws Exception {
        signIn();
        // Another player's groups above the user's own: in one long scroll, the holder that ends on
        // the own row was first bound to another's row, whose request lookup answers only later.
        for (int i = 2; i <= 10; i++) put(group(i, OWNER, 0, "Duos", true));
        // The own group gets the lowest id, so sorted newest first it is last, at position 9.
        put(group(1, me, 0, "Duos", true));
        openTab();
        scrollToEnd();
        // The holder at position 9 must carry the owner's options label even if it was first bound
        // to another row whose request lookup finished later.
        View own = list().findViewHolderForAdapterPosition(9).itemView;
        assertEquals(s(R.string.fortgroup_options_text), text(own, R.id.fortGroupItemListButtonRequest));
    }

    @Test
    public void chatRowsShowTheClockTime() throws Exception {
        signIn();
        // A fixed instant, formatted below with the same DateUtils call, so the expected time
        // follows the test machine's locale and zone.
        long at = 1700000000000L;
        ArrayList<Message> messages = new ArrayList<>(Arrays.asList(
                new Message(1, "Hello", at, me, "Ana"), new Message(2, "Hi Ana", at, OWNER, "Owner")));
        // FORMAT_SHOW_TIME gives the time of day only; each chat row must contain exactly that
        // text.
        String time = DateUtils.formatDateTime(app, at, DateUtils.FORMAT_SHOW_TIME);
        // The free chat's adapter, then the one the group chat screens use.
        for (RecyclerView.Adapter adapter : Arrays.asList(new ChatFortniteAdapter(app, messages), new ChatParagonAdapter(app, messages))) {
            // Positions 0 and 1 hold messages from me and from OWNER, so both view types of each
            // adapter are bound.
            for (int i = 0; i < 2; i++) {
                // The parent is wrapped in AppTheme so the inflated row can resolve its theme
                // attributes.
                RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(new ContextThemeWrapper(app, R.style.AppTheme)), adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                assertTrue(texts(holder.itemView).toString(), texts(holder.itemView).toString().contains(time));
            }
        }
    }

    // ------------------------------------------------------------------ helpers

    private void signIn() throws Exception {
        // Stores the users document through TestSupport and keeps the uid in me for the groups and
        // requests built later.
        me = TestSupport.signIn("ana@example.com", "Ana").getUid();
        // Also saves the nickname in preferences; the flows above expect "Ana" as the stored
        // nickname and the push title.
        ParagonUtils.preferenceSaveUserNick(app, "Ana");
    }

    /**
     * Defaults: an empty report list, nickname and Fortnite ID derived from the id (group 7 gives
     * "nick7" and "Fort7"), platform PC and region EU.
     */
    private static FortGroup group(long id, String owner, int language, String mode, boolean playing) {
        return new FortGroup(id, owner, new ArrayList<String>(), "nick" + id, language, "PC", "Discord", "file:///p.png",
                "EU", mode, "0-10", playing, "Looking for two more players", "Fort" + id);
    }

    private static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    private static void put(FortGroup group) {
        // The document id is the group's id as a string, matching what the app stores.
        db().collection("fortgroups").document(String.valueOf(group.getId())).set(group);
        // Idling after each write lets the write's queued work finish before the next step.
        idle();
    }

    private static void putRequest(long group, Request request) {
        // Keyed by the request's owner id, the same key the app uses for a user's request.
        db().collection("fortgroups").document(String.valueOf(group)).collection("fortrequests").document(request.getOwnerID()).set(request);
        idle();
    }

    private static DocumentSnapshot doc(String path) {
        // The path is split at its last slash: "fortgroups/7/fortrequests/u1" gives collection
        // "fortgroups/7/fortrequests" and document "u1". The result is read directly from the
        // returned task.
        DocumentSnapshot snapshot = db().collection(path.substring(0, path.lastIndexOf('/'))).document(path.substring(path.lastIndexOf('/') + 1)).get().getResult();
        // A missing document comes back as null so tests can assertNull after a delete.
        return snapshot.exists() ? snapshot : null;
    }

    private static List<DocumentSnapshot> docs(String collection) {
        return db().collection(collection).get().getResult().getDocuments();
    }

    private static void idle() {
        TestSupport.idle();
    }

    /** Idles and lets a frame pass, so changed rows are laid out again. */
    private static void settle() {
        idle();
        // After idling, moves the clock 100 ms so frames scheduled by the changes run and rows are
        // laid out again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String s(int id) {
        return app.getString(id);
    }

    private void openTab() {
        // setup() runs the activity through create, start and resume, so its fragments exist once
        // settled.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentFortniteGroups) tab = (FragmentFortniteGroups) fragment;
        }
        // Fails at once if MainActivity didn't attach the Fortnite groups fragment.
        assertNotNull(tab);
    }

    private RecyclerView list() {
        return tab.getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);
    }

    /** The ids of the groups in the list, in order (the fragment's list as the adapter holds it). */
    @SuppressWarnings("unchecked")
    private List<Long> shown() throws Exception {
        // mFortGroups is private, so it is read by reflection.
        java.lang.reflect.Field field = FragmentFortniteGroups.class.getDeclaredField("mFortGroups");
        field.setAccessible(true);
        List<Long> ids = new ArrayList<>();
        for (FortGroup group : (List<FortGroup>) field.get(tab)) ids.add(group.getId());
        // The fragment's list must agree with the adapter's count, so a list changed without
        // notifying the adapter is caught.
        assertEquals(ids.size(), list().getAdapter().getItemCount());
        return ids;
    }

    private View row(int position) {
        // Settling first and again after the scroll makes sure the holder exists; RecyclerView
        // returns null for a position that isn't laid out.
        settle();
        list().scrollToPosition(position);
        settle();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private void scrollToEnd() {
        // 100000 px is far more than the lists here, so it always hits the bottom, which triggers
        // the next page load.
        list().scrollBy(0, 100000);
        settle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A menu item of the Fortnite tab, from the toolbar's real menu, as Android hands it to the activity. */
    private void fragmentMenu(int id) {
        Toolbar toolbar = main.findViewById(R.id.mainActivityToolBar);
        // Goes through the activity's options-panel dispatch with the toolbar's real item, so the
        // fragment receives it as it would from a tap.
        main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, toolbar.getMenu().findItem(id));
        settle();
    }

    private AlertDialog openFilter() {
        fragmentMenu(R.id.fortniteGroupFilter);
        // The filter dialog is a DialogFragment under the tag "filterDialog"; its dialog is a
        // framework AlertDialog.
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("filterDialog")).getDialog();
    }

    private static void spinner(Dialog dialog, int id, int position) {
        ((Spinner) dialog.findViewById(id)).setSelection(position);
        // Settles so any work the selection posts has run before the next selection or click.
        settle();
    }

    private static void click(AlertDialog dialog, int which) {
        // Clicks the button as a user would, then settles so the resulting reload and layout
        // finish.
        dialog.getButton(which).performClick();
        settle();
    }

    private AlertDialog openRequestDialog() {
        row(0).findViewById(R.id.fortGroupItemListButtonRequest).performClick();
        settle();
        // The join request dialog is a DialogFragment tagged "dialogGroupFornite".
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialogGroupFornite")).getDialog();
    }

    /** The owner's options button on the first row, then item 0 (requests) or 1 (status). */
    private void ownerOptions(int item) {
        // On an own row the request button opens the owner's options list rather than the join
        // dialog.
        row(0).findViewById(R.id.fortGroupItemListButtonRequest).performClick();
        idle();
        // The options appear as a list in a framework AlertDialog, clicked by index.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        settle();
    }

    private FortniteRequestActivity openRequests(Intent intent) {
        // Like openTab, the activity is built from the intent and fully started so its list loads.
        FortniteRequestActivity activity = Robolectric.buildActivity(FortniteRequestActivity.class, intent).setup().get();
        settle();
        return activity;
    }

    private static View requestRow(FortniteRequestActivity activity, int position) {
        settle();
        RecyclerView list = activity.findViewById(R.id.requestActivityRecyclerView);
        // Returns the laid-out row; settling first lets a row updated by a just-finished action
        // redraw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static android.support.v7.app.AlertDialog requestDialog(FortniteRequestActivity activity, int position) {
        requestRow(activity, position).findViewById(R.id.requestListBtn).performClick();
        idle();
        // The request dialog is an appcompat AlertDialog, so it is read as the latest dialog of
        // any kind.
        return (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title(Dialog dialog) {
        // Reads the title from appcompat's alertTitle view inside the dialog.
        return ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    /** Fills every field of the group form with valid choices (language 4, Squads, Discord, pro, PC+Xbox, Americas+Oceania). */
    private static void fillForm(ActivityFortniteGroup form) {
        ((android.support.v4.view.ViewPager) form.findViewById(R.id.Fortnitecarousel)).setCurrentItem(4);
        ((Spinner) form.findViewById(R.id.groupFortniteActivitySpinnerGameMode)).setSelection(2);
        ((Spinner) form.findViewById(R.id.groupFortniteActivitySpinnerVoiceSoft)).setSelection(2);
        ((EditText) form.findViewById(R.id.groupFortniteActivityEditTextFortniteID)).setText(" AnaFort ");
        ((EditText) form.findViewById(R.id.groupFortniteActivityEditTextMessage)).setText(" Two more for squads tonight ");
        ((RadioGroup) form.findViewById(R.id.groupFortniteActivityradioGroupExperience)).check(R.id.groupFortniteActivityRadioPro);
        // performClick toggles each box, so a second fillForm or extra click unchecks it again, as
        // groupFormListsWhatIsMissing relies on.
        for (int box : new int[] {R.id.groupFortniteActivityCheckBoxPC, R.id.groupFortniteActivityCheckBoxXBox,
                R.id.groupFortniteActivityCheckBoxOceania, R.id.groupFortniteActivityCheckBoxAmericas}) {
            ((CheckBox) form.findViewById(box)).performClick();
        }
        // Settles so the page change and selections have run before the form is sent.
        settle();
    }

    /** The form's send item, from the toolbar's real menu. */
    private static void formSend(ActivityFortniteGroup form) {
        Toolbar toolbar = form.findViewById(R.id.groupFortniteActivityToolBar);
        // Calls the activity's handler directly with the toolbar item, then settles so the save
        // and its callbacks run.
        form.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.groupFortniteActivityMenuSend));
        settle();
    }

    private static String error(Activity activity, int layoutId) {
        // Returns null when the layout shows no error, so an expected absence can be asserted.
        CharSequence error = ((TextInputLayout) activity.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private String banner(Activity activity) {
        // Walks every text on screen and returns the first one that begins with the missing-info
        // header and a newline, so the whole list can be compared.
        for (String text : texts(activity.getWindow().getDecorView())) {
            if (text.startsWith(s(R.string.groupactivity_missininfo_error) + "\n")) return text;
        }
        return null;
    }

    private static String snackbar(AppCompatActivity activity) {
        // Looks for the snackbar's text view in the activity's decor; null means no snackbar is
        // showing.
        TextView view = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return view == null ? null : view.getText().toString();
    }

    /**
     * A depth-first walk in which a view's own text comes before its children's; EditText and
     * Button are TextViews too, so their text is included.
     */
    private static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView) result.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) result.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return result;
    }
}
