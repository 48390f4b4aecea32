/*
 * Robolectric tests drive the free-chat tab of MainActivity through its real views, seeding
 * Firestore with store or signIn and reading results back from the list, snackbars, toasts,
 * Firestore documents, subscribed topics and captured push bodies. open builds the activity, moves
 * the pager to the third page and keeps the FragmentFreeChat in chat. The fields activity and chat
 * stay null until open runs, so every view helper needs it called first. layout idles the main
 * looper and forces a 480 by 800 measure and layout pass, because the RecyclerView binds rows only
 * once it has been laid out; tests call it after each action that should change the screen.
 */
package co.lorlalin.myparagongadget.freechat;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.TestSupport;
import co.lorlalin.myparagongadget.entities.Message;
import co.lorlalin.myparagongadget.main.MainActivity;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static co.lorlalin.myparagongadget.TestSupport.idle;
import static co.lorlalin.myparagongadget.TestSupport.signIn;
import static co.lorlalin.myparagongadget.TestSupport.topics;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Free chat, the third tab of MainActivity: live list, sending (rules, gates, push) and the notification menu. */
@RunWith(RobolectricTestRunner.class)
public class FreeChatTest {

    /**
     * Application context used for string resources and the preferences read and written through
     * ParagonUtils.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private Fragment chat;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that data and sign-in left by one test cannot reach the next;
        // the signed-out step in sendIsRefused… relies on starting without a user.
        TestSupport.reset();
    }

    /**
     * Checks that the list keeps only the newest 30 messages and re-queries as documents are
     * written, with position 0 holding the newest.
     */
    @Test
    public void liveListShowsNewestThirtyAndFollowsWrites() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        // 31 messages with id and timestamp 1 to 31, one more than the list holds, so the one with
        // id 1 must be left out.
        for (int i = 1; i <= 31; i++) {
            store(new Message(i, "old " + i, i, "someone", "Bob"));
        }
        open();
        RecyclerView list = chat.getView().findViewById(R.id.FreeChatActivityRecyclerView);
        assertEquals(30, list.getAdapter().getItemCount());
        assertTrue(shown(list).contains("old 31"));
        // Position 29 is the oldest row kept; it shows "old 2" and not "old 1", so the list holds
        // 2 to 31.
        list.scrollToPosition(29);
        layout();
        assertTrue(shown(list).contains("old 2"));
        assertFalse(shown(list).contains("old 1"));

        // A message written elsewhere arrives through the snapshot listener; the oldest falls out.
        store(new Message(40, "live hello", 40, me.getUid(), "Ann"));
        // After the write, the 30 newest are 3 to 31 plus 40, so "old 2" drops out while the count
        // stays at 30.
        layout();
        assertEquals(30, list.getAdapter().getItemCount());
        assertTrue(shown(list).contains("old 3"));
        assertFalse(shown(list).contains("old 2"));
        list.scrollToPosition(0);
        layout();
        // Only message 40 belongs to the signed-in uid, so the one sent-item view in the list is
        // its row, shown at position 0.
        TextView sent = list.findViewById(R.id.chatSentItemTextViewMessage);
        assertEquals("live hello", sent.getText().toString());
    }

    /**
     * Covers the full send path: first tap asks for the rules, accepting alone sends nothing, the
     * second tap stores the message and posts a push.
     */
    @Test
    public void sendAfterAcceptingRulesStoresMessageAndPostsPush() throws Exception {
        FirebaseUser me = signIn("ann@example.com", "Ann");
        ParagonUtils.preferenceSaveUserNick(app, "Ann");
        // PushServer records push request bodies; try-with-resources closes it when the test ends.
        try (TestSupport.PushServer push = new TestSupport.PushServer()) {
            open();
            // The leading and trailing spaces check that the stored text is trimmed, as the assert
            // on "hi all" below shows.
            type("  hi all  ");
            send();
            AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.free_chat_eula), shadowOf(rules).getMessage().toString());
            rules.getButton(BUTTON_POSITIVE).performClick();
            idle();
            // Accepting only records consent; the user must press send again.
            assertTrue(chatDocs().isEmpty());

            send();
            List<DocumentSnapshot> docs = chatDocs();
            assertEquals(1, docs.size());
            Message stored = docs.get(0).toObject(Message.class);
            assertEquals("hi all", stored.getMessage());
            assertEquals(me.getUid(), stored.getOwnerID());
            assertEquals("Ann", stored.getNickname());
            // The document id is the message id as a string, the same scheme the store helper
            // uses.
            assertEquals(docs.get(0).getId(), String.valueOf(stored.getId()));
            assertEquals("", edit().getText().toString());
            assertEquals("hi all", ((TextView) chat.getView().findViewById(R.id.chatSentItemTextViewMessage)).getText().toString());

            // next returns the JSON body of the captured push request; its "data" object carries
            // the fields the app sets.
            JSONObject body = push.next();
            assertNotNull("push sent", body);
            assertEquals("/topics/freechat", body.getString("to"));
            JSONObject data = body.getJSONObject("data");
            assertEquals("FREECHAT", data.getString("action"));
            assertEquals(docs.get(0).getId(), data.getString("groupid"));
            assertEquals("Ann", data.getString("title"));
            assertEquals(me.getUid(), data.getString("extra_information"));
            assertEquals(app.getString(R.string.requestactivity_pushbody_text), data.getString("body"));
        }
    }

    /**
     * Walks the send gates in order, changing one condition at a time so each later step passes
     * the earlier gates.
     */
    @Test
    public void sendIsRefusedOfflineUnacceptedSignedOutUnverifiedAndBanned() throws Exception {
        open();
        type("   ");
        // send() asserts the button is enabled, so a blank message cannot even be tried through
        // that helper.
        assertFalse("blank text cannot be sent", button().isEnabled());

        // Offline: nothing asked, text kept.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline step.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app must treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        type("hello");
        send();
        assertEquals(app.getString(R.string.global_notinternet_error), snackbar());
        assertEquals("hello", edit().getText().toString());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Rules declined (the offline tap left the text and the button usable).
        send();
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ParagonUtils.preferenceGetEULAFreeChat(app));
        // Stores acceptance directly so the remaining steps get past the rules gate.
        ParagonUtils.preferenceEULAFreeChat(app, true);

        // Signed out: draft dropped, sign-in prompt.
        send();
        // No user is signed in at this point, since setUp reset the state and nothing has signed
        // in yet.
        assertEquals(app.getString(R.string.global_nulluser_register_text), snackbar());
        assertEquals("", edit().getText().toString());

        // E-mail account not verified yet.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("eve@example.com", "secret1");
        // The new e-mail account is signed in but not verified, which is the case this step
        // exercises.
        idle();
        // The text is typed again because the signed-out branch cleared it.
        type("hello");
        send();
        assertEquals(app.getString(R.string.global_notverifieduser_verified_text), snackbar());

        // Banned: bans/{uid} holding the same uid.
        FirebaseUser banned = signIn("bob@example.com", "Bob");
        // The ban document is keyed by the uid and holds the same uid in its "uid" field.
        FirebaseFirestore.getInstance().collection("bans").document(banned.getUid())
                .set(Collections.singletonMap("uid", banned.getUid()));
        idle();
        send();
        assertEquals(app.getString(R.string.free_chat_banned), snackbar());
        // None of the refused sends wrote a document.
        assertTrue(chatDocs().isEmpty());
    }

    @Test
    public void notificationMenuSubscribesAndUnsubscribes() throws Exception {
        open();
        Toolbar toolbar = activity.findViewById(R.id.mainActivityToolBar);
        MenuItem on = toolbar.getMenu().findItem(R.id.menu_freechat_notification);
        MenuItem off = toolbar.getMenu().findItem(R.id.menu_freechat_notification_ON);
        // Before any subscription only the item that turns notifications on is visible.
        assertTrue(on.isVisible());
        assertFalse(off.isVisible());

        // performIdentifierAction runs the same handler a tap on the item would.
        toolbar.getMenu().performIdentifierAction(R.id.menu_freechat_notification, 0);
        idle();
        // topics() reflects the subscriptions made through the messaging API during the test.
        assertTrue(topics().contains("freechat"));
        assertTrue(ParagonUtils.preferenceGetNotificationFreeChat(app));
        assertEquals(app.getString(R.string.tab_freechat_notifi_on), ShadowToast.getTextOfLatestToast());
        // The two items swap visibility so only the one that undoes the current state is offered.
        assertFalse(on.isVisible());
        assertTrue(off.isVisible());

        toolbar.getMenu().performIdentifierAction(R.id.menu_freechat_notification_ON, 0);
        idle();
        assertFalse(topics().contains("freechat"));
        assertFalse(ParagonUtils.preferenceGetNotificationFreeChat(app));
        assertEquals(app.getString(R.string.tab_freechat_notifi_off), ShadowToast.getTextOfLatestToast());
        assertTrue(on.isVisible());
        assertFalse(off.isVisible());
    }

    // ---- helpers

    private void open() {
        // setup() takes the activity through create, start and resume before the test looks at it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) activity.findViewById(R.id.mainActivityViewPager)).setCurrentItem(2);
        idle();
        // get() fails the test if no FragmentFreeChat was created for the selected page.
        chat = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentFreeChat).findFirst().get();
        layout();
    }

    private void layout() {
        // Runs tasks due within the next 50 ms before laying out, so posted updates reach the
        // views first.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    private void store(Message message) {
        // Uses the message id as the document id.
        FirebaseFirestore.getInstance().collection("freechat").document(String.valueOf(message.getId())).set(message);
        idle();
    }

    private static List<DocumentSnapshot> chatDocs() {
        // getResult is read at once; it throws if the query task has not completed.
        return FirebaseFirestore.getInstance().collection("freechat").get().getResult().getDocuments();
    }

    private EditText edit() {
        return chat.getView().findViewById(R.id.FreeChatActivityEditText);
    }

    private Button button() {
        return chat.getView().findViewById(R.id.FreeChatActivityButtonSend);
    }

    private void type(String text) {
        edit().setText(text);
    }

    private void send() {
        // Fails early if the button is disabled instead of silently doing nothing.
        assertTrue("send button enabled", button().isEnabled());
        button().performClick();
        // layout lets the click's effects reach the views before the test reads them.
        layout();
    }

    /** The text of the snackbar on screen, after letting any earlier one leave. */
    private String snackbar() {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        // Null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    /**
     * Collects TextView texts depth first in view-tree order.
     */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The instanceof check in the condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }
}
