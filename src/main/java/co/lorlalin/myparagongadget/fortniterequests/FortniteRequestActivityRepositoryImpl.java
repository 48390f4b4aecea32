/*
 * Loads a group's requests by listening on the Firestore query the caller built. On every change
 * it converts each document to a Request and hands the whole list to the presenter.
 */
package co.lorlalin.myparagongadget.fortniterequests;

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

class FortniteRequestActivityRepositoryImpl implements FortniteRequestActivityRepository {

    //Presenter
    private FortniteRequestActivityPresenter mPresenter;
    private ArrayList<Request> mRequestArrayList = new ArrayList<>();

    public FortniteRequestActivityRepositoryImpl(FortniteRequestActivityPresenter mPresenter) {
        this.mPresenter = mPresenter;
    }

    @Override
    public void FetchData(long groupID, final Context context, ListenerRegistration registration, Query query) {
        //Add the listener
        query.addSnapshotListener((FortniteRequestActivity) context, new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException e) {
                // The same list instance is emptied on every event, errors included, then rebuilt
                // from the full snapshot rather than by applying per-document changes.
                mRequestArrayList.clear();
                if (e != null) {
                    // On a listener error nothing is converted; the localized message is formatted
                    // into a string resource and reported.
                    mPresenter.onFetchError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()));
                    return;
                }
                for (DocumentSnapshot dc : documentSnapshots.getDocuments()) {
                    mRequestArrayList.add(dc.toObject(Request.class));
                }
                mPresenter.onFetchSuccess(mRequestArrayList);
            }
        });
    }
}
