package co.lorlalin.myparagongadget.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.TestSupport;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;
import co.lorlalin.myparagongadget.freechat.PushMessageFreeChatAsync;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.profile.requests.ActivityRequestList;
import co.lorlalin.myparagongadget.request.RequestActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Pushes: the token refresh, the seven senders' messages, the receiver's show/suppress rules and the taps. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Context app;
    private ShadowNotificationManager notifications;
    private String me;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ParagonApp.activityPaused();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        me = TestSupport.signIn("me@example.com", "Me").getUid();
        ParagonUtils.preferenceSaveParagonChat(app, false);
    }

    @After
    public void tearDown() {
        ParagonApp.activityPaused();
    }

    @Test
    public void tokenRefreshSavesTheNewTokenInPreferences() {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();

        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, app.getSharedPreferences("tokenPref", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(token, ParagonUtils.preferenceGetToken(app));
    }

    /**
     * Each sender with the arguments its call site passes: the message's topic and data keys, then
     * the same data received in the background by the addressed user shows a notification whose tap
     * opens the action's screen with its extras, and that screen stays open.
     */
    @Test
    public void eachSendersPushReachesItsAddresseeAndItsTapOpensTheScreen() throws Exception {
        String nick = "Sender";
        try (TestSupport.PushServer server = new TestSupport.PushServer()) {
            new PushMessagePostAsync().execute("1234567", nick, app.getString(R.string.pushmess_body_text), me);
            Map<String, String> data = check(server.next(), me, "MAIN", "1234567", false);
            Intent tap = deliver(data, "New game request (Paragon)", 345670);
            checkTap(tap, RequestActivity.class, 1234567L, null, null);

            new PushMessageFortPostAsync().execute("42", nick, app.getString(R.string.pushmess_body_text), me);
            tap = deliver(check(server.next(), me, "FORTMAIN", "42", false), "New game request (Fortnite)", 423);
            checkTap(tap, FortniteRequestActivity.class, 42L, null, null);

            new PushRequestAcceptedPostAsync().execute("43", nick, app.getString(R.string.requestactivity_pushbody_text), me);
            tap = deliver(check(server.next(), me, "REQUEST", "43", false), "Game request accepted (Paragon)", 431);
            checkTap(tap, ActivityRequestList.class, 43L, null, null);

            new PushRequestFortAcceptedPostAsync().execute("44", nick, app.getString(R.string.requestactivity_pushbody_text), me);
            tap = deliver(check(server.next(), me, "FORTREQUEST", "44", false), "Game request accepted (Fortnite)", 444);
            checkTap(tap, ActivityRequestList.class, 44L, null, null);

            // Chat: args[3] is the uid to notify, args[4] the chat's owner (requester), args[5] the sender.
            new PushMessageChatAsync().execute("45", nick, app.getString(R.string.push_bodymessage_text), me, "requester-uid", "sender-uid");
            data = check(server.next(), "chat-45", "CHAT", "45", true);
            assertEquals(me, data.get("extra_information"));
            assertEquals("requester-uid", data.get("ownerChatID"));
            assertEquals("sender-uid", data.get("pushOwner"));
            tap = deliver(data, "New chat message (Paragon)", 452);
            checkTap(tap, ActivityParagonChat.class, 45L, "requester-uid", "sender-uid");

            new PushMessageFortniteChatAsync().execute("46", nick, app.getString(R.string.push_bodymessage_text), me, "requester-uid", "sender-uid");
            data = check(server.next(), "chat-46", "FORTCHAT", "46", true);
            assertEquals(me, data.get("extra_information"));
            tap = deliver(data, "New chat message (Fortnite)", 465);
            checkTap(tap, ActivityFortniteChat.class, 46L, "requester-uid", "sender-uid");

            // Free chat goes to everyone on "freechat" and carries the sender's uid; no pushOwner, or
            // the visible app would treat it as a chat push.
            new PushMessageFreeChatAsync().execute("1700000012345", nick, app.getString(R.string.requestactivity_pushbody_text), "other-uid");
            data = check(server.next(), "freechat", "FREECHAT", "1700000012345", false);
            assertEquals("other-uid", data.get("extra_information"));
            tap = deliver(data, "New main chat message", 123455);
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    /** The show/suppress rules: who is signed in, whether a screen is visible, the action and the open chat. */
    @Test
    public void receiverShowsOrSuppressesByItsRules() throws Exception {
        // Background: only pushes for this user, plus free-chat pushes from others.
        receive(push("MAIN", "other-uid", "7", null));
        receive(push("FORTCHAT", "other-uid", "7", "sender-uid"));
        assertEquals(0, notifications.size());
        receive(push("FREECHAT", "other-uid", "7", null));
        assertEquals(2, notifications.size());

        // Signed out: nothing, not even free chat.
        cancelAll();
        FirebaseAuth.getInstance().signOut();
        receive(push("FREECHAT", "other-uid", "8", null));
        receive(push("MAIN", me, "8", null));
        assertEquals(0, notifications.size());
        me = TestSupport.signIn("me@example.com", "Me").getUid();

        // A visible home screen: request pushes still only for this user; own free-chat messages skipped.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        receive(push("FORTREQUEST", "other-uid", "9", null));
        receive(push("REQUEST", "other-uid", "9", null));
        receive(push("FREECHAT", me, "9", null));
        assertEquals(0, notifications.size());
        receive(push("FREECHAT", "other-uid", "9", null));
        assertEquals("New main chat message", latestTitle());
        cancelAll();
        receive(push("FORTMAIN", me, "9", null));
        assertEquals("New game request (Fortnite)", latestTitle());
        cancelAll();
        // A chat push for this user with no chat open is shown; one for another user is not.
        receive(push("FORTCHAT", "other-uid", "9", "sender-uid"));
        assertEquals(0, notifications.size());
        receive(push("FORTCHAT", me, "9", "sender-uid"));
        assertEquals("New chat message (Fortnite)", latestTitle());
        cancelAll();
        main.pause().stop();

        // The Fortnite chat of group 50 is open: its own pushes are suppressed, other groups' shown.
        Intent open = new Intent(app, ActivityFortniteChat.class).putExtra("groupID", 50L)
                .putExtra("ownerID", me).putExtra("pushID", "owner-uid");
        ActivityController<ActivityFortniteChat> chat = Robolectric.buildActivity(ActivityFortniteChat.class, open).setup();
        TestSupport.idle();
        assertFalse(chat.get().isFinishing());
        receive(push("FORTCHAT", me, "50", "owner-uid"));
        assertEquals(0, notifications.size());
        receive(push("CHAT", me, "51", "owner-uid"));
        assertEquals("New chat message (Paragon)", latestTitle());
        cancelAll();

        // Once the chat is left for the home screen, pushes for group 50 are shown again.
        chat.pause().stop();
        main.restart().resume();
        receive(push("FORTCHAT", me, "50", "owner-uid"));
        assertEquals("New chat message (Fortnite)", latestTitle());
    }

    /** A push for this user with an action outside the known list opens the home screen. */
    @Test
    public void unknownActionOpensHome() {
        receive(push("OTHER", me, "7", null));
        Notification summary = notifications.getNotification(7);
        assertNotNull(summary);
        assertEquals(MainActivity.class.getName(), shadowOf(summary.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ------------------------------------------------------------------ helpers

    /** Checks one sent message and gives its data as the String map the receiver gets. */
    private static Map<String, String> check(JSONObject message, String topic, String action, String groupId, boolean chat)
            throws Exception {
        assertNotNull("no push arrived for " + action, message);
        assertEquals("/topics/" + topic, message.getString("to"));
        JSONObject data = message.getJSONObject("data");
        assertEquals(action, data.getString("action"));
        assertEquals(groupId, data.getString("groupid"));
        assertEquals("Sender", data.getString("title"));
        assertTrue(data.getString("body").length() > 0);
        assertTrue(data.has("extra_information"));
        assertEquals(chat, data.has("pushOwner"));
        assertEquals(chat, data.has("ownerChatID"));
        assertEquals(chat ? 7 : 5, data.length());
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, data.getString(key));
        }
        return map;
    }

    /** Receives the data in the background, expects a summary plus an entry, and gives the tap intent. */
    private Intent deliver(Map<String, String> data, String title, int requestCode) {
        cancelAll();
        receive(new RemoteMessage(data));
        List<Notification> posted = notifications.getAllNotifications();
        assertEquals(2, posted.size());
        long groupId = Long.parseLong(data.get("groupid"));
        Notification summary = notifications.getNotification((int) groupId);
        assertNotNull(summary);
        assertEquals(String.valueOf(groupId), summary.getGroup());
        assertEquals(title, latestTitle());
        assertTrue(String.valueOf(latestText()).endsWith("Sender"));
        ShadowPendingIntent pending = shadowOf(summary.contentIntent);
        assertTrue(pending.isActivityIntent());
        assertEquals(requestCode, pending.getRequestCode());
        return pending.getSavedIntent();
    }

    /** The tap intent's screen and extras, then that screen started from it stays open. */
    private void checkTap(Intent tap, Class<? extends Activity> screen, long groupId, String ownerId, String pushId) {
        assertEquals(screen.getName(), tap.getComponent().getClassName());
        assertEquals(groupId, tap.getLongExtra("groupID", 0));
        assertEquals(ownerId, tap.getStringExtra("ownerID"));
        assertEquals(pushId, tap.getStringExtra("pushID"));
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(screen, tap).setup();
        TestSupport.idle();
        assertFalse(screen.getSimpleName() + " closed", opened.get().isFinishing());
        opened.pause().stop().destroy();
        ParagonApp.activityPaused();
    }

    private static RemoteMessage push(String action, String to, String groupId, String pushOwner) {
        Map<String, String> data = new HashMap<>();
        data.put("extra_information", to);
        data.put("title", "Sender");
        data.put("body", "body");
        data.put("action", action);
        data.put("groupid", groupId);
        if (pushOwner != null) {
            data.put("pushOwner", pushOwner);
            data.put("ownerChatID", me());
        }
        return new RemoteMessage(data);
    }

    private static String me() {
        return FirebaseAuth.getInstance().getCurrentUser() == null ? "" : FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    private void receive(RemoteMessage message) {
        Robolectric.setupService(FirebaseMessangingService.class).onMessageReceived(message);
    }

    private void cancelAll() {
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }

    /** Title of the newest entry (the non-summary notification posted last). */
    private String latestTitle() {
        Notification latest = latest();
        return latest == null ? null : String.valueOf(latest.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private CharSequence latestText() {
        return latest().extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    private Notification latest() {
        Notification found = null;
        for (Notification n : notifications.getAllNotifications()) {
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) {
                found = n;
            }
        }
        return found;
    }
}
