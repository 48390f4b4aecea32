package co.lorlalin.myparagongadget;

import android.content.Context;
import android.os.Looper;
import android.view.accessibility.AccessibilityManager;

import co.lorlalin.myparagongadget.entities.Users;
import co.lorlalin.myparagongadget.push.PushPostAsync;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared test helpers: a fresh store and account service per test, sign-in, and a local push server. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Drops the process-wide store, accounts and topics, so each test starts empty, and the snackbar
     * queue, where one left "showing" by an earlier test would hold back every later snackbar.
     */
    public static void reset() throws Exception {
        setStatic(FirebaseFirestore.class, "instance", null);
        setStatic(FirebaseAuth.class, "instance", null);
        topics().clear();
        setStatic(Class.forName("android.support.design.widget.SnackbarManager"), "sSnackbarManager", null);
        // The design library animates a snackbar out only while accessibility is off, and meanwhile holds the next one
        // by a weak reference alone, which a garbage collection may drop. With it on, the earlier one leaves at once.
        shadowOf((AccessibilityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACCESSIBILITY_SERVICE)).setEnabled(true);
        // No push leaves this machine: a test that reads them starts a PushServer, which points here anew.
        PushPostAsync.sendUrl = "http://127.0.0.1:9/";
    }

    @SuppressWarnings("unchecked")
    public static Collection<String> topics() throws Exception {
        Field field = FirebaseMessaging.class.getDeclaredField("topics");
        field.setAccessible(true);
        return (Collection<String>) field.get(null);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in a verified Google account and stores its users/{uid} document, as the app's Google login does. */
    public static FirebaseUser signIn(String email, String nickname) throws Exception {
        JSONObject token = new JSONObject().put("email", email).put("name", nickname).put("picture", "file:///" + nickname + ".png");
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token.toString(), null));
        idle();
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        List<String> tokens = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .set(new Users(nickname, "file:///" + nickname + ".png", email, user.getUid(), tokens));
        idle();
        return user;
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** A local HTTP server on 127.0.0.1 that the push senders are pointed at; it keeps each request body. */
    public static final class PushServer implements AutoCloseable {
        private final HttpServer server;
        private final LinkedBlockingQueue<JSONObject> bodies = new LinkedBlockingQueue<>();

        public PushServer() throws Exception {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                try (InputStream in = exchange.getRequestBody()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    bodies.add(new JSONObject(out.toString("UTF-8")));
                } catch (Exception e) {
                    bodies.add(new JSONObject());
                }
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            });
            server.start();
            PushPostAsync.sendUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        }

        /** The next push that arrived, waiting for the sender's background thread; null after 10 s. */
        public JSONObject next() throws Exception {
            return bodies.poll(10, TimeUnit.SECONDS);
        }

        @Override
        public void close() {
            server.stop(0);
        }
    }
}
