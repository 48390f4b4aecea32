/*
 * Shows the requests filed against one group as a live grid and lets the user accept or revoke
 * each one. onCreate reads the group id from the launching intent, builds a Firestore query on
 * that group's request subcollection and wires the views. onStart then asks the presenter, which
 * asks the repository, to listen on that query, and each snapshot comes back through
 * onFetchSuccess into the mRequests list shown by the adapter. Tapping a card opens a dialog whose
 * buttons flip the request's status field, join or leave the group's chat messaging topic, send an
 * acceptance push or open the chat screen.
 */
package co.lorlalin.myparagongadget.fortniterequests;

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
import co.lorlalin.myparagongadget.fornitechat.ActivityFortniteChat;
import co.lorlalin.myparagongadget.fortniterequests.adapter.FortniteRequestAdapter;
import co.lorlalin.myparagongadget.fortniterequests.adapter.FortniteRequestOnclick;
import co.lorlalin.myparagongadget.push.PushRequestFortAcceptedPostAsync;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FortniteRequestActivity extends AppCompatActivity implements FortniteRequestOnclick, FortniteRequestActivityView {

    /**
     * Built once in onCreate and reused by every onStart, so each restart listens on the same
     * group's requests; it caps the result at 50 documents.
     */
    private Query query;
    private ListenerRegistration registration;
    /**
     * Backing list for the grid; onFetchSuccess refills it in place, and the dialog logic reads it
     * to see which other requests are accepted.
     */
    private ArrayList<Request> mRequests = new ArrayList<>();

    //Firebase
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    //Views
    private CoordinatorLayout container;
    private RecyclerView mRecyclerView;
    private FortniteRequestAdapter adapter;
    private ProgressBar mProgressBar;
    private LinearLayout emptyMessage;
    /**
     * Group whose requests are shown; zero means the intent gave no usable id, and the screen then
     * closes.
     */
    private long groupID;

    //Presenter
    private FortniteRequestActivityPresenter presenter;

    // ============================================ ANDROID LIFE CYCLE =======================
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with ParagonApp.activityPaused in onPause, so each resume reported here is
        // followed by a pause report.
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
        // The presenter is created only when onCreate found a nonzero group id, so this check
        // keeps requestData from being called on a null presenter.
        if (groupID == 0) {
            Toast.makeText(this, R.string.requestlist_fetcherror_error, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // The repository registers the query's listener with this activity as its scope, so
            // Firestore detaches it when the activity stops and the next onStart attaches a fresh
            // one.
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

        //View
        setContentView(R.layout.activity_request);
        //Set Toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.requestActivityToolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Grab Parameters
        Intent i = getIntent();
        // A missing extra and an extra of 0 both leave groupID at 0, which the check below treats
        // as an error.
        if (i.hasExtra("groupID")) {
            groupID = i.getLongExtra("groupID", 0);
        }

        //Grab Data
        if (groupID == 0) {
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            //Prepare the message query
            query = db.collection("fortgroups")
                    .document(String.valueOf(groupID))
                    .collection("fortrequests")
                    .limit(50);

            initCollapsingToolbar();

            //View Binds
            mRecyclerView = (RecyclerView) findViewById(R.id.requestActivityRecyclerView);
            mProgressBar = (ProgressBar) findViewById(R.id.requestActivityProgress);
            container = (CoordinatorLayout) findViewById(R.id.requestActivityContainer);
            emptyMessage = (LinearLayout) findViewById(R.id.requestActivityErrorContainer);

            //Init adapter
            setupAdapter();

            //Init RecyclerView
            setupRecyclerView();

            //Init Presenter
            presenter = new FortniteRequestActivityPresenterImpl(this);
        }
    }

    //============================================= VIEW LOGIC ==============================================================//
    //TOOLBAR EVENTS
    private void initCollapsingToolbar() {
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // The title starts blank and is set only when the bar is fully collapsed, so the text does
        // not show over the expanded header.
        collapsingToolbar.setTitle(" ");
        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);
        // hiding & showing the title when toolbar expanded & collapsed
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read on the first offset event and cached;
                // verticalOffset runs from 0 when expanded down to minus that range.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The bar is fully collapsed when the offset cancels the range, e.g. range 300 and
                // offset -300 give 0; isShow makes the title go back to blank only once when the
                // bar starts expanding again.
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
        // Two columns by default, three when the isTab boolean resource is true.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        if (getResources().getBoolean(R.bool.isTab)) {
            layoutManager = new GridLayoutManager(this, 3);
            mRecyclerView.setLayoutManager(layoutManager);
        } else {
            mRecyclerView.setLayoutManager(layoutManager);
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Must run before setupRecyclerView, which hands this adapter to the RecyclerView.
     */
    private void setupAdapter() {
        adapter = new FortniteRequestAdapter(mRequests, this, this);
    }

    /**
     * Builds the dialog for a tapped request: status true means already accepted and offers revoke
     * and chat, otherwise it offers accept; the close button only dismisses the dialog in both
     * cases.
     */
    @Override
    public void onButtonClick(final Request request) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getString(R.string.global_messageclo_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (request.isStatus()) {
            builder.setTitle(R.string.requestactivity_titleacecepted_Text);
            builder.setMessage(R.string.requestactivity_bodyaccepted_Text);
            builder.setPositiveButton(getString(R.string.requestactivity_dialogdelete_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Requests are stored under the owner's id, so this update targets that
                    // owner's single request document in this group.
                    db.collection("fortgroups")
                            .document(String.valueOf(groupID))
                            .collection("fortrequests")
                            .document(request.getOwnerID())
                            .update("status", false)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Leaves the group's chat topic only after the status
                                        // write has succeeded, and only when no other request of
                                        // the group is still accepted.
                                        boolean othersAccepted = false;
                                        // Scans the locally held list and skips the revoked owner
                                        // by id, because that entry may still show accepted until
                                        // the listener delivers the new snapshot.
                                        for (Request other : mRequests) {
                                            if (other.isStatus() && !other.getOwnerID().equals(request.getOwnerID())) othersAccepted = true;
                                        }
                                        if (!othersAccepted) FirebaseMessaging.getInstance().unsubscribeFromTopic("chat-" + groupID);
                                        Snackbar.make(container, R.string.requestactivity_succesdelete_text, Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        // When the failed task carries no exception, the generic
                                        // login error text with its wildcard argument is shown
                                        // instead.
                                        FirebaseException e = (FirebaseException) task.getException();
                                        if (e != null) {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
            });
            builder.setNeutralButton(getString(R.string.global_chat_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Joins the group's chat topic before opening the chat; the owner id is passed
                    // both as ownerID and as pushID.
                    FirebaseMessaging.getInstance().subscribeToTopic("chat-" + groupID);
                    Intent i = new Intent(FortniteRequestActivity.this, ActivityFortniteChat.class);
                    i.putExtra("groupID", groupID);
                    i.putExtra("ownerID", request.getOwnerID());
                    i.putExtra("pushID", request.getOwnerID());
                    startActivity(i);
                }
            });
        } else {
            builder.setTitle(R.string.requestactivity_titlenotaccepted_Text);
            builder.setMessage(R.string.requestactivity_bodynoacepted_text);
            builder.setPositiveButton(getString(R.string.requestactivity_dialogaccept_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    db.collection("fortgroups")
                            .document(String.valueOf(groupID))
                            .collection("fortrequests")
                            .document(request.getOwnerID())
                            .update("status", true)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if (task.isSuccessful()) {
                                        // Only after the write succeeds does the device join the
                                        // chat topic and start the push task, whose arguments are
                                        // the group id, the current user's nickname from
                                        // preferences, the body text and the accepted owner's id.
                                        FirebaseMessaging.getInstance().subscribeToTopic("chat-" + groupID);
                                        new PushRequestFortAcceptedPostAsync().execute(String.valueOf(groupID), ParagonUtils.preferenceGetUserNick(FortniteRequestActivity.this), getString(R.string.requestactivity_pushbody_text), request.getOwnerID());
                                        Snackbar.make(container, R.string.requestactivity_successaccept_text, Snackbar.LENGTH_SHORT).show();
                                    } else {
                                        FirebaseException e = (FirebaseException) task.getException();
                                        if (e != null) {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Snackbar.LENGTH_SHORT).show();
                                        } else {
                                            Snackbar.make(container, getResources().getString(R.string.loginactivity_loginerror_text, getString(R.string.loginactivity_loginerror_wildcard)), Snackbar.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public void onFetchSuccess(ArrayList<Request> requests) {
        // An empty snapshot still counts as success: it shows the empty message instead of closing
        // the screen.
        if (requests.isEmpty()) {
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
        mProgressBar.setVisibility(View.GONE);
        // Clears and refills the existing list instead of reassigning it, so the list passed to
        // the adapter's constructor still holds the current data when notifyDataSetChanged
        // redraws.
        mRequests.clear();
        mRequests.addAll(requests);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onFetchError(String error) {
        // Any listener error ends the screen after showing the message the repository built.
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        finish();
    }
}
