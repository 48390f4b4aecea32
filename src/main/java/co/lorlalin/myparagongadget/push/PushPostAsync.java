package co.lorlalin.myparagongadget.push;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shared sender of the app's own pushes: POSTs one data-only FCM message in the background.
 * The arguments are, in order: group id, sender nick, body, the uid the push is meant for, and for
 * the chat senders also the chat owner and the sender uid. Subclasses give the action and topic.
 */
public abstract class PushPostAsync extends AsyncTask<String, Void, Void> {

    private static final String TAG = "PushPostAsync";

    /** Where the message is POSTed. Tests point it at a local server, e.g. "http://127.0.0.1:8080/". */
    public static String sendUrl = "https://fcm.googleapis.com/fcm/send";

    /** FCM server key sent as "Authorization: key=<serverKey>". A placeholder, like the AdMob ids. */
    public static String serverKey = "YOUR_FCM_SERVER_KEY";

    /** The action the receiver uses to pick the notification text and the screen to open. */
    protected abstract String getAction();

    /** The topic name without "/topics/". */
    protected abstract String getTopic(String... params);

    /** The data keys that FirebaseMessangingService reads. */
    protected JSONObject buildData(String... params) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("extra_information", params[3]);
        data.put("title", params[1]);
        data.put("body", params[2]);
        data.put("action", getAction());
        data.put("groupid", params[0]);
        return data;
    }

    @Override
    protected Void doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            JSONObject message = new JSONObject();
            message.put("to", "/topics/" + getTopic(params));
            message.put("data", buildData(params));
            byte[] bytes = message.toString().getBytes("UTF-8");

            connection = (HttpURLConnection) new URL(sendUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Authorization", "key=" + serverKey);
            connection.setFixedLengthStreamingMode(bytes.length);

            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();

            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.w(TAG, getAction() + " push not sent, HTTP " + code);
            }
        } catch (IOException | JSONException e) {
            Log.w(TAG, getAction() + " push not sent", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }
}
