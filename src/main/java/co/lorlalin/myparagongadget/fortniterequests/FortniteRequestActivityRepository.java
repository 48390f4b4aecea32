/*
 * Data-source contract: given a prepared query, start loading and report back through the
 * presenter.
 */
package co.lorlalin.myparagongadget.fortniterequests;

import android.content.Context;

import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;

public interface FortniteRequestActivityRepository {

    void FetchData(long groupID, Context context, ListenerRegistration registration, Query query);
}
