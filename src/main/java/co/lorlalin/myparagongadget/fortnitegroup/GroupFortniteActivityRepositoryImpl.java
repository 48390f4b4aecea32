package co.lorlalin.myparagongadget.fortnitegroup;

import android.content.Context;
import android.support.annotation.NonNull;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Writes a new group to Firestore and subscribes this device to the group's push topics. Results
 * go back through the presenter passed in.
 */
class GroupFortniteActivityRepositoryImpl implements GroupFortniteActivityRepository {

    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    private GroupFortniteActivityPresenter presenter;

    public GroupFortniteActivityRepositoryImpl(GroupFortniteActivityPresenter activityPresenter) { //Constructor we are passing the presenter
        this.presenter = activityPresenter;
    }

    /**
     * The group id is used as the document id, so adding a group whose id already exists replaces
     * that document instead of creating a second one.
     */
    @Override
    public void doGroupAdd(FortGroup fortGroup, final Context context) {

        //Writing the group document
        db.collection("fortgroups")
                .document(String.valueOf(fortGroup.getId())) //Using the group id as the document id
                .set(fortGroup)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) { //Successfully Added
                        presenter.groupAddSuccess(context.getString(R.string.groupactivity_entryadded_text)); //Reporting the entry as added
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (e != null) { //Something else happened
                            presenter.groupAddError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository, e.getLocalizedMessage()));
                        } else {
                            presenter.groupAddError(context.getResources().getString(R.string.loginactivity_loginerror_text, context.getString(R.string.loginactivity_loginerror_wildcard)));
                        }
                    }
                });

        // The topic subscriptions do not wait for the Firestore write, so they run even if the
        // write later fails.
        FirebaseMessaging.getInstance().subscribeToTopic(fortGroup.getOwnerUID()); //Subscribing the user to the topic named after the owner uid
        // For example, group id 42 gives the topic "chat-42". The request dialog subscribes to a
        // topic built the same way.
        FirebaseMessaging.getInstance().subscribeToTopic("chat-" + fortGroup.getId()); //Subscribing the user to the chat also using the chat char plus the id of this fortgroup

    }
}
