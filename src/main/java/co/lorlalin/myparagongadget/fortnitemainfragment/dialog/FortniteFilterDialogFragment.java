package co.lorlalin.myparagongadget.fortnitemainfragment.dialog;

import android.content.Intent;
import android.os.Bundle;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.main.dialog.LanguageFilterDialogFragment;

/**
 * Filter of the Fortnite group list by language and game mode. It is opened with the arguments
 * "filterStatus", "filterLang" and "filterMode" (the filter in use) and answers with "status",
 * "language" and "mode" (a value of the game-mode array, or "NO" for none).
 */
public class FortniteFilterDialogFragment extends LanguageFilterDialogFragment {

    /**
     * The "none" value of the game mode that the target fragment reads.
     */
    private static final String NO_MODE = "NO";

    public FortniteFilterDialogFragment() {
        super(R.layout.dialog_fortnite_filter, R.id.dialogFortniteFilterSpinnerLanguage, R.id.dialogFortniteFilterSpinnerGameMode);
    }

    /**
     * The position of the stored game mode in the spinner, or 0 when it is none ("" before any
     * filter, "NO" after a removed one) or not in the list.
     */
    @Override
    protected int secondPosition(Bundle args) {
        String mode = args.getString("filterMode");
        String[] modes = getResources().getStringArray(R.array.gameModes);
        for (int i = 1; i < modes.length; i++) {
            if (modes[i].equals(mode)) {
                return i;
            }
        }
        return 0;
    }

    @Override
    protected void putSecond(Intent data, int position) {
        // Never null: the fragment compares it with "NO" straight away.
        data.putExtra("mode", position > 0 ? getResources().getStringArray(R.array.gameModes)[position] : NO_MODE);
    }
}
