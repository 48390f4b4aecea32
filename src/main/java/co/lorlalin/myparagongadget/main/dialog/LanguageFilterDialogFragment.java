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
 * The group list filters: a language spinner and a second filter (elo or game mode), which the
 * lists apply only together with a language, so it can be chosen once a language is. Opened with
 * the argument "filterLang" (the language in use) and a target fragment; answers the target's
 * onActivityResult with "status", "language" (0 to 13, or 500 for none) and the second filter,
 * which each subclass reads from its arguments and writes to the answer.
 */
public abstract class LanguageFilterDialogFragment extends DialogFragment {

    /**
     * The "none" value of the language that the target fragment reads.
     */
    private static final int NO_LANGUAGE = 500;

    private final int layout;
    private final int languageSpinnerId;
    private final int secondSpinnerId;

    private Spinner spinnerLanguage;
    private Spinner spinnerSecond;

    protected LanguageFilterDialogFragment(int layout, int languageSpinnerId, int secondSpinnerId) {
        this.layout = layout;
        this.languageSpinnerId = languageSpinnerId;
        this.secondSpinnerId = secondSpinnerId;
    }

    /**
     * The second spinner's position for the filter in use, read from the arguments; 0 is none.
     */
    protected abstract int secondPosition(Bundle args);

    /**
     * Puts the second filter into the answer: position 0 of its spinner means none.
     */
    protected abstract void putSecond(Intent data, int position);

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // A null root is fine here because the AlertDialog supplies the parent through setView.
        View view = getActivity().getLayoutInflater().inflate(layout, null);

        // Position 0 of both spinners is "none"; language position n is language n - 1.
        spinnerLanguage = (Spinner) view.findViewById(languageSpinnerId);
        spinnerSecond = (Spinner) view.findViewById(secondSpinnerId);

        // The fragments start with -1 before any filter was chosen, and keep 500 after one was
        // removed; both mean none.
        Bundle args = getArguments();
        int language = args != null ? args.getInt("filterLang", -1) : -1;
        if (language >= 0 && language < spinnerLanguage.getCount() - 1) {
            spinnerLanguage.setSelection(language + 1);
            int second = secondPosition(args);
            spinnerSecond.setSelection(second > 0 && second < spinnerSecond.getCount() ? second : 0);
        } else {
            spinnerLanguage.setSelection(0);
            spinnerSecond.setSelection(0);
        }
        spinnerSecond.setEnabled(spinnerLanguage.getSelectedItemPosition() > 0);

        spinnerLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // No language, no second filter.
                spinnerSecond.setEnabled(position > 0);
                if (position == 0) {
                    spinnerSecond.setSelection(0);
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
                        int second = 0;
                        if (spinnerLanguage.getSelectedItemPosition() > 0) {
                            language = spinnerLanguage.getSelectedItemPosition() - 1;
                            second = spinnerSecond.getSelectedItemPosition();
                        }
                        sendFilter(language != NO_LANGUAGE, language, second);
                    }
                })
                .setNeutralButton(R.string.filterdialog_remove_text, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendFilter(false, NO_LANGUAGE, 0);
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

    private void sendFilter(boolean status, int language, int second) {
        Intent intent = new Intent();
        intent.putExtra("status", status);
        intent.putExtra("language", language);
        putSecond(intent, second);
        sendResult(Activity.RESULT_OK, intent);
    }

    private void sendResult(int resultCode, Intent data) {
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, data);
        }
    }
}
