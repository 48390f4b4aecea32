/*
 * Contract the view uses to start a group save and that the repository uses to report its outcome.
 */
package co.lorlalin.myparagongadget.group;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Group;

public interface GroupActivityPresenter {
    void groupAddSuccess(String message);
    void groupAddError(String error);
    void beginGroupAdd(Group group, Context context);
}
