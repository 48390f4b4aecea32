package co.lorlalin.myparagongadget.fortnitemainfragment.dialog;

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
 * Filter of the Fortnite group list by language and game mode. It is opened with the arguments
 * "filterStatus", "filterLang" and "filterMode" (the filter in use) and a target fragment, and
 * answers the target's onActivityResult with "status", "language" (0 to 13, or 500 for none) and
 * "mode" (a game-mode value, or "NO" for none). The list filters by mode only together with a
 * language, so the mode can be chosen once a language is.
 */
public class FortniteFilterDialogFragment extends DialogFragment {

    /**
     * The "none" values the target fragment reads.
     */
    private static final int NO_LANGUAGE = 500;
    private static final String NO_MODE = "NO";

    private Spinner spinnerLanguage;
    private Spinner spinnerMode;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null root is fine here because the AlertDialog supplies the parent through setView.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fortnite_filter, null);

        // Position 0 of both spinners is "none"; language position n is language n - 1.
        spinnerLanguage = (Spinner) view.findViewById(R.id.dialogFortniteFilterSpinnerLanguage);
        spinnerMode = (Spinner) view.findViewById(R.id.dialogFortniteFilterSpinnerGameMode);

        // The fragment starts with -1 and "" before any filter was chosen, and keeps 500 and "NO"
        // after one was removed; all of them mean none.
        Bundle args = getArguments();
        int language = -1;
        String mode = null;
        if (args != null) {
            language = args.getInt("filterLang", -1);
            mode = args.getString("filterMode");
        }
        if (language >= 0 && language < spinnerLanguage.getCount() - 1) {
            spinnerLanguage.setSelection(language + 1);
            spinnerMode.setSelection(modePosition(mode));
        } else {
            spinnerLanguage.setSelection(0);
            spinnerMode.setSelection(0);
        }
        spinnerMode.setEnabled(spinnerLanguage.getSelectedItemPosition() > 0);

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No language, no mode.
                spinnerMode.setEnabled(position > 0);
                if (position == 0) {
                    spinnerMode.setSelection(0);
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
                        int language = NO_LANGUAGE;
                        String mode = NO_MODE;
                        if (spinnerLanguage.getSelectedItemPosition() > 0) {
                            language = spinnerLanguage.getSelectedItemPosition() - 1;
                            if (spinnerMode.getSelectedItemPosition() > 0) {
                                mode = spinnerMode.getSelectedItem().toString();
                            }
                        }
                        sendFilter(language != NO_LANGUAGE, language, mode);
                    }
                })
                .setNeutralButton(R.string.filterdialog_remove_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFilter(false, NO_LANGUAGE, NO_MODE);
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

    /**
     * The position of a stored game mode in the spinner, or 0 when it is none or not in the list.
     */
    private int modePosition(String mode) {
        if (mode == null || mode.isEmpty() || mode.equals(NO_MODE)) {
            return 0;
        }
        String[] modes = getResources().getStringArray(R.array.gameModes);
        for (int i = 1; i < modes.length; i++) {
            if (modes[i].equals(mode)) {
                return i;
            }
        }
        return 0;
    }

    private void sendFilter(boolean status, int language, String mode) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("language", language);
        // Never null: the fragment compares it with "NO" straight away.
        intent.putExtra("mode", mode);
        sendResult(Activity.RESULT_OK, intent);
    }

    private void sendResult(int resultCode, Intent data) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
