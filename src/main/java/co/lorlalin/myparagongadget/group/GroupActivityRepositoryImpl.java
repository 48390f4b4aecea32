/*
 * Writes a group to the Firestore "groups" collection and reports the outcome through the
 * presenter's callbacks once the asynchronous write completes. It also subscribes the device to
 * messaging topics for the group's owner and chat.
 */
package co.lorlalin.myparagongadget.group;

import android.content.Context;
import android.support.annotation.NonNull;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Group;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.messaging.FirebaseMessaging;

class GroupActivityRepositoryImpl implements GroupActivityRepository{
	private GroupActivityPresenter mPresenter;
	private FirebaseFirestore db = FirebaseFirestore.getInstance();

	public GroupActivityRepositoryImpl(GroupActivityPresenter activityPresenter){
		mPresenter = activityPresenter;
	}

	/**
	 * The document key is the group's id as text, so set() replaces any existing document with
	 * that id; this is how edits overwrite the stored group.
	 */
	@Override
	public void doGroupAdd(Group group, final Context context) {
		//Add group entry to db
		db.collection("groups").document(String.valueOf(group.getId())).set(group)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						// A failure reports the exception's localized message inside a resource
						// template. If the task carries no exception, a generic error text is
						// used.
						if (!task.isSuccessful()){
							// There was an error
							FirebaseException e = (FirebaseException)task.getException();
							if (e != null){
								mPresenter.groupAddError(context.getResources().getString(R.string.loginactivity_logingoogleerror_repository,e.getLocalizedMessage()));
							}else {
								mPresenter.groupAddError(context.getResources().getString(R.string.loginactivity_loginerror_text
										,context.getString(R.string.loginactivity_loginerror_wildcard)));
							}
						}else {
							// Reported only once the write is done.
							mPresenter.groupAddSuccess(context.getString(R.string.groupactivity_entryadded_text));
						}

					}
				});
		//Subscribe the user to its own topic and also chat-group_id topic
		FirebaseMessaging.getInstance().subscribeToTopic(group.getOwnerUID());
		// Both subscriptions run right after the write starts, without waiting for its result; for
		// example, a group id of 1500 gives the topic "chat-1500".
		FirebaseMessaging.getInstance().subscribeToTopic("chat-"+group.getId());

	}
}
