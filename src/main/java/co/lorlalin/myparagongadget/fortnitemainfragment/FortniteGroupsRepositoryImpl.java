package co.lorlalin.myparagongadget.fortnitemainfragment;

import android.content.Context;

import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

/**
 * Repository built by FortniteGroupsPresenterImpl with itself as the presenter. It holds a shared
 * Firestore instance, that presenter reference and a group list owned by this instance.
 */
class FortniteGroupsRepositoryImpl implements FortniteGroupsRepository {

    //Firebase
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private FortniteGroupsPresenter presenter;

    //ArrayList
    private ArrayList<FortGroup> mFortGroupArrayList = new ArrayList<>();

    /**
     * Stores the presenter, which FortniteGroupsPresenterImpl passes as itself.
     */
    public FortniteGroupsRepositoryImpl(FortniteGroupsPresenter groupsPresenter) {
        this.presenter = groupsPresenter;
    }

    @Override
    public void fetchInitialData(final Context context, DocumentSnapshot mLastVisible) {

    }

    @Override
    public void fetchMoreData(ArrayList<FortGroup> mFortGroups, DocumentSnapshot mLastVisible) {

    }

    @Override
    public void changeStatus(long groupID, final boolean online, final Context context) {

    }
}
