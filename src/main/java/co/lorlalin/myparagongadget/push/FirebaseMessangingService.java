/*
 * Receives push messages whose data payload names a recipient UID, an action, a title and a group
 * id. It decides whether to show each one from the signed-in Firebase user, whether an activity is
 * visible and the stored chat preferences, and then builds a localized notification.
 * onMessageReceived only parses and filters. sendNotification maps the action to the screen to
 * open, a request code, a title and a text, then posts a group summary and a child notification
 * under the same group key. No state is kept in fields; each message is handled from its payload,
 * the current user and preferences read through ParagonUtils.
 */
package co.lorlalin.myparagongadget.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.profile.requests.ActivityRequestList;
import co.lorlalin.myparagongadget.request.RequestActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessangingService extends FirebaseMessagingService {

    /**
     * Runs for each data message; every path either calls sendNotification once or shows nothing.
     * The recipient check compares the payload's extra_information with the signed-in UID, and a
     * null user means nothing is shown on any path.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // These defaults remain for any key not read, so the equals calls below never run on null.
        String userUID = "";

        long groupID = 0;
        String title = "";
        String body = "";
        String action = "";
        String pushOwner = "";
        String ownerChatID = "";

        // getData() is a map of string keys to string values, so every field, groupid included,
        // arrives as text inside the JSONObject.
        JSONObject object = new JSONObject(remoteMessage.getData());

        try {

            // The five keys are read in this order and getString/getLong throw JSONException on a
            // missing key. A payload without action therefore keeps action empty and groupID 0 and
            // skips the optional keys too; the catch only logs, and the message is still filtered
            // below.
            userUID = object.getString("extra_information");
            title = object.getString("title");
            body = object.getString("body");
            action = object.getString("action");
            // getLong has to turn the groupid text into a number; a non-numeric value throws and
            // leaves groupID 0.
            groupID = object.getLong("groupid");

            // Both keys are optional; ownerChatID is only passed on to chat intents, while a
            // non-empty pushOwner is what routes a message through the chat rule when an activity
            // is visible.
            if (object.has("pushOwner")) {
                pushOwner = object.getString("pushOwner");
            }

            if (object.has("ownerChatID")) {
                ownerChatID = object.getString("ownerChatID");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // The chat group id stored in preferences, compared below with the push's groupid so a
        // chat message for that stored group is not shown while an activity is in view.
        long groupIDPush = ParagonUtils.preferenceGetParagonChatGroupID(this);

        /*If Activity is not Visible*/
        if ( ! ParagonApp.isActivityVisible() ) {

            /*If user is logged in*/
            if (user != null) {

                // In the background, pushes whose extra_information matches this user's UID are
                // shown, except free chat.
                if (user.getUid().equals(userUID) && !action.equals("FREECHAT")) {
                    sendNotification(title, body, groupID, action, pushOwner, ownerChatID);
                }
                // FREECHAT carries the sender's UID, so, as in the foreground, it is shown only
                // when another user sent it.
                if (action.equals("FREECHAT") && !user.getUid().equals(userUID)) {
                    sendNotification(title, body, groupID, action, pushOwner,ownerChatID);
                }

            }

        } else {

            // When visible, a message carrying pushOwner goes through the chat rule only, whatever
            // its action; the action checks below apply to the rest.
            if ( ! pushOwner.equals("") ) {

                if (user != null) {

                    // Shown to the matching UID when the chat preference is off, or when it is on
                    // and the stored group differs: with the preference on and stored group 42, a
                    // push for group 42 is dropped while one for group 43 is shown.
                    if ( ! ParagonUtils.preferenceGetParagonChat(this) ) {
                        if (user.getUid().equals(userUID)) {
                            sendNotification(title, body, groupID, action, pushOwner, ownerChatID);
                        }
                    }
                    else if ( groupIDPush != groupID){
                        if (user.getUid().equals(userUID)) {
                            sendNotification(title, body, groupID, action, pushOwner, ownerChatID);
                        }
                    }

                }

            } else {

                /*Activity is visible*/
                /*Paragon*/

                if ( action.equals("MAIN") ) {
                    // MAIN and REQUEST go only to the user whose UID the payload names.
                    if ( user != null ) {

                        if ( user.getUid().equals(userUID) ) {
                            sendNotification(title,body,groupID, action, pushOwner, ownerChatID);
                        }
                    }
                } else if ( action.equals("REQUEST") ) {
                    if ( user != null ) {

                        if ( user.getUid().equals(userUID) ) {
                            sendNotification(title,body,groupID, action, pushOwner, ownerChatID);
                        }
                    }
                }


                /*Fortnite*/
                if ( action.equals("FORTMAIN") ) {
                    // A separate chain from the Paragon one above; since an action equals one
                    // string at most, a message still reaches sendNotification at most once. Other
                    // actions, such as CHAT without pushOwner, match neither chain and are not
                    // shown.
                    if ( user != null ) {

                        if ( user.getUid().equals(userUID) ) {
                            sendNotification(title,body,groupID, action, pushOwner, ownerChatID);
                        }
                    }
                } else if ( action.equals("FORTREQUEST") ) {
                    if ( user != null ) {

                        if ( user.getUid().equals(userUID) ) {
                            sendNotification(title,body,groupID, action, pushOwner, ownerChatID);
                        }
                    }
                }

                else if (action.equals("FREECHAT")) {
                    // Free chat is shown only when extra_information names a different user than
                    // the one signed in.
                    if (user != null) {
                        if ( !user.getUid().equals(userUID) ) {
                            sendNotification(title, body, groupID, action, pushOwner, ownerChatID);
                        }
                    }
                }


            }
        }

    }


    /**
     * Builds the tap intent from the action first, then the request-code digits, title and text
     * from the same action, and posts two notifications. The title argument is used as the name
     * inside the text, not as the notification title. An unknown action opens MainActivity with no
     * flags, an empty request-code string and an empty title and text.
     */
    private void sendNotification(String title, String messageBody, long groupID, String action, String pushOnwer, String ownerChatID) {

        // builderID collects decimal digits that are later parsed as an int request code;
        // builderTitle and builderMessage hold the localized text.
        StringBuilder builderID = new StringBuilder();
        StringBuilder builderTitle = new StringBuilder();
        StringBuilder builderMessage = new StringBuilder();

        Intent intent;

        if (action.equals("MAIN")) {

            intent = new Intent(this, RequestActivity.class);
            intent.putExtra("groupID", groupID);
            // CLEAR_TOP closes any activities above an existing instance of the target in the
            // task, so the target ends up on top instead of being stacked over them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else if (action.equals("REQUEST")) {

            // REQUEST and FORTREQUEST both open ActivityRequestList with only groupID, so that
            // screen gets the same extras for either game.
            intent = new Intent(this, ActivityRequestList.class);
            intent.putExtra("groupID", groupID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        } else if (action.equals("CHAT")) {

            // Chat screens also get the chat owner and push owner ids from the payload; both are
            // empty when those keys were absent.
            intent = new Intent(this, ActivityParagonChat.class);
            intent.putExtra("groupID", groupID);
            intent.putExtra("ownerID", ownerChatID);
            intent.putExtra("pushID", pushOnwer);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        /*Fortnite Intents*/
        else if ( action.equals("FORTMAIN") ) {
            intent = new Intent(this, FortniteRequestActivity.class);
            intent.putExtra("groupID", groupID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        /*Fortnite Request*/
        else if ( action.equals("FORTREQUEST") ) {
            intent = new Intent(this, ActivityRequestList.class);
            intent.putExtra("groupID", groupID);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        /*Fortnite Chat*/
        else if ( action.equals("FORTCHAT") ) {
            intent = new Intent(this, ActivityFortniteChat.class);
            intent.putExtra("groupID", groupID);
            intent.putExtra("ownerID", ownerChatID);
            intent.putExtra("pushID", pushOnwer);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        }

        /*Free Chat Request*/
        else if ( action.equals("FREECHAT") ) {
            // Free chat opens MainActivity with no group extra; groupID still picks the request
            // code and notification group below.
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }

        else {
            // Fallback for any other action, including an empty one from a payload that failed to
            // parse.
            intent = new Intent(this, MainActivity.class);
        }

        /*Paragons*/
        if ( action.equals("MAIN") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            // The request code is the group id modulo 100000 followed by one digit per action. For
            // example, groupID 1234567 gives 34567, and for MAIN the text "345670", so request
            // code 345670. The digits are at most 999995, which fits in an int for
            // Integer.valueOf, and a negative group id keeps its minus sign and still parses.
            builderID.append(0);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                // getLanguage gives the lowercase language code, so only English, French and
                // Spanish have their own text; every other language falls back to the English
                // default.
                case "en": /*English*/
                    builderTitle.append("New game request (Paragon)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Nouvelle demande de jeu (Paragon)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Nuevo pedido de juego (Paragon)");
                    break;
                default:
                    builderTitle.append("New game request (Paragon)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("You have a new game request from ");
                    // The payload title is appended as the sender's name at the end of the
                    // sentence.
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vous avez une nouvelle demande de jeu de ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("¡Tienes un nuevo pedido de juego de ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("You have a new game request from ");
                    builderMessage.append(title);
                    break;
            }
        } else if ( action.equals("REQUEST") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            // Suffix 1 keeps a REQUEST request code for group 34567 (345671) apart from the MAIN
            // one (345670).
            builderID.append(1);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("Game request accepted (Paragon)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Demande de jeu acceptée (Paragon)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Pedido de juego aceptado (Paragon)");
                    break;
                default:
                    builderTitle.append("Game request accepted (Paragon)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("Check the ID and start playing with ");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vérifiez l'identifiant et commencez à jouer avec ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Verifica el ID y comienza a jugar con ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("Check the ID and start playing with ");
                    builderMessage.append(title);
                    break;
            }
        } else if ( action.equals("CHAT") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            // Suffix 2 for CHAT; the Fortnite actions continue with 3, 4 and 5.
            builderID.append(2);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("New chat message (Paragon)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Nouveau message de discussion (Paragon)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Nuevo mensaje de chat (Paragon)");
                    break;
                default:
                    builderTitle.append("New chat message (Paragon)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("Check the new message from ");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vérifiez le nouveau message de ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Lee tu nuevo mensaje de ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("Check the new message from ");
                    builderMessage.append(title);
                    break;
            }
        }

        else if ( action.equals("FORTMAIN") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            builderID.append(3);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("New game request (Fortnite)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Nouvelle demande de jeu (Fortnite)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Nuevo pedido de juego (Fortnite)");
                    break;
                default:
                    builderTitle.append("New game request (Fortnite)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("You have a new game request from ");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vous avez une nouvelle demande de jeu de ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Tienes un nuevo pedido de juego de ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("You have a new game request from ");
                    builderMessage.append(title);
                    break;
            }
        } else if ( action.equals("FORTREQUEST") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            builderID.append(4);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("Game request accepted (Fortnite)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Demande de jeu acceptée (Fortnite)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Pedido de juego aceptado (Fortnite)");
                    break;
                default:
                    builderTitle.append("Game request accepted (Fortnite)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("Check the ID and start playing with ");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vérifiez l'identifiant et commencez à jouer avec ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Verifica el ID y comienza a jugar con ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("Check the ID and start playing with ");
                    builderMessage.append(title);
                    break;
            }
        } else if ( action.equals("FORTCHAT") ) {

            /*ID*/
            builderID.append((int)(groupID % 100000));
            builderID.append(5);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("New chat message (Fortnite)");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Nouveau message de discussion (Fortnite)");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Nuevo mensaje de chat (Fortnite)");
                    break;
                default:
                    builderTitle.append("New chat message (Fortnite)");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("Check the new message from ");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Vérifiez le nouveau message de ");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Lee tu nuevo mensaje de ");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("Check the new message from ");
                    builderMessage.append(title);
                    break;
            }
        } else if ( action.equals("FREECHAT") ) {
            // Free chat builds its code the same way, with suffix 5.
            builderID.append((int) (groupID % 100000));
            builderID.append(5);

            /*HEAD*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderTitle.append("New main chat message");
                    break;
                case "fr": /*French*/
                    builderTitle.append("Nouveau message de discussion principal");
                    break;
                case "es": /*Spanish*/
                    builderTitle.append("Nuevo mensaje del chat principal");
                    break;
                default:
                    builderTitle.append("New main chat message");
                    break;
            }

            /*DESCRIPTION*/
            switch (Locale.getDefault().getLanguage()) {
                case "en": /*English*/
                    builderMessage.append("Join to the conversation");
                    builderMessage.append(title);
                    break;
                case "fr": /*French*/
                    builderMessage.append("Joignez-vous à la conversation");
                    builderMessage.append(title);
                    break;
                case "es": /*Spanish*/
                    builderMessage.append("Únete a la conversación");
                    builderMessage.append(title);
                    break;
                default:
                    builderMessage.append("Join to the conversation");
                    builderMessage.append(title);
                    break;
            }
        }


        // The request code keeps PendingIntents for different groups and actions apart; an action
        // outside the list above has no code and uses 0. Intents that differ only in extras count
        // as equal, and with a shared code the system updates the existing PendingIntent with this
        // intent's extras. Both notifications below share it, so it is not one-shot: either tap
        // still opens the screen after the other.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, builderID.length() == 0 ? 0 : Integer.valueOf(builderID.toString()), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The summary carries the group key String.valueOf(groupID) and setGroupSummary, so the
        // system can bundle the children posted under the same key beneath it; auto-cancel removes
        // it when tapped.
        NotificationCompat.Builder notificationBuilderSunmary =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(builderTitle.toString())
                        .setLights(0xff0000, 1000, 100)
                        .setContentText(builderMessage.toString())
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setGroupSummary(true)
                        .setGroup(String.valueOf(groupID))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        // The child repeats the title, text and intent without the summary flag; it is the
        // per-message entry inside the group.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(builderTitle.toString())
                        .setLights(0xff0000, 1000, 100)
                        .setContentText(builderMessage.toString())
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setGroup(String.valueOf(groupID))
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The summary's id is the group id cast to int, so a later push for the same group
        // replaces this summary instead of adding another. The cast keeps only the low 32 bits of
        // the long.
        notificationManager.notify((int) groupID, notificationBuilderSunmary.build());
        // Each child uses the current time in milliseconds, cast to int, as its id, so successive
        // messages add new entries instead of replacing each other.
        notificationManager.notify((int)System.currentTimeMillis(), notificationBuilder.build());

    }



}
