/*
 * Contract between the groups screen and its data layer: the fetch and changeStatus calls come
 * from the view side, and the remaining methods carry results, a DocumentSnapshot or error text
 * back.
 */
package co.lorlalin.myparagongadget.fortnitemainfragment;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;

public interface FortniteGroupsPresenter {
    void getDataSuccess(ArrayList<FortGroup> groups, DocumentSnapshot documentSnapshot);
    void errorData(String reason);

    void fetchInitialData(Context context, DocumentSnapshot mLastVisible);
    void fetchMoreData(ArrayList<FortGroup> mFortGroups, DocumentSnapshot mLastVisible);

    void changeStatus(long id, boolean online, Context context);
    void onStatusChangeSuccess(int position);
    void onStatusChangeError(String reason);

}
