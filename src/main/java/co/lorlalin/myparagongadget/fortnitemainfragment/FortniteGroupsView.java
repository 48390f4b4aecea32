package co.lorlalin.myparagongadget.fortnitemainfragment;

import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;

/**
 * Callbacks the presenter passes to the screen: a group list with its DocumentSnapshot, an error
 * message, or a status-change result given by position.
 */
public interface FortniteGroupsView {
    void getData(ArrayList<FortGroup> groups, DocumentSnapshot documentSnapshot);
    void errorData(String reason);

    void onStatusChangeSuccess(int position);
    void onStatusChangeError(String reason);
}
