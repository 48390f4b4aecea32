package co.lorlalin.myparagongadget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.view.View;

import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.login.ActivityLogin;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;

import in.goodiebag.carouselpicker.CarouselPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Clase tipo utilidades con metodos estaticos para consulta de datos en paises
 * conexiones preferecias de app y una generacion de error con snacbar.
 */
public class ParagonUtils {

    //Genera un snack bar para que el usuario se registre o inicie sesion
    public static void showSnackBarUserNull(final CoordinatorLayout container, final Context context) {
        Snackbar snackbar = Snackbar.make(container,
                context.getResources().getString(R.string.global_nulluser_register_text),
                Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getResources().getString(R.string.global_nulluser_snackbar_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the login screen from the given context, so the caller should pass an
                // Activity; a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
                Intent i = new Intent(context, ActivityLogin.class);
                context.startActivity(i);
            }
        }).show();
    }

    //Genera un snack bar para que el usuario verifique su correo
    public static void showSnackBarUserNotVerified(final CoordinatorLayout container, final Context context, final FirebaseUser user) {
        Snackbar snackbar = Snackbar.make(container,
                context.getResources().getString(R.string.global_notverifieduser_verified_text),
                Snackbar.LENGTH_LONG);
        snackbar.setAction(context.getResources().getString(R.string.global_notverifieduser_snackbar_text), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks connectivity first: offline, only an error snackbar shows and no
                // verification email is requested.
                if (hasInternet(context)) {
                    user.sendEmailVerification()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Shown once the send task completes, on the same container as
                                    // the first snackbar, saying whether the mail went out.
                                    Snackbar.make(container, context.getString(task.isSuccessful() ? R.string.signupactivity_validationmail_text : R.string.signupactivity_validationmail_error), Snackbar.LENGTH_LONG).show();
                                }
                            });
                } else {
                    Snackbar.make(container, context.getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();
                }
            }
        }).show();
    }

    //Pregunta si existe una conexion con datos o wifi
    public static boolean hasInternet(Context context) {
        // The service can come back null, and then this reports no connection.
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean hasInternet = false;
        if (cm != null) {
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // With no active network the info is null, so this is false rather than throwing.
            hasInternet = ni != null && ni.isConnected();
        }
        return hasInternet;
    }

    // The e-mail check of the login, sign-up and password-recovery forms.
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    //Guarda la imagen del usuario en preferecias
    public static void preferenceSaveUserImage(Context context, String picPath) {
        // Uses the app instance, not the passed context, so the same "imagePref" file is read from
        // any caller. The getter must use the same file and "profilePic" key.
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("imagePref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("profilePic", picPath);
        editor.apply();
    }

    //Obtiene la imagen del usuario guardada en las preferecias de la app
    public static String preferenceGetUserImage(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("imagePref", Context.MODE_PRIVATE);
        // With nothing saved yet, this fixed default avatar URL comes back.
        return sharedPref.getString("profilePic", "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/defaultavatar%2Ftwinblast.png?alt=media&token=YOUR_STORAGE_TOKEN");
    }

    //almacena el nombre de el usuario
    public static void preferenceSaveUserNick(Context context, String Name) {
        // The nickname lives in its own "imageName" file, separate from "imagePref"; the getter
        // must match both file and key.
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("imageName", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("nickname", Name);
        editor.apply();
    }

    //Obtiene el nombre de el usuario
    public static String preferenceGetUserNick(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("imageName", Context.MODE_PRIVATE);
        // Callers get "Epic Player" until a nickname is saved.
        return sharedPref.getString("nickname", "Epic Player");
    }

    //salva el token de el usuario
    public static void preferenceSaveToken(Context context, String token) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("tokenPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("token", token);
        editor.apply();
    }

    //Obtiene el token del usuario
    public static String preferenceGetToken(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("tokenPref", Context.MODE_PRIVATE);
        // Gives an empty string until a token has been saved.
        return sharedPref.getString("token", "");
    }

    //Guarda en preferecias si se quiere o no recibir noticicaciones de fcm
    public static void preferenceSavePush(Context context, boolean pref) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("pushPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key "token" is also used in "tokenPref" and "paragonChatToken". Each file is
        // separate, so this boolean never clashes with the String or long stored there.
        editor.putBoolean("token", pref);
        editor.apply();
    }

    //Obtiene si el usuario tiene o no activas las noticicaciones de la app
    public static boolean preferenceGetPush(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("pushPref", Context.MODE_PRIVATE);
        // Defaults to true, so notifications count as on until the user saves false.
        return sharedPref.getBoolean("token", true);
    }

    //Almacena si el usuario ya inicio en ParagonChat
    public static void preferenceSaveParagonChat(Context context, boolean isActive) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("paragonChat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("isactive", isActive);
        editor.apply();
    }

    //obtiene si existe una conversacion con paragonchat
    public static boolean preferenceGetParagonChat(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("paragonChat", Context.MODE_PRIVATE);
        // Defaults to false until a chat has been started and saved.
        return sharedPref.getBoolean("isactive", false);
    }

    //almace el id de el ultimo grupo que se unio con PG
    public static void preferenceSaveParagonChatGroupID(Context context, long id) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("paragonChatToken", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The group id goes under key "token" in "paragonChatToken", apart from the push token
        // file.
        editor.putLong("token", id);
        editor.apply();
    }

    //obtiene el id de el ultimo grupo al que el usuario se unio
    public static long preferenceGetParagonChatGroupID(Context context) {
        SharedPreferences sharedPref = ParagonApp.getInstance().getSharedPreferences("paragonChatToken", Context.MODE_PRIVATE);
        // Gives 0 when no group id has been saved yet.
        return sharedPref.getLong("token", 0);
    }

    //Entrega las banderas de los idiomas
    public static List<CarouselPicker.PickerItem> getLanguages() {
        // Builds a new list on each call, with fourteen flag drawables in this fixed order.
        List<CarouselPicker.PickerItem> imageItems = new ArrayList<>();
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_usa));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_mexican));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_spanish));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_english));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_japanese));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_chinese));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_french));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_german));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_italian));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_arabic));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_korean));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_portuguese));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_polski));
        imageItems.add(new CarouselPicker.DrawableItem(R.drawable.ic_lang_russian));
        return imageItems;
    }

    //Guarda si el usuario acepta los teminos de chat
    public static void preferenceEULAFreeChat(Context context, boolean isActive) {
        // These two use the passed context instead of the app instance. Preference files are per
        // app, so "freechat" is the same file whichever context of this app is given.
        SharedPreferences sharedPref = context.getSharedPreferences("freechat", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("eulaaccepted", isActive);
        editor.apply();
    }

    //obtiene si el usuario acepto o no los terminos de chat
    public static boolean preferenceGetEULAFreeChat(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("freechat", Context.MODE_PRIVATE);
        // Defaults to false, so the terms count as not accepted until saved true.
        return sharedPref.getBoolean("eulaaccepted", false);
    }

    //Almacena si el usuario se registro o no en las notificaciones de freechat
    public static void preferenceNotificationFreeChat(Context context, boolean isActive) {
        SharedPreferences sharedPref = context.getSharedPreferences("freechatNoti", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("notification", isActive);
        editor.apply();
    }

    //obtiene si el usuario se suscribio o no a las notificaciones de freechat
    public static boolean preferenceGetNotificationFreeChat(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("freechatNoti", Context.MODE_PRIVATE);
        // Defaults to false until the subscription is saved.
        return sharedPref.getBoolean("notification", false);
    }
}
