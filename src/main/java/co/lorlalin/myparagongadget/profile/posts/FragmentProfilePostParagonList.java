/*
 * Lists the signed-in user's own group posts from the Firestore "groups" collection in a paged
 * RecyclerView and handles taps on them. onCreateView builds the view, creates the adapter over
 * mGroupArrayList, wires the list and its endless-scroll listener, then loads a first page of up
 * to 15 posts. Scrolling near the end appends the next page after the lastVisible cursor, and
 * pull-to-refresh resets the scroll state and reloads from the top. Taps arrive through
 * onContainerClick. The group's owner gets a menu to open requests, edit, delete or toggle the
 * playing status, while any other user sees their existing request or the group dialog. Firestore
 * callbacks change mGroupArrayList and then notify the adapter built over it.
 */
package co.lorlalin.myparagongadget.profile.posts;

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
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.group.GroupActivity;
import co.lorlalin.myparagongadget.group.dialog.DialogGroup;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.profile.posts.adapter.AdapterPostList;
import co.lorlalin.myparagongadget.request.RequestActivity;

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
 * Acts as the click handler for its own adapter, so row taps come back to onContainerClick. All
 * list state lives in the fields below and is changed only from main-thread Firestore and dialog
 * callbacks.
 */
public class FragmentProfilePostParagonList extends Fragment implements AdapterPostListOnclick {

    /**
     * Backing data for the adapter. loadData replaces its contents, loadMoreData appends to it,
     * and the delete and status actions edit single entries in place.
     */
    private ArrayList<Group> mGroupArrayList = new ArrayList<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Read once, when the fragment object is created. loadData and loadMoreData use this value,
     * while onContainerClick reads the current user again on each tap.
     */
    private FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayout emptyState;
    private ProgressBar mProgressBar;
    private AdapterPostList adapter;
    /**
     * Pagination cursor: the snapshot of the last document of the most recent non-empty page. It
     * is null until a page with at least one post has arrived, and loadMoreData passes it to
     * startAfter.
     */
    private DocumentSnapshot lastVisible;
    /**
     * Menu labels for the owner dialog. Their order must match the switch cases in
     * onContainerClick: request, edit, delete, status. Slots 0 to 2 are filled in onCreateView,
     * and slot 3 is rewritten on every owner tap to match the group's current playing state.
     */
    private String[] userItems = new String[4];
    /**
     * Created in setupRecyclerView. The refresh listener below calls resetState on it, so it must
     * exist before any refresh can fire.
     */
    private EndlessRecyclerViewScrollListener scrollListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getString needs the fragment to be attached to a context, which is why these labels are
        // filled here and not in the field initializer. That initializer runs when the object is
        // built, before attachment.
        userItems[0] = getString(R.string.mainactivity_userdialog_request_text);
        userItems[1] = getString(R.string.mainactivity_userdialogedit_text);
        userItems[2] = getString(R.string.mainactivity_dialoguserdelete_text);

        View view;
        view = inflater.inflate(R.layout.fragment_profile_post_paragon_list, container, false);

        mSwipeRefreshLayout = view.findViewById(R.id.postListActivityRefreshLayout);
        // A pull-to-refresh clears the endless listener's page tracking and then reloads the first
        // page. Without resetState the listener would keep the old item counts, while loadData
        // replaces the list with a fresh first page.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                scrollListener.resetState();
                loadData();
            }
        });
        mRecyclerView = view.findViewById(R.id.postListActivityRecyclerView);
        emptyState = view.findViewById(R.id.postListActivityErrorContainer);
        mProgressBar = view.findViewById(R.id.postListActivityProgress);




        // The order matters: the adapter must exist before setupRecyclerView attaches it, and the
        // scroll listener must exist before the refresh listener can use it. loadData is
        // asynchronous, so the view is returned before any posts arrive.
        setupAdapter();
        setupRecyclerView();
        loadData();

        return view;
    }


    /**
     * Fetches the first page, the newest 15 of the user's groups ordered by id descending, and
     * replaces the whole list with it. It then updates the empty state, progress bar and refresh
     * spinner. If no user is signed in, it shows a message and closes the host activity.
     */
    private void loadData() {
        if (user != null){
            // Filter, order and page size must stay identical to loadMoreData's query.
            // startAfter(lastVisible) continues from this ordering, so any difference would skip
            // or repeat posts.
            db.collection("groups")
                    .whereEqualTo("ownerUID", user.getUid())
                    .orderBy("id", Query.Direction.DESCENDING)
                    .limit(15)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {

                            // The list is cleared only once new results are in. Until then, and
                            // after a failure, the old rows stay on screen.
                            mGroupArrayList.clear();

                            // The spinner is stopped here and in the failure path, so a refresh
                            // always ends whether the query succeeds or not.
                            if (mSwipeRefreshLayout.isRefreshing()){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            for (DocumentSnapshot dc: documentSnapshots.getDocuments()){
                                Group group = dc.toObject(Group.class);
                                mGroupArrayList.add(group);

                                // Set on each pass, but always to the page's final document (index
                                // size-1). For a page of 15 that is index 14. If the page is empty
                                // the loop never runs, and lastVisible keeps its earlier value.
                                lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() -1);
                            }


                            // The progress bar is hidden in both branches. The empty-state
                            // container is shown only when the user has no posts at all.
                            if (mGroupArrayList.isEmpty()){
                                mProgressBar.setVisibility(View.GONE);
                                emptyState.setVisibility(View.VISIBLE);
                            }else{
                                emptyState.setVisibility(View.GONE);
                                mProgressBar.setVisibility(View.GONE);
                            }


                            // A full-data notification, because the whole list was replaced and
                            // not edited row by row.
                            adapter.notifyDataSetChanged();



                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // On failure the current list is left as it is. The spinner and
                            // progress bar are cleared, and the error text is shown in the host
                            // activity's container view.
                            if (mSwipeRefreshLayout.isRefreshing()){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            mProgressBar.setVisibility(View.GONE);

                            Snackbar.make(
                                    getActivity()
                                            .findViewById(R.id.postListActivityContainer),
                                    e.getLocalizedMessage(), Snackbar.LENGTH_LONG
                            ).show();
                        }
                    });

        }else{
            // With no signed-in user the list cannot be queried, so after the message the host
            // activity is finished.
            ParagonUtils.showSnackBarUserNull(getActivity()
                    .findViewById(R.id.postListActivityContainer), getActivity());
            getActivity().finish();
        }



    }

    /**
     * Attaches a vertical, non-reversed LinearLayoutManager and the adapter, and installs the
     * endless listener that drives paging. It needs setupAdapter to have run first.
     */
    private void setupRecyclerView() {

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // The listener supplies a page number and item count, but both are ignored here. The next
        // page is found only through the lastVisible cursor.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadMoreData();
            }
        };
        // Tells RecyclerView that its own size does not depend on the adapter's content, so item
        // changes don't force a full relayout of the view.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setOnScrollListener(scrollListener);


    }

    /**
     * Appends the next page of up to 15 groups after lastVisible, using the same filter and order
     * as loadData. Unlike loadData it neither clears the list nor touches the empty state,
     * progress bar or refresh spinner.
     */
    private void loadMoreData() {
        if (user != null){
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            // startAfter resumes right after the cursor document in the "id" descending order. For
            // example, if the last page ended at id 40, this page begins at the next lower id.
            Query nextQuery = firebaseFirestore.collection("groups")
                    .whereEqualTo("ownerUID", user.getUid())
                    .orderBy("id", Query.Direction.DESCENDING)
                    .startAfter(lastVisible)
                    .limit(15);

            nextQuery.get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot documentSnapshots) {

                            // When a later page is empty nothing is added and lastVisible stays
                            // put. The next scroll trigger then asks for the same position again.
                            for (DocumentSnapshot dc : documentSnapshots.getDocuments()){
                                Group group = dc.toObject(Group.class);
                                mGroupArrayList.add(group);


                                lastVisible = documentSnapshots.getDocuments().get(documentSnapshots.size() -1);

                            }
                            // The whole data set is signalled as changed, although only rows at
                            // the end were added.
                            adapter.notifyDataSetChanged();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                            // A failed page leaves the list and cursor as they were. Only the
                            // error text is shown.
                            Snackbar.make(
                                    getActivity()
                                            .findViewById(R.id.postListActivityContainer),
                                    e.getLocalizedMessage(), Snackbar.LENGTH_LONG
                            ).show();
                        }
                    });

        }else{
            ParagonUtils.showSnackBarUserNull(getActivity()
                    .findViewById(R.id.postListActivityContainer), getActivity());

            getActivity().finish();
        }
    }

    /**
     * Passing this as the listener sends the adapter's row taps to onContainerClick. The adapter
     * gets the same list object this fragment later clears and fills.
     */
    private void setupAdapter() {
        adapter = new AdapterPostList(mGroupArrayList, getActivity(), this);
    }

    /**
     * Routes a tap on a post. Unverified users are reloaded and possibly warned. The owner of the
     * group gets an action menu. Any other user either sees their pending or accepted request, or
     * gets the group dialog. Without a signed-in user it only shows a message.
     */
    @Override
    public void onContainerClick(final Group group) {

        // Read again here and not from the field, so a sign-in state that changed after the
        // fragment was created is seen on the tap. This local variable shadows the field for the
        // rest of the method.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null){
            // reload refreshes the account from the server before the flag is checked again. If
            // the user has now become verified, no dialog opens on this tap. The warning appears
            // only if they are still unverified.
            if (!user.isEmailVerified()){
                user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!user.isEmailVerified()){
                            ParagonUtils.showSnackBarUserNotVerified(
                                    getActivity()
                                            .findViewById(R.id.postListActivityContainer),
                                    getActivity(), user
                            );
                        }
                    }
                });



            }else{

                    // Ownership is decided by comparing the signed-in UID with the group's
                    // ownerUID. This picks between the owner menu and the requester flow.
                    if (user.getUid().equals(group.getOwnerUID())){

                        // The fourth menu entry offers the opposite of the current state. A group
                        // marked as playing shows the offline label, and any other group shows the
                        // online label.
                        if (group.isCurrentlyPlaying() == true){
                            userItems[3] = getString(R.string.adaptermain_status_offline);

                        }else{
                            userItems[3] = getString(R.string.adaptermain_status_online);
                        }


                        // The index i passed to the click handler is the position in userItems, so
                        // cases 0 to 3 line up with the labels filled earlier.
                        AlertDialog.Builder builderUser = new AlertDialog.Builder(getActivity())
                                .setItems(userItems, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        switch (i){
                                            case 0:
                                                // Opens the request screen for this group,
                                                // identified only by its id under the "groupID"
                                                // extra.
                                                Intent intentRequest = new Intent(getActivity(), RequestActivity.class);
                                                intentRequest.putExtra("groupID", group.getId());
                                                startActivity(intentRequest);

                                                break;
                                            case 1:

                                                // Passes the whole group object under the "group"
                                                // extra so the edit screen starts from its current
                                                // values.
                                                Intent intent = new Intent(getActivity(), GroupActivity.class);
                                                intent.putExtra("group", group);
                                                startActivity(intent);

                                                break;

                                            case 2:
                                                // Deleting needs a second confirmation. Nothing is
                                                // removed unless the positive button is pressed.
                                                AlertDialog.Builder builderDelete = new AlertDialog.Builder(getActivity())
                                                        .setTitle(R.string.mainactivity_dialoguserdeleteentry_text)
                                                        .setMessage(R.string.mainactivity_messuser_text)
                                                        .setPositiveButton(R.string.mainactivity_dialoguserdelete_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {

                                                                // Group documents are keyed by the string form of
                                                                // the group's id, so this path targets exactly the
                                                                // tapped post.
                                                                db.collection("groups").document(String.valueOf(group.getId())).delete()
                                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                            @Override
                                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                                if (task.isSuccessful()){

                                                                                    Snackbar.make(
                                                                                            getActivity()
                                                                                                    .findViewById(R.id.postListActivityContainer),
                                                                                            R.string.mainactivity_dialoguser_deleted_text, Snackbar.LENGTH_LONG
                                                                                    ).show();
                                                                                    // The row's position is read while the group is
                                                                                    // still in the list, and then the group is removed
                                                                                    // from the backing list.
                                                                                    adapter.notifyItemRemoved(mGroupArrayList.indexOf(group));
                                                                                    mGroupArrayList.remove(group);

                                                                                    // Deleting the last remaining post switches the
                                                                                    // screen to its empty state.
                                                                                    if (mGroupArrayList.isEmpty()){
                                                                                        emptyState.setVisibility(View.VISIBLE);
                                                                                    }


                                                                                }else{
                                                                                    // The failure is cast to FirebaseException for its
                                                                                    // message. When there is no exception, the same
                                                                                    // message template is filled with the generic
                                                                                    // wildcard text.
                                                                                    FirebaseException e = (FirebaseException) task.getException();
                                                                                    if (e != null){
                                                                                        Snackbar.make(
                                                                                                getActivity()
                                                                                                        .findViewById(R.id.postListActivityContainer),
                                                                                                getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()),
                                                                                                Snackbar.LENGTH_LONG
                                                                                        ).show();
                                                                                    }else {
                                                                                        Snackbar.make(
                                                                                                getActivity()
                                                                                                        .findViewById(R.id.postListActivityContainer),
                                                                                                getString(
                                                                                                        R.string.loginactivity_logingoogleerror_repository,
                                                                                                        getString(R.string.loginactivity_loginerror_wildcard)
                                                                                                ),
                                                                                                Snackbar.LENGTH_LONG
                                                                                        ).show();
                                                                                    }
                                                                                }
                                                                            }
                                                                        });

                                                            }
                                                        })
                                                        .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                // Cancelling only closes the confirmation dialog. No
                                                                // Firestore call is made.
                                                                dialogInterface.dismiss();
                                                            }
                                                        });
                                                AlertDialog dialogDelete = builderDelete.create();
                                                dialogDelete.show();
                                                break;
                                            // Writes the negation of the locally held
                                            // currentlyPlaying flag. For example, a group showing
                                            // true is set to false in Firestore.
                                            case 3:
                                                // on-line/off-line
                                                db.collection("groups")
                                                        .document(String.valueOf(group.getId()))
                                                        .update("currentlyPlaying", !group.isCurrentlyPlaying())
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {

                                                                // A new Group is built with every field copied
                                                                // except currentlyPlaying, which is flipped to match
                                                                // what was just written. The next owner tap then
                                                                // offers the opposite label.
                                                                Group updatedElement = new Group(
                                                                        group.getId(),
                                                                        group.getPosition(),
                                                                        group.getMyElo(),
                                                                        !group.isCurrentlyPlaying(),
                                                                        group.getPreferredPj(),
                                                                        group.getParagonID(),
                                                                        group.isActive(),
                                                                        group.getFriendElo(),
                                                                        group.getMessage(),
                                                                        group.getOwnerUID(),
                                                                        group.getPlatform(),
                                                                        group.getVoiceSoft(),
                                                                        group.getUserPic(),
                                                                        group.getReportUid(),
                                                                        group.getNickName(),
                                                                        group.getLanguage()
                                                                );
                                                                // The old object's position is looked up and the new
                                                                // element is placed in the same slot, so the row
                                                                // keeps its place in the list. There is no failure
                                                                // listener, so a failed update leaves the row
                                                                // unchanged and shows nothing.
                                                                adapter.notifyItemChanged(mGroupArrayList.indexOf(group));
                                                                mGroupArrayList.set(mGroupArrayList.indexOf(group), updatedElement);


                                                            }
                                                        });

                                                break;
                                        }

                                    }
                                });

                        // The menu is shown right away. Each action runs only when its item is
                        // picked.
                        AlertDialog dialogUser = builderUser.create();
                        dialogUser.show();

                    }else{

                        // not the owner: check whether the user already sent a request to this group
                        db.collection("groups").document(String.valueOf(group.getId()))
                                .collection("requests").document(user.getUid())
                                .get()
                                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                    // Only a successful read leads to a dialog. If the request
                                    // lookup fails, the tap has no visible effect.
                                    @Override
                                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                        if (task.isSuccessful()){

                                            // A request is stored at
                                            // groups/{groupId}/requests/{userUid}, so one user has
                                            // at most one request per group. The document existing
                                            // means the user has already applied.
                                            boolean alreadyRequested = task.getResult().exists();

                                            if (alreadyRequested){


                                                // Mapped to Request so its status can choose between
                                                // the accepted and the pending message further down.
                                                final Request request = task.getResult().toObject(Request.class);
                                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                builder.setTitle(R.string.mainactivity_containerrequesttitle_text);
                                                // Cancelling the request deletes that same requests
                                                // document. The dialog is dismissed and a
                                                // confirmation shown only after the delete succeeds.
                                                builder.setPositiveButton(R.string.mainactivity_containerdelete_text, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialogInterface, int i) {
                                                        db.collection("groups")
                                                                .document(String.valueOf(group.getId()))
                                                                .collection("requests")
                                                                .document(user.getUid())
                                                                .delete()
                                                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                    @Override
                                                                    public void onComplete(@NonNull Task<Void> task) {
                                                                        if (task.isSuccessful()){

                                                                            dialogInterface.dismiss();
                                                                            Snackbar.make(
                                                                                    getActivity()
                                                                                            .findViewById(R.id.postListActivityContainer),
                                                                                    R.string.mainactivity_containercancel_text, Snackbar.LENGTH_LONG
                                                                            ).show();

                                                                        }else{
                                                                            // Same error handling as the post delete: the
                                                                            // exception's message if there is one, otherwise the
                                                                            // generic wildcard text in the same template.
                                                                            FirebaseException e = (FirebaseException) task.getException();
                                                                            if (e != null){
                                                                                Snackbar.make(
                                                                                        getActivity()
                                                                                                .findViewById(R.id.postListActivityContainer),
                                                                                        getString(R.string.loginactivity_logingoogleerror_repository,
                                                                                                e.getLocalizedMessage()), Snackbar.LENGTH_LONG
                                                                                ).show();

                                                                            }else{

                                                                                Snackbar.make(
                                                                                        getActivity()
                                                                                                .findViewById(R.id.postListActivityContainer),
                                                                                        getString(
                                                                                                R.string.loginactivity_logingoogleerror_repository,
                                                                                                getString(R.string.loginactivity_loginerror_wildcard)
                                                                                        ), Snackbar.LENGTH_LONG
                                                                                ).show();
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                    }
                                                });
                                                // Closes the dialog and leaves the request in place.
                                                builder.setNegativeButton(getString(R.string.global_cancel_text), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                    }
                                                });
                                                // A true status shows the accepted message plus an
                                                // info button. A false status shows only the
                                                // not-accepted message and no info button.
                                                if (request.isStatus()){
                                                    builder.setMessage(R.string.mainactivity_containeracceptedrequest_text);
                                                    builder.setNeutralButton(R.string.global_info_text, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            // The info dialog shows the group's paragon ID
                                                            // followed by the accepted text, and offers a button
                                                            // to open the chat.
                                                            AlertDialog.Builder builderInfo = new AlertDialog.Builder(getActivity())
                                                                    .setTitle(R.string.dialoginfo_title_text)
                                                                    .setMessage(getString(R.string.dialoginfo_paragonid_text) + group.getParagonID()
                                                                            + "\n" + getString(R.string.group_container_accepted_text))
                                                                    .setNegativeButton(R.string.global_messageclo_text, new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                                            dialogInterface.dismiss();
                                                                        }
                                                                    })

                                                                    .setPositiveButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                                            // subscribe to the group's chat topic before opening the chat
                                                                            FirebaseMessaging.getInstance().subscribeToTopic("chat-" + group.getId());
                                                                            // The chat screen gets the group id, the current
                                                                            // user's UID under "ownerID" and the group owner's
                                                                            // UID under "pushID". The subscription to "chat-"
                                                                            // plus the group id is requested before the screen
                                                                            // starts.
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
                                                }else{
                                                    // A request that is not yet accepted gets only the
                                                    // delete and cancel buttons.
                                                    builder.setMessage(R.string.mainactivity_containerrequestnotacceptet_text);
                                                }



                                                // Buttons and message are all set before create, so
                                                // the shown dialog matches the request's status.
                                                AlertDialog dialog = builder.create();
                                                dialog.show();


                                            }else{
                                                // no request sent yet: show the group dialog

                                                if (ParagonUtils.hasInternet(getActivity())){
                                                    // The group goes to the dialog as a Parcelable under
                                                    // "group" in its arguments. It is shown through the
                                                    // host activity's support fragment manager with the
                                                    // tag "dialogGroup".
                                                    Bundle bundle = new Bundle();
                                                    bundle.putParcelable("group", group);
                                                    DialogGroup dialogGroup = new DialogGroup();
                                                    dialogGroup.setArguments(bundle);
                                                    dialogGroup.show(getActivity().getSupportFragmentManager(), "dialogGroup");

                                                }else{
                                                    // Without a connection the group dialog is not
                                                    // opened, and only a short toast is shown.
                                                    Toast.makeText(getActivity(), getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                                                }
                                            }


                                        }
                                    }
                                });


                    }
            }

        } else{
            // Unlike loadData and loadMoreData, a tap without a signed-in user only shows the
            // message and leaves the host activity open.
            ParagonUtils.showSnackBarUserNull(getActivity()
                    .findViewById(R.id.postListActivityContainer), getActivity());
        }
    }
}
