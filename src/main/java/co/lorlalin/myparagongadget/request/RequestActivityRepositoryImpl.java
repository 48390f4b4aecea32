/*
 * Listens on the Firestore query and turns each snapshot into Request objects for the presenter.
 * Errors become a formatted message; successes pass the rebuilt list.
 */
package co.lorlalin.myparagongadget.request;

import android.content.Context;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Request;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

class RequestActivityRepositoryImpl implements RequestActivityRepository {
    private ArrayList<Request> mRequestArrayList = new ArrayList<>();
    private RequestActivityPresenter mPresenter;

    public RequestActivityRepositoryImpl(RequestActivityPresenter activityPresenter) {
        this.mPresenter = activityPresenter;
    }


    @Override
    public void FetchData(long groupID, final Context context, ListenerRegistration registration, Query query) {
        // Casting the context to RequestActivity scopes the listener to that activity, so
        // Firestore detaches it when the activity stops; any other Context type throws
        // ClassCastException.
        query.addSnapshotListener((RequestActivity) context, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // Cleared on every event, error or not, and reused, so callers get this same list
                // object each time and must copy it to keep it.
                mRequestArrayList.clear();
                if (e != null) {
                    mPresenter.onFetchError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()));
                } else {
                    for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                        // toObject maps each document's fields onto a Request.
                        mRequestArrayList.add(dc.toObject(Request.class));
                    }
                    mPresenter.onFetchSuccess(mRequestArrayList);
                }
            }
        });
    }
}
