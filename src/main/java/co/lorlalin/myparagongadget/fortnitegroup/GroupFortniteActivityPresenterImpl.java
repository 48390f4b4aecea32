/*
 * Forwards add requests from the view to a repository it creates for itself, and passes the
 * repository's success or error results straight back to the view.
 */
package co.lorlalin.myparagongadget.fortnitegroup;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

class GroupFortniteActivityPresenterImpl implements GroupFortniteActivityPresenter {

    private GroupFortniteActivityView view;

    private GroupFortniteActivityRepository repository;

    public GroupFortniteActivityPresenterImpl(GroupFortniteActivityView view) {
        this.view = view;
        // The repository receives this presenter, so it reports results through groupAddSuccess
        // and groupAddError.
        repository = new GroupFortniteActivityRepositoryImpl(this);
    }

    @Override
    public void groupAddSuccess(String message) {
        view.groupAddSuccess(message);
    }

    @Override
    public void groupAddError(String error) {
        view.groupAddError(error);
    }

    @Override
    public void beginGroupAdd(FortGroup fortGroup, Context context) {
        repository.doGroupAdd(fortGroup,context);
    }

}
