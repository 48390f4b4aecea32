/*
 * Shows a paged list of groups read from the Firestore "groups" collection, newest id first and 15
 * per page, and reacts to taps on them. onCreateView builds the views and the adapter over
 * mGroupArrayList, attaches an endless scroll listener and loads the first page. Each first-page
 * loader clears and refills that shared list and sets the lastVisible cursor. Later pages read
 * that cursor and append to the list, and filterStatus decides which query they use. A filter
 * dialog reports back through onActivityResult, which picks a first-page loader, and taps arrive
 * in onContainerClick, which opens a management menu for the group's owner and the request flow
 * for everyone else.
 */
package co.lorlalin.myparagongadget.fragmentparagongroup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.lorlalin.myparagongadget.EndlessRecyclerViewScrollListener;
import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.group.GroupActivity;
import co.lorlalin.myparagongadget.group.OnGroupAdapterClick;
import co.lorlalin.myparagongadget.group.dialog.DialogGroup;
import co.lorlalin.myparagongadget.main.adapters.AdapterGroups;
import co.lorlalin.myparagongadget.main.dialog.MainFilterDialogFragment;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.request.RequestActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

/**
 * Implements OnGroupAdapterClick so that the adapter, given this fragment in setupAdapter, can
 * send taps on a group into onContainerClick.
 */
public class FragmentParagonGroups extends Fragment implements OnGroupAdapterClick {

    /*
     * VIEWS
     *
     * This is the views that each fragment is going to manipulate
     */
    private AdapterGroups adapter;
    /**
     * The list the adapter is built over; first-page loaders clear and refill it, later pages
     * append to it, and delete and status changes edit it in place before notifying the adapter.
     */
    private ArrayList<Group> mGroupArrayList = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Default Firestore instance, taken when the fragment object is created and used by every
     * query here except the two next-page loaders, which fetch the same default instance again.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Error container that is made visible when a first page comes back with no groups, or when
     * the last group is deleted locally.
     */
    private LinearLayout emptyData;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * A single dialog instance kept for the fragment's life; its arguments are replaced with the
     * current filter state each time the filter menu item is tapped.
     */
    private MainFilterDialogFragment filterDialog;
    /**
     * Labels for the owner's menu: slots 0 to 2 are filled once in onCreateView and slot 3 is
     * rewritten on every owner tap from the group's playing state, so item index i matches switch
     * case i in onContainerClick.
     */
    private String[] userItems = new String[4];
    /**
     * Paging cursor: the last document of the most recent non-empty page, passed to startAfter by
     * loadMoreData and loadMoreFilterData; a page with no documents leaves it as it was.
     */
    private DocumentSnapshot lastVisible;
    /**
     * When true, the endless scroll listener pages with loadMoreFilterData; loadData always sets
     * it back to false, and onActivityResult sets it from the dialog's "status" extra.
     */
    private boolean filterStatus = false;
    /**
     * Starts at -1 and filterElo at 0, so until a filter result arrives the dialog is handed those
     * values; after a result both hold the extras, with 500 when an extra is missing.
     */
    private int filterLanguage = -1;
    private int filterElo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // this tell the fragment that it will have items to display insde the menu
        setHasOptionsMenu(true);

        /*
         * INFLATES VIEWS
         *
         * Here we assign the views inside the main xml to each object so
         * we can manipulate it.
         */
        View view = inflater.inflate(R.layout.fragment_paragon_groups, container, false);

        // Item order here fixes the owner menu cases: 0 opens requests, 1 edits, 2 deletes, and
        // slot 3 is the online/offline toggle set at tap time.
        userItems[0] = getString(R.string.mainactivity_userdialog_request_text);
        userItems[1] = getString(R.string.mainactivity_userdialogedit_text);
        userItems[2] = getString(R.string.mainactivity_dialoguserdelete_text);

        // Created here but shown only from onOptionsItemSelected, which also sets its arguments
        // and target fragment.
        filterDialog = new MainFilterDialogFragment();

        mRecyclerView = view.findViewById(R.id.fragmentParagonGroupRecyclerView);
        emptyData = view.findViewById(R.id.fragmentParagonGroupErrorContainer);
        mProgressBar = view.findViewById(R.id.fragmentParagonGroupProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.fragmentParagonGroupRefreshLayout);

        // Pull-to-refresh reloads the unfiltered first page, so it also drops any active filter
        // because loadData clears filterStatus.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The scroll listener is reset before the reload, the same pairing used by the
                // refresh menu item and the filter result.
                scrollListener.resetState();
                loadData();
            }
        });

        // Create entry, gated as on the Fortnite tab: signed in and verified, then GroupActivity with no extra.
        FloatingActionButton fab = view.findViewById(R.id.paragonGroupsFab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The main activity's coordinator layout is only the anchor for the snackbars
                // below.
                final CoordinatorLayout corContainer = getActivity().findViewById(R.id.mainActivityContainer);
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    // The user is reloaded first so that a verification done since sign-in is
                    // seen; the callback runs whether the reload succeeded or failed.
                    user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The current user is read again after the reload because it may have
                            // become null in the meantime, which shows the signed-out snackbar
                            // instead.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user == null) {
                                ParagonUtils.showSnackBarUserNull(corContainer, getActivity());
                            } else if (!user.isEmailVerified()) {
                                ParagonUtils.showSnackBarUserNotVerified(corContainer, getActivity(), user);
                            } else {
                                // With no "group" extra, unlike case 1 of the owner menu, which
                                // passes the group to GroupActivity for editing.
                                startActivity(new Intent(getActivity(), GroupActivity.class));
                            }
                        }
                    });
                } else {
                    ParagonUtils.showSnackBarUserNull(corContainer, getActivity());
                }
            }
        });

        // Order matters: the adapter must exist before setupRecyclerView attaches it and before
        // loadData's success callback notifies it.
        setupAdapter();
        setupRecyclerView();
        loadData();

        return view;
    }

    /**
     * First page with no filter, 15 groups ordered by id descending, replacing whatever the list
     * held; the progress bar is hidden on success and on failure alike.
     */
    private void loadData() {
        // The unfiltered list: later pages must not be filtered ones.
        filterStatus = false;

        db.collection("groups")
                .orderBy("id", Query.Direction.DESCENDING).limit(15)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // Cleared only on success, so a failed reload keeps the groups already
                        // shown.
                        mGroupArrayList.clear();
                        // Stops the spinner only when this load came from a swipe; menu and filter
                        // reloads rely on the progress bar instead.
                        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
                        for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                            Group group = dc.toObject(Group.class);
                            mGroupArrayList.add(group);
                            // Every iteration stores the page's last document, so after the loop
                            // the cursor is the 15th document of a full page; an empty page never
                            // enters the loop and keeps the old cursor.
                            lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                        }

                        // The progress bar is hidden in both branches; only the empty container's
                        // visibility depends on whether any group came back.
                        if (mGroupArrayList.isEmpty()) {
                            // check if the array is empty
                            mProgressBar.setVisibility(View.GONE);
                            emptyData.setVisibility(View.VISIBLE);
                        } else {
                            emptyData.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        // A full notify is needed because the list was cleared and refilled, not
                        // changed by one item.
                        adapter.notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The list and the empty container are left untouched on failure; only the
                        // spinners are stopped and the error text is shown.
                        if (mSwipeRefreshLayout.isRefreshing()) mSwipeRefreshLayout.setRefreshing(false);
                        mProgressBar.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void setupAdapter() {
        // The adapter gets the activity, the shared group list and this fragment as the tap
        // callback.
        adapter = new AdapterGroups(mGroupArrayList, getActivity(), this);
    }

    private void setupRecyclerView() {
        // The same layout manager is handed to the endless scroll listener so it can track how far
        // the list has been scrolled.
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // scroll view listener
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            // The page and count arguments are not used; the next page is located only through
            // lastVisible, and filterStatus chooses the query.
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // when we reach the bottom we initiate the getMoreData
                if (filterStatus) loadMoreFilterData(filterLanguage, filterElo);
                else loadMoreData();
            }
        };

        mRecyclerView.setHasFixedSize(true);
        // Attached after setupAdapter has created the adapter; the list rows stay empty until a
        // load callback fills mGroupArrayList and notifies.
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) { // Scroll Down
                    if (getActivity() != null) {
                    }
                } else { // Scroll Up
                    if (getActivity() != null) {
                    }
                }
            }
        });
        // This listener is the one that triggers onLoadMore, so paging only works once it is set
        // here.
        mRecyclerView.setOnScrollListener(scrollListener);
    }

    /**
     * Appends the next unfiltered page after lastVisible, with the same order and page size as
     * loadData so pages follow on without gaps or repeats.
     */
    private void loadMoreData() {

        // Uses the default Firestore instance again rather than the db field; getInstance returns
        // the same default instance.
        Query next = FirebaseFirestore.getInstance().collection("groups")
                .orderBy("id", Query.Direction.DESCENDING)
                .startAfter(lastVisible)
                .limit(15);

        next.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                // New groups go to the end of the list; a page with no documents adds nothing,
                // notifies nothing and keeps the cursor.
                for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                    Group group = dc.toObject(Group.class);
                    mGroupArrayList.add(group);
                    // The adapter is notified after each added group instead of once after the
                    // loop.
                    adapter.notifyDataSetChanged();
                    lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed page adds nothing and leaves lastVisible as it was.
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Handles a tap on a group row: signed-out and unverified users get a snackbar, the group's
     * owner gets the management menu, and anyone else gets the request flow, which starts by
     * checking whether a request already exists.
     */
    @Override
    public void onContainerClick(final Group group) {


        // this is the controller where i check if the user is logged in and verified
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (null != user) {
            // After the reload only the still-unverified case shows anything; a user found
            // verified by this reload gets no dialog on this tap and takes the verified branch on
            // the next tap.
            if (!user.isEmailVerified()) {
                // User is not null and is not verified there for we try to reload
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // reload complete we are going to check if we are verified or not
                        if (!user.isEmailVerified()) {
                            // user is still not verified
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getActivity(), user);
                        }
                    }
                });

            } else {
                // we know the user is not null is verified lets check if is the owner and open the dialog for him
                // or just do the normal check of permission
                if (user.getUid().equals(group.getOwnerUID())) {
                    // we are the owner lets show the dialog with the relative info

                    // check the current status of that group and change the label depending on that
                    if (group.isCurrentlyPlaying()) {
                        //It is currently playing and needs to be unflagged
                        userItems[3] = getString(R.string.adaptermain_status_offline);
                    } else {
                        //It is currently not playing and needs to be flagged
                        userItems[3] = getString(R.string.adaptermain_status_online);
                    }

                    // Built fresh on each owner tap so the slot 3 label matches the group's
                    // current state.
                    AlertDialog.Builder builderUser = new AlertDialog.Builder(getActivity())
                            .setItems(userItems, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // the user clicked on userItems[which]
                                    // check the text and change the items accordingly
                                    switch (i) {
                                        case 0:

                                            Intent intentRequest = new Intent(getActivity(), RequestActivity.class);
                                            // RequestActivity receives only the group id under
                                            // "groupID".
                                            intentRequest.putExtra("groupID", group.getId());
                                            startActivity(intentRequest);

                                            break;
                                        case 1:

                                            Intent intent = new Intent(getActivity(), GroupActivity.class);
                                            // Passing the whole group for editing; the group is
                                            // also put in a Bundle with putParcelable further
                                            // down, so Group is Parcelable.
                                            intent.putExtra("group", group);
                                            startActivity(intent);

                                            break;
                                        case 2:

                                            // Deletion needs a second confirmation; the cancel
                                            // button only dismisses this dialog.
                                            AlertDialog.Builder builderDelete = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.mainactivity_dialoguserdeleteentry_text)
                                                    .setMessage(R.string.mainactivity_messuser_text)
                                                    .setPositiveButton(R.string.mainactivity_dialoguserdelete_text, new DialogInterface.OnClickListener() {
                                                        // The document id is the group id as a string, so a
                                                        // group with id 42 is deleted at groups/42.
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // the user clicked delete, we delete the entry
                                                            db.collection("groups").document(String.valueOf(group.getId()))
                                                                    .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull final Task<Void> task) {
                                                                    // Local state is changed only after Firestore
                                                                    // confirms the delete, so a failed delete leaves the
                                                                    // row on screen.
                                                                    if (task.isSuccessful()) {
                                                                        // this means the document have been deleted we should now also unsuscribe to the chat topic
                                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("chat-" + group.getId());
                                                                        // The topic name "chat-" plus the id, for example
                                                                        // "chat-42", is the same one subscribed to before
                                                                        // opening the chat below.
                                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), R.string.mainactivity_dialoguser_deleted_text, Snackbar.LENGTH_LONG).show();
                                                                        // we delete the element from our local data set
                                                                        adapter.notifyItemRemoved(mGroupArrayList.indexOf(group));
                                                                        // Removal goes through equals on Group, the same
                                                                        // lookup indexOf uses on the line above.
                                                                        mGroupArrayList.remove(group);

                                                                        // Deleting the last group shows the empty container
                                                                        // without a reload.
                                                                        if (mGroupArrayList.isEmpty()) {
                                                                            emptyData.setVisibility(View.VISIBLE);
                                                                        }
                                                                    } else {
                                                                        // the document was failed to delete we should show the failure reason
                                                                        FirebaseException e = (FirebaseException) task.getException();
                                                                        // The failure cause may be missing; then the
                                                                        // wildcard error text fills the same message format.
                                                                        if (e != null) {
                                                                            Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                                                        } else {
                                                                            Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();
                                                                        }
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    })
                                                    .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // the user clicked cancel lets close the dialog
                                                            dialogInterface.dismiss();
                                                        }
                                                    });
                                            AlertDialog dialogDelete = builderDelete.create();
                                            dialogDelete.show();

                                            break;
                                        // Flips currentlyPlaying on the stored document; nothing
                                        // in the list changes until the update succeeds.
                                        case 3:

                                            // this is the OnlineOffline option lets change the current status in firebase and the local data set
                                            db.collection("groups").document(String.valueOf(group.getId())).update("currentlyPlaying", !group.isCurrentlyPlaying()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                // A new Group is built with every field copied from
                                                // the tapped one except currentlyPlaying, which is
                                                // inverted to match what was written.
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    // the doc was updated sucessfully we now set the data inmeditally ad update the list
                                                    Group updatedElement =
                                                            new Group(group.getId(), group.getPosition(), group.getMyElo(),
                                                                    !group.isCurrentlyPlaying(), group.getPreferredPj(), group.getParagonID(),
                                                                    group.isActive(), group.getFriendElo(), group.getMessage(), group.getOwnerUID(),
                                                                    group.getPlatform(), group.getVoiceSoft(), group.getUserPic(),
                                                                    group.getReportUid(), group.getNickName(), group.getLanguage());

                                                    // The row is notified first and the list entry
                                                    // replaced afterwards.
                                                    adapter.notifyItemChanged(mGroupArrayList.indexOf(group));
                                                    // this check if the item exist if it does it return a positive integer if it doesnt it return -1
                                                    if (mGroupArrayList.indexOf(group) != -1) {
                                                        // the object exist we replace it else we just do nothing
                                                        mGroupArrayList.set(mGroupArrayList.indexOf(group), updatedElement);
                                                    }

                                                }
                                            });

                                            break;
                                    }
                                }

                            });
                    // The menu is shown only for owners; non-owners go through the request flow
                    // below.
                    AlertDialog dialogUser = builderUser.create();
                    dialogUser.show();

                } else {

                    // check if we have internet or not
                    if (!ParagonUtils.hasInternet(getActivity())) {
                        // we dont have internet we tell the user
                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();
                    } else {
                        // this is the controller when user click on the ParagonConatiner so we make the check if he already made a request
                        // we check this clicking the element we have on the adapter of the main activity
                        // check if we already have a request document
                        db.collection("groups").document(String.valueOf(group.getId())).collection("requests").document(user.getUid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            // The request document lives at groups/{group id}/requests/{uid}, so
                            // each user has at most one request per group.
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // A failed lookup shows nothing, so the tap has no visible effect.
                                if (task.isSuccessful()) {
                                    // An existing document means this user already asked to join;
                                    // a missing one leads to the new-request dialog.
                                    boolean alreadyRequested = task.getResult().exists();
                                    if (alreadyRequested) {
                                        // this means that we already made a request to that Paragon we should show the
                                        // dialog with the info of the request
                                        final Request request = task.getResult().toObject(Request.class);

                                        // The dialog's message and buttons depend on whether the
                                        // request was accepted, checked through request.isStatus
                                        // below.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                        builder.setTitle(R.string.mainactivity_containerrequesttitle_text);
                                        // Cancelling the request deletes the request document
                                        // first and then the user's own copy under
                                        // users/{uid}/paragon/{group id}.
                                        builder.setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(final DialogInterface dialogInterface, int i) {
                                                // if the user click on delete the myRolerequest gets deleted as so the request
                                                db.collection("groups").document(String.valueOf(group.getId())).collection("requests")
                                                        .document(user.getUid()).delete()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                // The second delete is started only after the first
                                                                // succeeds, and its own result is not checked.
                                                                if (task.isSuccessful()) {
                                                                    // we delete the data from our firestore document
                                                                    db.collection("users").document(user.getUid())
                                                                            .collection("paragon").document(String.valueOf(group.getId()))
                                                                            .delete()
                                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                @Override
                                                                                public void onSuccess(Void aVoid) {

                                                                                }
                                                                            });
                                                                    // The dialog closes and the snackbar appears once
                                                                    // the request document is gone, without waiting for
                                                                    // the second delete.
                                                                    dialogInterface.dismiss();
                                                                    Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), R.string.mainactivity_containercancel_text, Snackbar.LENGTH_LONG).show();
                                                                } else {
                                                                    // we didnt successfully delete lets show the cause of it
                                                                    FirebaseException e = (FirebaseException) task.getException();
                                                                    // As with the group delete, a missing exception
                                                                    // falls back to the wildcard error text.
                                                                    if (e != null) {
                                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                                                    } else {
                                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            }
                                                        });
                                            }
                                        });
                                        builder.setNegativeButton(getString(R.string.global_cancel_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                // this closes the dialog
                                                dialogInterface.dismiss();
                                            }
                                        });

                                        // Only an accepted request gets the Info button that leads
                                        // to the chat; a pending one shows just the not-accepted
                                        // message.
                                        if (request.isStatus()) {
                                            // the request was accepted, we enable the chat possibility for the user
                                            // tell to the user he can chat with that person
                                            builder.setMessage(R.string.mainactivity_containeracceptedrequest_text);
                                            builder.setNeutralButton(R.string.global_info_text, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // open the info dialog
                                                    AlertDialog.Builder builderInfo = new AlertDialog.Builder(getActivity())
                                                            .setTitle(R.string.dialoginfo_title_text)
                                                            .setMessage(getString(R.string.dialoginfo_paragonid_text) + group.getParagonID() + "\n" + getString(R.string.group_container_accepted_text))
                                                            .setNegativeButton(R.string.global_messageclo_text, new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    // this button close the dialog
                                                                    dialogInterface.dismiss();
                                                                }
                                                            })
                                                            .setPositiveButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    // i start the new activity with the right values
                                                                    FirebaseMessaging.getInstance().subscribeToTopic("chat-" + group.getId());
                                                                    Intent intent = new Intent(getActivity(), ActivityParagonChat.class);
                                                                    // groupID is the group id, ownerID carries the
                                                                    // tapping user's uid, and pushID carries the group
                                                                    // owner's uid.
                                                                    intent.putExtra("groupID", group.getId());
                                                                    intent.putExtra("ownerID", user.getUid());
                                                                    intent.putExtra("pushID", group.getOwnerUID());
                                                                    startActivity(intent);
                                                                }
                                                            });
                                                    AlertDialog dialogInfo = builderInfo.create();
                                                    dialogInfo.show();
                                                }
                                            });
                                        } else {
                                            // the user didnt accept the request
                                            builder.setMessage(R.string.mainactivity_containerrequestnotacceptet_text);
                                        }

                                        AlertDialog dialog = builder.create();
                                        dialog.show();
                                    } else {
                                        // this means we can make a request lets show the dialog
                                        if (ParagonUtils.hasInternet(getActivity())) {
                                            // we have internet lets show the dialog
                                            Bundle bundle = new Bundle();
                                            // DialogGroup gets the group as a parcelable "group"
                                            // argument and is shown through the activity's
                                            // fragment manager.
                                            bundle.putParcelable("group", group);
                                            DialogGroup dialogGroup = new DialogGroup();
                                            dialogGroup.setArguments(bundle);
                                            dialogGroup.show(getActivity().getSupportFragmentManager(), "dialogGroup");
                                        } else {
                                            // we dont have internet
                                            Toast.makeText(getActivity(), getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            // this means we have a null user
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.mainActivityContainer), getActivity());
        }
    }

    /**
     * First page filtered by language only, replacing the list. An equality filter on "language"
     * with orderBy on "id" needs a Firestore composite index. On failure the list stays as it
     * was, the progress is hidden and the error text is shown in a toast.
     */
    private void loadDataLang(int lang) {

        // Same shape as loadData but with an equality filter on language; it does not stop the
        // swipe spinner or change filterStatus, which onActivityResult has already set.
        db.collection("groups").whereEqualTo("language", lang)
                .orderBy("id", Query.Direction.DESCENDING).limit(15)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // Cleared only on success, so the old list stays on screen while the query
                        // runs.
                        mGroupArrayList.clear();
                        for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                            // Groups are added only from snapshots that exist; the cursor still
                            // points at the page's last document.
                            if (dc.exists()) {
                                Group group = dc.toObject(Group.class);
                                mGroupArrayList.add(group);
                                lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                            }
                        }

                        // Same visibility rule as loadData: the progress bar is always hidden, and
                        // the empty container shows only when no group matched.
                        if (mGroupArrayList.isEmpty()) {
                            // check if the array is empty
                            mProgressBar.setVisibility(View.GONE);
                            emptyData.setVisibility(View.VISIBLE);
                        } else {
                            emptyData.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The progress bar is hidden on failure too, so it does not keep spinning after
                // onActivityResult showed it.
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First page filtered by both language and myElo, replacing the list. Like loadDataLang it
     * needs a matching composite index, and it handles failures the same way.
     */
    private void loadDataEloLang(int lang, int elo) {

        // Adds a second equality filter on myElo; onActivityResult calls this only when the
        // language is not 500 and the elo is neither 500 nor 0.
        db.collection("groups").whereEqualTo("language", lang).whereEqualTo("myElo", elo)
                .orderBy("id", Query.Direction.DESCENDING).limit(15)
                .get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // The list is replaced, not appended, because this is a new first page for
                        // the chosen filters.
                        mGroupArrayList.clear();
                        for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                            if (dc.exists()) {
                                Group group = dc.toObject(Group.class);
                                mGroupArrayList.add(group);
                                // Sets the cursor that loadMoreFilterData later continues from
                                // with the same two filters.
                                lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                            }
                        }

                        if (mGroupArrayList.isEmpty()) {
                            // check if the array is empty
                            mProgressBar.setVisibility(View.GONE);
                            emptyData.setVisibility(View.VISIBLE);
                        } else {
                            emptyData.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.GONE);
                        }

                        // A full notify, since the whole list may have changed.
                        adapter.notifyDataSetChanged();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mProgressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Appends the next filtered page after lastVisible; it is called from onLoadMore only while
     * filterStatus is true, with filterLanguage and filterElo.
     */
    private void loadMoreFilterData(int lang, int elo) {

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();

        CollectionReference collectionReference = firebaseFirestore.collection("groups");
        Query myQuery;
        // Mirrors the choice in onActivityResult: language 3 with elo 7 filters on both fields,
        // while language 3 with elo 0 or 500 filters on language only, so each page uses the same
        // query as its first page.
        if (lang != 500 && elo != 500 && elo != 0) {
            // the user has choose both language and elo, we filter by both
            myQuery = collectionReference
                    .whereEqualTo("language", lang)
                    .whereEqualTo("myElo", elo)
                    .orderBy("id", Query.Direction.DESCENDING)
                    .limit(2)
                    .startAfter(lastVisible)
                    .limit(15);
        } else {
            // otherwise we just filter by language
            myQuery = collectionReference
                    .whereEqualTo("language", lang)
                    .orderBy("id", Query.Direction.DESCENDING)
                    .startAfter(lastVisible)
                    .limit(15);
        }
        // Both branches end with limit(15), the page size used by every loader.
        myQuery.get()
                .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                    @Override
                    public void onSuccess(QuerySnapshot documentSnapshots) {
                        // As in loadMoreData, each group is appended and notified one at a time,
                        // and an empty page keeps the cursor.
                        for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                            Group group = dc.toObject(Group.class);
                            mGroupArrayList.add(group);
                            adapter.notifyDataSetChanged();
                            lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // did not work we show the exeption
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    //Menu code
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the filter and refresh items handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_paragon_groups, menu);
        //we return it to the super
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.paragonGroupFilter:
                // filter icon we set the bundle and call to the instance
                Bundle bundle = new Bundle();
                // The current filter state goes to the dialog so it can start from what is applied
                // now; before any result that is false, -1 and 0.
                bundle.putBoolean("filterStatus", filterStatus);
                bundle.putInt("filterLang", filterLanguage);
                bundle.putInt("filterElo", filterElo);
                filterDialog.setArguments(bundle);
                // Request code 69 routes the dialog's result back to onActivityResult through this
                // fragment.
                filterDialog.setTargetFragment(FragmentParagonGroups.this, 69);
                filterDialog.show(getActivity().getSupportFragmentManager(), "filterDialog");
                break;
            case R.id.paragonGroupRefresh:
                // Refresh shows the progress bar, which loadData hides again; like pull-to-refresh
                // it drops any filter.
                mProgressBar.setVisibility(View.VISIBLE);
                scrollListener.resetState();
                loadData();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    //ACTIVITY CALLBACK

    //This method is used to wait for the result of the filter dialog
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // call to super
        super.onActivityResult(requestCode, resultCode, data);
        // 69 is the same request code given to setTargetFragment for the filter dialog.
        switch (requestCode) {
            case 69: // the code for the filter
                if (resultCode == Activity.RESULT_OK) {
                    // this means that the user clicked on positive button so we set the values
                    if (!ParagonUtils.hasInternet(getActivity())) {
                        // Only a warning; the scroll reset and the query below still run without a
                        // connection.
                        Snackbar.make(getActivity().findViewById(R.id.mainActivityContainer), getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();
                    }
                    // Reset before any first-page loader runs, so paging starts again from the new
                    // filter's first page.
                    scrollListener.resetState();

                    // The filter state is stored before loading so onLoadMore uses it for the
                    // pages that follow; a missing extra gives 500.
                    filterStatus = data.getBooleanExtra("status", false);
                    filterElo = data.getIntExtra("elo", 500);
                    filterLanguage = data.getIntExtra("language", 500);

                    // Every branch below hides this progress bar in its success and failure
                    // callbacks.
                    mProgressBar.setVisibility(View.VISIBLE);

                    // For example, language 500 with elo 500 loads the unfiltered list, language 3
                    // with elo 7 calls loadDataEloLang(3, 7), and language 3 with elo 0 calls
                    // loadDataLang(3).
                    if (data.getIntExtra("language", 500) == 500 && data.getIntExtra("elo", 500) == 500) {
                        // lang = false; elo = false
                        // no filter applied
                        loadData();
                    } else if (data.getIntExtra("language", 500) != 500 && data.getIntExtra("elo", 500) != 500
                            && data.getIntExtra("elo", 500) != 0) {
                        // lang = true; elo = true
                        // both filters applied
                        loadDataEloLang(data.getIntExtra("language", 500), data.getIntExtra("elo", 500));
                    } else {
                        // the elo filter is not applied
                        loadDataLang(data.getIntExtra("language", 500));
                    }
                } else {
                    // Any other result code reloads the unfiltered first page, which also sets
                    // filterStatus back to false.
                    loadData();
                }
                break;
        }
    }
}
