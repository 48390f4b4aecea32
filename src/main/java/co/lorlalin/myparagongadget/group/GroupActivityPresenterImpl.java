/*
 * Relays calls between the view and the repository. beginGroupAdd passes the group to the
 * repository built in the constructor, and that repository's success or error callbacks are
 * forwarded unchanged to the view.
 */
package co.lorlalin.myparagongadget.group;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Group;

class GroupActivityPresenterImpl implements  GroupActivityPresenter{
    private GroupActivityView view;
    private GroupActivityRepository repository;

    public GroupActivityPresenterImpl(GroupActivityView activityView){
        view = activityView;
        // Passes itself so the repository can call groupAddSuccess or groupAddError.
        repository = new GroupActivityRepositoryImpl(this);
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
    public void beginGroupAdd(Group group, Context context) {
        repository.doGroupAdd(group,context);
    }
}
