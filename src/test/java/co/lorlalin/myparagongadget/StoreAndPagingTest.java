package co.lorlalin.myparagongadget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fortnitemainfragment.FragmentFortniteGroups;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;
import co.lorlalin.myparagongadget.fragmentparagongroup.FragmentParagonGroups;
import co.lorlalin.myparagongadget.main.MainActivity;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paging rule (EndlessRecyclerViewScrollListener) and the Firestore replacement's order, paging,
 * snapshot listeners and mapping, as the app's screens use them.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreAndPagingTest {

    private FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        ParagonApp.activityPaused();
    }

    /**
     * Fortnite tab with 25 groups: newest first in pages of 10; a page is asked for once near the
     * end and again only after the list grew; an empty page stops further asks; the refresh item's
     * resetState starts paging over.
     */
    @Test
    public void loadMoreAsksOnceNearTheEndAndAgainOnlyAfterGrowthOrReset() throws Exception {
        for (long id = 101; id <= 125; id++) {
            seedFortGroup(id, 0, "Duos");
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fortniteList(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("n125", nickname(list, 0));

        toEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        toEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());
        toTop(list);
        assertEquals("n125", nickname(list, 0));
        toEnd(list);
        assertEquals("n101", nickname(list, 24));

        // The last ask came back empty: no new ask, so a group stored later is not fetched by scrolling.
        toEnd(list);
        seedFortGroup(100, 0, "Duos");
        toTop(list);
        toEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());

        // The refresh item resets the listener with the first page; scrolling pages on from there.
        shadowOf(activity).clickMenuItem(R.id.fortnitenGroupRefresh);
        TestSupport.idle();
        layout(activity);
        assertEquals(10, list.getAdapter().getItemCount());
        toEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        toEnd(list);
        toEnd(list);
        assertEquals(26, list.getAdapter().getItemCount());
        assertEquals("n100", nickname(list, 25));
    }

    /**
     * Filtered paging goes on with the filter and in its own page sizes: language and mode
     * (".limit(2).startAfter(..).limit(10)": the last limit counts) and language only (15).
     */
    @Test
    public void filteredPagesKeepTheFilterAndTheLastLimit() throws Exception {
        for (long id = 1; id <= 40; id++) {
            seedFortGroup(id, id % 2 == 0 ? 3 : 5, id % 4 == 0 ? "Squads" : "Duos");
        }
        // Language 3 (position 4), mode Duos: ids 38, 34, ..., 2 (10 groups).
        // Language 3 alone: ids 40, 38, ..., 2 (20 groups).
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = fortniteList(activity);

        filter(activity, 4, 1);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("n38", nickname(list, 0));
        toEnd(list);
        assertEquals(10, list.getAdapter().getItemCount());

        for (long id = 41; id <= 70; id++) {
            seedFortGroup(id, 3, "Duos");
        }
        // ids 70..41 and 38..2 step 4 now match: 40 groups; pages 10 + 10 + 10.
        filter(activity, 4, 1);
        assertEquals("n70", nickname(list, 0));
        toEnd(list);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("n51", nickname(list, 19));
        toEnd(list);
        assertEquals(30, list.getAdapter().getItemCount());

        // Language only: 10, then 15 a page.
        filter(activity, 4, 0);
        assertEquals(10, list.getAdapter().getItemCount());
        assertEquals("n70", nickname(list, 0));
        toEnd(list);
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals("n46", nickname(list, 24));
    }

    /**
     * The requests screen's live list: a new request shows while the screen is started; once it
     * stops, writes no longer reach it; on return it shows them. Unordered queries come by
     * document id.
     */
    @Test
    public void snapshotListenerFollowsWritesUntilTheScreenStops() throws Exception {
        seedFortGroup(77, 0, "Duos");
        seedRequest("uid-b", "Bea");
        Intent intent = new Intent().putExtra("groupID", 77L);
        ActivityController<FortniteRequestActivity> controller = Robolectric.buildActivity(FortniteRequestActivity.class, intent).setup();
        TestSupport.idle();
        FortniteRequestActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.requestActivityRecyclerView);
        layout(activity);
        assertEquals(1, list.getAdapter().getItemCount());

        seedRequest("uid-a", "Ann");
        layout(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ann", requestNick(list, 0));
        assertEquals("Bea", requestNick(list, 1));

        controller.pause().stop();
        seedRequest("uid-c", "Cid");
        assertEquals(2, list.getAdapter().getItemCount());

        controller.restart().resume();
        TestSupport.idle();
        layout(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Cid", requestNick(list, 2));
    }

    /**
     * A Paragon group read back from the store as the tab shows and hands it on (DialogGroup's
     * argument): every field kept, except isActive, which has no matching setter or field for the
     * stored "active" and keeps its default.
     */
    @Test
    public void groupReadBackKeepsItsFieldsButActiveStaysDefault() throws Exception {
        TestSupport.signIn("viewer@example.com", "Viewer");
        Group stored = new Group(555L, "Mid", 3, true, "Gadget", "pid-1", true, 4, "hello",
                "owner-uid", "PC", "Discord", "file:///pic.png", Arrays.asList("r1", "r2"), "Owner", 6);
        db().collection("groups").document("555").set(stored);
        TestSupport.idle();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = paragonList(activity);
        layout(activity);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Owner", ((TextView) row.findViewById(R.id.groupListTextNickname)).getText().toString());

        row.findViewById(R.id.groupListContainer).performClick();
        TestSupport.idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogGroup");
        assertNotNull(dialog);
        Group read = dialog.getArguments().getParcelable("group");
        assertEquals(555L, read.getId());
        assertEquals("Mid", read.getPosition());
        assertEquals(3, read.getMyElo());
        assertTrue(read.isCurrentlyPlaying());
        assertEquals("Gadget", read.getPreferredPj());
        assertEquals("pid-1", read.getParagonID());
        assertEquals(4, read.getFriendElo());
        assertEquals("hello", read.getMessage());
        assertEquals("owner-uid", read.getOwnerUID());
        assertEquals("PC", read.getPlatform());
        assertEquals("Discord", read.getVoiceSoft());
        assertEquals("file:///pic.png", read.getUserPic());
        assertEquals(Arrays.asList("r1", "r2"), read.getReportUid());
        assertEquals("Owner", read.getNickName());
        assertEquals(6, read.getLanguage());
        assertFalse(read.isActive());
    }

    // ------------------------------------------------------------------ helpers

    private void seedFortGroup(long id, int language, String mode) {
        db().collection("fortgroups").document(String.valueOf(id)).set(new FortGroup(id, "owner-" + id, new ArrayList<String>(),
                "n" + id, language, "PC", "Discord", "file:///p.png", "EU", mode, "10", false, "msg " + id, "fid"));
        TestSupport.idle();
    }

    private void seedRequest(String uid, String nick) {
        db().collection("fortgroups").document("77").collection("fortrequests").document(uid)
                .set(new Request(uid, "file:///" + uid + ".png", nick, false, "fid-" + uid));
        TestSupport.idle();
    }

    /** Opens the filter dialog from the menu, picks the spinner positions and applies them. */
    private void filter(MainActivity activity, int languagePosition, int modePosition) {
        shadowOf(activity).clickMenuItem(R.id.fortniteGroupFilter);
        TestSupport.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialogFortniteFilterSpinnerLanguage)).setSelection(languagePosition);
        TestSupport.idle();
        ((Spinner) dialog.findViewById(R.id.dialogFortniteFilterSpinnerGameMode)).setSelection(modePosition);
        TestSupport.idle();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        layout(activity);
    }

    private RecyclerView fortniteList(MainActivity activity) {
        TestSupport.idle();
        layout(activity);
        return fragment(activity, FragmentFortniteGroups.class).getView().findViewById(R.id.fragmentFortniteGroupRecyclerView);
    }

    private RecyclerView paragonList(MainActivity activity) {
        return fragment(activity, FragmentParagonGroups.class).getView().findViewById(R.id.fragmentParagonGroupRecyclerView);
    }

    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    private static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Scrolls to the bottom as a finger would, then lets the asked page arrive. */
    private static void toEnd(RecyclerView list) {
        list.scrollBy(0, 1000000);
        TestSupport.idle();
    }

    private static void toTop(RecyclerView list) {
        list.scrollBy(0, -1000000);
        TestSupport.idle();
    }

    private static String nickname(RecyclerView list, int position) {
        list.scrollToPosition(position);
        layoutList(list);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.fortGroupItemListTextViewNickname)).getText().toString();
    }

    private static String requestNick(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.requestListTextViewNickName)).getText().toString();
    }

    private static void layoutList(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }
}
