/*
 * Shows a live free chat. While the fragment is started, it listens to the newest 30 documents of
 * the freechat collection ordered by id descending, refills the shared message list on each
 * snapshot and notifies the adapter. Sending runs a chain of checks before it writes a Message
 * keyed by the current time and starts a push task: network, accepted chat EULA, signed-in user,
 * verified email after a reload, and no ban document. The send button is disabled for that chain
 * and re-enabled on most paths that stop it; otherwise its enabled state follows whether the
 * trimmed input is non-empty. The options menu switches a stored preference and the topic
 * subscription for chat notifications, and shows whichever of two menu items undoes the current
 * choice.
 */
package co.lorlalin.myparagongadget.freechat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Message;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.fornitechat.ChatFortniteAdapter;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public class FragmentFreeChat extends Fragment implements View.OnClickListener {

    private RecyclerView mRecyclerView;
    /**
     * The adapter built in setupAdapter holds this same list object, so the snapshot listener
     * clears and refills it in place rather than replacing it, and notifyDataSetChanged then shows
     * the change.
     */
    private ArrayList<Message> mMessageArrayList = new ArrayList<>();
    private ChatFortniteAdapter adapter;
    private ProgressBar mProgressBar;
    private CoordinatorLayout containa;
    private EditText mEditText;
    private Button mButton;
    //firestore
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Set in onStart and removed in onStop, so snapshot updates arrive only while the fragment is
     * started.
     */
    private ListenerRegistration mRegistration;
    /**
     * notifications is the item that turns chat notifications on and notificationON the one that
     * turns them off; the visibility changes below always show one and hide the other.
     */
    private MenuItem notificationON, notifications;

    public FragmentFreeChat() {// Required empty public constructor
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ends the snapshot updates registered in onStart.
        mRegistration.remove();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The query returns at most 30 documents, highest id first. Passing the activity also ties
        // the listener to that activity's lifecycle.
        mRegistration = db.collection("freechat")
                .orderBy("id", Query.Direction.DESCENDING).limit(30)
                .addSnapshotListener(getActivity(), new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot documentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (e != null) {
                            // An error brings no result, so the messages shown stay as they are.
                            Toast.makeText(ParagonApp.getInstance(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                        } else {
                            // The list is rebuilt from scratch on each snapshot, so it never holds
                            // more than the snapshot's documents, at most 30, whatever was shown
                            // before.
                            mMessageArrayList.clear();

                            for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                                 if(dc.exists()){
                                     mMessageArrayList.add(dc.toObject(Message.class));
                                 }
                            }

                            //messages
                            if (mMessageArrayList.isEmpty()) {
                                mProgressBar.setVisibility(View.GONE);
                            } else {
                                mProgressBar.setVisibility(View.GONE);
                            }
                            // Full refresh, because every entry may have changed. The adapter
                            // reads the same list object.
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View v = inflater.inflate(R.layout.fragment_freechat, container, false);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.FreeChatActivityRecyclerView);
        mProgressBar = (ProgressBar) v.findViewById(R.id.FreeChatActivityprogressBar);
        containa = (CoordinatorLayout) v.findViewById(R.id.FreeChatActivityContainer);
        mEditText = (EditText) v.findViewById(R.id.FreeChatActivityEditText);
        // mButton is assigned a few lines below, but this callback runs only on later text
        // changes, by which time it is set.
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Whitespace-only input, for example three spaces, trims to length 0 and keeps
                // send disabled; any visible character enables it.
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
        mButton = (Button) v.findViewById(R.id.FreeChatActivityButtonSend);
        mButton.setOnClickListener(this);

        // The adapter must exist before setupRecyclerView attaches it, and it must wrap the same
        // list that the snapshot listener fills.
        setupAdapter();
        setupRecyclerView();

        return v;
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // Reverse layout draws position 0 at the bottom. Since the query sorts by id descending,
        // the first document in the snapshot sits at the bottom with the rest above it.
        layoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }

    private void setupAdapter() {
        adapter = new ChatFortniteAdapter(getActivity(), mMessageArrayList);
    }


    public void hideKeyboard(View view) {
        // Gets the input method service through the application instance; the window token comes
        // from the view passed in, here the send button.
        InputMethodManager imm = (InputMethodManager) ParagonApp.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(final View view) {

        if (view.getId() == R.id.FreeChatActivityButtonSend) {

            // Disabled first so more taps do not start another send while the asynchronous checks
            // below are running.
            mButton.setEnabled(false);
            hideKeyboard(view);

            if (!ParagonUtils.hasInternet(ParagonApp.getInstance())) {
                Snackbar.make(containa, getString(R.string.global_notinternet_error), Snackbar.LENGTH_LONG).show();
                mButton.setEnabled(true);
               } else {
                // If the EULA is not yet accepted, this tap only shows the dialog and sends
                // nothing. Accepting just stores the flag, so the user must tap send again.
                if (!ParagonUtils.preferenceGetEULAFreeChat(ParagonApp.getInstance())) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.free_chat_eula_title)
                            .setMessage(R.string.free_chat_eula)
                            .setPositiveButton(R.string.global_accept_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ParagonUtils.preferenceEULAFreeChat(getActivity(), true);
                                }
                            })
                            .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    mButton.setEnabled(true);
                } else {
                    final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    if (user != null) {
                        // The reload refreshes the cached user so its verification state is
                        // current. onComplete runs whether or not the reload succeeded.
                        user.reload().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                user.reload();
                                if (!user.isEmailVerified()) {
                                    ParagonUtils.showSnackBarUserNotVerified(containa, getActivity(), user);
                                    mButton.setEnabled(true);
                                } else {
                                    // A ban is a document in bans keyed by the user's uid. The
                                    // banned message appears only when that document's uid field
                                    // equals the user's uid.
                                    db.collection("bans").document(user.getUid()).get()
                                            .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                @Override
                                                public void onSuccess(DocumentSnapshot documentSnapshot) {

                                                    if (documentSnapshot.exists()) {
                                                        if (documentSnapshot.getString("uid").equals(user.getUid())) {
                                                          Snackbar.make(containa, R.string.free_chat_banned, Snackbar.LENGTH_LONG).show();
                                                            mButton.setEnabled(true);
                                                        }
                                                    } else {
                                                        // One timestamp is passed twice to Message and is
                                                        // also the document key; for example, 1000 is
                                                        // written as document "1000" in freechat.
                                                        final long time = System.currentTimeMillis();
                                                        final Message message = new Message(time, mEditText.getText().toString().trim(), time, user.getUid(),
                                                                ParagonUtils.preferenceGetUserNick(getActivity()));
                                                        db.collection("freechat").document(String.valueOf(time)).set(message)
                                                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                    @Override
                                                                    public void onSuccess(Void aVoid) {
                                                                        // After the write succeeds, PushMessageFreeChatAsync
                                                                        // starts with the key, the stored nickname, the push
                                                                        // body text and the uid. Clearing the text then
                                                                        // makes the watcher disable the button until new
                                                                        // text is typed.
                                                                        new PushMessageFreeChatAsync().execute(String.valueOf(time), ParagonUtils.preferenceGetUserNick(getActivity()), getString(R.string.requestactivity_pushbody_text), user.getUid());
                                                                        mEditText.setText("");
                                                                    }
                                                                })
                                                                .addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        // On a failed write the text is kept for another try
                                                                        // and the button is enabled again.
                                                                        mButton.setEnabled(true);
                                                                        Toast.makeText(ParagonApp.getInstance(), "chat " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                    }}})
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    mButton.setEnabled(true);
                                                    Toast.makeText(ParagonApp.getInstance(), "bans " + e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        });
                    } else {
                        // Clearing the text makes the watcher disable the button, and the next
                        // line enables it again.
                        mEditText.setText("");
                        mButton.setEnabled(true);
                        ParagonUtils.showSnackBarUserNull(containa, getActivity());
                    }
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.freechatmenu, menu);
        notifications = menu.findItem(R.id.menu_freechat_notification);
        notificationON = menu.findItem(R.id.menu_freechat_notification_ON);
        // The stored preference picks the visible item: when notifications are on, only the
        // turn-off item shows, and when they are off, only the turn-on item shows.
        if (ParagonUtils.preferenceGetNotificationFreeChat(getActivity())) {
            notifications.setVisible(false);
            notificationON.setVisible(true);
        } else {
            notifications.setVisible(true);
            notificationON.setVisible(false);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_freechat_notification:
                // The preference and the topic subscription change together, so the next
                // onCreateOptionsMenu shows the item that undoes this choice.
                ParagonUtils.preferenceNotificationFreeChat(getActivity(), true);
                FirebaseMessaging.getInstance().subscribeToTopic("freechat");
                Toast.makeText(getActivity(), R.string.tab_freechat_notifi_on, Toast.LENGTH_SHORT).show();
                notifications.setVisible(false);
                notificationON.setVisible(true);
                return super.onOptionsItemSelected(item);
            case R.id.menu_freechat_notification_ON:
                FirebaseMessaging.getInstance().unsubscribeFromTopic("freechat");
                ParagonUtils.preferenceNotificationFreeChat(getActivity(), false);
                Toast.makeText(getActivity(), R.string.tab_freechat_notifi_off, Toast.LENGTH_SHORT).show();
                notifications.setVisible(true);
                notificationON.setVisible(false);
                return super.onOptionsItemSelected(item);
        }
        return super.onOptionsItemSelected(item);
    }


}
