/*
 * Data source contract: FetchData starts loading a group's requests for the given query and
 * reports to the presenter.
 */
package co.lorlalin.myparagongadget.request;

import android.content.Context;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

public interface RequestActivityRepository {
    public void FetchData(long groupID, Context context, ListenerRegistration registration, Query query);
}
