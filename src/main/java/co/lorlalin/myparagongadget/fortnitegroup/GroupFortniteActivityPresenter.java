/*
 * Contract between the group screen and its data layer: start an add, then report success or
 * error.
 */
package co.lorlalin.myparagongadget.fortnitegroup;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

public interface GroupFortniteActivityPresenter {

    void groupAddSuccess(String message);

    void groupAddError(String error);

    void beginGroupAdd(FortGroup fortGroup,Context context);
}
