/*
 * Shows a paged list of group entries read from the Firestore collection "fortgroups", highest id
 * first, and lets the signed-in user act on each entry. A first page is fetched by loadData,
 * loadDataLang or loadDataModeLang: each replaces mFortGroups, records the page's last document in
 * lastVisible and refreshes the adapter. The endless scroll listener then appends further pages
 * through loadMoreData or loadMoreFilterData, which start after lastVisible and are chosen by
 * filterStatus. Filter choices come back through onActivityResult under request code 69, and the
 * join-request dialog reports back under code 200. Card taps arrive through the FortGroupOnClick
 * callbacks, which check sign-in and email verification and then branch on whether the current
 * user owns the entry.
 */
package co.lorlalin.myparagongadget.fortnitemainfragment;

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
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortnitegroup.ActivityFortniteGroup;
import co.lorlalin.myparagongadget.fortnitegroup.dialog.DialogFortniteRequest;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupAdapter;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupOnClick;
import co.lorlalin.myparagongadget.fortnitemainfragment.dialog.FortniteFilterDialogFragment;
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

public class FragmentFortniteGroups extends Fragment implements FortniteGroupsView, FortGroupOnClick {

    /**
     * The list handed to the adapter in setupAdapter. The code changes it in place and then calls
     * a notify method on adapter, rather than giving the adapter a new list.
     */
    private ArrayList<FortGroup> mFortGroups = new ArrayList<>();
    private FortGroupAdapter adapter;
    /**
     * Paging cursor: the last document of the most recently received page. It stays null until a
     * page with at least one document arrives, and it keeps its old value when a page comes back
     * empty.
     */
    private DocumentSnapshot lastVisible;
    private LinearLayoutManager linearLayoutManager;
    private RecyclerView mRecyclerView;
    private EndlessRecyclerViewScrollListener scrollListener;
    /**
     * Obtained when the fragment is constructed. The paging methods call
     * FirebaseFirestore.getInstance() again instead of using this field.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private LinearLayout emptyData;
    private ProgressBar mProgressBar;
    private FloatingActionButton fab;
    private FortniteFilterDialogFragment filterDialog;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FortniteGroupsPresenter presenter;
    /**
     * Tells onLoadMore which paging query to run. It is set from the filter dialog's result and
     * set back to false by loadData.
     */
    private boolean filterStatus = false;
    /**
     * Starts at -1, and filterGameMode starts at "". These starting values are what the filter
     * dialog receives until a first filter result arrives. After that, filterLanguage falls back
     * to 500 when the result has no language extra.
     */
    private int filterLanguage = -1;
    private String filterGameMode = "";
    private CoordinatorLayout corContainer;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
        // this fragment.
        setHasOptionsMenu(true);
        // One dialog instance per created view. It is reused each time the filter menu item is
        // chosen, and its arguments are replaced before each show.
        filterDialog = new FortniteFilterDialogFragment();
        View view = inflater.inflate(R.layout.fragment_fortnite_groups, container, false);
        corContainer = view.findViewById(R.id.fortniteGropusMainContainer);
        mRecyclerView = view.findViewById(R.id.fragmentFortniteGroupRecyclerView);
        emptyData = view.findViewById(R.id.fragmentFortniteGroupErrorContainer);
        mProgressBar = view.findViewById(R.id.fragmentForniteGroupProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.fragmentFortniteGroupRefreshLayout);
        // Pull-to-refresh always reloads the unfiltered first page. The spinner is stopped by
        // loadData's success or failure handler, not here.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.resetState();
                loadData();
            }
        });
        fab = view.findViewById(R.id.mainActivityFab);

        // Only a signed-in user with a verified email can open the group screen from the fab. The
        // account is reloaded first so that the verification flag reflects the server state.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user != null) {
                    user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // The current user is read again once the reload task completes,
                            // whether it succeeded or not. A null user at this point leads to the
                            // signed-out snack bar.
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if(user != null) {
                                user.reload();
                                if (!user.isEmailVerified()) {
                                    ParagonUtils.showSnackBarUserNotVerified(corContainer, getActivity(), user);
                                } else {
                                    // Opens ActivityFortniteGroup with no extra. onInfoClick opens
                                    // the same activity with the owner's entry under "group".
                                    Intent intent = new Intent(getActivity(), ActivityFortniteGroup.class);
                                    startActivity(intent);
                                }
                            }else{
                                ParagonUtils.showSnackBarUserNull(corContainer,getActivity());
                            }
                        }
                    });


                }else{
                    ParagonUtils.showSnackBarUserNull(corContainer, getActivity());

                }
            }
        });
        // Order matters. setupRecyclerView attaches the adapter built here. The refresh listener
        // above uses scrollListener, which setupRecyclerView creates. loadData's success handler
        // calls notify on adapter.
        setupAdapter();
        setupRecyclerView();
        loadData();

        return view;
    }

    private void loadData(){
        // The unfiltered list: later pages must not be filtered ones.
        filterStatus = false;

        // First page: at most 10 documents, sorted by the "id" field in descending order. The list
        // is cleared inside the success handler, so the old entries stay on screen until the new
        // page arrives.
        db.collection("fortgroups").orderBy("id", Query.Direction.DESCENDING).limit(10).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                mFortGroups.clear();
                if(mSwipeRefreshLayout.isRefreshing()){
                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // Entries are mapped with toObject; documents for which exists() is false are
                // skipped.
                for(DocumentSnapshot dc : documentSnapshots.getDocuments()){
                    if(dc.exists()){
                        FortGroup group = dc.toObject(FortGroup.class);
                        mFortGroups.add(group);
                        // Assigned on every iteration, but always to the same final document. For
                        // a page of 10 that is index 9. If no document is added, lastVisible is
                        // left as it was.
                        lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() -1);
                    }

                }
                // The progress bar is hidden in both branches. Only the empty-state container's
                // visibility depends on the result.
                if(mFortGroups.isEmpty()){
                    mProgressBar.setVisibility(View.GONE);
                    emptyData.setVisibility(View.VISIBLE);
                }else{
                    emptyData.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }

                // A full notify is used because the whole list was replaced.
                adapter.notifyDataSetChanged();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure the current list stays as it was; the spinners stop and a message is
                // shown.
                mSwipeRefreshLayout.setRefreshing(false);
                mProgressBar.setVisibility(View.GONE);
                // The message comes from a format string whose argument is another string
                // resource.
                Snackbar snackbar = Snackbar.make(corContainer,getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });

    }

    private void loadMoreData(){

        // Next page, using the same order and page size as loadData and continuing after
        // lastVisible. It is only reached while filterStatus is false.
        Query next = FirebaseFirestore.getInstance().collection("fortgroups").orderBy("id", Query.Direction.DESCENDING).startAfter(lastVisible).limit(10);
        next.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(final QuerySnapshot documentSnapshots) {
                // Each document is appended and redrawn. lastVisible moves to the page's last
                // document, so the next call continues from there. An empty page appends nothing
                // and leaves the cursor unchanged.
                for(final DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                    FortGroup fortGroup = dc.toObject(FortGroup.class);
                    mFortGroups.add(fortGroup);
                    adapter.notifyDataSetChanged();
                    lastVisible = documentSnapshots.getDocuments()
                            .get(documentSnapshots.size() - 1);

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The toast uses ParagonApp.getInstance() as its context rather than the
                // fragment's activity.
                Toast.makeText(ParagonApp.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });

    }

    private void setupRecyclerView(){
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The paging listener shares the recycler's layout manager. On each load request it picks
        // the query from filterStatus and passes the stored filterLanguage and filterGameMode.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager){
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                if(filterStatus){
                    loadMoreFilterData(filterLanguage, filterGameMode);
                }else{
                    loadMoreData();
                }
            }
        };
        mRecyclerView.setAdapter(adapter);
        // A positive dy hides the fab. A zero or negative dy shows it. The getActivity() checks
        // skip this once the fragment is detached.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if(dy > 0){
                    if (getActivity() != null) {
                        fab.hide();
                    }
                }else{
                    if (getActivity() != null) {
                        fab.show();
                    }
                }
            }
        });
        // This is installed through setOnScrollListener, while the fab listener was added with
        // addOnScrollListener. RecyclerView calls both kinds, so both run on every scroll.
        mRecyclerView.setOnScrollListener(scrollListener);

    }

    private void setupAdapter(){
        // The fragment itself is passed as the click handler, so card taps come back to
        // onContactClick, onInfoClick and onChatClick.
        adapter = new FortGroupAdapter(getActivity(), mFortGroups, this);
    }

    @Override
    public void getData(ArrayList<FortGroup> fortGroupArrayList, DocumentSnapshot lastVisible) {

    }

    @Override
    public void errorData(String error) {

        // Shows the given text in a short snack bar anchored to the coordinator container.
        Snackbar snackbar = Snackbar.make(corContainer, error, Snackbar.LENGTH_SHORT);
        snackbar.show();
    }

    @Override
    public void onStatusChangeSuccess(int index) {
        FortGroup group = mFortGroups.get(index);
    }

    @Override
    public void onStatusChangeError(String error) {

    }

    /**
     * Behaviour depends on who taps. The owner gets a menu to view requests or toggle the playing
     * status. Anyone else gets a new join request, or the state of the request they already sent.
     */
    @Override
    public void onContactClick(final FortGroup fortGroup) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (!user.isEmailVerified()) {
                // An unverified user is reloaded and re-checked, but only the still-unverified
                // case is handled. A user whom the reload shows as verified has to tap again.
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified(corContainer, getActivity(), user);
                        }
                    }
                });
            } else {
                // Owner menu: item 0 opens the request list, item 1 toggles currentlyPlaying. Any
                // other index does nothing.
                if (user.getUid().equals(fortGroup.getOwnerUID())) {
                    String[] items = {getString(R.string.mainactivity_userdialog_request_text), getString(R.string.fortgrups_status_text)};
                    AlertDialog.Builder builderParent = new AlertDialog.Builder(getActivity())
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    switch (i) {
                                        case 0:
                                            // The request screen receives the group's id under the
                                            // "groupID" extra.
                                            Intent intentRequest = new Intent(getActivity(), FortniteRequestActivity.class);
                                            intentRequest.putExtra("groupID", fortGroup.getId());
                                            startActivity(intentRequest);
                                            break;
                                        case 1:
                                            // The confirmation dialog offers the opposite of the
                                            // current flag. A group that is playing is offered
                                            // "offline" (false); otherwise it is offered "online"
                                            // (true).
                                            if (fortGroup.isCurrentlyPlaying()) {
                                                AlertDialog.Builder builderOffline = new AlertDialog.Builder(getActivity())
                                                        .setMessage(R.string.fortgruopfrag_changeoffline_text)
                                                        .setPositiveButton(R.string.global_accept_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // The document id is the group's numeric id as a
                                                                // string, so String.valueOf(getId()) addresses the
                                                                // same document that the list was read from.
                                                                db.collection("fortgroups")
                                                                        .document(String.valueOf(fortGroup.getId()))
                                                                        .update("currentlyPlaying", false)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid) {
                                                                                // A copy of the entry that differs only in the
                                                                                // currentlyPlaying argument, now false. All other
                                                                                // fields are passed through their getters.
                                                                                FortGroup updatedGroup = new FortGroup(fortGroup.getId(), fortGroup.getOwnerUID(), fortGroup.getReportUid(), fortGroup.getNickName(), fortGroup.getLanguage(), fortGroup.getPlatform(), fortGroup.getVoiceSoft(), fortGroup.getUserPic(),fortGroup.getRegion(), fortGroup.getGameMode(), fortGroup.getExperience(), false, fortGroup.getMessage(), fortGroup.getFortniteID());
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));
                                                                                // If the entry is no longer in the list, indexOf
                                                                                // returns -1 and the list is left untouched.
                                                                                if (mFortGroups.indexOf(fortGroup) != -1) {
                                                                                    mFortGroups.set(mFortGroups.indexOf(fortGroup), updatedGroup);
                                                                                }

                                                                            }
                                                                        })
                                                                        .addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                // A failed update leaves both the list and the
                                                                                // stored flag as they were.
                                                                                Snackbar snackbar = Snackbar.make(corContainer, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                                                                                snackbar.show();
                                                                            }
                                                                        });

                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();

                                                            }
                                                        });

                                                AlertDialog dialog = builderOffline.create();
                                                dialog.show();


                                            } else {

                                                AlertDialog.Builder builderOnline = new AlertDialog.Builder(getActivity())
                                                        .setMessage(R.string.fortgroupfrag_changeonline_text)
                                                        .setPositiveButton(R.string.global_accept_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // Same write as the offline branch, setting
                                                                // currentlyPlaying to true.
                                                                db.collection("fortgroups")
                                                                        .document(String.valueOf(fortGroup.getId()))
                                                                        .update("currentlyPlaying", true)
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid) {
                                                                                // Copy of the entry with only currentlyPlaying set
                                                                                // to true.
                                                                                FortGroup updatedGroup = new FortGroup(fortGroup.getId(), fortGroup.getOwnerUID(), fortGroup.getReportUid(), fortGroup.getNickName(), fortGroup.getLanguage(), fortGroup.getPlatform(), fortGroup.getVoiceSoft(), fortGroup.getUserPic(),fortGroup.getRegion(), fortGroup.getGameMode(), fortGroup.getExperience(), true, fortGroup.getMessage(), fortGroup.getFortniteID());
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));
                                                                                if (mFortGroups.indexOf(fortGroup) != -1) {
                                                                                    mFortGroups.set(mFortGroups.indexOf(fortGroup), updatedGroup);
                                                                                }
                                                                            }
                                                                        })
                                                                        .addOnFailureListener(new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception e) {
                                                                                Snackbar snackbar = Snackbar.make(corContainer, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                                                                                snackbar.show();
                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();

                                                            }
                                                        });

                                                AlertDialog dialog = builderOnline.create();
                                                dialog.show();


                                            }


                                            break;
                                    }
                                }
                            });

                    AlertDialog dialogParent = builderParent.create();
                    dialogParent.show();


                } else {

                    // Non-owner path: connectivity is checked before the request document is read.
                    // Without a connection, only a snack bar is shown.
                    if(!ParagonUtils.hasInternet(getActivity())){
                        Snackbar snackbar = Snackbar.make(corContainer, getString(R.string.global_notinternet_error), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }else {
                        // Each user has at most one request per group, stored at
                        // fortgroups/{groupId}/fortrequests/{uid}.
                        db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests")
                                .document(user.getUid())
                                .get()
                                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                    @Override
                                    public void onSuccess(DocumentSnapshot documentSnapshot) {

                                        // No request yet, so the user is offered the dialog for
                                        // sending one.
                                        if (!documentSnapshot.exists()) {


                                            // Connectivity is checked again because the read may
                                            // have been answered while the device went offline.
                                            if(ParagonUtils.hasInternet(getActivity())){
                                                Bundle bundle = new Bundle();
                                                // The dialog receives the whole entry as a
                                                // parcelable under "fortGroup".
                                                bundle.putParcelable("fortGroup", fortGroup);

                                                if(getActivity() != null) {
                                                    DialogFortniteRequest dialogGroup = new DialogFortniteRequest();
                                                    dialogGroup.setArguments(bundle);
                                                    // Target request code 200 routes the dialog's result
                                                    // to onActivityResult, which redraws the list on
                                                    // RESULT_OK.
                                                    dialogGroup.setTargetFragment(FragmentFortniteGroups.this, 200);
                                                    dialogGroup.show(getActivity().getSupportFragmentManager(), "dialogGroupFornite");
                                                }else{
                                                    // If the fragment is no longer attached to an
                                                    // activity, a generic error toast is shown instead
                                                    // of the dialog.
                                                    Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getText(R.string.global_unknown_error),Toast.LENGTH_SHORT).show();
                                                }
                                            }else{
                                                Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                                            }

                                        } else {
                                            // A request already exists. When isStatus() is true,
                                            // the dialog offers delete, chat and info. Otherwise
                                            // it offers delete only.
                                            Request request = documentSnapshot.toObject(Request.class);
                                            if (request.isStatus()) {


                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                        .setTitle(R.string.mainactivity_containerrequesttitle_text)
                                                        .setMessage(R.string.mainactivity_containeracceptedrequest_text)
                                                        .setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {


                                                                // Deletes the user's own request. The completion
                                                                // listener runs on success and on failure alike, so
                                                                // the card is redrawn in both cases.
                                                                db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests")
                                                                        .document(user.getUid())
                                                                        .delete()
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));
                                                                            }
                                                                        });
                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_chat_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {


                                                                // Subscribes to the topic "chat-" plus the group id.
                                                                // onChatClick unsubscribes from this same topic name
                                                                // when the owner deletes the entry.
                                                                FirebaseMessaging.getInstance().subscribeToTopic("chat-" + fortGroup.getId());

                                                                Intent intent = new Intent(getActivity(), ActivityFortniteChat.class);
                                                                intent.putExtra("groupID", fortGroup.getId());
                                                                // The extra named "ownerID" carries the current
                                                                // user's uid. "pushID" carries the group owner's
                                                                // uid.
                                                                intent.putExtra("ownerID", user.getUid());
                                                                intent.putExtra("pushID", fortGroup.getOwnerUID());
                                                                startActivity(intent);

                                                            }
                                                        })
                                                        .setNeutralButton(R.string.global_info_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // The info dialog shows the group's Fortnite ID with
                                                                // an explanatory text. Its chat button repeats the
                                                                // subscribe-and-open steps of the chat button above.
                                                                AlertDialog.Builder builderInfo = new AlertDialog.Builder(getActivity())
                                                                        .setTitle(R.string.dialoginfo_title_text)
                                                                        .setMessage("Fornite ID: " + fortGroup.getFortniteID() + " \n" + getString(R.string.group_container_accepted_text))
                                                                        .setPositiveButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                                                                            @Override
                                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                                // Same topic subscription and chat extras as the
                                                                                // negative button above.
                                                                                FirebaseMessaging.getInstance().subscribeToTopic("chat-" + fortGroup.getId());

                                                                                Intent intent = new Intent(getActivity(), ActivityFortniteChat.class);
                                                                                intent.putExtra("groupID", fortGroup.getId());
                                                                                intent.putExtra("ownerID", user.getUid());
                                                                                intent.putExtra("pushID", fortGroup.getOwnerUID());
                                                                                startActivity(intent);
                                                                            }
                                                                        });

                                                                AlertDialog dialogInfo = builderInfo.create();
                                                                dialogInfo.show();

                                                            }
                                                        });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();

                                            } else {

                                                // The request is not yet accepted, so the only
                                                // action offered is deleting it.
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                        .setTitle(R.string.mainactivity_containerrequesttitle_text)
                                                        .setMessage(R.string.mainactivity_containerrequestnotacceptet_text)
                                                        .setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {


                                                                db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests")
                                                                        .document(user.getUid())
                                                                        .delete()
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                // Redraws the card after the delete task completes,
                                                                                // whatever its outcome.
                                                                                adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));

                                                                            }
                                                                        });
                                                            }
                                                        });

                                                AlertDialog dialog = builder.create();
                                                dialog.show();

                                            }
                                        }

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // The snack bar shows the exception's localized message.
                                        Snackbar snackbar = Snackbar.make(corContainer, e.getLocalizedMessage(), Snackbar.LENGTH_SHORT);
                                        snackbar.show();
                                    }
                                });

                    }
                }
            }
        } else {
            // No signed-in user, so only the signed-out snack bar is shown.
            ParagonUtils.showSnackBarUserNull(corContainer, getActivity());
        }

    }

    /**
     * Only the owner gets a result: the tap opens ActivityFortniteGroup with the entry under
     * "group". Taps by other verified users do nothing.
     */
    @Override
    public void onInfoClick(final FortGroup fortGroup) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (!user.isEmailVerified()) {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified(corContainer, getActivity(), user);
                        }
                    }
                });
            } else {
                if (user.getUid().equals(fortGroup.getOwnerUID())) {
                    Intent intent = new Intent(getActivity(), ActivityFortniteGroup.class);
                    intent.putExtra("group", fortGroup);
                    startActivity(intent);
                }
            }
        } else {

            ParagonUtils.showSnackBarUserNull(corContainer, getActivity());
        }
    }

    /**
     * Only the owner can act here: a confirmation dialog leads to deleting the entry's document.
     * Taps by other verified users do nothing.
     */
    @Override
    public void onChatClick(final FortGroup fortGroup) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            if (!user.isEmailVerified()) {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified(corContainer, getActivity(), user);
                        }
                    }
                });

            } else {
                if (user.getUid().equals(fortGroup.getOwnerUID())) {

                    // Builds a confirmation with a delete button and a cancel button. No write
                    // happens until delete is pressed.
                    android.support.v7.app.AlertDialog.Builder builderDelete = new android.support.v7.app.AlertDialog.Builder(getActivity())
                            .setTitle(R.string.mainactivity_dialoguserdeleteentry_text)
                            .setMessage(R.string.mainactivity_messuser_text)
                            .setPositiveButton(R.string.mainactivity_dialoguserdelete_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Deletes the group document. The list changes only when the
                                    // task succeeds.
                                    db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                //UNSUBSCRIBE THE TOPIC OF THIS ENTRY
                                                FirebaseMessaging.getInstance().unsubscribeFromTopic("chat-" + fortGroup.getId());
                                                Snackbar snackbar = Snackbar.make(corContainer, R.string.mainactivity_dialoguser_deleted_text, Snackbar.LENGTH_SHORT);
                                                snackbar.show();
                                                // The index is read before the entry is removed,
                                                // because after removal indexOf would return -1.
                                                adapter.notifyItemRemoved(mFortGroups.indexOf(fortGroup));
                                                mFortGroups.remove(fortGroup);
                                                // Shows the empty state when the last entry was just
                                                // deleted.
                                                if(mFortGroups.isEmpty()){
                                                    emptyData.setVisibility(View.VISIBLE);
                                                }
                                            } else {
                                                // If the task has no exception, the message falls
                                                // back to a generic wildcard string.
                                                FirebaseException error = (FirebaseException) task.getException();
                                                if (error != null) {
                                                    Snackbar snackbar = Snackbar.make(corContainer, getString(R.string.loginactivity_logingoogleerror_repository, error.getLocalizedMessage()), Snackbar.LENGTH_SHORT);
                                                    snackbar.show();
                                                } else {
                                                    Snackbar snackbar = Snackbar.make(corContainer, getString(R.string.loginactivity_logingoogleerror_repository, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                                                    snackbar.show();
                                                }

                                            }
                                        }
                                    });
                                }
                            })
                            .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();

                                }
                            });

                    android.support.v7.app.AlertDialog dialogDelete = builderDelete.create();
                    dialogDelete.show();

                }
            }
        } else {
            ParagonUtils.showSnackBarUserNull(corContainer, getActivity());
        }

    }

    /**
     * Handles results from the two dialogs that target this fragment: the filter dialog (code 69)
     * and the join-request dialog (code 200).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 69:
                if (resultCode == Activity.RESULT_OK) {
                    // Missing connectivity only triggers a warning. The filter is still stored and
                    // the query still runs.
                    if(!ParagonUtils.hasInternet(getActivity())){
                        Snackbar snackbar = Snackbar.make(corContainer, getString(R.string.global_notinternet_error), Snackbar.LENGTH_SHORT);
                        snackbar.show();
                    }
                    scrollListener.resetState();
                    // The extras "status", "mode" and "language" are stored so that paging and the
                    // next filter dialog reuse them. The language defaults to 500 when absent.
                    filterStatus = data.getBooleanExtra("status", false);
                    filterGameMode = data.getStringExtra("mode");
                    filterLanguage = data.getIntExtra("language", 500);
                    mProgressBar.setVisibility(View.VISIBLE);
                    // Language 500 with mode "NO" loads the plain list through loadData. Language
                    // 4 with mode "X" runs loadDataModeLang(4, "X"). Language 4 with mode "NO"
                    // falls through to loadDataLang(4).
                    if (data.getIntExtra("language", 500) == 500 && (data.getStringExtra("mode").equals("NO"))) {
                        loadData();
                    } else if (data.getIntExtra("language", 500) != 500 && (!data.getStringExtra("mode").equals("NO"))) {
                        loadDataModeLang(data.getIntExtra("language", 500), data.getStringExtra("mode"));

                    } else {
                        loadDataLang(data.getIntExtra("language", 500));
                    }

                } else {
                    // A cancelled or non-OK filter dialog reloads the plain list. The stored
                    // language and mode are left as they were; loadData clears filterStatus.
                    loadData();
                }
                break;

            // Result of the join-request dialog. On RESULT_OK the whole list is redrawn so the
            // card reflects the new request.
            case 200:
                if(resultCode == Activity.RESULT_OK){
                    adapter.notifyDataSetChanged();
                }
                break;


        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the filter and refresh items that onOptionsItemSelected handles.
        inflater.inflate(R.menu.menu_fortnite_groups, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The dialog is given the current filter state under "filterStatus", "filterLang" and
            // "filterMode". It targets this fragment with code 69 so its result reaches
            // onActivityResult.
            case R.id.fortniteGroupFilter:

                Bundle bundle = new Bundle();
                bundle.putBoolean("filterStatus", filterStatus);
                bundle.putInt("filterLang", filterLanguage);
                bundle.putString("filterMode", filterGameMode);
                filterDialog.setArguments(bundle);
                filterDialog.setTargetFragment(this, 69);
                filterDialog.show(getActivity().getSupportFragmentManager(), "filterDialog");
                break;
            case R.id.fortnitenGroupRefresh:
                // Same reload as pull-to-refresh, but with the progress bar shown until loadData's
                // handlers hide it.
                mProgressBar.setVisibility(View.VISIBLE);
                scrollListener.resetState();
                loadData();
                break;

        }


        // The superclass result is returned for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * First page filtered to entries whose "language" equals lang. It uses the same id order and
     * 10-document limit as loadData, replaces the list, and does not touch the swipe spinner.
     */
    private void loadDataLang(int lang) {

        // Firestore serves an equality filter on one field combined with ordering on another field
        // only when a matching composite index exists.
        db.collection("fortgroups").whereEqualTo("language", lang).orderBy("id", Query.Direction.DESCENDING).limit(10).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                mFortGroups.clear();
                for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {

                    if (dc.exists()) {
                        FortGroup group = dc.toObject(FortGroup.class);
                        mFortGroups.add(group);
                        // Moves the cursor to this page's last document, so loadMoreFilterData
                        // continues from the filtered result.
                        lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                    }
                }
                // Shows the empty state when no entry has this language. The progress bar is
                // hidden either way.
                if (mFortGroups.isEmpty()) {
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
                mProgressBar.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(corContainer, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });
    }

    /**
     * First page filtered on both language and gameMode, using the same order and limit as the
     * other first-page loads. It replaces the list and resets the cursor to the page's last
     * document.
     */
    private void loadDataModeLang(int lang, String mode) {

        db.collection("fortgroups").whereEqualTo("language", lang).whereEqualTo("gameMode", mode).orderBy("id", Query.Direction.DESCENDING).limit(10).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                mFortGroups.clear();
                for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                    if (dc.exists()) {
                        FortGroup group = dc.toObject(FortGroup.class);
                        mFortGroups.add(group);
                        lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                    }

                }
                if (mFortGroups.isEmpty()) {
                    mProgressBar.setVisibility(View.GONE);
                    emptyData.setVisibility(View.VISIBLE);
                } else {
                    emptyData.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                }
                // Full redraw, because the previous list was cleared before this page was added.
                adapter.notifyDataSetChanged();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mProgressBar.setVisibility(View.GONE);
                Snackbar snackbar = Snackbar.make(corContainer, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        });
    }

    /**
     * Appends the next filtered page after lastVisible. The branch mirrors onActivityResult: both
     * filters are applied when the language is not 500 and the mode is not "NO"; otherwise only
     * the language filter is applied.
     */
    private void loadMoreFilterData(int lang, String mode){
        Query next;
        if (lang != 500 && (!mode.equals("NO"))) {
            // Same language and mode filters and id order as loadDataModeLang, continuing after
            // lastVisible.
            next = FirebaseFirestore.getInstance().collection("fortgroups").whereEqualTo("language", lang).whereEqualTo("gameMode", mode).orderBy("id", Query.Direction.DESCENDING).limit(2).startAfter(lastVisible).limit(10);

        } else {
            // The language-only continuation asks for up to 15 documents, whereas first pages
            // fetch 10.
            next = FirebaseFirestore.getInstance().collection("fortgroups").whereEqualTo("language", lang).orderBy("id", Query.Direction.DESCENDING).startAfter(lastVisible).limit(15);
        }
        next.get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot documentSnapshots) {
                // Appends each document and redraws. lastVisible moves to this page's last
                // document, and an empty page leaves it unchanged.
                for(final DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                    FortGroup fortGroup = dc.toObject(FortGroup.class);
                    mFortGroups.add(fortGroup);
                    adapter.notifyDataSetChanged();
                    lastVisible = documentSnapshots.getDocuments()
                            .get(documentSnapshots.size() - 1);

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // As in loadMoreData, a failed page only shows a toast; the list and the cursor
                // are left as they were.
                Toast.makeText(ParagonApp.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

            }
        });
    }






}
