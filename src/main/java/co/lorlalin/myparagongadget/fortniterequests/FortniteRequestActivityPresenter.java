/*
 * Contract the view-side code calls to start loading; the repository calls back through it with
 * either a result list or an error message.
 */
package co.lorlalin.myparagongadget.fortniterequests;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.Request;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;

public interface FortniteRequestActivityPresenter {

    void onFetchSuccess(ArrayList<Request> requests);

    void onFetchError(String error);

    void requestData(long groupID, Context context, ListenerRegistration registration, Query query);
}
