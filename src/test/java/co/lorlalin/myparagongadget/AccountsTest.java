/*
 * Robolectric tests that drive the account screens end to end: sign-up, e-mail and Google login,
 * password recovery, sign-out from the profile, and the main screen's sign-in and verify prompts.
 * Small helpers start a screen, type into fields, click, and read field errors and snackbars.
 * Snackbars are found by walking the view tree, and started screens are read from the shared
 * started-activity record. Each read of that record consumes the intent it returns, so start()
 * drains it first and later next() calls see only screens opened after the test's own actions.
 * Accounts, documents and preferences are reset before each test.
 */
package co.lorlalin.myparagongadget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import co.lorlalin.myparagongadget.entities.Users;
import co.lorlalin.myparagongadget.fortnitegroup.ActivityFortniteGroup;
import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.login.ActivityLogin;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.profile.ActivityProfile;
import co.lorlalin.myparagongadget.signup.SignupActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Accounts: sign-up, e-mail and Google login, password recovery, sign-out, the sign-in/verify prompts, and their form rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Expected prefix of login refusals shown as a snackbar; sign-up and recovery refusals carry
     * "Error: " instead (see the assertions at 618 and 811).
     */
    private static final String FAILED = "Something went wrong: ";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so no account, document or saved preference carries over from
        // one test into the next.
        TestSupport.reset();
    }

    /**
     * Runs the activity through its full setup, idles, then drains whatever the screen started
     * while opening and discards the names. Without that drain, a later next() could pick up an
     * intent that no test action caused.
     */
    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestSupport.idle();
        startedClasses(activity);
        return activity;
    }

    /**
     * Only sets the text; the screens read fields when their button is clicked, so type() calls
     * must come before click().
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then calls TestSupport.idle before returning, so the caller's assertions run after
     * the click's callbacks.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private static String error(View root, int layoutId) {
        // Null means the layout shows no error. The screens call setError(null) on a field that
        // passes, so assertNull here means that field validated.
        CharSequence error = ((TextInputLayout) root.findViewById(layoutId)).getError();
        return error == null ? null : error.toString();
    }

    private static String error(Activity activity, int layoutId) {
        // The View overload exists so the recovery dialog's own window can be searched the same
        // way (see 804).
        return error(activity.getWindow().getDecorView(), layoutId);
    }

    /** Class names of the screens started since the last look (the record is shared by all screens). */
    private static List<String> startedClasses(Activity activity) {
        List<String> names = new ArrayList<>();
        // Loops until the record is empty. An intent without an explicit component is recorded by
        // its action name instead of a class name.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Takes only the oldest unread intent and fails if nothing was started or if a different
        // screen was started; either way that intent is consumed.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertHomeClearingTask(Activity activity) {
        Intent home = next(activity, MainActivity.class);
        // Both flags are checked because SignupActivity.signupSuccess adds them together; the
        // tests expect the same pair after every successful login and after sign-out.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screens that check connectivity report "No internet
        // connection" instead of calling the account service (817, 874).
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    private static Users userDoc(String uid) {
        // getResult() is called at once; the Tasks API throws on an unfinished task, so this
        // relies on get() completing synchronously here. toObject gives null for a missing
        // document, which 612 checks against.
        return FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().toObject(Users.class);
    }

    private static String prefNick() {
        // The nickname saved in preferences, used by the tests to confirm that login and sign-up
        // store it.
        return ParagonUtils.preferenceGetUserNick(RuntimeEnvironment.getApplication());
    }

    /** An e-mail account (unverified) with its users/{uid} document, signed out again. */
    private static FirebaseUser emailAccount(String email, String password, String nick) {
        // The current user is read straight after the create call, which assumes the account
        // exists by then.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Seeded with the single token "old-token" so emailLogin can check that the device token
        // is appended to it, not written over it.
        FirebaseFirestore.getInstance().collection("users").document(user.getUid())
                .set(new Users(nick, "file:///" + nick + ".png", email, user.getUid(), new ArrayList<>(Arrays.asList("old-token"))));
        // Signed out so the login tests begin with no current user.
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        return user;
    }

    private static List<View> views(View view, List<View> out) {
        // Pre-order walk: a parent is added before its children, so later views in the list are
        // deeper or come later in the tree.
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    /** Texts of the snackbars now in the screen. */
    static List<String> snacks(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            // Matches the design library's snackbar text id, so every snackbar still attached
            // counts, including one that is still sliding out.
            if (view.getId() == android.support.design.R.id.snackbar_text) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The action of the newest snackbar. */
    static View snackAction(Activity activity) {
        View action = null;
        for (View view : views(activity.getWindow().getDecorView(), new ArrayList<View>())) {
            if (view.getId() == android.support.design.R.id.snackbar_action) {
                // Keeps the last match in walk order and treats it as the newest. It returns null
                // when no snackbar has an action, and the caller's performClick would then fail.
                action = view;
            }
        }
        return action;
    }

    /** Lets a shown snackbar slide out so the next one can come in. */
    private static void settle() {
        // Advances the main looper by one second of fake time. Snackbars queue one at a time, so
        // without this a second message would not reach the screen.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private static SignupActivity signupScreen() {
        // Reaches sign-up through the login screen's link, which also checks that the link opens
        // SignupActivity.
        ActivityLogin login = start(ActivityLogin.class, new Intent());
        click(login, R.id.loginActivityTextViewSignup);
        return start(SignupActivity.class, next(login, SignupActivity.class));
    }

    private static void fillSignup(SignupActivity activity, String nick, String mail, String password) {
        // Types all three fields and submits. The same screen can be filled again, and each
        // submission revalidates every field.
        type(activity, R.id.signupActivityEditTextNickname, nick);
        type(activity, R.id.signupActivityEditTextEmail, mail);
        type(activity, R.id.signupActivityEditTextPassword, password);
        click(activity, R.id.signupActivityButtonSignup);
    }

    private static File storedAvatar(String uid, String mail) {
        // Where these tests expect the uploaded avatar to land:
        // java.io.tmpdir/firebase-storage/UserAvatars/<uid>/<mail>, named by the e-mail with no
        // .jpg suffix.
        return new File(System.getProperty("java.io.tmpdir"), "firebase-storage/UserAvatars/" + uid + "/" + mail);
    }

    /**
     * Native graphics so Bitmap.compress and decode keep real pixels; the colour check at 591
     * needs them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void signUpWithPickedAvatar() throws Exception {
        SignupActivity activity = signupScreen();
        // Tapping the avatar must start a picker for any image type, the intent
        // SignupActivity.onClick builds.
        click(activity, R.id.signupActivityImageAvatar);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A 40×40 picture. In decodePicked, 40 / (1 × 2) = 20 is below 512, so inSampleSize stays
        // 1 and the picture is decoded at full size.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        final byte[] bytes = png.toByteArray();
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A supplier rather than one stream, because decodePicked opens the URI twice: once for
        // the bounds and once for the pixels.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        // Delivers the result to onActivityResult with the picker's request code, so avatarUri is
        // set before sign-up.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        TestSupport.idle();

        // "secret1" is 7 characters, passing the 6-character minimum.
        fillSignup(activity, "Nova", "nova@example.com", "secret1");

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("nova@example.com", user.getEmail());
        assertFalse(user.isEmailVerified());
        File stored = storedAvatar(user.getUid(), "nova@example.com");
        byte[] jpeg = Files.readAllBytes(stored.toPath());
        Bitmap avatar = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        int pixel = avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2);
        // Loose bounds because JPEG at quality 90 does not keep pure red exactly. A red centre
        // proves the picked picture, not the default drawable, was uploaded.
        assertTrue("picked picture uploaded", Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
        // The cache file written by writeAvatar must be gone after the upload.
        assertFalse(new File(activity.getCacheDir(), "nova@example.com.jpg").exists());

        Users doc = userDoc(user.getUid());
        assertEquals("Nova", doc.getNickname());
        assertEquals("nova@example.com", doc.getEmail());
        assertEquals(user.getUid(), doc.getUserUid());
        // The stored picture URL is expected to be the file URI of the uploaded object.
        assertEquals(Uri.fromFile(stored).toString(), doc.getPicUrl());
        assertEquals("Nova", prefNick());

        // Both toasts are expected: the account toast from signupSuccess, then the verification
        // toast from validationSuccess as the latest.
        assertTrue(ShadowToast.showedToast("Your account was created"));
        assertEquals("We sent you an e-mail to verify your address", ShadowToast.getTextOfLatestToast());
        assertHomeClearingTask(activity);
    }

    @Test
    public void signUpDefaultAvatarAndTakenEmail() throws Exception {
        SignupActivity activity = signupScreen();
        fillSignup(activity, "Nova", "nova@example.com", "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertTrue("default avatar uploaded", storedAvatar(user.getUid(), "nova@example.com").length() > 0);
        assertNotNull(userDoc(user.getUid()));
        FirebaseAuth.getInstance().signOut();

        SignupActivity again = signupScreen();
        // Differs from the first address only in case, and is still expected to be refused as
        // already in use.
        fillSignup(again, "Other", "Nova@example.com", "secret2");
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(snacks(again).contains("Error: The email address is already in use by another account."));
        // signUpError turns the button back on after the refused attempt.
        assertTrue(again.findViewById(R.id.signupActivityButtonSignup).isClickable());
        assertFalse(startedClasses(again).contains(MainActivity.class.getName()));
    }

    @Test
    public void signUpRules() {
        SignupActivity activity = signupScreen();
        // All whitespace; trim() leaves each field empty, so each shows its empty-field message.
        fillSignup(activity, "  ", " ", "   ");
        assertEquals("Please fill in this field", error(activity, R.id.signupActivityEditTextLayoutNickname));
        assertEquals("Please enter your e-mail", error(activity, R.id.signupActivityEditTextLayoutEmail));
        assertEquals("Please enter your password", error(activity, R.id.signupActivityEditTextLayoutPassword));

        // "nova@example" is expected to fail the e-mail check, and "12345" is 5 characters, one
        // short of the minimum.
        fillSignup(activity, "Nova", "nova@example", "12345");
        assertNull(error(activity, R.id.signupActivityEditTextLayoutNickname));
        assertEquals("This e-mail address is not valid", error(activity, R.id.signupActivityEditTextLayoutEmail));
        assertEquals(activity.getString(R.string.signupactivity_passwordlength_error), error(activity, R.id.signupActivityEditTextLayoutPassword));

        // Each field alone blocks the sign-up (the password is trimmed first).
        fillSignup(activity, "Nova", "nova@example.com", " 12345 ");
        // " 12345 " trims to 5 characters, so the length error stays even though 7 characters were
        // typed.
        assertNotNull(error(activity, R.id.signupActivityEditTextLayoutPassword));
        // "123456" is exactly 6 characters and passes; the empty nickname alone now blocks
        // sign-up.
        fillSignup(activity, "", "nova@example.com", "123456");
        assertNull(error(activity, R.id.signupActivityEditTextLayoutPassword));
        assertNotNull(error(activity, R.id.signupActivityEditTextLayoutNickname));
        // validate returned false every time, so the presenter was never called and no account
        // exists.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // The first submission where every field passes, so only this one creates the account.
        fillSignup(activity, "Nova", "nova@example.com", "123456");
        assertNull(error(activity, R.id.signupActivityEditTextLayoutNickname));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    private static ActivityLogin login(String email, String password) {
        // Opens a fresh login screen, fills both fields and presses the login button.
        ActivityLogin activity = start(ActivityLogin.class, new Intent());
        type(activity, R.id.loginActivityEditTextEmail, email);
        type(activity, R.id.loginActivityEditTextPassword, password);
        click(activity, R.id.loginActivityButtonLogin);
        return activity;
    }

    @Test
    public void emailLogin() {
        FirebaseUser account = emailAccount("rio@example.com", "secret1", "Rio");
        // A device token in preferences that a successful login should add to the user's stored
        // tokens.
        ParagonUtils.preferenceSaveToken(RuntimeEnvironment.getApplication(), "device-token");
        // Spaces around the address must be trimmed for the login to match the account.
        ActivityLogin activity = login(" rio@example.com ", "secret1");

        assertEquals(account.getUid(), FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
        assertHomeClearingTask(activity);
        assertEquals("Rio", prefNick());
        // Order matters: the stored "old-token" first, then "device-token" appended.
        assertEquals(Arrays.asList("old-token", "device-token"), userDoc(account.getUid()).getTokens());
    }

    @Test
    public void emailLoginWithoutUserDocument() {
        // An account with no users document; login is still expected to succeed and go home.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("lia@example.com", "secret1");
        FirebaseAuth.getInstance().signOut();
        ActivityLogin activity = login("lia@example.com", "secret1");
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
        assertHomeClearingTask(activity);
    }

    @Test
    public void emailLoginRulesAndRefusals() {
        emailAccount("rio@example.com", "secret1", "Rio");
        // Whitespace only, so both fields show their empty-field errors.
        ActivityLogin activity = login("  ", " ");
        assertEquals("Please enter your e-mail", error(activity, R.id.loginActivityEditTextLayoutEmail));
        assertEquals("Please enter your password", error(activity, R.id.loginActivityEditTextLayoutPassword));

        // No "@", so only the e-mail field fails; the password error from the previous attempt
        // must clear.
        type(activity, R.id.loginActivityEditTextEmail, "rio.example.com");
        type(activity, R.id.loginActivityEditTextPassword, "secret1");
        click(activity, R.id.loginActivityButtonLogin);
        assertEquals("This e-mail address is not valid", error(activity, R.id.loginActivityEditTextLayoutEmail));
        assertNull(error(activity, R.id.loginActivityEditTextLayoutPassword));

        type(activity, R.id.loginActivityEditTextEmail, "rio@example.com");
        type(activity, R.id.loginActivityEditTextPassword, "");
        click(activity, R.id.loginActivityButtonLogin);
        assertNull(error(activity, R.id.loginActivityEditTextLayoutEmail));
        assertEquals("Please enter your password", error(activity, R.id.loginActivityEditTextLayoutPassword));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        // Refusals of the account service come back as a snackbar, and the buttons work again.
        type(activity, R.id.loginActivityEditTextPassword, "wrong1");
        // A wrong password reaches the account service and comes back as a snackbar.
        click(activity, R.id.loginActivityButtonLogin);
        assertTrue(snacks(activity).contains(FAILED + "The password is invalid or the user does not have a password."));
        assertTrue(activity.findViewById(R.id.loginActivityButtonLogin).isClickable());
        assertTrue(activity.findViewById(R.id.loginActivityButtonGoogle).isClickable());
        // Lets the first snackbar leave so the next refusal can be shown and found.
        settle();
        type(activity, R.id.loginActivityEditTextEmail, "nobody@example.com");
        click(activity, R.id.loginActivityButtonLogin);
        settle();
        assertTrue(snacks(activity).contains(FAILED + "There is no user record corresponding to this identifier. The user may have been deleted."));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // No screen may have been started by any refused attempt.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static ActivityLogin googleLogin(int resultCode, Intent data) {
        ActivityLogin activity = start(ActivityLogin.class, new Intent());
        // The Google button must start the sign-in picker for result; the request code is checked
        // against 1304.
        click(activity, R.id.loginActivityButtonGoogle);
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, picker.intent.getAction());
        assertEquals(1304, picker.requestCode);
        // Drains the picker intent so a later next() sees only the screen opened after the result.
        startedClasses(activity);
        shadowOf(activity).receiveResult(picker.intent, resultCode, data);
        TestSupport.idle();
        return activity;
    }

    private static Intent picked(String email, String name) {
        // The picked account's e-mail, display name and photo URL, passed as extras of the sign-in
        // result.
        return new Intent().putExtra("email", email).putExtra("displayName", name).putExtra("photoUrl", "file:///" + name + ".png");
    }

    @Test
    public void googleLoginCreatesTheUser() {
        ActivityLogin activity = googleLogin(Activity.RESULT_OK, picked("gia@example.com", "Gia"));
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        assertEquals("gia@example.com", user.getEmail());
        // A Google account is expected to count as verified, unlike an e-mail sign-up (586).
        assertTrue(user.isEmailVerified());
        assertEquals("You are logged in", ShadowToast.getTextOfLatestToast());
        assertHomeClearingTask(activity);

        Users doc = userDoc(user.getUid());
        assertEquals("Gia", doc.getNickname());
        assertEquals("file:///Gia.png", doc.getPicUrl());
        assertEquals("gia@example.com", doc.getEmail());
        assertEquals(user.getUid(), doc.getUserUid());
        assertEquals("Gia", prefNick());
    }

    @Test
    public void googleLoginWithoutPhoto() {
        // With no photo URL the stored picture URL stays null while the nickname still comes from
        // the display name.
        googleLogin(Activity.RESULT_OK, new Intent().putExtra("email", "noa@example.com").putExtra("displayName", "Noa"));
        Users doc = userDoc(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Noa", doc.getNickname());
        assertNull(doc.getPicUrl());
        assertEquals("Noa", prefNick());
    }

    @Test
    public void googleLoginReturningUserAndFailures() throws Exception {
        FirebaseUser user = TestSupport.signIn("gia@example.com", "Stored");
        FirebaseAuth.getInstance().signOut();
        ParagonUtils.preferenceSaveToken(RuntimeEnvironment.getApplication(), "device-token");
        // Same address as the stored account but a new name: the stored "Stored" profile must not
        // be overwritten.
        googleLogin(Activity.RESULT_OK, picked("gia@example.com", "Renamed"));
        // The stored profile wins over the Google profile; the device token is added.
        assertEquals("Stored", userDoc(user.getUid()).getNickname());
        assertEquals("Stored", prefNick());
        assertEquals(Arrays.asList("device-token"), userDoc(user.getUid()).getTokens());
        FirebaseAuth.getInstance().signOut();

        // A cancelled picker and an OK result with no account are both expected to give the same
        // snackbar.
        ActivityLogin cancelled = googleLogin(Activity.RESULT_CANCELED, null);
        assertTrue(snacks(cancelled).contains("Google sign-in failed"));
        ActivityLogin noAccount = googleLogin(Activity.RESULT_OK, new Intent());
        assertTrue(snacks(noAccount).contains("Google sign-in failed"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(startedClasses(noAccount).contains(MainActivity.class.getName()));
    }

    private static AlertDialog recoveryDialog(ActivityLogin activity) {
        click(activity, R.id.loginActivityTextViewForgotPassword);
        // Runs the pending fragment transaction so the "dialogRecovery" fragment can be found
        // straight away.
        activity.getSupportFragmentManager().executePendingTransactions();
        TestSupport.idle();
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogRecovery")).getDialog();
    }

    private static void recover(AlertDialog dialog, String email) {
        ((EditText) dialog.findViewById(R.id.dialogPasswordRecoveryEditTextEmail)).setText(email);
        // The positive button submits the address typed into the dialog.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void passwordRecovery() {
        emailAccount("rio@example.com", "secret1", "Rio");
        ActivityLogin activity = start(ActivityLogin.class, new Intent());
        AlertDialog dialog = recoveryDialog(activity);
        // Spaces around the address are trimmed; on success the dialog closes.
        recover(dialog, " rio@example.com ");
        assertEquals(activity.getString(R.string.dialogpasswordrecovery_success_text), ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void passwordRecoveryRulesAndRefusal() {
        ActivityLogin activity = start(ActivityLogin.class, new Intent());
        AlertDialog dialog = recoveryDialog(activity);
        recover(dialog, "  ");
        assertEquals("Please enter your e-mail", error(dialog.getWindow().getDecorView(), R.id.dialogPasswordRecoveryEmailLayout));
        recover(dialog, "rio@example");
        assertEquals("This e-mail address is not valid", error(dialog.getWindow().getDecorView(), R.id.dialogPasswordRecoveryEmailLayout));
        // Validation errors show on the field only; no toast has appeared yet.
        assertEquals(0, ShadowToast.shownToastCount());

        recover(dialog, "nobody@example.com");
        assertNull(error(dialog.getWindow().getDecorView(), R.id.dialogPasswordRecoveryEmailLayout));
        assertEquals("Error: There is no user record corresponding to this identifier. The user may have been deleted.", ShadowToast.getTextOfLatestToast());
        // A refusal leaves the dialog open with its submit button usable.
        assertTrue(dialog.isShowing());
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isClickable());

        goOffline();
        // A valid address while offline gives the no-connection toast and keeps the dialog open.
        recover(dialog, "rio@example.com");
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // The negative button closes the dialog.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void signOutFromProfile() throws Exception {
        FirebaseUser user = TestSupport.signIn("ana@example.com", "Ana");
        // The profile screen is opened for this user through the "userID" extra.
        ActivityProfile activity = start(ActivityProfile.class, new Intent().putExtra("userID", user.getUid()));
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.profileActivityTextViewNickname)).getText().toString());
        click(activity, R.id.profileActivityButtonSignOut);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertHomeClearingTask(activity);
    }

    private static View fortniteFab(MainActivity activity) {
        // Searches the fragments for the Fortnite tab and returns its floating button; it throws
        // when the tab is not there.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentFortniteGroups) {
                return fragment.getView().findViewById(R.id.mainActivityFab);
            }
        }
        throw new AssertionError("no Fortnite tab");
    }

    @Test
    public void signInPromptWithoutUser() {
        MainActivity activity = start(MainActivity.class, new Intent());
        // With no signed-in user the button only shows a snackbar; a screen starts only when its
        // action is tapped.
        fortniteFab(activity).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("You need an account to do this"), snacks(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        snackAction(activity).performClick();
        next(activity, ActivityLogin.class);
    }

    @Test
    public void verifyPromptForUnverifiedUser() throws Exception {
        emailAccount("rio@example.com", "secret1", "Rio");
        // Signed in but never verified, so the button asks for verification instead of opening a
        // screen.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("rio@example.com", "secret1");
        MainActivity activity = start(MainActivity.class, new Intent());
        fortniteFab(activity).performClick();
        TestSupport.idle();
        assertEquals(Arrays.asList("Please verify your e-mail address first"), snacks(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        snackAction(activity).performClick();
        settle();
        assertTrue(snacks(activity).contains("We sent you an e-mail to verify your address"));

        // Offline the mail is not requested.
        fortniteFab(activity).performClick();
        // Clears the previous snackbar before going offline, so the action clicked next belongs to
        // the new one.
        settle();
        // Offline is set after the prompt appears but before its action is tapped.
        goOffline();
        snackAction(activity).performClick();
        settle();
        assertTrue(snacks(activity).contains("No internet connection"));

        // A verified user gets the new-group screen instead.
        FirebaseAuth.getInstance().signOut();
        // The tests treat a user from TestSupport.signIn as verified, so the button now opens the
        // new-group screen.
        TestSupport.signIn("gia@example.com", "Gia");
        fortniteFab(activity).performClick();
        TestSupport.idle();
        next(activity, ActivityFortniteGroup.class);
    }
}
