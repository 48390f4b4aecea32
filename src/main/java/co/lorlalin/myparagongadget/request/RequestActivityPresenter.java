/*
 * Presenter contract for the request list: requestData starts a fetch, and the repository reports
 * back through onFetchSuccess or onFetchError, which reach the view.
 */
package co.lorlalin.myparagongadget.request;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Request;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public interface RequestActivityPresenter {

    public void onFetchSuccess(ArrayList<Request> requests);

    public void onFetchError(String error);

    public void requestData(long groupID, Context context, ListenerRegistration registration, Query query);
}
