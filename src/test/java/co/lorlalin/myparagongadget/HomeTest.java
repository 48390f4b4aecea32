/*
 * Drives MainActivity under Robolectric and checks its home screen: the tabs and their fragments,
 * whether the banner shows online and offline, which toolbar entry shows as sign-in changes, the
 * feedback dialog's length rules and stored comment, where the login and account entries lead, and
 * how the interstitial ad is shown, reloaded and reports load errors. Screens come from start, and
 * toolbar items are reached through menu and select. Firestore reads in comments and reflective
 * reads through field let assertions look past the UI at stored documents and private ad state.
 */
package co.lorlalin.myparagongadget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.fragmentparagongroup.FragmentParagonGroups;
import co.lorlalin.myparagongadget.freechat.FragmentFreeChat;
import co.lorlalin.myparagongadget.login.ActivityLogin;
import co.lorlalin.myparagongadget.main.MainActivity;
import co.lorlalin.myparagongadget.main.adapters.AdapterViewPagerMain;
import co.lorlalin.myparagongadget.profile.ActivityProfile;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home screen: tabs, banner, the menu that follows sign-in, feedback comments, login/account entries and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Nineteen characters, so it clears the 15-character title minimum; feedbackCommentIsSaved
     * also sends it padded with spaces.
     */
    private static final String TITLE = "A title long enough";
    /**
     * Sixty-three characters; commentRules cuts it to 49 (one too few) and to 50 (exactly enough).
     */
    private static final String MESSAGE = "A message that is long enough to pass the fifty character rule.";

    @Before
    public void setUp() throws Exception {
        // Runs before every test; the first assertions in menuFollowsSignIn and commentRules
        // expect nobody to be signed in at this point.
        TestSupport.reset();
    }

    private static MainActivity start() {
        // setup() runs create, start, postCreate, resume and visible, so the menu and the sign-in
        // handling are in place before idle runs and the activity is returned.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private static Menu menu(MainActivity activity) {
        // Visibility is read from the Toolbar's own menu, the same instance the activity changes
        // later.
        return ((Toolbar) activity.findViewById(R.id.mainActivityToolBar)).getMenu();
    }

    private static void select(MainActivity activity, int id) {
        // Calls the handler directly instead of clicking, so a hidden item can still be selected;
        // accountItemOpensProfileOrAsksToSignIn selects the account item while it is hidden.
        activity.onOptionsItemSelected(menu(activity).findItem(id));
        TestSupport.idle();
    }

    private static Object field(Object target, Class<?> type, String name) throws Exception {
        // getDeclaredField searches only the named class, not its supertypes, so callers pass the
        // declaring class; a wrong name throws NoSuchFieldException.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    @Test
    public void threeTabsAndBannerOnlyWhenOnline() {
        MainActivity activity = start();
        TabLayout tabs = activity.findViewById(R.id.mainActivityTabLayout);
        // Tab order must match adapter positions 0 to 2, which are checked below for one fragment
        // class each.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Fortnite", tabs.getTabAt(0).getText().toString());
        assertEquals("Paragon", tabs.getTabAt(1).getText().toString());
        assertEquals("Free chat", tabs.getTabAt(2).getText().toString());
        AdapterViewPagerMain adapter = (AdapterViewPagerMain) ((ViewPager) activity.findViewById(R.id.mainActivityViewPager)).getAdapter();
        assertTrue(adapter.getItem(0) instanceof FragmentFortniteGroups);
        assertTrue(adapter.getItem(1) instanceof FragmentParagonGroups);
        assertTrue(adapter.getItem(2) instanceof FragmentFreeChat);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainActivityBanner).getVisibility());

        // Offline the banner is neither requested nor shown.
        AccountsTest.goOffline();
        // A fresh activity is built after going offline, so this checks the banner state chosen
        // when the screen is created.
        MainActivity offline = start();
        assertEquals(View.GONE, offline.findViewById(R.id.mainActivityBanner).getVisibility());
    }

    @Test
    public void menuFollowsSignIn() throws Exception {
        MainActivity activity = start();
        assertTrue(menu(activity).findItem(R.id.mainMenuLogin).isVisible());
        assertFalse(menu(activity).findItem(R.id.mainMenuAccount).isVisible());

        // The sign-in happens while the first activity stays resumed, so the menu must change
        // without the screen being recreated.
        TestSupport.signIn("ana@example.com", "Ana");
        assertFalse(menu(activity).findItem(R.id.mainMenuLogin).isVisible());
        assertTrue(menu(activity).findItem(R.id.mainMenuAccount).isVisible());

        // Signs out through FirebaseAuth itself, not through the app's UI, and the same screen
        // must switch back.
        FirebaseAuth.getInstance().signOut();
        TestSupport.idle();
        assertTrue(menu(activity).findItem(R.id.mainMenuLogin).isVisible());
        assertFalse(menu(activity).findItem(R.id.mainMenuAccount).isVisible());

        // A screen created while signed in starts with the account entry.
        TestSupport.signIn("ana@example.com", "Ana");
        // This screen is created after sign-in, so it starts with the account entry and has seen
        // no sign-in event.
        MainActivity signedIn = start();
        assertFalse(menu(signedIn).findItem(R.id.mainMenuLogin).isVisible());
        assertTrue(menu(signedIn).findItem(R.id.mainMenuAccount).isVisible());
    }

    @Test
    public void stoppedScreenNoLongerHearsOfSignIn() throws Exception {
        // A controller is kept instead of calling start, so the test can move the lifecycle by
        // hand.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.idle();
        MainActivity activity = controller.get();
        // After stop, a sign-in must leave the login entry visible, which holds only if the screen
        // stops reacting to sign-in changes by onStop.
        controller.pause().stop();
        TestSupport.signIn("ana@example.com", "Ana");
        assertTrue(menu(activity).findItem(R.id.mainMenuLogin).isVisible());
        // Started again, it catches up.
        controller.restart().resume();
        // After restart and resume, the sign-in that happened while stopped must now show in the
        // menu.
        TestSupport.idle();
        assertFalse(menu(activity).findItem(R.id.mainMenuLogin).isVisible());
    }

    private static AlertDialog openComments(MainActivity activity) {
        select(activity, R.id.mainMenuComment);
        // DialogFragment.show commits its transaction later; running pending transactions makes
        // the tag lookup below find the fragment and its dialog.
        activity.getFragmentManager().executePendingTransactions();
        TestSupport.idle();
        // If no fragment has the tag dialogComment, the cast succeeds on null and getDialog throws
        // NullPointerException.
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialogComment")).getDialog();
    }

    private static void send(AlertDialog dialog, String title, String message) {
        ((EditText) dialog.findViewById(R.id.dialogcommentsEditTextTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.dialogcommentsEditTextMessage)).setText(message);
        // The positive button runs the length checks; callers read errors, stored documents and
        // toasts only after the idle call.
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    private static List<DocumentSnapshot> comments() {
        // getResult is called at once, so the query task must already be complete; otherwise Tasks
        // throw IllegalStateException.
        return FirebaseFirestore.getInstance().collection("comments").get().getResult().getDocuments();
    }

    @Test
    public void feedbackCommentIsSaved() throws Exception {
        TestSupport.signIn("ana@example.com", "Ana");
        MainActivity activity = start();
        AlertDialog dialog = openComments(activity);
        // Two leading spaces and one trailing space must be trimmed off, so the stored title
        // equals TITLE exactly.
        send(dialog, "  " + TITLE + " ", MESSAGE);

        List<DocumentSnapshot> stored = comments();
        assertEquals(1, stored.size());
        assertEquals(TITLE, stored.get(0).getString("title"));
        assertEquals(MESSAGE, stored.get(0).getString("message"));
        // The stored userEmail comes from the account signed in above.
        assertEquals("ana@example.com", stored.get(0).getString("userEmail"));
        assertEquals("Thank you, your comment was sent", ShadowToast.getTextOfLatestToast());
        // A successful send closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void commentRules() {
        MainActivity activity = start();
        AlertDialog dialog = openComments(activity);
        // Cancel closes the dialog, and no comment is stored.
        dialog.getButton(Dialog.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertFalse(dialog.isShowing());

        // The dismissed dialog is not reused; a new one is opened for the rule checks.
        dialog = openComments(activity);
        TextInputLayout title = dialog.findViewById(R.id.dialogcommentsEditTextLayoutTitle);
        TextInputLayout message = dialog.findViewById(R.id.dialogcommentsEditTextLayoutMessage);
        // Blank fields get the length messages (the length checks run last).
        send(dialog, "   ", "   ");
        // Three spaces trim to zero characters, below both minimums, so both fields show their
        // length error.
        assertEquals("The title needs at least 15 characters", title.getError().toString());
        assertEquals("The comment needs at least 50 characters", message.getError().toString());
        // 14 characters after trimming are one too few, and 49 likewise; each blocks on its own.
        send(dialog, " 12345678901234 ", MESSAGE);
        assertEquals("The title needs at least 15 characters", title.getError().toString());
        assertNull(message.getError());
        // A 49-character message fails alone; the valid title's error is cleared.
        send(dialog, TITLE, MESSAGE.substring(0, 49));
        assertNull(title.getError());
        assertEquals("The comment needs at least 50 characters", message.getError().toString());
        assertTrue(dialog.isShowing());
        // Neither failed send stored anything, and the dialog stayed open.
        assertEquals(0, comments().size());

        // Exactly 15 and 50 pass; with nobody signed in the comment is anonymous.
        send(dialog, "123456789012345", MESSAGE.substring(0, 50));
        assertEquals(1, comments().size());
        // Nobody is signed in, so userEmail holds the placeholder string instead of an address.
        assertEquals("ANONNYMUS", comments().get(0).getString("userEmail"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void loginItemOpensLogin() {
        MainActivity activity = start();
        select(activity, R.id.mainMenuLogin);
        // getNextStartedActivity returns the intent the login entry started; its component must
        // name ActivityLogin.
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void accountItemOpensProfileOrAsksToSignIn() throws Exception {
        MainActivity activity = start();
        // Nobody is signed in, so the account entry shows a snackbar and starts no activity.
        select(activity, R.id.mainMenuAccount);
        assertTrue(AccountsTest.snacks(activity).contains("You need an account to do this"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The snackbar's action is the way on to the login screen.
        AccountsTest.snackAction(activity).performClick();
        assertEquals(ActivityLogin.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // After sign-in, the same entry opens the profile and passes the user's uid as the userID
        // extra.
        FirebaseUser user = TestSupport.signIn("ana@example.com", "Ana");
        select(activity, R.id.mainMenuAccount);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(user.getUid(), profile.getStringExtra("userID"));
    }

    @Test
    public void gamesShowsTheInterstitialAndReloadsIt() throws Exception {
        MainActivity activity = start();
        // mInterstitialAd is private, so it is read by reflection and must already be loaded by
        // the time start returns.
        InterstitialAd ad = (InterstitialAd) field(activity, MainActivity.class, "mInterstitialAd");
        assertTrue(ad.isLoaded());
        // No idle call comes between selecting Games and the next assertion, so the ad is seen
        // used up before the reload can happen.
        activity.onOptionsItemSelected(menu(activity).findItem(R.id.mainMenuGames));
        // Shown, so used up; closing it loads the next one.
        assertFalse(ad.isLoaded());
        TestSupport.idle();
        // After idle, closing the shown ad has led to a fresh load.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void interstitialLoadErrors() throws Exception {
        MainActivity activity = start();
        select(activity, R.id.mainMenuGames);
        InterstitialAd ad = (InterstitialAd) field(activity, MainActivity.class, "mInterstitialAd");
        // The AdListener the activity registered is taken from the ad's private listener field and
        // called directly below.
        AdListener listener = (AdListener) field(ad, InterstitialAd.class, "listener");
        // As after a failed load: no ad ready.
        Field loaded = InterstitialAd.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // The private loaded flag is set to false so the idle-then-isLoaded checks show whether a
        // failure asked for a new ad.
        loaded.set(ad, false);

        // Codes 1 and 0 both give the generic toast and code 2 gives the connection toast; after
        // idle none of these three has loaded an ad.
        listener.onAdFailedToLoad(1);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        listener.onAdFailedToLoad(2);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        listener.onAdFailedToLoad(0);
        assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertFalse(ad.isLoaded());

        // Only "no fill" asks for another ad.
        listener.onAdFailedToLoad(3);
        // Code 3 has its own toast and is the only case shown where, after idle, a new ad is
        // loaded.
        assertEquals("No games to show right now, try again later", ShadowToast.getTextOfLatestToast());
        TestSupport.idle();
        assertTrue(ad.isLoaded());
    }
}
