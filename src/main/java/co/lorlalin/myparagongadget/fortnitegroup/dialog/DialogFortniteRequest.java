/*
 * A dialog that sends the signed-in user's join request to the group passed in its arguments under
 * "fortGroup". onCreateDialog reads the group and builds an AlertDialog whose buttons do nothing
 * yet. onShow then attaches the real handlers, so a failed check leaves the dialog open. On
 * confirm the code checks the entered ID, the connection and the current user, and confirms that
 * the group document still exists in "fortgroups". It then writes the request under that group's
 * "fortrequests", subscribes to topics, starts the push task and reports RESULT_OK with the group
 * to the target fragment.
 */
package co.lorlalin.myparagongadget.fortnitegroup.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.ParagonApp;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.push.PushMessageFortPostAsync;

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

public class DialogFortniteRequest extends DialogFragment implements DialogInterface.OnShowListener {

    //DB
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    //Fortnite group object
    private FortGroup mFortGroup;

    /**
     * Holds the entered ID; it is read and trimmed on each confirm click, and the trimmed text
     * becomes the Request's last argument.
     */
    private EditText etFortniteID;
    /**
     * Wraps the input field so that validation errors show under it instead of in a toast.
     */
    private TextInputLayout layoutID;

    /**
     * Execution continues after the toast and dismiss() in the no-arguments branch, so a dialog is
     * still built and returned; the confirm handler therefore checks mFortGroup for null again.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fortnite_request, null);

        Bundle args = getArguments(); //Getting the data

        if(args != null) {
            // Bundle.getParcelable returns null when the key is absent, so mFortGroup can be null
            // even when arguments exist.
            mFortGroup = args.getParcelable("fortGroup");

        } else {
            Toast.makeText(getActivity(), getActivity().getString(R.string.loginactivity_loginerror_text, getActivity().getString(R.string.global_unknown_error)), Toast.LENGTH_LONG).show();

            dismiss();
        }

        etFortniteID = (EditText) view.findViewById(R.id.dialogFortniteEdittex);
        layoutID = (TextInputLayout) view.findViewById(R.id.dialogFortniteFortniteIDLayout);


        // Both listeners are empty because the real click handling is attached in onShow. A
        // listener given to the builder runs inside the dialog's own click path, which dismisses
        // the dialog after every click, including one that fails validation.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setPositiveButton(getActivity().getString(R.string.dialoglogin_positivebutton_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(getActivity().getString(R.string.dialoglogin_negativebutton_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();

        // The fragment is its own show listener: AlertDialog.getButton returns null before the
        // dialog is shown, so the buttons can only be rewired from onShow.
        dialog.setOnShowListener(this);

        return dialog;
    }

    /**
     * Attaches the real handlers to both buttons once they exist; every later step of the request
     * flow runs from the positive handler set here.
     */
    @Override
    public void onShow(DialogInterface dialog) {
        // getDialog() returns the dialog that onCreateDialog built; the null check skips all
        // wiring if the fragment has no dialog.
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        if (alertDialog != null) {
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            // Setting a View listener directly on the button bypasses the automatic dismissal, so
            // the dialog closes only through the explicit dismiss calls below.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //Validating the entry
                    // The trimmed ID must be at least 5 characters long: "  ab12 " trims to
                    // "ab12", which has length 4 and shows the error, while "abc12" passes.
                    if (!etFortniteID.getText().toString().trim().isEmpty() && etFortniteID.getText().toString().trim().length() >= 5) { //We are not empty we're good
                        if (mFortGroup == null) { //The fortgroup object was not passed

                            Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_loginerror_text, ParagonApp.getInstance().getString(R.string.global_unknown_error)), Toast.LENGTH_LONG).show();

                            dismiss(); //Dismissing the dialog its useless for how it is

                        } else {
                             // Connectivity is checked before any Firestore call; without a
                             // connection only a toast appears, and the dialog and the typed ID
                             // stay.
                             if (!ParagonUtils.hasInternet(getActivity())) {
                                 Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                             } else { //We are good
                                 //Getting the current user
                                 FirebaseAuth mAuth = FirebaseAuth.getInstance();
                                 final FirebaseUser user = mAuth.getCurrentUser();

                                 // The request document is keyed by uid, so without a signed-in
                                 // user nothing can be written and the dialog closes.
                                 if (user == null) { //We Have no user
                                     Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.global_sessionexpired_text, ParagonApp.getInstance().getString(R.string.global_unknown_error)), Toast.LENGTH_LONG).show();
                                     dismiss();

                                 } else { //Everything it's good so we create the User to the request to the group
                                     // The request is built from the uid, the stored image and
                                     // nickname preferences, false, and the trimmed ID.
                                     final Request mRequest = new Request(user.getUid(), ParagonUtils.preferenceGetUserImage(getActivity()), ParagonUtils.preferenceGetUserNick(getActivity()), false, etFortniteID.getText().toString().trim());

                                     // Blocks repeat taps while the read and the write are
                                     // pending. Each failure path sets the button clickable again,
                                     // and the success path closes the dialog instead.
                                     positiveButton.setClickable(false); //Disabling the button while the request is pending

                                     //Making sure the entry exists
                                     db.collection("fortgroups")
                                             .document(String.valueOf(mFortGroup.getId()))
                                             .get()
                                             .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                                                 @Override
                                                 public void onSuccess(DocumentSnapshot documentSnapshot) {
                                                     // The request is written only if the group document
                                                     // still exists; otherwise the user is told the entry
                                                     // was deleted and can tap again.
                                                     if (documentSnapshot.exists()) {

                                                         //Adding the request under fortrequests
                                                         db.collection("fortgroups")
                                                                 .document(String.valueOf(mFortGroup.getId()))
                                                                 .collection("fortrequests")
                                                                 .document(user.getUid())
                                                                 .set(mRequest)
                                                                 .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                                     // The request document id is the user's uid, so a
                                                                     // second request from the same user to the same
                                                                     // group overwrites the first rather than adding
                                                                     // another.
                                                                     @Override
                                                                     public void onComplete(@NonNull Task<Void> task) {
                                                                         if (task.isSuccessful()) {
                                                                             // Everything after the write runs inside try, so an
                                                                             // exception here, such as getTargetFragment()
                                                                             // returning null or getString being called on a
                                                                             // detached fragment, ends in a short toast instead
                                                                             // of a crash.
                                                                             try {

                                                                                 //Here we send a push notification to the owner so that it can view it
                                                                                 FirebaseMessaging.getInstance().subscribeToTopic(user.getUid()); //Subscribing to the user uid topic
                                                                                 // The topic name is "chat-" plus the group id; for
                                                                                 // id 42 it is "chat-42", the same name the
                                                                                 // group-creation code subscribes to.
                                                                                 FirebaseMessaging.getInstance().subscribeToTopic("chat-" + mFortGroup.getId()); //Subscribing to the chat
                                                                                 // Passes the group id as text, the sender's
                                                                                 // nickname, the localized body and the owner's uid,
                                                                                 // in that order.
                                                                                 new PushMessageFortPostAsync().execute(String.valueOf(mFortGroup.getId()), ParagonUtils.preferenceGetUserNick(getActivity()), getString(R.string.pushmess_body_text), mFortGroup.getOwnerUID()); //Sending the message

                                                                                 Toast.makeText(ParagonApp.getInstance(), R.string.dialoggroup_requestsent_text, Toast.LENGTH_LONG).show();

                                                                                 Intent intent = new Intent();
                                                                                 // The group goes back under the same "fortGroup" key
                                                                                 // that the arguments use.
                                                                                 intent.putExtra("fortGroup", mFortGroup);

                                                                                 // The caller must have set a target fragment and
                                                                                 // request code before showing this dialog; the
                                                                                 // result is RESULT_OK with the group.
                                                                                 getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

                                                                                 // The dialog is closed only after the result has
                                                                                 // been delivered.
                                                                                 alertDialog.dismiss(); //Closing the dialog
                                                                             } catch (Exception e) { //Something happened
                                                                                 // getActivity() is null once the fragment is
                                                                                 // detached, and the toast is skipped in that case.
                                                                                 if (getActivity() != null) { //We can show a toast
                                                                                     Toast.makeText(ParagonApp.getInstance(), getString(R.string.global_unknown_error), Toast.LENGTH_SHORT).show();
                                                                                 }
                                                                             }

                                                                         } else { //We have an error in the adding of the request
                                                                             // The write failed, so the user can retry with the
                                                                             // same input.
                                                                             positiveButton.setClickable(true); //Enabling the button again

                                                                             // On failure the target, if any, gets RESULT_CANCELED
                                                                             // with a null intent, so it must handle missing data.
                                                                             if (getTargetFragment() != null) {
                                                                                 getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, null);
                                                                             }

                                                                             // The toast shows the exception's localized message,
                                                                             // or the wildcard text when the task has no
                                                                             // exception.
                                                                             FirebaseException exception = (FirebaseException) task.getException();

                                                                             if (exception != null) { //Something else happened
                                                                                 Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_logingoogleerror_repository, exception.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                                                                             } else {
                                                                                 Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_logingoogleerror_repository, ParagonApp.getInstance().getString(R.string.loginactivity_loginerror_wildcard)), Toast.LENGTH_SHORT).show();
                                                                             }
                                                                         }
                                                                     }
                                                                 });
                                                     } else { //The entry was already deleted
                                                         // The group was deleted after the list was shown;
                                                         // the button is enabled again and no result is sent.
                                                         Toast.makeText(ParagonApp.getInstance(), R.string.dialoggroup_deletedentry_text, Toast.LENGTH_LONG).show();
                                                         positiveButton.setClickable(true); //Enabling the buttons again
                                                     }
                                                 }
                                             })
                                             .addOnFailureListener(new OnFailureListener() {
                                                 @Override
                                                 public void onFailure(@NonNull Exception e) { //The entry could not be checked
                                                     // The existence check itself failed; the exception's
                                                     // message is shown and the dialog stays open for a
                                                     // retry.
                                                     Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                                                     positiveButton.setClickable(true); //Enabling the button again
                                                 }
                                             });
                                 }
                             }
                        }
                    } else { //Validation not passed
                        // The second setError replaces the first, so only the fortnite-id message
                        // stays visible.
                        layoutID.setError(ParagonApp.getInstance().getString(R.string.loginactivity_loginerrorlayoutemailempty_text));
                        layoutID.setError(getActivity().getString(R.string.dialoggroup_forniteid_text));
                    }

                }
            });

            // Closes the dialog without sending any result to the target fragment.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

    }
}
