/*
 * Connects the view and the repository. It creates its own repository with itself as the callback,
 * passes requestData straight to FetchData, and relays each success list or error message to the
 * view unchanged. It keeps no state beyond these two references, so each result reaches the view
 * exactly as the repository delivered it.
 */
package co.lorlalin.myparagongadget.request;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Request;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

class RequestActivityPresenterImpl implements RequestActivityPresenter {

    private RequestActivityView mActivityView;
    private RequestActivityRepository repository;

    public RequestActivityPresenterImpl(RequestActivityView view) {
        this.mActivityView = view;
        repository = new RequestActivityRepositoryImpl(this);
    }

    @Override
    public void onFetchSuccess(ArrayList<Request> requests) {
        mActivityView.onFetchSuccess(requests);
    }

    @Override
    public void onFetchError(String error) {
        mActivityView.onFetchError(error);
    }

    @Override
    public void requestData(long groupID, Context context, ListenerRegistration registration, Query query) {
        repository.FetchData(groupID,context,registration, query);
    }
}
