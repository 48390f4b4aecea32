/*
 * Shows the requests stored under one Firestore group as a live grid and lets the user accept or
 * revoke each one. onCreate reads the group ID from the intent, builds the query for
 * groups/{groupID}/requests capped at 50 documents, and wires up the adapter and presenter;
 * onStart then asks the presenter to listen on that query. Results arrive through onFetchSuccess,
 * which copies them into mRequests, the list the adapter reads. Accepting or revoking writes the
 * request's status field straight to Firestore and adjusts the chat-{groupID} topic subscription,
 * and the snapshot listener then delivers the updated list.
 */
package co.lorlalin.myparagongadget.request;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.paragonchat.ActivityParagonChat;
import co.lorlalin.myparagongadget.push.PushRequestAcceptedPostAsync;
import co.lorlalin.myparagongadget.request.adapters.RequestAdapter;
import co.lorlalin.myparagongadget.request.adapters.RequestOnclick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class RequestActivity extends AppCompatActivity implements RequestOnclick, RequestActivityView {
    private RequestAdapter adapter;
    private Query query;
    private RecyclerView mRecyclerView;
    /**
     * Shared by reference with the adapter and only ever changed in place, so the adapter keeps
     * reading the current contents after notifyDataSetChanged.
     */
    private ArrayList<Request> mRequests = new ArrayList<>();
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Zero means there is no usable group: the intent had no extra or carried 0, and the activity
     * finishes.
     */
    private long groupID;
    private ProgressBar mProgressBar;
    private CoordinatorLayout container;
    private LinearLayout emptyMessage;
    private ListenerRegistration registration;
    private RequestActivityPresenter presenter;

    @Override
    protected void onResume() {
        super.onResume();
        ParagonApp.activityResumed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ParagonApp.activityPaused();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // presenter and query are set only when onCreate found a nonzero groupID, so this guard
        // keeps requestData from being called on a null presenter.
        if (groupID == 0) {
            Toast.makeText(this, R.string.requestlist_fetcherror_error, Toast.LENGTH_SHORT).show();
            finish();

        } else {
            // Runs on every start, so a new snapshot listener is attached each time the activity
            // comes back; the repository scopes that listener to this activity.
            presenter.requestData(groupID, this, registration, query);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (registration != null) {
            registration.remove();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);
        Toolbar toolbar = (Toolbar) findViewById(R.id.requestActivityToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //get groupID
        Intent intent = getIntent();
        if (intent.hasExtra("groupID")) {
            // A default of 0 falls into the same error path as a missing extra.
            groupID = intent.getLongExtra("groupID", 0);
        }
        if (groupID == 0) {
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //set query to firestore
            query = db.collection("groups")
                    .document(String.valueOf(groupID))
                    .collection("requests")
                    .limit(50);
            //initiate collapsing toolbar
            initCollapsingToolbar();
            mRecyclerView = findViewById(R.id.requestActivityRecyclerView);
            mProgressBar = findViewById(R.id.requestActivityProgress);
            container = findViewById(R.id.requestActivityContainer);
            emptyMessage = findViewById(R.id.requestActivityErrorContainer);
            // The adapter has to exist before setupRecyclerView, because that method attaches it.
            setupAdapter();
            setupRecyclerView();
            // Created last; onStart relies on it being non-null whenever groupID is nonzero.
            presenter = new RequestActivityPresenterImpl(this);
        }
    }

    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A single space keeps the title blank while the bar is expanded.
        collapsingToolbar.setTitle(" ");
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The scroll range is read on the first callback rather than at setup, and the
                // cached value is reused afterwards.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 when expanded down to minus the scroll range when
                // fully collapsed; with a range of 300, an offset of -300 sums to 0 and shows the
                // title, while -299 blanks it again if it was showing.
                if (scrollRange + verticalOffset == 0) {
                    collapsingToolbar.setTitle(getString(R.string.requestlist_toolbar_text));
                    isShow = true;
                } else if (isShow) {
                    collapsingToolbar.setTitle(" ");
                    isShow = false;
                }
            }
        });
    }

    private void setupRecyclerView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        // Two columns by default; three when the isTab boolean resource is true.
        if (getResources().getBoolean(R.bool.isTab)) {
            gridLayoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(gridLayoutManager);
        } else {
            mRecyclerView.setLayoutManager(gridLayoutManager);
        }
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    private void setupAdapter() {
        // The adapter is given mRequests itself, so later in-place changes to that list reach the
        // grid.
        adapter = new RequestAdapter(mRequests, this, this);
    }

    @Override
    public void onButtonClick(final Request request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.global_messageclo_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        if (request.isStatus()) {
            builder.setTitle(R.string.requestactivity_titleacecepted_Text);
            builder.setMessage(R.string.requestactivity_bodyaccepted_Text);
            builder.setPositiveButton(getString(R.string.requestactivity_dialogdelete_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Writes status false to the request document keyed by the owner's ID; the
                    // grid updates through the snapshot listener, not here.
                    db.collection("groups")
                            .document(String.valueOf(groupID))
                            .collection("requests")
                            .document(request.getOwnerID())
                            .update("status", false)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Chat pushes for this group are stopped only after the
                                        // write succeeds, and only when no other request of the
                                        // group is still accepted.
                                        boolean othersAccepted = false;
                                        for (Request other : mRequests) {
                                            // The request being revoked is skipped by owner ID
                                            // because mRequests may still show it as accepted when
                                            // this callback runs.
                                            if (other.isStatus() && !other.getOwnerID().equals(request.getOwnerID())) othersAccepted = true;
                                        }
                                        if (!othersAccepted) FirebaseMessaging.getInstance()
                                                .unsubscribeFromTopic("chat-" + groupID);
                                        Snackbar.make(container, R.string.requestactivity_succesdelete_text, Snackbar.LENGTH_LONG).show();
                                    } else {
                                        // The exception is cast to FirebaseException; a null
                                        // exception falls back to the generic error text.
                                        FirebaseException e = (FirebaseException) task.getException();
                                        if (e != null) {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                        } else {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
            });
            // Subscribes before opening the chat so the device receives pushes on chat-{groupID};
            // the owner ID is passed as both ownerID and pushID.
            builder.setNeutralButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //subscribe to paragon topic chat/request
                    FirebaseMessaging.getInstance()
                            .subscribeToTopic("chat-" + groupID);
                    //launch paragon chat screen.
                    Intent intent = new Intent(RequestActivity.this, ActivityParagonChat.class);
                    intent.putExtra("groupID", groupID);
                    intent.putExtra("ownerID", request.getOwnerID());
                    intent.putExtra("pushID", request.getOwnerID());
                    startActivity(intent);
                }
            });
        } else {
            builder.setTitle(R.string.requestactivity_titlenotaccepted_Text);
            builder.setMessage(R.string.requestactivity_bodynoacepted_text);
            builder.setPositiveButton(getString(R.string.requestactivity_dialogaccept_text), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Writes status true. On success it subscribes this device to the group's chat
                    // topic, then sends a push through PushRequestAcceptedPostAsync with the group
                    // ID, the local user's nick, the body text and the request owner's ID, in that
                    // order.
                    db.collection("groups")
                            .document(String.valueOf(groupID))
                            .collection("requests")
                            .document(request.getOwnerID())
                            .update("status", true)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        FirebaseMessaging
                                                .getInstance()
                                                .subscribeToTopic("chat-" + groupID);
                                        new PushRequestAcceptedPostAsync()
                                                .execute(
                                                        String.valueOf(groupID),
                                                        ParagonUtils.preferenceGetUserNick(RequestActivity.this),
                                                        getString(R.string.requestactivity_pushbody_text),
                                                        request.getOwnerID()
                                                );
                                        Snackbar.make(container, R.string.requestactivity_successaccept_text, Snackbar.LENGTH_LONG).show();
                                    } else {
                                        FirebaseException e = (FirebaseException) task.getException();
                                        if (e != null) {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_LONG).show();
                                        } else {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_LONG).show();
                                        }
                                    }
                                }
                            });
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onFetchSuccess(ArrayList<Request> requests) {
        // An empty result shows the empty message, but the code below still runs and clears the
        // grid.
        if (requests.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
        // Hidden on the first result and stays hidden for later snapshots.
        mProgressBar.setVisibility(View.GONE);
        // The list is copied rather than kept because the repository clears and refills the same
        // list on every event; holding that list directly would change the adapter's data without
        // notifyDataSetChanged.
        mRequests.clear();
        mRequests.addAll(requests);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchError(String error) {
        // Any listener error closes the screen after showing the message the repository built.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
