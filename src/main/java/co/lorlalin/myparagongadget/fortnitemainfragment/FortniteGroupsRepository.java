package co.lorlalin.myparagongadget.fortnitemainfragment;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;

/**
 * Data-access contract called by FortniteGroupsPresenterImpl; every method returns void, so
 * results can only come back through the presenter.
 */
public interface FortniteGroupsRepository {
    void fetchInitialData(Context context, DocumentSnapshot mLastVisible);
    void fetchMoreData(ArrayList<FortGroup> mFortGroups, DocumentSnapshot mLastVisible);

    void changeStatus(long id, boolean online, Context context);
}
