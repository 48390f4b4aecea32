/*
 * Chat screen for one group conversation. onCreate takes groupID and an optional ownerID from the
 * Intent and builds the views and adapter that onStart and onClick depend on. onStart attaches a
 * live Firestore query for the newest 50 messages under that group and owner, and onStop removes
 * it. Every snapshot refills the one list shown by ChatParagonAdapter, and onClick writes new
 * messages to the same path and then starts a push task. Each lifecycle step also stores a
 * chat-open flag and the group id through ParagonUtils.
 */
package co.lorlalin.myparagongadget.fornitechat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Message;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.paragonchat.ChatParagonAdapter;
import co.lorlalin.myparagongadget.push.PushMessageFortniteChatAsync;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

public class ActivityFortniteChat extends AppCompatActivity implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    private CoordinatorLayout container;
    private Button mButton;
    private EditText mEditText;

    private ChatParagonAdapter adapter;
    /**
     * Shared by reference with the adapter. The listener clears and refills this same object, so
     * reassigning it would leave the adapter showing a stale list.
     */
    private ArrayList<Message> mMessageArrayList = new ArrayList<>();
    /**
     * Zero means no group. It stays 0 when the Intent lacks groupID, and onCreate and onClick both
     * finish the screen in that case.
     */
    private long groupID = 0;
    /**
     * Null unless the Intent carried ownerID. When null, the signed-in user's uid stands in as the
     * chat owner on both the listen path and the send path.
     */
    private String ownerID;
    /**
     * Passed through to the push task. It is set from the Intent only, so it stays null when the
     * screen was opened with groupID alone.
     */
    private String pushID;


    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Handle for the snapshot listener attached in onStart. onStop removes it, so each restart
     * leaves exactly one listener attached.
     */
    private ListenerRegistration mRegistration;

    //For push
    private String finalOwner;

    //ads
    private AdView mAdView;

    /**
     * Sets the chat-open flag to true and stores groupID each time the screen comes to the
     * foreground. onPause, onStop and onDestroy write the flag back to false with the same id.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ParagonApp.activityResumed();
        ParagonUtils.preferenceSaveParagonChat(this, true);
        ParagonUtils.preferenceSaveParagonChatGroupID(this, groupID);

    }

    @Override
    protected void onPause() {
        super.onPause();
        ParagonApp.activityPaused();
        ParagonUtils.preferenceSaveParagonChat(this, false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this, groupID);
    }

    /**
     * Re-attaches the message listener on every start, because onStop removes it. If no user is
     * signed in, the screen closes and mRegistration is left unset.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ParagonUtils.preferenceSaveParagonChat(this, true);
        ParagonUtils.preferenceSaveParagonChatGroupID(this, groupID);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        if (user == null) {
            Toast.makeText(this, getString(R.string.global_sessionexpired_text), Toast.LENGTH_SHORT).show();
            finish();
        } else {

            // Without ownerID the chat lives under the signed-in user's uid, at both the request
            // level and the chat level. With ownerID, the same path is rooted at that id instead.
            if (ownerID == null) {

                // The path is
                // fortgroups/{groupID}/fortrequests/{owner}/fortchats/{owner}/fortmessages.
                // Ordering by id descending with limit 50 yields only the newest 50 messages,
                // newest first: for stored ids 100, 200 and 300 the list becomes 300, 200, 100.
                // Passing the activity ties the listener to its lifecycle.
                mRegistration = db.collection("fortgroups")
                        .document(String.valueOf(groupID))
                        .collection("fortrequests")
                        .document(user.getUid())
                        .collection("fortchats")
                        .document(user.getUid())
                        .collection("fortmessages")
                        .orderBy("id", Query.Direction.DESCENDING)
                        .limit(50)
                        .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                                // Each snapshot carries the whole current result, so the list is
                                // rebuilt from scratch rather than appended to. An error keeps the
                                // messages shown and only stops the spinner.
                                if (e != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                    Toast.makeText(ActivityFortniteChat.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    mMessageArrayList.clear();
                                    for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                                        if (dc.exists()) {
                                            mMessageArrayList.add(dc.toObject(Message.class));
                                        }
                                    }

                                    if (mMessageArrayList.isEmpty()) {
                                        mProgressBar.setVisibility(View.GONE);
                                    } else {
                                        mProgressBar.setVisibility(View.GONE);
                                    }

                                    // A full refresh is needed because the whole list was just
                                    // replaced, and the adapter reads that same list object.
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            } else {
                // Same query and handling as the branch above, but rooted at the ownerID from the
                // Intent. The screen therefore shows that user's chat in this group rather than
                // the signed-in user's own.
                mRegistration = db.collection("fortgroups")
                        .document(String.valueOf(groupID))
                        .collection("fortrequests")
                        .document(ownerID)
                        .collection("fortchats")
                        .document(ownerID)
                        .collection("fortmessages")
                        .orderBy("id", Query.Direction.DESCENDING)
                        .limit(50)
                        .addSnapshotListener(this, new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                                if (e != null) {
                                    mProgressBar.setVisibility(View.GONE);
                                    Toast.makeText(ActivityFortniteChat.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                } else {
                                    mMessageArrayList.clear();
                                    for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                                        if (dc.exists()) {
                                            mMessageArrayList.add(dc.toObject(Message.class));
                                        }
                                    }

                                    if (mMessageArrayList.isEmpty()) {
                                        mProgressBar.setVisibility(View.GONE);
                                    } else {
                                        mProgressBar.setVisibility(View.GONE);
                                    }

                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Removes the listener so no snapshots arrive while the screen is stopped, then sets the
     * chat-open flag to false.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // The registration is null when onStart closed the screen for a missing user and so never
        // attached a query.
        if (mRegistration != null) {
            mRegistration.remove();
        }
        ParagonUtils.preferenceSaveParagonChat(this, false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this, groupID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ParagonUtils.preferenceSaveParagonChat(this, false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this, groupID);
    }

    /**
     * Sets up ads, reads the Intent extras and, only when a non-zero groupID is present, builds
     * the toolbar, input, button, adapter and list. Otherwise it finishes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paragon_chat);

        //Start ads

        mAdView = (AdView) findViewById(R.id.chatParagonActivityBanner);


        //check internet
        if (ParagonUtils.hasInternet(this)) {

            // The banner is shown and an ad requested only when hasInternet reports a connection.
            // Otherwise the banner keeps the visibility set in the layout.
            mAdView.setVisibility(View.VISIBLE);

            AdRequest adRequest = new AdRequest.Builder().build();

            mAdView.loadAd(adRequest);
        }


        //getting the data
        Intent intent = getIntent();

        // Three cases. With both extras, the chat belongs to ownerID, and pushID and finalOwner
        // are set. With groupID alone, the chat is the signed-in user's own and both push values
        // stay null. With neither, an error toast shows and the screen finishes.
        if (intent.hasExtra("groupID") && intent.hasExtra("ownerID")) {
            // The default of 0L makes a missing value count as no group for the check below.
            groupID = intent.getLongExtra("groupID", 0L);
            ownerID = intent.getStringExtra("ownerID");
            pushID = intent.getStringExtra("pushID");

            //For Push
            finalOwner = intent.getStringExtra("ownerID");


        } else if (intent.hasExtra("groupID")) {
            groupID = intent.getLongExtra("groupID", 0L);
        } else {
            pushID = intent.getStringExtra("pushID");
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        }


        //we verify that the group exists
        if (groupID == 0L) {
            // This check is also reached after the branch above called finish, because finish does
            // not end this method. groupID is still 0 then, so no views are set up for a closing
            // screen.
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        } else {

            //Setting the tool bar data
            Toolbar toolbar = (Toolbar) findViewById(R.id.chatActivityToolBar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.chatactivity_toolbar_text);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toolbar arrow simply closes this screen.
                    finish();
                }
            });

            //setting the main activity
            mRecyclerView = (RecyclerView) findViewById(R.id.chatActivityRecyclerView);
            mProgressBar = (ProgressBar) findViewById(R.id.chatActivityprogressBar);
            container = (CoordinatorLayout) findViewById(R.id.chatActivityContainer);

            //edit text configuration and listener
            mEditText = (EditText) findViewById(R.id.chatActivityEditText);
            // Keeps the send button enabled only while the trimmed text is non-empty. For example,
            // three spaces trim to length 0 and disable it. mButton is assigned just below, before
            // any typing can fire this watcher.
            mEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (charSequence.toString().trim().length() > 0) {
                        mButton.setEnabled(true);
                    } else {
                        mButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            //Button configuration and  listener
            mButton = (Button) findViewById(R.id.chatActivityButtonSend);
            // The activity itself receives the click in onClick.
            mButton.setOnClickListener(this);

            //instance the adapter
            setupAdapter();

            //Instance the recycler view
            setupRecyclerView();

        }


    }

    /*
      This method sets up the recycler view.
    */
    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // A reversed layout puts list index 0 at the bottom. Since the query returns the newest
        // message first, the newest message appears at the bottom and older ones stack above it.
        layoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    /*
        This method setup the adapter
    */
    private void setupAdapter() {

        // The adapter gets the same list the snapshot listener refills.
        adapter = new ChatParagonAdapter(this, mMessageArrayList);

    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.chatActivityButtonSend) {

            // Disabled at once so repeated taps cannot send the same text twice while the write is
            // pending. It is re-enabled on failure or when there is no connection. On success,
            // clearing the text keeps it disabled through the watcher.
            mButton.setEnabled(false);

            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            if (user == null) {
                Toast.makeText(this, getString(R.string.global_sessionexpired_text), Toast.LENGTH_SHORT).show();
                finish();
            } else {

                // Guards the send path the same way onCreate does, closing the screen when no
                // group id was received.
                if (groupID == 0L) {
                    Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
                    finish();
                } else {

                    if (ParagonUtils.hasInternet(this)) {


                        // One clock reading serves as id, createdAt and document name, so ids
                        // follow send order and the listener's descending order shows the newest
                        // message first.
                        long time = System.currentTimeMillis();

                        // The text is trimmed before storing, matching the watcher's rule that
                        // blank input cannot be sent.
                        Message message = new Message(
                                time,
                                mEditText.getText().toString().trim(),
                                time,
                                user.getUid(),
                                ParagonUtils.preferenceGetUserNick(this)
                        );

                        // Same chat path as the one listened to in onStart
                        String chatOwner = ownerID != null ? ownerID : user.getUid();

                        // Writes to fortmessages/{time} under the same owner path that onStart
                        // listens to. The document name therefore equals the message id, for
                        // example 5000 for both.
                        db.collection("fortgroups")
                                .document(String.valueOf(groupID))
                                .collection("fortrequests")
                                .document(chatOwner)
                                .collection("fortchats")
                                .document(chatOwner)
                                .collection("fortmessages")
                                .document(String.valueOf(time))
                                .set(message)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        // The new message is not added to the list here, because
                                        // the snapshot listener delivers it. Clearing the text
                                        // fires the watcher with empty input, which keeps the
                                        // button disabled. The push task then receives groupID,
                                        // the sender's nick, the body text, pushID, finalOwner and
                                        // the sender's uid.
                                        mEditText.setText("");

                                        //send the push notification to the user
                                        new PushMessageFortniteChatAsync().execute(

                                                String.valueOf(groupID),
                                                ParagonUtils.preferenceGetUserNick(ActivityFortniteChat.this),
                                                getString(R.string.push_bodymessage_text),
                                                pushID,
                                                finalOwner,
                                                user.getUid()
                                        );

                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        // The typed text is left in place, so re-enabling the
                                        // button lets the user retry the same message.
                                        mButton.setEnabled(true);
                                        Toast.makeText(ActivityFortniteChat.this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                    }
                                });

                    } else {
                        // With no connection nothing is written. The text stays and the button is
                        // enabled again for a retry.
                        Snackbar.make(container, getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();
                        mButton.setEnabled(true);
                    }
                }
            }
        }
    }

}
