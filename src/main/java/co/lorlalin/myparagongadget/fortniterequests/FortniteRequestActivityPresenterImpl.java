/*
 * Connects the view and the repository: requestData passes straight through to the repository, and
 * the repository's success or error callbacks go straight back to the view, with no transformation
 * in between.
 */
package co.lorlalin.myparagongadget.fortniterequests;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Request;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

class FortniteRequestActivityPresenterImpl implements FortniteRequestActivityPresenter {

    //View
    private FortniteRequestActivityView mActivityView;

    private FortniteRequestActivityRepository repository;

    public FortniteRequestActivityPresenterImpl(FortniteRequestActivityView mainActivityView) {
        this.mActivityView = mainActivityView;
        // The repository gets this presenter as its callback target, so its results arrive in
        // onFetchSuccess or onFetchError here.
        repository = new FortniteRequestActivityRepositoryImpl(this);
    }

    @Override
    public void onFetchSuccess(ArrayList<Request> requests) {
        this.mActivityView.onFetchSuccess(requests);
    }

    @Override
    public void onFetchError(String error) {
        this.mActivityView.onFetchError(error);
    }

    @Override
    public void requestData(long groupID, Context context, ListenerRegistration registration, Query query) {
        this.repository.FetchData(groupID, context, registration, query);
    }
}
