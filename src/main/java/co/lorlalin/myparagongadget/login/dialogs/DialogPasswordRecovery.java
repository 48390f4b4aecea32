/*
 * Builds an alert dialog with an e-mail field, then, once it is shown, swaps in its own button
 * handlers so that a bad entry keeps the dialog open. The positive handler checks the trimmed text
 * for emptiness, then format, then connectivity, and only then asks Firebase for the reset mail.
 * The fields set in onCreateDialog are read later by those handlers, so onCreateDialog must run
 * before onShow.
 */
package co.lorlalin.myparagongadget.login.dialogs;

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
import android.widget.Toast;

import co.lorlalin.myparagongadget.ParagonUtils;
import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.ParagonApp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Asks for the account's e-mail and has Firebase send a password reset mail to it. Takes no
 * arguments and returns no result.
 */
public class DialogPasswordRecovery extends DialogFragment implements DialogInterface.OnShowListener {

    /**
     * Shared between onCreateDialog, which finds them in the inflated layout, and the click
     * handler set up in onShow.
     */
    private EditText etEmail;
    private TextInputLayout layoutEmail;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_password_recovery, null);

        etEmail = (EditText) view.findViewById(R.id.dialogPasswordRecoveryEditTextEmail);
        layoutEmail = (TextInputLayout) view.findViewById(R.id.dialogPasswordRecoveryEmailLayout);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle(R.string.dialogpasswordrecovery_title_text)
                .setPositiveButton(getActivity().getString(R.string.dialoglogin_positivebutton_text), new DialogInterface.OnClickListener() {
                    // Left empty on purpose: a builder's button listener is followed by the dialog
                    // closing, so the real handlers are attached in onShow instead.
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

        // Buttons only exist once the dialog is shown, so getButton is called from onShow rather
        // than here.
        dialog.setOnShowListener(this);

        return dialog;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        final AlertDialog alertDialog = (AlertDialog) getDialog();
        // A null dialog means no handlers are attached, and the buttons keep the builder's empty
        // behaviour.
        if (alertDialog != null) {
            final Button positiveButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negativeButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) { //Validating the entry
                    String mail = etEmail.getText().toString().trim();

                    if (mail.isEmpty()) {
                        layoutEmail.setError(getActivity().getString(R.string.loginactivity_loginerrorlayoutemailempty_text));
                    } else if (!ParagonUtils.isValidEmail(mail)) {
                        layoutEmail.setError(getActivity().getString(R.string.loginactivity_loginerrorlayoutemailformat_text));
                    } else if (!ParagonUtils.hasInternet(getActivity())) {
                        // The address itself passed its checks, so any old field error is cleared
                        // and the missing connection is reported by a toast instead.
                        layoutEmail.setError(null);
                        Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.global_notinternet_error), Toast.LENGTH_SHORT).show();
                    } else { //We are good
                        layoutEmail.setError(null);
                        // Disabled while Firebase answers, so one tap sends one mail.
                        positiveButton.setClickable(false);

                        FirebaseAuth.getInstance().sendPasswordResetEmail(mail).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // The answer may come after the dialog was closed, so the texts
                                // come from the application, not from this fragment.
                                if (task.isSuccessful()) {
                                    Toast.makeText(ParagonApp.getInstance(), R.string.dialogpasswordrecovery_success_text, Toast.LENGTH_LONG).show();
                                    // Only success closes the dialog; every failure path leaves it
                                    // open.
                                    alertDialog.dismiss(); //Closing the dialog
                                } else {
                                    // An unknown e-mail ends here. The dialog stays open so the
                                    // address can be corrected.
                                    if (task.getException() != null) {
                                        // The exception's localized text fills the placeholder of
                                        // the shared error format string.
                                        Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_logingoogleerror_repository, task.getException().getLocalizedMessage()), Toast.LENGTH_LONG).show();
                                    } else {
                                        // With no exception to read, the generic wildcard text
                                        // fills the same placeholder.
                                        Toast.makeText(ParagonApp.getInstance(), ParagonApp.getInstance().getString(R.string.loginactivity_logingoogleerror_repository, ParagonApp.getInstance().getString(R.string.loginactivity_loginerror_wildcard)), Toast.LENGTH_LONG).show();
                                    }
                                    // Without this the button would stay dead after one failed
                                    // request, since it was made unclickable before the call.
                                    positiveButton.setClickable(true); //Enabling the button again
                                }
                            }
                        });
                    }
                }
            });

            // Replacing the builder's handler means the dialog no longer closes by itself, so
            // cancelling is done here explicitly.
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The fragment's dismiss removes both the fragment and its dialog, without
                    // sending anything.
                    dismiss();
                }
            });
        }
    }

}
