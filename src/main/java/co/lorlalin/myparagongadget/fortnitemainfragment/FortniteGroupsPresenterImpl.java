/*
 * Sits between a FortniteGroupsView and a FortniteGroupsRepositoryImpl. Calls from the view are
 * passed to the repository unchanged, and result callbacks are passed to the view unchanged. No
 * state is kept beyond the two references, so the order of replies depends only on when the
 * repository calls back.
 */
package co.lorlalin.myparagongadget.fortnitemainfragment;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;

class FortniteGroupsPresenterImpl implements FortniteGroupsPresenter {

    private FortniteGroupsView view;
    private FortniteGroupsRepository repository;

    /**
     * The repository is created here with this presenter as its callback, so each presenter owns
     * one repository and the view never reaches it directly.
     */
    public FortniteGroupsPresenterImpl(FortniteGroupsView groupsView) {
        this.view = groupsView;
        this.repository = new FortniteGroupsRepositoryImpl(this);
    }

    /**
     * Hands the list and the snapshot to the view without inspecting them.
     */
    @Override
    public void getDataSuccess(ArrayList<FortGroup> groups, DocumentSnapshot documentSnapshot) {
        this.view.getData(groups, documentSnapshot);
    }

    @Override
    public void errorData(String reason) {
        this.view.errorData(reason);
    }

    @Override
    public void fetchInitialData(Context context, DocumentSnapshot mLastVisible) {
        this.repository.fetchInitialData(context, mLastVisible);
    }

    @Override
    public void fetchMoreData(ArrayList<FortGroup> mFortGroups, DocumentSnapshot mLastVisible) {
        this.repository.fetchMoreData(mFortGroups, mLastVisible);
    }

    @Override
    public void changeStatus(long id, boolean online, Context context) {
        this.repository.changeStatus(id, online, context);
    }

    @Override
    public void onStatusChangeSuccess(int position) {
        this.view.onStatusChangeSuccess(position);
    }

    @Override
    public void onStatusChangeError(String reason) {
        this.view.onStatusChangeError(reason);
    }
}
