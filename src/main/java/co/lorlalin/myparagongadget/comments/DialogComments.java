/*
 * Shows a dialog where the user writes a comment with a title and a body, and stores it in the
 * Firestore "comments" collection. onCreateDialog inflates the layout, keeps the two fields and
 * their layouts in instance fields, and registers this fragment as the show listener. onShow then
 * attaches the real button handlers. Cancel closes the dialog, the neutral button opens the app's
 * store page, and send checks the text before writing a Comment. The Comment carries the signed-in
 * user's e-mail, or a fixed anonymous tag when nobody is signed in.
 */
package co.lorlalin.myparagongadget.comments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Comment;
import co.lorlalin.myparagongadget.entities.ParagonApp;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Dialog para ingresar los comentarios
 */
public class DialogComments extends DialogFragment implements DialogInterface.OnShowListener {

    //Title fila
    private EditText etTitle;

    //edit message
    private EditText etMessage;

    //textinputlayouts
    private TextInputLayout layoutTitle;
    /**
     * Both layouts show the per-field error text that the send handler sets or clears.
     */
    private TextInputLayout layoutMessage;

    //db
    private FirebaseFirestore db;

    //metodo de creacion
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The root is null because the AlertDialog supplies the container once the view is passed
        // to setView.
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_comments, null);

        //inicializamos edit texts
        etTitle = v.findViewById(R.id.dialogcommentsEditTextTitle);
        etMessage = v.findViewById(R.id.dialogcommentsEditTextMessage);

        //textinputsLayout
        layoutTitle = v.findViewById(R.id.dialogcommentsEditTextLayoutTitle);
        layoutMessage = v.findViewById(R.id.dialogcommentsEditTextLayoutMessage);

        //Generamos el dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setPositiveButton(R.string.dialogcomment_sent_text, new DialogInterface.OnClickListener() {
                    // Left empty on purpose: onShow replaces this button's click handler, so the
                    // builder's automatic dismiss never runs and the dialog stays open when
                    // validation fails.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                    // Also replaced in onShow, where the handler calls dismiss() itself.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).setNeutralButton(R.string.dialogcom_rate_tex, new DialogInterface.OnClickListener() {
                    // Replaced in onShow with the store-page handler.
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });

        //creamos
        AlertDialog dialog = builder.create();
        //Contralamos el boton
        dialog.setOnShowListener(this);

        // onShow fires after this dialog is displayed, so the fields set above are ready by then.
        return dialog;
    }

    //Eventos dialog
    @Override
    public void onShow(DialogInterface dialogInterface) {

        //dialog
        AlertDialog dialog = (AlertDialog) getDialog();

        //Botones
        Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);
        // The buttons are looked up here rather than in onCreateDialog because AlertDialog creates
        // them only when the dialog is shown.
        Button negativeButton = dialog.getButton(Dialog.BUTTON_NEGATIVE);
        Button neutralButton = dialog.getButton(Dialog.BUTTON_NEUTRAL);

        //Click boton negativo
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        neutralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The market: scheme opens the store app directly on this app's listing,
                // identified by its package name.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles market: URIs, the same listing is opened as a web page.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                }


            }
        });

        //EVENTO DE CLICK
        positiveButton.setOnClickListener(new View.OnClickListener() {
            // Only trimmed lengths count. For example, a 9-character title fails, while a title of
            // at least 15 characters with a body of at least 50 passes. Any input that meets the
            // length minimums is already non-empty.
            @Override
            public void onClick(View view) {
                //verificamos que los edit text no esten vacios
                if (!etTitle.getText().toString().trim().isEmpty() &&
                        !etMessage.getText().toString().trim().isEmpty() &&
                        etTitle.getText().toString().trim().length() >= 15 &&
                        etMessage.getText().toString().trim().length() >= 50
                        ) {

                    //generamoos id
                    long id = System.currentTimeMillis();

                    //Instancia de usuario
                    FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                    // This is assigned in both branches below, so it is never null when written.
                    Comment comment = null;

                    //Sin usuario el comentario se guarda como anonimo
                    if (user != null) {
                        //GENERAMOS NUEVO COMENTARIO
                        comment = new Comment(id,
                                etMessage.getText().toString().trim(),
                                etTitle.getText().toString().trim(),
                                user.getEmail()
                        );
                    } else {
                        // When no user is signed in, every comment gets this same fixed author
                        // string.
                        comment = new Comment(id,
                                etMessage.getText().toString().trim(),
                                etTitle.getText().toString().trim(),
                                "ANONNYMUS"
                        );
                    }

                    //LO SUBIMOS A LA DB
                    db = FirebaseFirestore.getInstance();
                    // The current time in milliseconds serves as both the Comment id and the
                    // document key, for example 1500000000000 becomes "1500000000000". set()
                    // replaces any document that already has that key.
                    db.collection("comments")
                            .document(String.valueOf(id))
                            .set(comment)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    // Thanks and closes only once the comment is stored; on a
                                    // failure the dialog stays open with the text, to send again.
                                    if (task.isSuccessful()) {
                                        // The application context is used so the toast can be
                                        // shown even if the fragment has been detached.
                                        Toast.makeText(ParagonApp.getInstance(), R.string.dialogcomment_sucess_text, Toast.LENGTH_LONG).show();
                                        //Salimos
                                        if (isAdded()) {
                                            // The write can finish after the fragment is gone, so
                                            // dismiss is called only while it is still added to an
                                            // activity.
                                            dismiss();
                                        }
                                    } else {
                                        // On failure the dialog stays open with the text still in
                                        // place, so the user can send again.
                                        Toast.makeText(ParagonApp.getInstance(), R.string.global_unknown_error, Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                } else {
                    //verificamos si los campios estan vacios
                    //por si pusieron solo espacios en blanco
                    if (etTitle.getText().toString().trim().isEmpty()) {
                        // This emptiness error can be overwritten by the length check at the end.
                        layoutTitle.setError(getString(R.string.global_fillfield_error));
                    } else {
                        // Clearing the error removes any message left over from an earlier
                        // attempt.
                        layoutTitle.setError(null);
                    }
                    if (etMessage.getText().toString().trim().isEmpty()) {
                        // The body length check below runs afterwards and decides what message
                        // finally shows here.
                        layoutMessage.setError(getString(R.string.global_fillfield_error));
                    } else {
                        layoutMessage.setError(null);
                    }

                    // Because this check runs last for the body, it wins. An empty body first gets
                    // the fill-field error, then 0 < 50 replaces it with the length message.
                    if (etMessage.getText().toString().trim().length() < 50) {
                        layoutMessage.setError(getString(R.string.dialogcomment_bodylenght_text));
                    } else {
                        layoutMessage.setError(null);
                    }

                    // The title works the same way. For example, a blank title gets the fill-field
                    // error at 418, which is then replaced here because 0 < 15.
                    if (etTitle.getText().toString().trim().length() < 15) {
                        layoutTitle.setError(getString(R.string.dialogcomment_titlelenght_text));
                    } else {
                        // A title of 15 or more characters ends with no error, even if the body
                        // still fails.
                        layoutTitle.setError(null);
                    }
                }
            }
        });


    }
}
