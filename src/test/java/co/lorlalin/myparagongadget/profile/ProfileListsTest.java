/*
 * Robolectric tests for the profile screens ActivityPostList and ActivityRequestList, each holding
 * a FortGroup tab and a Group tab backed by Firestore. Each test seeds documents with put and ask,
 * opens a screen with open, then taps rows and dialog buttons and checks the lists, the stored
 * documents, the started intents and the snackbars. The activity field is shared by the helpers,
 * so fragment, layout and snackbar only work after open, and each open replaces it. The click and
 * button helpers end with layout, which advances the main looper and lays the window out at
 * 480x800, so rows and query results are present before the next assertion.
 */
package co.lorlalin.myparagongadget.profile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortnitegroup.ActivityFortniteGroup;
import co.lorlalin.myparagongadget.fortnitegroup.dialog.DialogFortniteRequest;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;
import co.lorlalin.myparagongadget.group.GroupActivity;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.profile.posts.ActivityPostList;
import co.lorlalin.myparagongadget.profile.posts.FragmentProfilePostFortniteList;
import co.lorlalin.myparagongadget.profile.posts.FragmentProfilePostParagonList;
import co.lorlalin.myparagongadget.profile.requests.ActivityRequestList;
import co.lorlalin.myparagongadget.profile.requests.FragmentProfileRequestFortniteList;
import co.lorlalin.myparagongadget.profile.requests.FragmentProfileRequestParagonList;
import co.lorlalin.myparagongadget.request.RequestActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static co.lorlalin.myparagongadget.TestSupport.idle;
import static co.lorlalin.myparagongadget.TestSupport.signIn;
import static co.lorlalin.myparagongadget.TestSupport.topics;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My posts (ActivityPostList) and My requests (ActivityRequestList), each with its Fortnite and Paragon tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileListsTest {

    /**
     * Used to resolve string resources in str and as the target context when open builds its
     * intent.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Row view ids: the nickname text and the options button on FortGroup rows. The nickname text
     * on Group rows is PNICK below.
     */
    private static final int FNICK = R.id.fortGroupItemListTextViewNickname;
    private static final int FOPTIONS = R.id.fortGroupItemListButtonRequest;
    private static final int PNICK = R.id.groupListTextNickname;
    /**
     * Fetched in setUp after the reset. put, ask and ref build every seeded or checked document
     * from it.
     */
    private FirebaseFirestore db;
    /**
     * The screen opened last. Later open calls replace it, and the intent and fragment helpers
     * read from it.
     */
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // The shared TestSupport state is reset before db is taken, so nothing carries over from
        // one test to the next.
        co.lorlalin.myparagongadget.TestSupport.reset();
        db = FirebaseFirestore.getInstance();
    }


    @Test
    public void myFortnitePostsListRefreshAndLoadMore() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        open(ActivityPostList.class, null);
        Fragment tab = fragment(FragmentProfilePostFortniteList.class);
        // At open there are no documents yet, so the tab starts on its empty container.
        View empty = tab.getView().findViewById(R.id.fragmentFortniteGroupErrorContainer);
        assertEquals(View.VISIBLE, empty.getVisibility());

        // Twelve own groups plus one from another owner. Only the twelve own groups may ever reach
        // the list.
        for (int i = 1; i <= 12; i++) {
            put(fort(i, me.getUid(), true));
        }
        put(fort(50, "someoneElse", true));
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.fragmentFortniteGroupRefreshLayout);
        // The list was loaded at open, before these writes, so only this pull brings them in.
        pull(refresh);
        RecyclerView list = tab.getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);
        // The first page holds 10 of the 12, newest id first, so row 0 is g12.
        assertEquals(10, count(list));
        assertEquals("g12", nick(rows(list).get(0), FNICK));
        assertEquals(View.GONE, empty.getVisibility());
        assertFalse(refresh.isRefreshing());

        // Scrolling to position 9, the last loaded row, triggers the next page: 10 + the remaining
        // 2 = 12.
        list.scrollToPosition(9);
        layout();
        assertEquals(12, count(list));
        // Position 11 brings the oldest group into view, so the last laid-out row is g1.
        list.scrollToPosition(11);
        layout();
        List<View> rows = rows(list);
        assertEquals("g1", nick(rows.get(rows.size() - 1), FNICK));
    }

    @Test
    public void myFortnitePostOptionsOpenRequestsToggleEditAndDelete() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        put(fort(7, me.getUid(), true));
        // Subscribing here lets the delete step show that it unsubscribes from the group's chat
        // topic.
        FirebaseMessaging.getInstance().subscribeToTopic("chat-7");
        open(ActivityPostList.class, null);
        Fragment tab = fragment(FragmentProfilePostFortniteList.class);
        RecyclerView list = tab.getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);

        // Menu item 0 opens the request screen for this group, identified by the group's id.
        click(rows(list).get(0), FOPTIONS);
        shadowOf(latest()).clickOnItem(0);
        Intent requests = shadowOf(activity).getNextStartedActivity();
        assertEquals(FortniteRequestActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals(7L, requests.getLongExtra("groupID", 0));

        // Playing -> offered offline -> stored and shown; the next offer is the opposite.
        click(rows(list).get(0), FOPTIONS);
        shadowOf(latest()).clickOnItem(1);
        // The group was stored as playing, so the first toggle offers offline and the second
        // toggle offers online.
        assertEquals(str(R.string.fortgruopfrag_changeoffline_text), shadowOf(latest()).getMessage().toString());
        button(latest(), BUTTON_POSITIVE);
        assertFalse(doc("fortgroups/7").toObject(FortGroup.class).isCurrentlyPlaying());
        assertEquals(str(R.string.adaptermain_status_offline), nick(rows(list).get(0), R.id.fortGroupItemListTextViewStatus));
        click(rows(list).get(0), FOPTIONS);
        shadowOf(latest()).clickOnItem(1);
        assertEquals(str(R.string.fortgroupfrag_changeonline_text), shadowOf(latest()).getMessage().toString());
        button(latest(), BUTTON_POSITIVE);
        assertTrue(doc("fortgroups/7").toObject(FortGroup.class).isCurrentlyPlaying());

        // On the user's own rows the info button opens the edit screen, with the group passed as a
        // parcelable.
        click(rows(list).get(0), R.id.fortGroupItemListButtonInfo);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityFortniteGroup.class.getName(), edit.getComponent().getClassName());
        assertEquals(7L, ((FortGroup) edit.getParcelableExtra("group")).getId());

        // On own rows the chat button asks for deletion. Confirming it removes the document and
        // the topic, and empties the list.
        click(rows(list).get(0), R.id.fortGroupItemListButtonChat);
        button(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertFalse(doc("fortgroups/7").exists());
        assertFalse(topics().contains("chat-7"));
        assertEquals(str(R.string.mainactivity_dialoguser_deleted_text), snackbar());
        assertEquals(0, count(list));
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.fragmentFortniteGroupErrorContainer).getVisibility());
    }

    @Test
    public void myPostsNeedASignedInVerifiedUserAndReportAFailedStatusChange() throws Exception {
        open(ActivityPostList.class, null);
        // With nobody signed in, the screen closes itself during setup.
        assertTrue("closed without a user", activity.isFinishing());

        // This account is created directly rather than through signIn. Here it is the unverified
        // case, and the options tap gets only a snackbar.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret1");
        // Lets the account creation finish, so getCurrentUser is set on the next line.
        idle();
        put(fort(3, FirebaseAuth.getInstance().getCurrentUser().getUid(), true));
        open(ActivityPostList.class, null);
        RecyclerView list = view(FragmentProfilePostFortniteList.class, R.id.fragmentFortniteGroupRecyclerView);
        click(rows(list).get(0), FOPTIONS);
        assertEquals(str(R.string.global_notverifieduser_verified_text), snackbar());
        // No options dialog was shown for the unverified user.
        assertNull(latest());

        // Verified owner, but the group vanished before the status change.
        FirebaseUser me = signIn("ann@example.com", "Ann");
        put(fort(4, me.getUid(), false));
        open(ActivityPostList.class, null);
        list = view(FragmentProfilePostFortniteList.class, R.id.fragmentFortniteGroupRecyclerView);
        // The row is already bound, so the tap still works. The status write then fails against
        // the missing document.
        ref("fortgroups/4").delete();
        click(rows(list).get(0), FOPTIONS);
        shadowOf(latest()).clickOnItem(1);
        button(latest(), BUTTON_POSITIVE);
        // The error text is the login error string formatted with its wildcard string as the
        // argument.
        assertEquals(str(R.string.loginactivity_loginerror_text, str(R.string.loginactivity_loginerror_wildcard)), snackbar());
    }


    @Test
    public void myParagonPostsListPagesAndOwnerMenu() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        open(ActivityPostList.class, null);
        Fragment tab = fragment(FragmentProfilePostParagonList.class);
        View empty = tab.getView().findViewById(R.id.postListActivityErrorContainer);
        assertEquals(View.VISIBLE, empty.getVisibility());
        for (int i = 1; i <= 16; i++) {
            // Only p16 is stored as not playing, so its menu offers the online status at index 3.
            put(paragon(i, me.getUid(), i != 16));
        }
        put(paragon(60, "someoneElse", true));
        pull((SwipeRefreshLayout) tab.getView().findViewById(R.id.postListActivityRefreshLayout));
        RecyclerView list = tab.getView().findViewById(R.id.postListActivityRecyclerView);
        // This tab's first page is 15 rows, unlike the 10 of the FortGroup tab.
        assertEquals(15, count(list));
        assertEquals(View.GONE, empty.getVisibility());
        // Position 14 is the last loaded row, so scrolling there fetches the one remaining group.
        list.scrollToPosition(14);
        layout();
        assertEquals(16, count(list));
        // Scrolls back so the newest row is laid out again before row 0 is read.
        list.scrollToPosition(0);
        layout();

        View newest = rows(list).get(0);
        assertEquals("p16", nick(newest, PNICK));
        // Each menuOf call taps the row again and takes the menu of the newest dialog. Items: 0
        // requests, 1 edit, 2 delete, 3 status.
        ListView menu = menuOf(newest);
        assertEquals(str(R.string.adaptermain_status_online), menu.getAdapter().getItem(3));
        menu.performItemClick(null, 0, 0);
        Intent requests = shadowOf(activity).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), requests.getComponent().getClassName());
        assertEquals(16L, requests.getLongExtra("groupID", 0));
        menuOf(newest).performItemClick(null, 1, 1);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(GroupActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(16L, ((Group) edit.getParcelableExtra("group")).getId());
        menuOf(newest).performItemClick(null, 3, 3);
        // Lets the status write reach the store. The layout below rebinds the row's status text.
        idle();
        assertTrue(doc("groups/16").toObject(Group.class).isCurrentlyPlaying());
        layout();
        assertEquals(str(R.string.adaptermain_status_online), nick(rows(list).get(0), R.id.groupListTextViewStatus));

        // Deleting the newest group takes the count from 16 to 15.
        menuOf(rows(list).get(0)).performItemClick(null, 2, 2);
        button(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertFalse(doc("groups/16").exists());
        assertEquals(15, count(list));
        assertEquals(str(R.string.mainactivity_dialoguser_deleted_text), snackbar());
    }

    @Test
    public void paragonPostInfoDialogKeepsCloseAndChat() throws Exception {
        FirebaseUser ann = signIn("ann@example.com", "Ann");
        put(paragon(8, ann.getUid(), true));
        open(ActivityPostList.class, null);
        RecyclerView list = view(FragmentProfilePostParagonList.class, R.id.postListActivityRecyclerView);
        // Another account on this device taps the row: the accepted-request dialog, then its info.
        FirebaseUser bob = signIn("bob@example.com", "Bob");
        ask("groups/8/requests/" + bob.getUid(), true);
        // A non-owner with an accepted request gets a dialog whose neutral button opens the info
        // dialog.
        click(rows(list).get(0), R.id.groupListContainer);
        button(ShadowDialog.getLatestDialog(), BUTTON_NEUTRAL);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, info.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(str(R.string.global_messageclo_text), info.getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(str(R.string.global_chat_text), info.getButton(BUTTON_POSITIVE).getText().toString());
        button(info, BUTTON_POSITIVE);
        // ownerID is checked against the requester's uid and pushID against the group owner's uid.
        assertChat(ActivityParagonChat.class, 8L, bob.getUid(), ann.getUid());
    }


    @Test
    public void myFortniteRequestsListCancelChatAndOwnerId() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        // Three groups share one owner, but only groups 1 (pending) and 2 (accepted) carry a
        // request from this user.
        put(fort(1, "bob", true));
        put(fort(2, "bob", true));
        put(fort(3, "bob", true));
        ask("fortgroups/1/fortrequests/" + me.getUid(), false);
        ask("fortgroups/2/fortrequests/" + me.getUid(), true);
        open(ActivityRequestList.class, null);
        RecyclerView list = view(FragmentProfileRequestFortniteList.class, R.id.fragmentFortniteGroupRecyclerView);
        assertEquals(2, count(list));
        // Group 3 has no request of this user, so it never becomes a row.
        assertNull(row(list, FNICK, "g3"));

        // Accepted: chat straight from the first dialog.
        click(row(list, FNICK, "g2"), FOPTIONS);
        android.app.AlertDialog accepted = latest();
        assertEquals(str(R.string.mainactivity_containeracceptedrequest_text), shadowOf(accepted).getMessage().toString());
        // In the accepted dialog, the negative button opens the chat directly.
        button(accepted, BUTTON_NEGATIVE);
        assertChat(ActivityFortniteChat.class, 2L, me.getUid(), "bob");

        // Accepted: the owner's ID, and chat from there.
        click(row(list, FNICK, "g2"), FOPTIONS);
        button(latest(), BUTTON_NEUTRAL);
        android.app.AlertDialog info = latest();
        // The info message begins with the last fort() field for id 2, then the accepted-request
        // text.
        assertTrue(shadowOf(info).getMessage().toString().startsWith("Fornite ID: Bob#2 \n" + str(R.string.group_container_accepted_text)));
        button(info, BUTTON_POSITIVE);
        assertChat(ActivityFortniteChat.class, 2L, me.getUid(), "bob");

        // Pending: cancel; the row stays and a new request can be sent from it.
        click(row(list, FNICK, "g1"), FOPTIONS);
        android.app.AlertDialog pending = latest();
        assertEquals(str(R.string.mainactivity_containerrequestnotacceptet_text), shadowOf(pending).getMessage().toString());
        // In the pending dialog, the positive button deletes the request. In this tab the row
        // stays in the list.
        button(pending, BUTTON_POSITIVE);
        assertFalse(doc("fortgroups/1/fortrequests/" + me.getUid()).exists());
        click(row(list, FNICK, "g1"), FOPTIONS);
        // The second tap on the now request-less row opens a request dialog fragment, found by its
        // tag, for group 1.
        DialogFortniteRequest ask = (DialogFortniteRequest) ((ActivityRequestList) activity).getSupportFragmentManager().findFragmentByTag("dialogGroupFornite");
        assertNotNull(ask);
        assertEquals(1L, ((FortGroup) ask.getArguments().getParcelable("fortGroup")).getId());
    }

    @Test
    public void requestListShowsOnlyTheGroupAPushNames() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        put(fort(1, "bob", true));
        put(fort(2, "bob", true));
        put(paragon(2, "bob", true));
        ask("fortgroups/1/fortrequests/" + me.getUid(), true);
        // With a groupID extra, both tabs show only the group with that id. Group 1's accepted
        // request is left out, and g2 appears even though it has no request.
        open(ActivityRequestList.class, new Intent().putExtra("groupID", 2L));
        RecyclerView fortnite = view(FragmentProfileRequestFortniteList.class, R.id.fragmentFortniteGroupRecyclerView);
        assertEquals(1, fortnite.getAdapter().getItemCount());
        assertEquals("g2", nick(rows(fortnite).get(0), FNICK));
        RecyclerView paragon = view(FragmentProfileRequestParagonList.class, R.id.requestsListActivityRecyclerView);
        assertEquals("p2", nick(rows(paragon).get(0), PNICK));

        // A groupID of 0 makes the screen finish and toast the unknown-error text.
        open(ActivityRequestList.class, new Intent().putExtra("groupID", 0L));
        assertTrue(activity.isFinishing());
        assertEquals(str(R.string.global_unknown_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fortniteRequestSnackbarsAnchorOnTheRequestList() throws Exception {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret1");
        idle();
        // An unverified account owns group 5, and the groupID extra puts that group in the list.
        put(fort(5, FirebaseAuth.getInstance().getCurrentUser().getUid(), true));
        open(ActivityRequestList.class, new Intent().putExtra("groupID", 5L));
        RecyclerView list = view(FragmentProfileRequestFortniteList.class, R.id.fragmentFortniteGroupRecyclerView);
        View row = rows(list).get(0);
        // The same row view is tapped twice: once unverified, then signed out. Each state gives
        // its own snackbar.
        click(row, R.id.fortGroupItemListButtonInfo);
        assertEquals(str(R.string.global_notverifieduser_verified_text), snackbar());
        FirebaseAuth.getInstance().signOut();
        idle();
        click(row, R.id.fortGroupItemListButtonChat);
        assertEquals(str(R.string.global_nulluser_register_text), snackbar());
    }


    @Test
    public void fortniteRequestListScrollsWhileARefreshLoads() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        // Eight groups, each with a pending request from this user: more than fits on one
        // 800-pixel screen.
        for (int i = 1; i <= 8; i++) {
            put(fort(i, "bob", true));
            ask("fortgroups/" + i + "/fortrequests/" + me.getUid(), false);
        }
        open(ActivityRequestList.class, null);
        Fragment tab = fragment(FragmentProfileRequestFortniteList.class);
        RecyclerView list = tab.getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);
        assertEquals(8, count(list));
        // The pull's results have not come back yet when the user scrolls.
        onRefresh((SwipeRefreshLayout) tab.getView().findViewById(R.id.fragmentFortniteGroupRefreshLayout));
        list.scrollBy(0, 600);
        layout();
        // The scroll during the unfinished refresh neither drops nor adds items.
        assertEquals(8, count(list));
    }

    @Test
    public void paragonRequestListShowsItsEmptyStateWhenNoGroupIsLeft() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        put(paragon(1, "bob", true));
        ask("groups/1/requests/" + me.getUid(), false);
        open(ActivityRequestList.class, null);
        Fragment tab = fragment(FragmentProfileRequestParagonList.class);
        RecyclerView list = tab.getView().findViewById(R.id.requestsListActivityRecyclerView);
        assertEquals(1, rows(list).size());

        // Only the group is deleted; its request document stays. The pull must still end on the
        // empty state.
        ref("groups/1").delete();
        SwipeRefreshLayout refresh = tab.getView().findViewById(R.id.requestsListActivityRefreshLayout);
        pull(refresh);
        assertFalse(refresh.isRefreshing());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.requestsListActivityErrorContainer).getVisibility());
        assertTrue(rows(list).isEmpty());
    }

    @Test
    public void myParagonRequestsListCancelInfoAndChat() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        put(paragon(1, "bob", true));
        put(paragon(2, "bob", true));
        put(paragon(3, "bob", true));
        ask("groups/1/requests/" + me.getUid(), false);
        ask("groups/2/requests/" + me.getUid(), true);
        // A per-user entry for group 1, which cancelling the pending request must also delete.
        ref("users/" + me.getUid() + "/paragon/1").set(Collections.singletonMap("id", 1L));
        open(ActivityRequestList.class, null);
        Fragment tab = fragment(FragmentProfileRequestParagonList.class);
        RecyclerView list = tab.getView().findViewById(R.id.requestsListActivityRecyclerView);
        assertEquals(2, count(list));
        assertNull(row(list, PNICK, "p3"));

        // Accepted: info keeps its close button next to chat.
        click(row(list, PNICK, "p2"), R.id.groupListContainer);
        button(ShadowDialog.getLatestDialog(), BUTTON_NEUTRAL);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.global_messageclo_text), info.getButton(BUTTON_NEGATIVE).getText().toString());
        assertEquals(View.VISIBLE, info.getButton(BUTTON_NEGATIVE).getVisibility());
        assertEquals(str(R.string.global_chat_text), info.getButton(BUTTON_POSITIVE).getText().toString());
        // PG-2 is the value paragon(2, ...) stores in its sixth argument. It appears in the info
        // text.
        assertTrue(((TextView) info.findViewById(android.R.id.message)).getText().toString().contains("PG-2"));
        button(info, BUTTON_POSITIVE);
        assertChat(ActivityParagonChat.class, 2L, me.getUid(), "bob");

        // Pending: cancel removes the row, the request and the user's paragon entry.
        click(row(list, PNICK, "p1"), R.id.groupListContainer);
        // Unlike the FortGroup request tab, cancelling here removes the row, so the count goes
        // from 2 to 1.
        button(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertFalse(doc("groups/1/requests/" + me.getUid()).exists());
        assertFalse(doc("users/" + me.getUid() + "/paragon/1").exists());
        assertEquals(1, count(list));
        assertEquals(str(R.string.mainactivity_containercancel_text), snackbar());
    }


    /**
     * With no args this returns the plain string; with args it formats the resource.
     */
    private String str(int id, Object... args) {
        return app.getString(id, args);
    }

    private void open(Class<? extends Activity> type, Intent intent) {
        // A null intent becomes an empty one. setClass aims it at type and keeps any extras. setup
        // runs the activity through create, start and resume.
        activity = Robolectric.buildActivity(type, (intent == null ? new Intent() : intent).setClass(app, type)).setup().get();
        layout();
    }

    private void layout() {
        // Runs main-looper work that is due within the next 50 ms of clock time before laying out.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the window at a fixed 480x800, so RecyclerViews create and
        // position rows for the current adapter data.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Gives work started during the layout pass, such as a page load triggered by a scroll,
        // its turn before the caller asserts.
        idle();
    }

    private <T extends View> T view(Class<? extends Fragment> type, int id) {
        // The return type is inferred from the assignment at the call site.
        return fragment(type).getView().findViewById(id);
    }

    private Fragment fragment(Class<? extends Fragment> type) {
        List<Fragment> all = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // Takes the first attached support fragment of that class. If there is none, get() throws
        // and the test fails.
        return all.stream().filter(type::isInstance).findFirst().get();
    }

    private static FortGroup fort(long id, String owner, boolean playing) {
        // The nickname "g"+id is what the tests match rows on. The last argument is the owner's
        // game id shown in the info dialog.
        return new FortGroup(id, owner, new ArrayList<String>(), "g" + id, 0, "PC", "Discord", null,
                "EU", "Duo", "10", playing, "hi", "Bob#" + id);
    }

    private static Group paragon(long id, String owner, boolean playing) {
        // The nickname is "p"+id. "PG-"+id is the id text the info dialog shows, and the owner uid
        // is the tenth argument.
        return new Group(id, "Mid", 1, playing, "Gideon", "PG-" + id, true, 1, "hi", owner, "PC", "Discord",
                null, new ArrayList<String>(), "p" + id, 0);
    }

    private void put(Object group) {
        // Any argument other than a FortGroup is cast to Group, so any other type throws
        // ClassCastException.
        long id = group instanceof FortGroup ? ((FortGroup) group).getId() : ((Group) group).getId();
        // The document id is the decimal id, so fort(7) lands at fortgroups/7, the path doc and
        // ref use later.
        db.collection(group instanceof FortGroup ? "fortgroups" : "groups").document(String.valueOf(id)).set(group);
        idle();
    }

    private void ask(String path, boolean accepted) {
        // Only the accepted flag varies. The other request fields are the same fixed values in
        // every request.
        ref(path).set(new Request("me", "file:///none.png", "Ann", accepted, "PG"));
        idle();
    }

    private DocumentReference ref(String path) {
        // The path alternates collection and document, for example groups/1/requests/uid. A path
        // with an odd number of segments throws at parts[i + 1].
        String[] parts = path.split("/");
        DocumentReference ref = db.collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    private DocumentSnapshot doc(String path) {
        // getResult is read at once, so this relies on the get task having completed already. On
        // an unfinished task, getResult throws IllegalStateException.
        return ref(path).get().getResult();
    }

    /** A pull: the spinner starts and the layout's listener runs. */
    private void pull(SwipeRefreshLayout refresh) throws Exception {
        // The spinner is switched on as a real pull does, so the tests can check that the fragment
        // switches it off.
        refresh.setRefreshing(true);
        onRefresh(refresh);
        // Lets the refresh's query results arrive and be laid out.
        layout();
    }

    /** Runs the layout's refresh listener, as a pull does, and lets nothing else run. */
    private static void onRefresh(SwipeRefreshLayout refresh) throws Exception {
        // Reads the layout's private listener field by reflection. If the library names that field
        // differently, this throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
    }

    private void click(View row, int id) {
        // Clicks the child with that id inside the row. A row without that child gives a
        // NullPointerException.
        row.findViewById(id).performClick();
        layout();
    }

    private void button(Dialog dialog, int which) {
        // Framework and support AlertDialogs share the android:id/button1..3 ids.
        int id = which == BUTTON_POSITIVE ? android.R.id.button1 : which == BUTTON_NEGATIVE ? android.R.id.button2 : android.R.id.button3;
        dialog.findViewById(id).performClick();
        layout();
    }

    private static android.app.AlertDialog latest() {
        // Only framework AlertDialogs are seen here, and the result is null when none has been
        // shown. Support AlertDialogs are read through ShadowDialog.getLatestDialog instead.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a Paragon row and returns the list of the menu it opens. */
    private ListView menuOf(View row) {
        click(row, R.id.groupListContainer);
        // The row menu is a support AlertDialog, so it is fetched through ShadowDialog rather than
        // latest().
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private void assertChat(Class<?> screen, long groupID, String uid, String owner) throws Exception {
        // Takes the next started intent, so each chat tap must be matched by exactly one
        // assertChat.
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), chat.getComponent().getClassName());
        assertEquals(groupID, chat.getLongExtra("groupID", 0));
        assertEquals(uid, chat.getStringExtra("ownerID"));
        assertEquals(owner, chat.getStringExtra("pushID"));
        assertTrue(topics().contains("chat-" + groupID));
        // Clearing the topics lets a second assertChat in the same test prove a fresh
        // subscription, as in the two chat checks of the FortGroup request test.
        topics().clear();
    }

    /** The text of the snackbar on screen, after letting any earlier one leave. */
    private String snackbar() {
        // Advances 1000 ms of looper time, so an earlier snackbar can finish leaving before the
        // text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Returns null when no snackbar text view is in the window.
        return text == null ? null : text.getText().toString();
    }

    private static int count(RecyclerView list) {
        // Counts every item the adapter holds, including rows not laid out. rows() returns only
        // the views that are laid out.
        return list.getAdapter().getItemCount();
    }

    /** The laid-out rows in adapter order. */
    private static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        // Child order can differ from adapter order after scrolling and recycling. Sorting by
        // adapter position makes get(0) the topmost item.
        rows.sort(Comparator.comparingInt(list::getChildAdapterPosition));
        return rows;
    }

    private static View row(RecyclerView list, int textId, String text) {
        // Returns null when no laid-out row has that text, which is how absent groups are checked.
        return rows(list).stream().filter(row -> text.equals(nick(row, textId))).findFirst().orElse(null);
    }

    private static String nick(View row, int textId) {
        // Also reads the status text views, not only nicknames. It throws if the row lacks the id.
        return ((TextView) row.findViewById(textId)).getText().toString();
    }
}
