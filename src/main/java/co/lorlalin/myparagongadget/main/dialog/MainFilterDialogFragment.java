package co.lorlalin.myparagongadget.main.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import co.lorlalin.myparagongadget.R;

/**
 * Filter of the Paragon group list by language and elo. It is opened with the arguments
 * "filterStatus", "filterLang" and "filterElo" (the filter in use) and a target fragment, and
 * answers the target's onActivityResult with "status", "language" (0 to 13, or 500 for none) and
 * "elo" (1 to 6 for bronze to master, or 500 for none). The list filters by elo only together
 * with a language, so the elo can be chosen once a language is.
 */
public class MainFilterDialogFragment extends DialogFragment {

    /**
     * The "none" value the target fragment reads, for language and elo alike.
     */
    private static final int NONE = 500;

    private Spinner spinnerLanguage;
    private Spinner spinnerElo;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null root is fine here because the AlertDialog supplies the parent through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_main_filter, null);

        // Position 0 of both spinners is "none"; language position n is language n - 1, and elo
        // position n is elo n.
        spinnerLanguage = (Spinner) view.findViewById(R.id.dialogMainFilterSpinnerLanguage);
        spinnerElo = (Spinner) view.findViewById(R.id.dialogMainFilterSpinnerElo);

        // The fragment starts with -1 and 0 before any filter was chosen, and keeps 500 after one
        // was removed; all of them mean none.
        Bundle args = getArguments();
        int language = -1;
        int elo = 0;
        if (args != null) {
            language = args.getInt("filterLang", -1);
            elo = args.getInt("filterElo", 0);
        }
        if (language >= 0 && language < spinnerLanguage.getCount() - 1) {
            spinnerLanguage.setSelection(language + 1);
            spinnerElo.setSelection(elo >= 1 && elo < spinnerElo.getCount() ? elo : 0);
        } else {
            spinnerLanguage.setSelection(0);
            spinnerElo.setSelection(0);
        }
        spinnerElo.setEnabled(spinnerLanguage.getSelectedItemPosition() > 0);

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No language, no elo.
                spinnerElo.setEnabled(position > 0);
                if (position == 0) {
                    spinnerElo.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(view)
                .setTitle(R.string.filterdialog_title_text)
                .setPositiveButton(R.string.filterdialog_apply_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int language = NONE;
                        int elo = NONE;
                        if (spinnerLanguage.getSelectedItemPosition() > 0) {
                            language = spinnerLanguage.getSelectedItemPosition() - 1;
                            if (spinnerElo.getSelectedItemPosition() > 0) {
                                elo = spinnerElo.getSelectedItemPosition();
                            }
                        }
                        sendFilter(language != NONE, language, elo);
                    }
                })
                .setNeutralButton(R.string.filterdialog_remove_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFilter(false, NONE, NONE);
                    }
                })
                .setNegativeButton(R.string.global_cancel_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendResult(Activity.RESULT_CANCELED, null);
                    }
                });

        return builder.create();
    }

    /**
     * Back or a touch outside counts as the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED, null);
    }

    private void sendFilter(boolean status, int language, int elo) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("language", language);
        intent.putExtra("elo", elo);
        sendResult(Activity.RESULT_OK, intent);
    }

    private void sendResult(int resultCode, Intent data) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
