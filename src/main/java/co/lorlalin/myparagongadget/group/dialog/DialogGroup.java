/*
 * Shows a group's details in a dialog and lets the signed-in user send a request to join it.
 * onCreateDialog reads a Group from the "group" argument, fills the views from it and builds an
 * AlertDialog, and onShow then attaches the real button handlers. A valid request first reads the
 * group's Firestore document, then writes a Request under its "requests" subcollection. After the
 * write it subscribes to messaging topics and starts a push message to the owner. The positive
 * button is unclickable while that chain runs and is made clickable again on each failure path.
 */
package co.lorlalin.myparagongadget.group.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.push.PushMessagePostAsync;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

public class DialogGroup extends DialogFragment implements DialogInterface.OnShowListener {
    private ImageView imgElo;
    private TextView tvMessage;
    private TextView tvVoice;
    private EditText etID;
    private TextInputLayout layoutID;
    private ImageView imgAvatar;

    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Set from the arguments in onCreateDialog; the request path in onShow reads its id and owner
     * UID from it.
     */
    private Group mGroup;
    private long time = System.currentTimeMillis();

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_groupdetails, null);

        imgElo = (ImageView) view.findViewById(R.id.dialogGroupImageViewElo);
        tvMessage = (TextView) view.findViewById(R.id.dialogGroupTextViewMessage);
        tvVoice = (TextView) view.findViewById(R.id.dialogGroupTextViewVoiceSoft);
        etID = (EditText) view.findViewById(R.id.dialogGroupEditTextMessage);
        layoutID = (TextInputLayout) view.findViewById(R.id.dialogGroupEditTextLayoutMesssage);

        // Without arguments, or with no parcelable under "group", the views keep their layout
        // defaults and mGroup stays null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mGroup = bundle.getParcelable("group");
            if (mGroup != null) {
                // getMyElo values 1 to 6 map to the bronze through master drawables; any other
                // value, such as 0 or 7, leaves the image view as the layout defines it.
                if (mGroup.getMyElo() == 1) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_bronze));
                } else if (mGroup.getMyElo() == 2) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_silver));
                } else if (mGroup.getMyElo() == 3) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_gold));
                } else if (mGroup.getMyElo() == 4) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_platinum));
                } else if (mGroup.getMyElo() == 5) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_diamond));
                } else if (mGroup.getMyElo() == 6) {
                    imgElo.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_master));
                }
                tvMessage.setText(mGroup.getMessage());
                tvVoice.setText(mGroup.getVoiceSoft());
            }
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.dialoggroup_request_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton(getString(R.string.global_cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });

        final AlertDialog dialog = builder.create();
        // The buttons can only be fetched once the dialog is shown, which is why their handlers
        // are attached in onShow rather than here.
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        // getDialog returns the dialog built in onCreateDialog; the null check covers the fragment
        // having no dialog at that moment.
        final AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            final Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order on the trimmed ID text: empty gives the fill-field
                    // error, fewer than 5 characters gives the length error ("abcd" is rejected,
                    // "abcde" passes), and a missing connection shows a toast. A request is sent
                    // only when all three pass.
                    if (etID.getText().toString().trim().isEmpty()) {
                        layoutID.setError(getString(R.string.global_fillfield_error));
                    } else if (etID.getText().toString().trim().length() < 5) {
                        layoutID.setError(getString(R.string.dialoggroup_length_text));
                    } else if (!ParagonUtils.hasInternet(getActivity())) {
                        Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                    } else {
                        // Blocks repeated taps so only one request chain runs at a time; each
                        // failure branch below makes it clickable again, and the success branch
                        // dismisses the dialog instead.
                        positiveButton.setClickable(false);
                        layoutID.setError(null);
                        Toast.makeText(ParagonApp.getInstance(), R.string.dialoggroup_sendingreq_text, Toast.LENGTH_LONG).show();
                        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                        if (user != null) {
                            // Built from the current user's UID, the image and nick stored in
                            // preferences, a false flag and the trimmed ID text.
                            final Request request = new Request(user.getUid(), ParagonUtils.preferenceGetUserImage(ParagonApp.getInstance()),
                                    ParagonUtils.preferenceGetUserNick(ParagonApp.getInstance()), false, etID.getText().toString().trim());

                            // Reads the group document first, so no request is written for a group
                            // whose document no longer exists.
                            db.collection("groups").document(String.valueOf(mGroup.getId())).get()
                                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                        @Override
                                        public void onSuccess(DocumentSnapshot snapshot) {
                                            if (snapshot.exists()) {
                                                // The request document id is the user's UID, so a
                                                // second request from the same user overwrites the
                                                // first instead of adding another.
                                                db.collection("groups").document(String.valueOf(mGroup.getId()))
                                                        .collection("requests").document(user.getUid())
                                                        .set(request).addOnCompleteListener(new OnCompleteListener<Void>() {
                                                    @Override
                                                    public void onComplete(@NonNull Task<Void> task) {
                                                        if (task.isSuccessful()) {
                                                            // Runs only after the write succeeds: subscribes to
                                                            // a topic named by the user's UID and to "chat-"
                                                            // plus the group id, so group 42 gives "chat-42".
                                                            FirebaseMessaging.getInstance().subscribeToTopic(user.getUid());
                                                            FirebaseMessaging.getInstance().subscribeToTopic("chat-" + mGroup.getId());

                                                            // Sends the group id, the sender's nick, the push
                                                            // body text and the owner's UID to the async sender;
                                                            // the dialog closes without waiting for it to
                                                            // finish.
                                                            new PushMessagePostAsync().execute(String.valueOf(mGroup.getId()), ParagonUtils.preferenceGetUserNick(getActivity()),
                                                                    getString(R.string.pushmess_body_text), mGroup.getOwnerUID());
                                                            Toast.makeText(ParagonApp.getInstance(), R.string.dialoggroup_requestsent_text, Toast.LENGTH_LONG).show();
                                                            dialog.dismiss();
                                                        } else {
                                                            positiveButton.setClickable(true);
                                                            // The exception's localized message is formatted
                                                            // into the repository error string; when the task
                                                            // carries no exception, the wildcard text fills that
                                                            // slot instead.
                                                            FirebaseException exception = (FirebaseException) task.getException();
                                                            if (exception != null) {
                                                                Toast.makeText(ParagonApp.getInstance(), getString(R.string.loginactivity_logingoogleerror_repository, exception.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                                                            } else {
                                                                Toast.makeText(ParagonApp.getInstance(), getString(R.string.loginactivity_logingoogleerror_repository,
                                                                        getString(R.string.loginactivity_loginerror_wildcard)), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }
                                                    }
                                                });
                                            } else {
                                                // The document is gone, so nothing is written; the
                                                // button is re-enabled so the user can retry or
                                                // cancel.
                                                Toast.makeText(ParagonApp.getInstance(), R.string.dialoggroup_deletedentry_text, Toast.LENGTH_LONG).show();
                                                positiveButton.setClickable(true);
                                            }
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            // The read itself failed, so its localized message
                                            // fills the same error string used for a failed write.
                                            positiveButton.setClickable(true);
                                            Toast.makeText(ParagonApp.getInstance(), getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        } else {
                            // With no signed-in user there is no UID to key the request by, so the
                            // dialog closes after reporting the expired session.
                            Toast.makeText(ParagonApp.getInstance(), R.string.global_sessionexpired_text, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                }
            });

            // Setting a view listener replaces the button's default handling, so this one has to
            // dismiss the dialog explicitly.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        }
    }
}
