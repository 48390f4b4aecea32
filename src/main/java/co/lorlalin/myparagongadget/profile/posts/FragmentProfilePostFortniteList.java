/*
 * Shows the signed-in user's own group posts from the Firestore "fortgroups" collection as a paged
 * list and lets the owner manage each one. onCreateView wires the views, builds the adapter over
 * the shared mFortGroups list, attaches an endless scroll listener and calls loadData for a first
 * page of ten. Scrolling near the end calls loadMoreData, which continues after the lastVisible
 * cursor, and pull-to-refresh resets the scroll listener and reloads the first page. The row click
 * callbacks check the current user and email verification, then open the request or status
 * dialogs, the group detail screen, or a delete confirmation. Firestore results change mFortGroups
 * in place and notify the adapter so the rows stay in step with the list.
 */
package co.lorlalin.myparagongadget.profile.posts;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.lorlalin.myparagongadget.EndlessRecyclerViewScrollListener;
import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.fortnitegroup.ActivityFortniteGroup;
import co.lorlalin.myparagongadget.fortnitemainfragment.FortniteGroupsPresenter;
import co.lorlalin.myparagongadget.fortnitemainfragment.FortniteGroupsView;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupAdapter;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupOnClick;
import co.lorlalin.myparagongadget.fortniterequests.FortniteRequestActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FragmentProfilePostFortniteList extends Fragment implements
        FortniteGroupsView, FortGroupOnClick
{

    /**
     * Floating button from the inflated layout; onCreateView hides it, so this list offers no
     * action through it.
     */
    private FloatingActionButton fab;

    /**
     * Backing list handed to FortGroupAdapter in setupAdapter; the code only mutates this list and
     * then calls a notify method, so each add, clear, set or remove must be paired with a matching
     * adapter notification.
     */
    private ArrayList<FortGroup> mFortGroups = new ArrayList<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Current user captured once when the fragment is created; loadData and loadMoreData use this
     * captured value, while the click handlers read the current user again on every tap.
     */
    private FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * Paging cursor holding the last document of the most recently fetched page; loadMoreData
     * passes it to startAfter so the next query continues right after it. It stays null until a
     * first page with at least one document has loaded.
     */
    private DocumentSnapshot lastVisible;

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private LinearLayout emptyData;

    private FortGroupAdapter adapter;

    private FortniteGroupsPresenter presenter;
    private LinearLayoutManager linearLayoutManager;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Calls loadMoreData when the list is scrolled near its end; the refresh listener resets its
     * state so its own page counting starts over along with the list.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_fortnite_groups, container, false);

        //setup the fab to make it invisible
        fab = view.findViewById(R.id.mainActivityFab);
        fab.setVisibility(View.GONE);

        mRecyclerView = view.findViewById(R.id.fragmentFortniteGroupRecyclerView);
        emptyData = view.findViewById(R.id.fragmentFortniteGroupErrorContainer);
        mProgressBar = view.findViewById(R.id.fragmentForniteGroupProgress);

        mSwipeRefreshLayout = view.findViewById(R.id.fragmentFortniteGroupRefreshLayout);

        // Pull-to-refresh resets the scroll listener first, so its counters match the list that
        // loadData is about to clear and refill from the first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                scrollListener.resetState();
                loadData();
            }
        });

        // Order matters: the adapter must exist before setupRecyclerView hands it to the
        // RecyclerView, and both must be set before loadData, whose success callback calls
        // adapter.notifyDataSetChanged.
        setupAdapter();

        setupRecyclerView();

        loadData();

        return view;
    }

    /**
     * Fetches the first page: at most ten groups whose ownerUID equals the captured user's uid,
     * ordered by id from highest to lowest, then replaces the list contents and sets the paging
     * cursor.
     */
    private void loadData()
    {
        // Without a signed-in user there is nothing to query, so a message is shown in the host
        // activity and that activity is finished.
        if (user != null)
        {
            db.collection("fortgroups")
                    .whereEqualTo("ownerUID", user.getUid())
                    .orderBy("id", Query.Direction.DESCENDING)
                    .limit(10)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>()
                    {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots)
                        {
                            // Clearing happens only once the query has succeeded, so a refresh
                            // replaces the rows instead of appending to them, and a failed refresh
                            // leaves the old rows visible.
                            mFortGroups.clear();

                            // Stops the pull-to-refresh spinner when this load came from a
                            // refresh; on the first load it is not refreshing and this is skipped.
                            if (mSwipeRefreshLayout.isRefreshing())
                            {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            for (DocumentSnapshot dc : documentSnapshots.getDocuments())
                            {

                                if (dc.exists())
                                {
                                    // Maps the document fields onto a FortGroup through
                                    // Firestore's object mapping.
                                    FortGroup group = dc.toObject(FortGroup.class);

                                    mFortGroups.add(group);

                                    // The cursor is always the last document of the whole page,
                                    // not the current one; for a full page of ten that is index 9.
                                    // It is set inside the loop, so it is only assigned when at
                                    // least one document exists.
                                    lastVisible = documentSnapshots.getDocuments()
                                            .get(documentSnapshots.size() - 1);
                                }

                            }

                            // Either way the progress bar is hidden; the empty-state container is
                            // shown only when no group came back, and hidden otherwise so a
                            // previously empty list becomes visible after a refresh adds rows.
                            if (mFortGroups.isEmpty())
                            {
                                mProgressBar.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            } else
                            {
                                emptyData.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            }

                            // A full rebind is needed because the list was cleared and rebuilt
                            // rather than changed item by item.
                            adapter.notifyDataSetChanged();
                        }
                    }).addOnFailureListener(new OnFailureListener()
            {
                @Override
                public void onFailure(@NonNull Exception e)
                {
                    // On failure the spinner and progress bar are stopped and the error text is
                    // shown; the current rows and cursor are left as they were.
                    if (mSwipeRefreshLayout.isRefreshing())
                    {
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mProgressBar.setVisibility(View.GONE);

                    // The message goes to the CoordinatorLayout with id postListActivityContainer
                    // in the host activity, so the fragment must be hosted by an activity whose
                    // layout has that view.
                    Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), e.getLocalizedMessage(), Snackbar.LENGTH_SHORT).show();
                }
            });
        } else
        {
            // The snackbar is shown before finish, so it is tied to the activity that is closing.
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity());
            getActivity().finish();
        }

    }

    /**
     * Fetches the next page with the same owner filter and ordering, starting after the
     * lastVisible document. Example: if the first page held ids 50 down to 41, the cursor is the
     * document with id 41 and this query returns ids 40 down to 31.
     */
    private void loadMoreData()
    {
        Query next = FirebaseFirestore.getInstance()
                .collection("fortgroups")
                .whereEqualTo("ownerUID", user.getUid())
                .orderBy("id", Query.Direction.DESCENDING)
                .startAfter(lastVisible)
                .limit(10);

        next.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>()
        {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots)
            {
                // Appends each document to the end of the list; query results contain only
                // existing documents, so no existence check is made here.
                for (DocumentSnapshot dc : documentSnapshots.getDocuments())
                {

                    FortGroup fortGroup = dc.toObject(FortGroup.class);

                    mFortGroups.add(fortGroup);

                    // The adapter is told about the whole data set after each appended group.
                    adapter.notifyDataSetChanged();

                    // Moves the cursor to the last document of this page; an empty page runs no
                    // iterations, so the cursor stays where it was.
                    lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                }
            }
        }).addOnFailureListener(new OnFailureListener()
        {
            @Override
            public void onFailure(@NonNull Exception e)
            {
                // Failure only shows a short toast; the list and the cursor are unchanged, so a
                // later scroll asks for the same page again.
                Toast.makeText(getActivity(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void setupRecyclerView()
    {
        // Vertical linear layout; the same manager is given to the scroll listener so it can read
        // the positions of visible items.
        linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);

        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager)
        {
            // The page and item count arguments are ignored; which documents come next is decided
            // by the lastVisible cursor alone.
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view)
            {
                loadMoreData();

            }
        };

        mRecyclerView.setAdapter(adapter);
        // setOnScrollListener replaces any scroll listener set before, so this is the only one
        // driving paging.
        mRecyclerView.setOnScrollListener(scrollListener);
    }

    private void setupAdapter()
    {
        // Passes this fragment as the row click callback, so taps on a row reach the
        // onContactClick, onInfoClick and onChatClick methods below.
        adapter = new FortGroupAdapter(getActivity(), mFortGroups, this);
    }

    @Override
    public void getData(ArrayList<FortGroup> fortGroupArrayList, DocumentSnapshot lastVisible)
    {

    }

    /**
     * Shows the given text as a short snackbar in the host activity's postListActivityContainer
     * layout.
     */
    @Override
    public void errorData(String error)
    {
        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), error, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void onStatusChangeSuccess(int index)
    {
        FortGroup group = mFortGroups.get(index);
    }

    @Override
    public void onStatusChangeError(String error)
    {

    }

    /**
     * Opens the owner's action menu for a group. The user is read fresh rather than taken from the
     * field, so a sign-out or verification change since creation is seen.
     */
    @Override
    public void onContactClick(final FortGroup fortGroup)
    {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null)
        {
            // An unverified email is reloaded from the server first, because the local verified
            // flag can be outdated; if it is still unverified a snackbar says so. Nothing more
            // happens in this call, so a user who is now verified has to tap again to get the
            // menu.
            if (!user.isEmailVerified())
            {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (!user.isEmailVerified())
                        {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity(), user);
                        }
                    }
                });
            } else
            {
                // Only the owner of the group gets the menu; for anyone else the tap does nothing.
                if (user.getUid().equals(fortGroup.getOwnerUID()))
                {
                    // Item 0 opens the join requests screen and item 1 toggles the group's playing
                    // status; the switch below uses these positions.
                    final String[] items = {getString(R.string.mainactivity_userdialog_request_text), getString(R.string.fortgrups_status_text)};

                    final AlertDialog.Builder builderParent = new AlertDialog.Builder(getActivity())
                            .setItems(items, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    switch (i)
                                    {
                                        case 0:

                                            Intent intentRequest = new Intent(getActivity(), FortniteRequestActivity.class);
                                            // The request screen receives the group id under the
                                            // key "groupID".
                                            intentRequest.putExtra("groupID", fortGroup.getId());
                                            startActivity(intentRequest);
                                            break;

                                        case 1:
                                            // The dialog offered is the opposite of the current
                                            // state: a playing group gets the go-offline prompt,
                                            // any other group gets the go-online prompt.
                                            if (fortGroup.isCurrentlyPlaying())
                                            {
                                                AlertDialog.Builder builderOffline = new AlertDialog.Builder(getActivity())
                                                        .setMessage(R.string.fortgruopfrag_changeoffline_text)
                                                        .setPositiveButton(R.string.global_accept_text, new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i)
                                                            {
                                                                // The document id is the group's id as a decimal
                                                                // string, so a group with id 42 is updated at
                                                                // fortgroups/42; only the currentlyPlaying field is
                                                                // written.
                                                                db.collection("fortgroups")
                                                                        .document(String.valueOf(fortGroup.getId()))
                                                                        .update("currentlyPlaying", false)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>()
                                                                        {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid)
                                                                            {
                                                                                // A copy with currentlyPlaying set to false is built
                                                                                // after the server confirms, so the list holds the
                                                                                // new status without reloading the page.
                                                                                FortGroup updatedGroup = new FortGroup(
                                                                                        fortGroup.getId(),
                                                                                        fortGroup.getOwnerUID(),
                                                                                        fortGroup.getReportUid(),
                                                                                        fortGroup.getNickName(),
                                                                                        fortGroup.getLanguage(),
                                                                                        fortGroup.getPlatform(),
                                                                                        fortGroup.getVoiceSoft(),
                                                                                        fortGroup.getUserPic(),
                                                                                        fortGroup.getRegion(),
                                                                                        fortGroup.getGameMode(),
                                                                                        fortGroup.getExperience(),
                                                                                        false,
                                                                                        fortGroup.getMessage(),
                                                                                        fortGroup.getFortniteID()
                                                                                );

                                                                                // The row position comes from indexOf on the
                                                                                // original object, which compares with FortGroup's
                                                                                // equals method.
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));

                                                                                // The list entry is replaced only when the original
                                                                                // group is still in the list, so a group removed
                                                                                // meanwhile is not touched.
                                                                                if (mFortGroups.indexOf(fortGroup) != -1)
                                                                                {
                                                                                    mFortGroups.set(mFortGroups.indexOf(fortGroup), updatedGroup);
                                                                                }

                                                                            }
                                                                        })
                                                                        .addOnFailureListener(new OnFailureListener()
                                                                        {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e)
                                                                            {
                                                                                // The failure text is the generic error string
                                                                                // filled with the wildcard string, not the
                                                                                // exception's own message.
                                                                                Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT).show();
                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i)
                                                            {
                                                                dialogInterface.dismiss();
                                                            }
                                                        });

                                                // The confirmation dialog appears on top of the
                                                // closed menu; nothing is written until its positive
                                                // button is pressed.
                                                AlertDialog dialog = builderOffline.create();
                                                dialog.show();
                                            } else
                                            {
                                                AlertDialog.Builder builderOnline = new AlertDialog.Builder(getActivity())
                                                        .setMessage(R.string.fortgroupfrag_changeonline_text)
                                                        .setPositiveButton(R.string.global_accept_text, new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i)
                                                            {
                                                                // Same update as the offline branch on document
                                                                // String.valueOf(id), but setting currentlyPlaying
                                                                // to true.
                                                                db.collection("fortgroups")
                                                                        .document(String.valueOf(fortGroup.getId()))
                                                                        .update("currentlyPlaying", true)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>()
                                                                        {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid)
                                                                            {
                                                                                // Copy of the group with currentlyPlaying set to
                                                                                // true, swapped into the list below once the write
                                                                                // has succeeded.
                                                                                FortGroup updatedGroup = new FortGroup(
                                                                                        fortGroup.getId(),
                                                                                        fortGroup.getOwnerUID(),
                                                                                        fortGroup.getReportUid(),
                                                                                        fortGroup.getNickName(),
                                                                                        fortGroup.getLanguage(),
                                                                                        fortGroup.getPlatform(),
                                                                                        fortGroup.getVoiceSoft(),
                                                                                        fortGroup.getUserPic(),
                                                                                        fortGroup.getRegion(),
                                                                                        fortGroup.getGameMode(),
                                                                                        fortGroup.getExperience(),
                                                                                        true,
                                                                                        fortGroup.getMessage(),
                                                                                        fortGroup.getFortniteID()
                                                                                );

                                                                                // As in the offline branch, the position is looked
                                                                                // up from the original object before the list entry
                                                                                // is swapped.
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));

                                                                                if (mFortGroups.indexOf(fortGroup) != -1)
                                                                                {
                                                                                    mFortGroups.set(mFortGroups.indexOf(fortGroup), updatedGroup);
                                                                                }

                                                                            }
                                                                        })
                                                                        .addOnFailureListener(new OnFailureListener()
                                                                        {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e)
                                                                            {
                                                                                // Same generic error text as the offline branch; the
                                                                                // local list keeps the old status when the write
                                                                                // fails.
                                                                                Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT).show();

                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener()
                                                        {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i)
                                                            {
                                                                dialogInterface.dismiss();
                                                            }
                                                        });

                                                // Shown only after the user picks the status item on
                                                // a group that is not currently playing.
                                                AlertDialog dialog = builderOnline.create();
                                                dialog.show();
                                            }
                                            break;
                                    }

                                }
                            });

                    AlertDialog dialogParent = builderParent.create();
                    dialogParent.show();
                }
            }
        } else
        {
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity());
        }

    }

    /**
     * Opens the detail screen for a group, with the same signed-in, verified-email and ownership
     * checks as onContactClick.
     */
    @Override
    public void onInfoClick(FortGroup fortGroup)
    {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null)
        {
            // Reloads the user when the email is not yet verified and shows a snackbar if it still
            // is not; the detail screen is not opened in this call either way.
            if (!user.isEmailVerified())
            {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (!user.isEmailVerified())
                        {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity(), user);
                        }
                    }
                });
            } else
            {
                if (user.getUid().equals(fortGroup.getOwnerUID()))
                {
                    Intent intent = new Intent(getActivity(), ActivityFortniteGroup.class);
                    // The whole group object travels in the intent under the key "group", which
                    // requires FortGroup to be Parcelable or Serializable for this putExtra call
                    // to compile.
                    intent.putExtra("group", fortGroup);
                    startActivity(intent);
                }
            }
        } else
        {
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity());
        }
    }

    /**
     * Asks the owner to confirm and then deletes the group document, after the same signed-in,
     * verified-email and ownership checks as the other click handlers.
     */
    @Override
    public void onChatClick(final FortGroup fortGroup)
    {

        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null)
        {
            if (!user.isEmailVerified())
            {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>()
                {
                    @Override
                    public void onComplete(@NonNull Task<Void> task)
                    {
                        if (!user.isEmailVerified())
                        {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity(), user);
                        }
                    }
                });
            } else
            {
                if (user.getUid().equals(fortGroup.getOwnerUID()))
                {
                    // Uses the support library AlertDialog builder, unlike the platform builder in
                    // onContactClick.
                    android.support.v7.app.AlertDialog.Builder builderDelete = new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.mainactivity_dialoguserdeleteentry_text)
                            .setMessage(R.string.mainactivity_messuser_text)
                            .setPositiveButton(R.string.mainactivity_dialoguserdelete_text, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // Deletes the document whose id is the group id as a string; a
                                    // single complete listener handles both the success and the
                                    // failure outcome.
                                    db.collection("fortgroups")
                                            .document(String.valueOf(fortGroup.getId()))
                                            .delete()
                                            .addOnCompleteListener(new OnCompleteListener<Void>()
                                            {
                                                @Override
                                                public void onComplete(@NonNull Task<Void> task)
                                                {
                                                    if (task.isSuccessful())
                                                    {
                                                        // Unsubscribes the device from the group's message
                                                        // topic, for example "chat-42" for id 42, so it
                                                        // stops receiving messages for the deleted group.
                                                        FirebaseMessaging.getInstance().unsubscribeFromTopic("chat-" + fortGroup.getId());

                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), R.string.mainactivity_dialoguser_deleted_text, Snackbar.LENGTH_SHORT).show();

                                                        // The position is looked up before removal, since
                                                        // once the object is removed indexOf can no longer
                                                        // find it.
                                                        adapter.notifyItemRemoved(mFortGroups.indexOf(fortGroup));
                                                        mFortGroups.remove(fortGroup);

                                                        // Shows the empty-state container when the last row
                                                        // has been deleted; the list is not reloaded.
                                                        if (mFortGroups.isEmpty())
                                                        {
                                                            emptyData.setVisibility(View.VISIBLE);
                                                        }

                                                    } else
                                                    {
                                                        // The task exception is cast to FirebaseException;
                                                        // when it is null the message falls back to the
                                                        // wildcard string.
                                                        FirebaseException e = (FirebaseException) task.getException();

                                                        if (e != null)
                                                        {
                                                            // Puts the exception's localized message into the
                                                            // repository error string.
                                                            Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_SHORT).show();

                                                        } else
                                                        {
                                                            Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                }
                                            });
                                }
                            })
                            .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i)
                                {
                                    // Cancelling just closes the dialog; no request is sent.
                                    dialogInterface.dismiss();
                                }
                            });

                    android.support.v7.app.AlertDialog dialogDelete = builderDelete.create();
                    dialogDelete.show();
                }
            }
        } else
        {
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.postListActivityContainer), getActivity());
        }
    }

    /**
     * Results from screens started by this fragment arrive here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 200 with RESULT_OK is handled, and it only redraws the rows from the
        // current list without fetching anything from Firestore.
        if (requestCode == 200)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
