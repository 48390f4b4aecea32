/*
 * Lists the Fortnite groups for which the signed-in user has a request on file, and lets the user
 * manage each request from its row. onCreateView builds the views, the adapter and the recycler
 * over the shared mFortGroups list. It then loads either the one group named by the "groupID"
 * intent extra or the 50 newest groups of the "fortgroups" Firestore collection; in the list case
 * a group is kept only if a "fortrequests" document keyed by the user's UID exists under it.
 * Tapping contact on a row reads that request again and opens either the request dialog or a
 * dialog to delete the request or open the group chat. The request dialog reports back through
 * onActivityResult with request code 200.
 */
package co.lorlalin.myparagongadget.profile.requests;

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
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortnitegroup.dialog.DialogFortniteRequest;
import co.lorlalin.myparagongadget.fortnitemainfragment.FortniteGroupsPresenter;
import co.lorlalin.myparagongadget.fortnitemainfragment.FortniteGroupsView;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupAdapter;
import co.lorlalin.myparagongadget.fortnitemainfragment.adapter.FortGroupOnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FragmentProfileRequestFortniteList extends Fragment implements FortniteGroupsView, FortGroupOnClick{

    /**
     * Backing list shared by reference with the adapter in setupAdapter, so every add or clear is
     * followed by a notify call. Firestore listeners added without an executor run on the main
     * thread, so the adds made in callbacks happen on the same thread as the adapter.
     */
    private ArrayList<FortGroup> mFortGroups = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    private LinearLayout emptyData;
    private ProgressBar mProgressBar;

    private FortGroupAdapter adapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EndlessRecyclerViewScrollListener scrollListener;

    private FortniteGroupsPresenter presenter;

    /**
     * Firestore instance used by every read and delete in this fragment.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Read once, when the fragment object is built. loadData and loadSingleData check this copy,
     * while the click handlers fetch the current user again on each tap.
     */
    private final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

    /**
     * Last document of the most recent page of groups fetched by loadData.
     */
    private DocumentSnapshot lastVisible;

    private FloatingActionButton fab;

    /**
     * Taken from the "groupID" long extra. loadSingleData treats 0 as an error, and 0 is also what
     * getLongExtra returns when the extra has no usable value.
     */
    private long groupID;

    /**
     * Counts the list loads, so request lookups still pending from an earlier load are dropped.
     */
    private int loads;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fortnite_groups, container, false);

        //FLOATING ACTION BTN
        fab = view.findViewById(R.id.mainActivityFab);
        // The floating action button in the inflated layout stays hidden in this list.
        fab.setVisibility(View.GONE);

        //INIT
        mRecyclerView = view.findViewById(R.id.fragmentFortniteGroupRecyclerView);
        emptyData = view.findViewById(R.id.fragmentFortniteGroupErrorContainer);
        mProgressBar = view.findViewById(R.id.fragmentForniteGroupProgress);
        mSwipeRefreshLayout = view.findViewById(R.id.fragmentFortniteGroupRefreshLayout);
        // Pull-to-refresh always runs the full list load, even when the fragment was opened for a
        // single group. That load clears the list first, so the single group is replaced.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });


        // The adapter must exist before setupRecyclerView attaches it and before any load notifies
        // it.
        setupAdapter();

        setupRecyclerView();

        // The host activity's intent picks the mode. With a "groupID" extra only that group is
        // fetched; without it the 50-group list is loaded.
        Intent intent = getActivity().getIntent();
        if(intent.hasExtra("groupID")){

            groupID = intent.getLongExtra("groupID",0);
            loadSingleData();

        }else {

            //LOAD DATA FIRST TIME
            loadData();
        }

        return view;
    }

    /**
     * Rebuilds the list in two stages: a query for the 50 groups with the highest "id", then one
     * request lookup per group. A group is added to the list only when its lookup finds a request
     * document.
     */
    private void loadData(){
        // Without a signed-in user a toast is shown and the host activity is closed, so no query
        // runs.
        if(user == null){
            Toast.makeText(getActivity(),getString(R.string.global_nulluser_snackbar_text), Toast.LENGTH_LONG).show();
            getActivity().finish();
        }else {

            // Clearing and notifying before the query removes stale rows at once, instead of
            // leaving them on screen until the first lookup answers.
            mFortGroups.clear();
            adapter.notifyDataSetChanged();
            // Tags this run. For example, a refresh during load 1 raises loads to 2, so lookups
            // still pending from load 1 return early and don't add groups to the list that load 2
            // just cleared.
            final int load = ++loads;
            // The query is ordered by "id" descending, but each lookup adds its group when its own
            // reply arrives. Replies can come back in a different order, so the rows may not keep
            // the query's id order.
            db.collection("fortgroups").orderBy("id", Query.Direction.DESCENDING)
                    .limit(50)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {

                            // With no groups no lookup runs, so the indicators stop and the empty
                            // view shows here.
                            if(documentSnapshots.getDocuments().isEmpty()){
                                if(mSwipeRefreshLayout.isRefreshing()){
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                mProgressBar.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            }
                            // One asynchronous request lookup starts for each group document
                            // returned.
                            for (DocumentSnapshot dc : documentSnapshots.getDocuments()){
                                if(dc.exists()){
                                    // The refresh spinner stops as soon as the first group
                                    // document is seen, before any lookup has answered.
                                    if(mSwipeRefreshLayout.isRefreshing()){
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                    final String id = dc.getId();

                                    // last visible document
                                    lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() -1);

                                    // Reads fortgroups/{groupId}/fortrequests/{uid}. Only the
                                    // existence of this document decides whether the group
                                    // appears.
                                    db.collection("fortgroups").document(id).collection("fortrequests").document(user.getUid()).get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                    if(load != loads){
                                                        return;
                                                    }
                                                    if(documentSnapshot.exists()){
                                                        // The group itself comes from the captured query
                                                        // document dc, not from the request document.
                                                        FortGroup fortGroup = dc.toObject(FortGroup.class);
                                                        mFortGroups.add(fortGroup);
                                                    }

                                                    // The empty view is re-decided after each lookup.
                                                    // For example, with three groups whose lookups
                                                    // answer no, no, yes, the empty view shows after the
                                                    // first two replies and hides on the third.
                                                    if(mFortGroups.isEmpty()){
                                                        mProgressBar.setVisibility(View.GONE);
                                                        emptyData.setVisibility(View.VISIBLE);
                                                    }else {
                                                        mProgressBar.setVisibility(View.GONE);
                                                        emptyData.setVisibility(View.GONE);
                                                    }
                                                    adapter.notifyDataSetChanged();
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    // A failed lookup stops the spinner and shows a
                                                    // toast. The progress bar and empty view are left as
                                                    // they were, and that group is simply not added.
                                                    if(mSwipeRefreshLayout.isRefreshing()){
                                                        mSwipeRefreshLayout.setRefreshing(false);
                                                    }
                                                    Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // When the group query itself fails, the list is already empty from the clear
                    // above. Only the spinner and the progress bar are stopped before the toast.
                    if(mSwipeRefreshLayout.isRefreshing()){
                        mSwipeRefreshLayout.setRefreshing(false);
                    }
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getActivity(),e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Fetches a single group document by id and shows it without any request lookup. It does not
     * clear the list first; it is only reached from onCreateView, when the list is still empty.
     */
    private void loadSingleData() {

        if(user == null){
            Toast.makeText(getActivity(),getString(R.string.global_nulluser_snackbar_text),Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }else if(groupID == 0){
            Toast.makeText(getActivity(),getString(R.string.global_unknown_error),Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }else{

            // The document id is the decimal string of the long id; for example, 42 reads
            // fortgroups/"42".
            db.collection("fortgroups").document(String.valueOf(groupID))
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot) {
                            // A missing document adds nothing, so the empty check below shows the
                            // empty view.
                            if(documentSnapshot.exists()){
                                FortGroup fortGroup = documentSnapshot.toObject(FortGroup.class);
                                mFortGroups.add(fortGroup);
                            }

                            if(mFortGroups.isEmpty()){
                                mProgressBar.setVisibility(View.GONE);
                                emptyData.setVisibility(View.VISIBLE);
                            }else {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On failure the empty view is shown, and the exception message
                            // appears in a toast after a fixed prefix.
                            mProgressBar.setVisibility(View.GONE);
                            emptyData.setVisibility(View.VISIBLE);
                            Toast.makeText(getActivity(),"sec query" + e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });

        }

    }


    private void setupRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Fixed size tells the recycler that changes to its items don't change its own size, which
        // saves layout passes when the adapter is notified.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    private void setupAdapter() {
        adapter = new FortGroupAdapter(getActivity(),mFortGroups,this);
    }

    /**
     * Required by FortniteGroupsView; this fragment fills its list through its own queries in
     * loadData and loadSingleData.
     */
    @Override
    public void getData(ArrayList<FortGroup> fortGroupArrayList, DocumentSnapshot lastVisible) {

    }

    @Override
    public void errorData(String error) {
        // The cast needs the host activity to hold a CoordinatorLayout with this id; any other
        // view type throws ClassCastException.
        Snackbar.make((CoordinatorLayout)getActivity().findViewById(R.id.requestsListActivityContainer),error,Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onStatusChangeSuccess(int position) {
        // position must be a valid index into mFortGroups, otherwise get throws.
        FortGroup fortGroup = mFortGroups.get(position);

    }

    @Override
    public void onStatusChangeError(String error) {

    }

    /**
     * A tap passes these gates in order: signed in, email verified, internet available. It then
     * reads the user's request for this group and picks a dialog from the result.
     */
    @Override
    public void onContactClick(FortGroup fortGroup) {

        // Fetched fresh, so a sign-out or sign-in since the fragment was built is taken into
        // account.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if(user != null){

            if(!user.isEmailVerified()){

                // reload refreshes the user's profile from the server. If the email is still
                // unverified a snackbar is shown. If it has just become verified nothing more
                // happens, so the user has to tap again to continue.
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity(), user);
                        }
                    }
                });

            }else {

                if (!ParagonUtils.hasInternet(getActivity())) {

                    Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();

                }else {

                    // Same request path as the lookup in loadData, read again so the dialog
                    // reflects the current state.
                    db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests").document(user.getUid()).get()
                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                @Override
                                public void onSuccess(DocumentSnapshot documentSnapshot) {

                                    // No request yet: DialogFortniteRequest opens with the group
                                    // as a parcelable. Target code 200 sends its result to
                                    // onActivityResult.
                                    if (!documentSnapshot.exists()) {

                                        // Internet is checked again because this runs after an
                                        // asynchronous read.
                                        if (ParagonUtils.hasInternet(getActivity())) {
                                            Bundle bundle = new Bundle();
                                            bundle.putParcelable("fortGroup", fortGroup);

                                            DialogFortniteRequest dialogGroup = new DialogFortniteRequest();
                                            dialogGroup.setArguments(bundle);
                                            dialogGroup.setTargetFragment(FragmentProfileRequestFortniteList.this, 200);
                                            dialogGroup.show(getActivity().getSupportFragmentManager(), "dialogGroupFornite");
                                        } else {
                                            Toast.makeText(getActivity(), getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                                        }

                                    } else {

                                        // A request exists, and its status flag picks the dialog:
                                        // true gives delete, chat and info buttons; false gives
                                        // delete only.
                                        Request request = documentSnapshot.toObject(Request.class);
                                        if (request.isStatus()) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.mainactivity_containerrequesttitle_text)
                                                    .setMessage(R.string.mainactivity_containeracceptedrequest_text)
                                                    .setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            // Deletes the user's request document. The row is
                                                            // re-bound whether or not the delete succeeds; a
                                                            // failure also shows the exception's message
                                                            // formatted into a string resource.
                                                            db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests").document(user.getUid())
                                                                    .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));
                                                                    if (!task.isSuccessful()) {
                                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, task.getException().getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    })
                                                    .setNegativeButton(R.string.global_chat_text, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            // Subscribes to the messaging topic "chat-" plus the
                                                            // group id (for example, id 7 gives "chat-7") before
                                                            // opening the chat. The intent carries the group id,
                                                            // the current user's UID as "ownerID" and the group
                                                            // owner's UID as "pushID".
                                                            FirebaseMessaging.getInstance().subscribeToTopic("chat-" + String.valueOf(fortGroup.getId()));

                                                            Intent intent = new Intent(getActivity(), ActivityFortniteChat.class);
                                                            intent.putExtra("groupID", fortGroup.getId());
                                                            intent.putExtra("ownerID", user.getUid());
                                                            intent.putExtra("pushID", fortGroup.getOwnerUID());
                                                            startActivity(intent);
                                                        }
                                                    }).setNeutralButton(R.string.global_info_text, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            // The info dialog shows the group's Fortnite ID. Its
                                                            // chat button repeats the same subscribe-and-open
                                                            // steps as the chat button above.
                                                            AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity())
                                                                    .setTitle(R.string.dialoginfo_title_text)
                                                                    .setMessage("Fornite ID: " + fortGroup.getFortniteID() + " \n" + getString(R.string.group_container_accepted_text))
                                                                    .setPositiveButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                                            FirebaseMessaging.getInstance().subscribeToTopic("chat-" + String.valueOf(fortGroup.getId()));

                                                                            Intent intent = new Intent(getActivity(), ActivityFortniteChat.class);
                                                                            intent.putExtra("groupID", fortGroup.getId());
                                                                            intent.putExtra("ownerID", user.getUid());
                                                                            intent.putExtra("pushID", fortGroup.getOwnerUID());
                                                                            startActivity(intent);
                                                                        }
                                                                    });

                                                            AlertDialog dialogInfo = builder1.create();
                                                            dialogInfo.show();

                                                        }
                                                    });

                                            AlertDialog dialog = builder.create();
                                            dialog.show();

                                        } else {
                                            // Pending request: the only action offered is deleting
                                            // it, with the same delete-and-rebind handling as the
                                            // accepted case.
                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                                                    .setTitle(R.string.mainactivity_containerrequesttitle_text)
                                                    .setMessage(R.string.mainactivity_containerrequestnotacceptet_text)
                                                    .setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            db.collection("fortgroups").document(String.valueOf(fortGroup.getId())).collection("fortrequests").document(user.getUid())
                                                                    .delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                @Override
                                                                public void onComplete(@NonNull Task<Void> task) {
                                                                    adapter.notifyItemChanged(mFortGroups.indexOf(fortGroup));
                                                                    if (!task.isSuccessful()) {
                                                                        Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getString(R.string.loginactivity_logingoogleerror_repository, task.getException().getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                                                    }
                                                                }
                                                            });

                                                        }
                                                    });
                                            AlertDialog dialog = builder.create();
                                            dialog.show();
                                        }
                                    }
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // A failed request read shows its message in the host's coordinator
                            // layout; no dialog opens.
                            Snackbar.make((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), e.getLocalizedMessage(), Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }else {
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity());
        }
    }

    /**
     * Only checks the user. A missing user gets a sign-in snackbar, and an unverified one is
     * reloaded and warned if still unverified. For a signed-in, verified user this handler does
     * nothing further.
     */
    @Override
    public void onInfoClick(FortGroup fortGroup) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null) {
            if (!user.isEmailVerified()) {
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity(), user);
                        }
                    }
                });
            }
        }else{
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity());
        }
    }

    /**
     * Same checks as onInfoClick: a missing user gets a sign-in snackbar, and an unverified one is
     * reloaded and warned if still unverified. For a signed-in, verified user this handler does
     * nothing further.
     */
    @Override
    public void onChatClick(FortGroup fortGroup) {
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user != null){
            if (!user.isEmailVerified()){
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()) {
                            ParagonUtils.showSnackBarUserNotVerified((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity(), user);
                        }
                    }
                });
            }
        }else{
            ParagonUtils.showSnackBarUserNull((CoordinatorLayout) getActivity().findViewById(R.id.requestsListActivityContainer), getActivity());
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);

        // 200 matches the target code set on the request dialog in onContactClick. Only RESULT_OK
        // redraws the rows, and it does so from the current list without querying again.
        if(requestCode == 200){
            if(resultCode == Activity.RESULT_OK){
                //RESULT FROM REQUEST DIALOG
                //TO RELOAD ADAPTER
                adapter.notifyDataSetChanged();
            }
        }
    }
}
