/*
 * Lists the groups the signed-in user has sent a join request to, and lets the user act on each
 * request. onCreateView wires the refresh control, adapter and list, then picks a mode from the
 * hosting activity's intent. With a groupID extra, only that group document is loaded; otherwise
 * loadData fetches the 50 highest-id groups and keeps those holding a request document under the
 * user's id. mGroupArrayList is the list handed to the adapter, and each change to it is followed
 * by an adapter notify call. A tap on a group runs onContainerClick, which checks email
 * verification and connectivity, then either manages the existing request or opens the group
 * dialog.
 */
package co.lorlalin.myparagongadget.profile.requests;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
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
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.group.dialog.DialogGroup;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.profile.posts.AdapterPostListOnclick;
import co.lorlalin.myparagongadget.profile.posts.adapter.AdapterPostList;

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

/**
 * The fragment passes itself to the adapter as the AdapterPostListOnclick listener, so taps on a
 * group row come back to onContainerClick.
 */
public class FragmentProfileRequestParagonList extends Fragment implements AdapterPostListOnclick {

    /**
     * Backing list for the adapter. It is cleared at the start of each full load and filled from
     * asynchronous callbacks, so its contents and order follow the order in which those callbacks
     * finish.
     */
    private ArrayList<Group> mGroupArrayList = new ArrayList<>();
    /**
     * Three dialog labels, filled from string resources in onCreateView.
     */
    private String[] userItems = new String[3];

    /**
     * Last document of the most recent group page, reassigned for each existing document while a
     * full load runs.
     */
    private DocumentSnapshot lastVisible;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private AdapterPostList adapter;
    private LinearLayout emptyState;
    private ProgressBar mProgressBar;
    /**
     * Read from the hosting activity's groupID extra. loadSingleData treats 0 as an error and ends
     * the activity.
     */
    private long groupID;
    /**
     * Counts the list loads, so request lookups still pending from an earlier load are dropped.
     */
    private int loads;
    /**
     * Declared for endless scrolling but not assigned in this class.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Signed-in user, read once when the fragment is constructed. The load methods null-check this
     * copy, while onContainerClick reads the current user again at tap time.
     */
    private final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        userItems[0] = getString(R.string.mainactivity_userdialog_request_text);
        userItems[1]= getString(R.string.mainactivity_userdialogedit_text);
        userItems[2] = getString(R.string.mainactivity_dialoguserdelete_text);

        View view = inflater.inflate(R.layout.fragment_profile_request_paragon_list, container, false);

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.requestsListActivityRefreshLayout);
        // A pull to refresh always runs the full list load, even when the fragment was opened for
        // one group through the groupID extra.
        mSwipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadData();
                    }
                }
        );
        mRecyclerView = (RecyclerView) view.findViewById(R.id.requestsListActivityRecyclerView);
        emptyState = (LinearLayout) view.findViewById(R.id.requestsListActivityErrorContainer);
        mProgressBar = (ProgressBar) view.findViewById(R.id.requestsListActivityProgress);

        // The adapter must exist before the RecyclerView is given it, and before any load calls
        // notifyDataSetChanged on it, so setupAdapter runs first.
        setupAdapter();
        setupRecyclerView();

        // The mode comes from the activity's intent, not from fragment arguments.
        Intent intent = getActivity().getIntent();

        if (intent.hasExtra("groupID")){
            // getLongExtra falls back to 0 when the extra is not stored as a long, so a groupID of
            // the wrong type ends up in loadSingleData's error branch.
            groupID = intent.getLongExtra("groupID", 0);
            loadSingleData();
        }else {
            loadData();
        }

        return view;
    }

    /**
     * Reloads the request list in two stages: one query for the newest groups, then one request
     * lookup per group, run in parallel. Each lookup adds its group only if the user's request
     * document exists.
     */
    private void loadData() {

        // Without a user the request path cannot be built, so the activity is closed instead of
        // querying.
        if (user == null){

            Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_nulluser_snackbar_text), Toast.LENGTH_LONG).show();
            getActivity().finish();

        }else {

            // The list is emptied and the adapter told at once, so old rows vanish before the new
            // results arrive.
            mGroupArrayList.clear();
            adapter.notifyDataSetChanged();
            // Each load takes a new number. For example, the first load sets loads to 1 and a
            // refresh sets it to 2. Lookups started by load 1 that finish afterwards see 1 != 2
            // and return, so they cannot add groups into the list that load 2 just cleared.
            final int load = ++loads;
            // Groups are ordered by their id field, highest first, and capped at 50 documents;
            // only those are checked for a request.
            db.collection("groups")
                    .orderBy("id", Query.Direction.DESCENDING)
                    .limit(50)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(final QuerySnapshot documentSnapshots) {
                            // With no groups no lookup runs, so the spinners stop and the empty
                            // state shows here.
                            if (documentSnapshots.getDocuments().isEmpty()){
                                if (mSwipeRefreshLayout.isRefreshing()){
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                mProgressBar.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            }
                            for (final DocumentSnapshot dc : documentSnapshots.getDocuments()) {

                                // The spinner is stopped as soon as the first existing group is
                                // seen, before its lookup finishes, so rows can still appear after
                                // the refresh indicator is gone.
                                if (dc.exists()) {

                                    if (mSwipeRefreshLayout.isRefreshing()){
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }

                                    final String id = dc.getId();
                                    // This always picks the final document of the page, whichever
                                    // document the loop is on.
                                    lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() - 1);
                                    // Only groups holding a request from the current user are listed
                                    db.collection("groups").document(id).collection("requests").document(user.getUid()).get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    // Stale lookups are dropped before they touch the
                                                    // list or the views.
                                                    if (load != loads){
                                                        return;
                                                    }

                                                    if (documentSnapshot.exists()){
                                                        Group group = dc.toObject(Group.class);
                                                        mGroupArrayList.add(group);
                                                    }

                                                    // The empty state reflects only the lookups finished
                                                    // so far. It can show after a group without a
                                                    // request and be hidden again when a later lookup
                                                    // adds a group.
                                                    if (mGroupArrayList.isEmpty()){
                                                        mProgressBar.setVisibility(View.GONE);
                                                        emptyState.setVisibility(View.VISIBLE);
                                                    }else {
                                                        mProgressBar.setVisibility(View.GONE);
                                                        emptyState.setVisibility(View.GONE);
                                                    }

                                                    adapter.notifyDataSetChanged();

                                                }
                                            }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // A failed lookup stops the refresh indicator and
                                            // shows the error, but leaves the progress bar and the
                                            // empty state as they are.
                                            if (mSwipeRefreshLayout.isRefreshing()){
                                                mSwipeRefreshLayout.setRefreshing(false);
                                            }
                                            Toast.makeText(ParagonApp.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                        }
                                    });


                                }
                            }

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // If the group query fails, no lookups run, so the spinners are stopped here
                    // and the progress bar is hidden.
                    if (mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(ParagonApp.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    /**
     * Vertical, non-reversed list bound to the adapter built in setupAdapter.
     */
    private void setupRecyclerView(){

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it skips a
        // full re-layout on item changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

    }

    private void setupAdapter(){
        adapter = new AdapterPostList(mGroupArrayList, getActivity(), this);
    }

    /**
     * Loads the single group named by groupID and shows it without checking for a request
     * document. A missing document leaves the list empty and shows the empty state.
     */
    private void loadSingleData() {

        if (user == null){
            Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_nulluser_snackbar_text), Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else if (groupID == 0){

            Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            getActivity().finish();

        }else {

            // The numeric id is turned into the document key with String.valueOf; the same key
            // form is used for the request paths in onContainerClick.
            db.collection("groups").document(String.valueOf(groupID)).get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            if (documentSnapshot.exists()){
                                Group group = documentSnapshot.toObject(Group.class);
                                mGroupArrayList.add(group);
                            }

                            if (mGroupArrayList.isEmpty()){
                                mProgressBar.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            }else {
                                // The empty state is not hidden in this branch; it stays as the
                                // layout left it.
                                mProgressBar.setVisibility(View.GONE);
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // On failure the empty state is shown, and the toast text is the error message
                    // prefixed with "sec query".
                    mProgressBar.setVisibility(View.GONE);
                    emptyState.setVisibility(View.VISIBLE);
                    Toast.makeText(ParagonApp.getInstance(), "sec query" + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }

    }

    @Override
    public void onContainerClick(final Group group) {

        // This local copy shadows the field, so the check uses whoever is signed in at tap time
        // rather than at fragment creation.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){

            if (!user.isEmailVerified()){

                // Reload refreshes the verification flag from the server before it is checked
                // again. If the user has meanwhile verified, nothing else happens and the tap has
                // to be repeated.
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()){
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), getActivity(), user);
                        }
                    }
                });

            }else {

                if (!ParagonUtils.hasInternet(getActivity())){

                    Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();

                }else {
                    // Same request path as in loadData: groups/{group id}/requests/{user id}.
                    db.collection("groups").document(String.valueOf(group.getId())).collection("requests").document(user.getUid()).get()
                            .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                @Override
                                public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                    if (task.isSuccessful()){
                                        final boolean alreadyRequested;
                                        alreadyRequested = task.getResult().exists();
                                        // An existing request opens the manage dialog; no request
                                        // opens the group dialog, where a request can be made.
                                        if (alreadyRequested){

                                            Request request = task.getResult().toObject(Request.class);

                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                            builder.setTitle(R.string.mainactivity_containerrequesttitle_text);
                                            builder.setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(final DialogInterface dialogInterface, int i) {

                                                    // The positive button withdraws the request by
                                                    // deleting the request document. The list and views
                                                    // change only after the delete succeeds.
                                                    db.collection("groups").document(String.valueOf(group.getId())).collection("requests").document(user.getUid())
                                                            .delete()
                                                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    if (task.isSuccessful()){

                                                                        // The index is looked up before removal because
                                                                        // after remove() indexOf would return -1 and the
                                                                        // wrong row would be animated out.
                                                                        adapter.notifyItemRemoved(mGroupArrayList.indexOf(group));
                                                                        mGroupArrayList.remove(group);
                                                                        // After the last row is removed, the empty state
                                                                        // takes its place and the progress bar is hidden.
                                                                        if (mGroupArrayList.isEmpty()){
                                                                            emptyState.setVisibility(View.VISIBLE);
                                                                            mProgressBar.setVisibility(View.GONE);
                                                                        }

                                                                        // The user's own paragon entry for this group is
                                                                        // deleted as well. Its result is not awaited, and
                                                                        // the confirmation below is shown whatever it
                                                                        // returns.
                                                                        db.collection("users").document(user.getUid()).collection("paragon").document(String.valueOf(group.getId()))
                                                                                .delete()
                                                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                                    @Override
                                                                                    public void onSuccess(Void aVoid) {

                                                                                    }
                                                                                });

                                                                        dialogInterface.dismiss();
                                                                        Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), R.string.mainactivity_containercancel_text, Snackbar.LENGTH_LONG).show();
                                                                    }else {
                                                                        // The failure text uses the exception's message when
                                                                        // there is one, and a placeholder string otherwise.
                                                                        FirebaseException e = (FirebaseException)task.getException();
                                                                        if (e != null){

                                                                            Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();

                                                                        }else{

                                                                            Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer),getString(R.string.loginactivity_logingoogleerror_repository, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();

                                                                        }
                                                                    }

                                                                }
                                                            });

                                                }
                                            });

                                            builder.setNegativeButton(getString(R.string.global_cancel_text), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                    dialogInterface.dismiss();

                                                }
                                            });

                                            // A true status marks an accepted request. Only then
                                            // is the info button added, which shows the group's
                                            // paragon id and offers the chat.
                                            if (request.isStatus()){

                                                builder.setMessage(R.string.mainactivity_containeracceptedrequest_text);
                                                builder.setNeutralButton(R.string.global_info_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                        AlertDialog.Builder builderInfo = new AlertDialog.Builder(getActivity())
                                                                .setTitle(R.string.dialoginfo_title_text)
                                                                .setMessage(getString(R.string.dialoginfo_paragonid_text)+ group.getParagonID() + "\n" + getString(R.string.group_container_accepted_text))
                                                                .setNegativeButton(R.string.global_messageclo_text, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                                        dialogInterface.dismiss();
                                                                    }
                                                                })
                                                                .setPositiveButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialogInterface, int i) {

                                                                        // Before the chat opens, the device subscribes to
                                                                        // the messaging topic "chat-" plus the group id. The
                                                                        // chat activity receives the group id, the current
                                                                        // user's uid as ownerID, and the group owner's uid
                                                                        // as pushID.
                                                                        FirebaseMessaging.getInstance().subscribeToTopic("chat-" + group.getId());
                                                                        Intent intent = new Intent(getActivity(), ActivityParagonChat.class);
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

                                            }else {

                                                builder.setMessage(R.string.mainactivity_containerrequestnotacceptet_text);

                                            }

                                            AlertDialog dialog = builder.create();
                                            dialog.show();

                                        }else {

                                            // Connectivity is checked again here, because the
                                            // lookup may have finished after the connection
                                            // dropped.
                                            if (ParagonUtils.hasInternet(getActivity())){

                                                Bundle bundle = new Bundle();
                                                bundle.putParcelable("group", group);
                                                DialogGroup dialogGroup = new DialogGroup();
                                                dialogGroup.setArguments(bundle);
                                                // The group is passed as a Parcelable under the key
                                                // "group" and shown with the tag "dialogGroup".
                                                dialogGroup.show(getActivity().getSupportFragmentManager(), "dialogGroup");

                                            }else {

                                                Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();

                                            }
                                        }
                                    }else {
                                        // A failed request lookup shows the exception's message in
                                        // a snackbar, and no dialog opens.
                                        Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), task.getException().getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            });

                }

            }



        }else {
            // With nobody signed in, a snackbar is shown in the container instead of closing the
            // activity as the load methods do.
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer), getActivity());
        }
    }

}
