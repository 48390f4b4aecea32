package co.lorlalin.myparagongadget.entities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import co.lorlalin.myparagongadget.R;

/**
 * Application class named in the manifest. It hands out the application context to code that has
 * none, tracks whether one of the app's screens is in the foreground, and creates the notification
 * channel the push service posts to.
 */
public class ParagonApp extends Application {

    private static ParagonApp instance;

    /**
     * True between an activityResumed and the next activityPaused. Every screen calls both from
     * onResume and onPause.
     */
    private static boolean activityVisible;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        createNotificationChannel();
    }

    public static ParagonApp getInstance() {
        return instance;
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    /**
     * From Android 8 on a notification is only shown on an existing channel, so the channel that
     * FirebaseMessangingService uses is made here, once per process start. Creating an existing
     * channel again only updates its name.
     */
    private void createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.paragonapp_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }
}
