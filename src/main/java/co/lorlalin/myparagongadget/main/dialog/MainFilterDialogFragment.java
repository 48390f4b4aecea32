package co.lorlalin.myparagongadget.main.dialog;

import android.content.Intent;
import android.os.Bundle;

import co.lorlalin.myparagongadget.R;

/**
 * Filter of the Paragon group list by language and elo. It is opened with the arguments
 * "filterStatus", "filterLang" and "filterElo" (the filter in use) and answers with "status",
 * "language" and "elo" (1 to 6 for bronze to master, or 500 for none).
 */
public class MainFilterDialogFragment extends LanguageFilterDialogFragment {

    /**
     * The "none" value of the elo that the target fragment reads.
     */
    private static final int NO_ELO = 500;

    public MainFilterDialogFragment() {
        super(R.layout.dialog_main_filter, R.id.dialogMainFilterSpinnerLanguage, R.id.dialogMainFilterSpinnerElo);
    }

    /**
     * Elo position n is elo n. The fragment starts with 0 and keeps 500 after a removed filter:
     * both are out of the spinner, so none.
     */
    @Override
    protected int secondPosition(Bundle args) {
        return args.getInt("filterElo", 0);
    }

    @Override
    protected void putSecond(Intent data, int position) {
        data.putExtra("elo", position > 0 ? position : NO_ELO);
    }
}
