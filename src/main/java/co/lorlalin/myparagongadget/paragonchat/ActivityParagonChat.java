/*
 * Shows one group chat: up to 50 messages listened to live from Firestore, plus a text box and
 * send button that write new messages. The chat lives under
 * groups/{groupID}/requests/{X}/chats/{X}/messages, where X is the ownerID extra when the intent
 * carries one and otherwise the signed-in user's uid; the listener and the send path choose X the
 * same way. onCreate reads the intent and builds the views and adapter, onStart attaches the
 * snapshot listener and onStop removes it. Every lifecycle callback writes to preferences whether
 * the chat is showing and for which groupID. After a successful write the text box is cleared and
 * a push is sent through PushMessageChatAsync.
 */
package co.lorlalin.myparagongadget.paragonchat;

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
import co.lorlalin.myparagongadget.push.PushMessageChatAsync;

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

public class ActivityParagonChat extends AppCompatActivity implements View.OnClickListener
{
    private RecyclerView mRecyclerView;
    private ChatParagonAdapter adapter;
    private EditText mEditText;
    private Button mButton;
    /**
     * Set only when the intent has both groupID and ownerID; null picks the signed-in user's uid
     * as the chat path key in both onStart and onClick.
     */
    private String ownerID;
    /**
     * Holds the same ownerID extra and is passed to the push task; it stays null when no ownerID
     * came in.
     */
    private String finalOwner;
    /**
     * The adapter is built on this same list, so the snapshot callbacks clear and refill it in
     * place and then notify the adapter.
     */
    private ArrayList<Message> mMessageArrayList = new ArrayList<>();
    private ListenerRegistration mRegistration;
    private ProgressBar mProgressBar;
    private CoordinatorLayout container;
    /**
     * Zero means no usable group: getLongExtra falls back to 0 when the extra is missing, and both
     * onCreate and onClick end the activity on it.
     */
    private long groupID = 0;
    /**
     * Passed as is to the push task after a send; it may be null when the intent carries no
     * pushID.
     */
    private String pushID;
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    private AdView mAdView;


    @Override
    protected void onResume()
    {
        super.onResume();
        // Also stores the chat-open flag and group id in preferences, as onStart does, so the
        // stored state is current whenever the activity is in front.
        ParagonApp.activityResumed();
        ParagonUtils.preferenceSaveParagonChat(this,true);
        ParagonUtils.preferenceSaveParagonChatGroupID(this,groupID);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        ParagonApp.activityPaused();
        // The flag turns false whenever the activity leaves the foreground; onStart and onResume
        // set it back to true.
        ParagonUtils.preferenceSaveParagonChat(this,false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this,groupID);
    }

    @Override
    protected void onStart()
    {
        // The listener is attached here and removed in onStop, so messages are only listened to
        // while the activity is visible.
        super.onStart();
        ParagonUtils.preferenceSaveParagonChat(this,true);
        ParagonUtils.preferenceSaveParagonChatGroupID(this,groupID);

            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

            // A missing session ends the activity before any listener is attached, so
            // mRegistration stays null and onStop skips the remove.
            if(user == null)
            {
                Toast.makeText(this, getString(R.string.global_sessionexpired_text),Toast.LENGTH_SHORT).show();
                finish();
            }else{
                if(ownerID == null)
                {
                    // no ownerID was passed, so the chat is stored under the current user's id
                    mRegistration = db.collection("groups")
                            .document(String.valueOf(groupID))
                            .collection("requests")
                            .document(user.getUid())
                            .collection("chats")
                            .document(user.getUid())
                            .collection("messages")
                            .orderBy("id", Query.Direction.DESCENDING)
                            .limit(50)
                            .addSnapshotListener(this, new EventListener<QuerySnapshot>()
                            {
                                @Override
                                public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e)
                                {
                                    // A listener error shows a toast and leaves the list and
                                    // adapter untouched.
                                    if(e != null)
                                    {
                                       Toast.makeText(ActivityParagonChat.this, e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                    }else{
                                        // Each snapshot carries the full current result, so the list
                                        // is cleared and rebuilt rather than appended to; an error
                                        // leaves the shown messages as they are.
                                        mMessageArrayList.clear();

                                        // Documents come ordered by descending id, so index 0 is
                                        // the newest message; the reversed layout manager draws it
                                        // at the bottom.
                                        for(DocumentSnapshot dc : documentSnapshots.getDocuments())
                                        {
                                            if(dc.exists())
                                            {
                                                mMessageArrayList.add(dc.toObject(Message.class));
                                            }
                                        }

                                        if(mMessageArrayList.isEmpty())
                                        {
                                            mProgressBar.setVisibility(View.GONE);
                                        }else{
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                        // The adapter shares mMessageArrayList, so one full
                                        // refresh shows the rebuilt list.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }else{
                    // Same query and handling as above, but keyed by the ownerID passed in the
                    // intent instead of the current user's uid.
                    mRegistration = db.collection("groups")
                            .document(String.valueOf(groupID))
                            .collection("requests")
                            .document(ownerID)
                            .collection("chats")
                            .document(ownerID)
                            .collection("messages")
                            .orderBy("id", Query.Direction.DESCENDING)
                            .limit(50)
                            .addSnapshotListener(this, new EventListener<QuerySnapshot>()
                            {
                                @Override
                                public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e)
                                {
                                    if(e != null)
                                    {
                                        Toast.makeText(ActivityParagonChat.this, e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                    }else{
                                        // Each snapshot holds the whole current result, so the
                                        // list is rebuilt from scratch here too.
                                        mMessageArrayList.clear();

                                        for(DocumentSnapshot dc : documentSnapshots.getDocuments())
                                        {
                                            if(dc.exists())
                                            {
                                                mMessageArrayList.add(dc.toObject(Message.class));
                                            }
                                        }

                                        if(mMessageArrayList.isEmpty())
                                        {
                                            mProgressBar.setVisibility(View.GONE);
                                        }else{
                                            mProgressBar.setVisibility(View.GONE);
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Null when onStart finished the activity for a missing user, so no listener was ever
        // attached.
        if(mRegistration != null)
        {
            mRegistration.remove();
        }
        ParagonUtils.preferenceSaveParagonChat(this,false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this,groupID);
    }

    @Override
    protected void onDestroy()
    {
        // Leaves the chat flag false even if onStop did not run first.
        super.onDestroy();
        ParagonUtils.preferenceSaveParagonChat(this,false);
        ParagonUtils.preferenceSaveParagonChatGroupID(this,groupID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paragon_chat);

        mAdView = findViewById(R.id.chatParagonActivityBanner);
        // The banner is only shown and loaded when ParagonUtils reports a connection; otherwise it
        // keeps the visibility set in the layout.
        if(ParagonUtils.hasInternet(this))
        {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        Intent intent = getIntent();
        // Both extras means the chat belongs to the given owner; groupID alone means the current
        // user's own chat.
        if(intent.hasExtra("groupID") && intent.hasExtra("ownerID"))
        {
            /*
             * Initialize here the groupID and ownerID
             * */
            groupID = intent.getLongExtra("groupID",0);
            ownerID = intent.getStringExtra("ownerID");
            pushID = intent.getStringExtra("pushID");
            finalOwner = intent.getStringExtra("ownerID");
        } else if(intent.hasExtra("groupID"))
        {
          /*
           * Initialize here the groupID,
           * the ownerID is NOT included
           * */
          groupID = intent.getLongExtra("groupID",0);
        }else{ // if no data included
            pushID = intent.getStringExtra("pushID");
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        }

        // Also catches a groupID extra that was present but 0. The rest of the setup is skipped,
        // so no views or adapter exist for the finishing activity.
        if(groupID == 0) // if unknown error happened
        {
            Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
            finish();
        }else{
            // set our custom toolbar and initalize
            Toolbar toolbar = findViewById(R.id.chatActivityToolBar);
            setSupportActionBar(toolbar);

            // getSupportActionBar() returns the toolbar just set, so it is not null here.
            getSupportActionBar().setTitle(R.string.chatactivity_toolbar_text);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            toolbar.setNavigationOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    finish();
                }
            });

            mRecyclerView = findViewById(R.id.chatActivityRecyclerView);
            mProgressBar = findViewById(R.id.chatActivityprogressBar);
            container = findViewById(R.id.chatActivityContainer);


            /*
             * Initialize the custom edittext and add a text watcher into this to enable/disable the button
             * if the user writes any character.
             * */

            mEditText = findViewById(R.id.chatActivityEditText);
            // Keeps the send button enabled only while the trimmed text is not empty. For example,
            // "  " trims to length 0 and disables it, while " hi " trims to "hi" and enables it.
            mEditText.addTextChangedListener(new TextWatcher()
            {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
                {
                    if(charSequence.toString().trim().length() > 0)
                    {
                        mButton.setEnabled(true);
                    }else{
                        mButton.setEnabled(false);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) { }
            });

            // Assigned after the watcher is added; the watcher uses mButton only on later text
            // edits.
            mButton = findViewById(R.id.chatActivityButtonSend);
            mButton.setOnClickListener(this);

            setupAdapter();
            setupRecyclerView();
        }
    }

    private void setupRecyclerView()
    {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Reversed so that position 0, the newest message from the descending query, sits at the
        // bottom and older messages stack above it.
        layoutManager.setReverseLayout(true);

        mRecyclerView.setLayoutManager(layoutManager); // set the linearlayoutmanager to the recyclerview
        mRecyclerView.setAdapter(adapter); // assign an adapter to the recyclerview
    }

    private void setupAdapter()
    {
        // Built on mMessageArrayList itself, not a copy, so the snapshot callbacks update what it
        // shows.
        adapter = new ChatParagonAdapter(this,mMessageArrayList);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.chatActivityButtonSend)
        {

            // Disabled before the write starts, so repeated taps cannot send the same text again
            // while the write is in flight. Only a failed write or no internet re-enables it here.
            mButton.setEnabled(false);
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if(user == null)
            {
                Toast.makeText(this, getString(R.string.global_sessionexpired_text),Toast.LENGTH_SHORT).show();
                finish();
            }else{
                // Only reachable if onCreate's own check let a zero groupID through; without it
                // the write would go to a group document "0".
                if(groupID == 0)
                {
                    Toast.makeText(this, getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
                    finish();
                }else{

                    // check if the user has internet
                    if(!ParagonUtils.hasInternet(this))
                    {
                        // The button is enabled again here because no write was started and the
                        // typed text is still there.
                        Snackbar.make(container,getString(R.string.global_notinternet_error),Snackbar.LENGTH_LONG).show();
                        mButton.setEnabled(true);
                    }else{

                        // One timestamp serves as the message document id and is passed twice to
                        // the Message constructor, so both values match.
                        long time = (System.currentTimeMillis());
                        Message message = new Message(time,mEditText.getText().toString().trim(),time,user.getUid(),ParagonUtils.preferenceGetUserNick(this));

                        // same chat path the snapshot listener reads from
                        String chatOwnerID = ownerID != null ? ownerID : user.getUid();

                        // set() writes the message document keyed by its timestamp, under the same
                        // path the snapshot listener reads, so the new message shows through that
                        // listener rather than being added locally.
                        db.collection("groups")
                                .document(String.valueOf(groupID))
                                .collection("requests")
                                .document(chatOwnerID)
                                .collection("chats")
                                .document(chatOwnerID)
                                .collection("messages")
                                .document(String.valueOf(time))
                                .set(message)
                                .addOnSuccessListener(new OnSuccessListener<Void>()
                                {
                                    @Override
                                    public void onSuccess(Void aVoid) // if message was successfully sended to firestore
                                    {
                                        // Clearing the text fires the watcher with an empty
                                        // string, so the button stays disabled until the user
                                        // types again.
                                        mEditText.setText(""); // reset message editText to the initial state

                                        /*
                                         * Send the push message asynchronously
                                         * */

                                        new PushMessageChatAsync().execute(String.valueOf(groupID), ParagonUtils.preferenceGetUserNick(ActivityParagonChat.this),getString(R.string.push_bodymessage_text),pushID, finalOwner, user.getUid());
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener()
                                {
                                    @Override
                                    public void onFailure(@NonNull Exception e)
                                    {
                                        // The typed text is kept after a failed write, so enabling
                                        // the button lets the user tap send again for the same
                                        // message.
                                        mButton.setEnabled(true);
                                        Toast.makeText(ActivityParagonChat.this, e.getLocalizedMessage(),Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                }
            }
        }
    }
}
