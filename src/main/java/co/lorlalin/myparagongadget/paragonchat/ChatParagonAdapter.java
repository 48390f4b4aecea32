/*
 * Turns a list of Message objects into chat rows for a RecyclerView, showing each message as sent
 * or received depending on whether its owner ID matches the signed-in Firebase user's UID. For
 * each position, getItemViewType picks the type, onCreateViewHolder inflates the matching layout
 * and holder, and onBindViewHolder fills that holder's text views from the same list entry. The
 * adapter keeps the list the caller passed in rather than a copy of it, so that list's size and
 * contents at call time decide what is shown.
 */
package co.lorlalin.myparagongadget.paragonchat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Message;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class ChatParagonAdapter extends RecyclerView.Adapter{
    /**
     * Used to show toasts, look up the session-expired string and format dates.
     */
    private Context mContext;
    private ArrayList<Message> mMessageArrayList;

    public ChatParagonAdapter(Context context, ArrayList<Message> messageList) {
        mContext = context;
        mMessageArrayList = messageList;
    }

    /**
     * Two row type codes; their values only need to differ from each other.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    // Determines the appropriate ViewType according to the sender of the message.
    @Override
    public int getItemViewType(int position) {
        Message message = mMessageArrayList.get(position);
        // The user is read again on every call, so a sign-out changes the result the next time a
        // row is laid out.
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        // With no signed-in user, a session-expired toast is shown and the method falls through to
        // the sent type below.
        if(currentFirebaseUser == null){
            Toast.makeText(mContext,mContext.getString(R.string.global_sessionexpired_text),Toast.LENGTH_SHORT).show();
        }
        else{
            // For example, an owner ID of "abc" with a UID of "abc" gives the sent type (1), and
            // any other UID gives the received type (2).
            if (message.getOwnerID().equals(currentFirebaseUser.getUid())) {
                // If the current user is the sender of the message
                return VIEW_TYPE_MESSAGE_SENT;
            } else {
                // If some other user sent the message
                return VIEW_TYPE_MESSAGE_RECEIVED;
            }
        }

        // Reached only when no user is signed in, so every row then uses the sent layout.
        return VIEW_TYPE_MESSAGE_SENT;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflatedView;
        // Stays null for any viewType other than the two codes; getItemViewType returns only those
        // two.
        RecyclerView.ViewHolder mRecyclerViewHolder = null;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            // Passing false for attachToRoot lets the RecyclerView attach the row itself while the
            // parent still supplies the layout params.
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            mRecyclerViewHolder = new SentMessageHolder(inflatedView);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_recieved, parent, false);
            mRecyclerViewHolder =  new RecievedMessageHolder(inflatedView);
        }

        return mRecyclerViewHolder;
    }

    // Passes the message object to a ViewHolder so that the contents can be bound to UI.
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Message message = mMessageArrayList.get(position);
        FirebaseUser currentFirebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        
        // Without a user, a toast is shown and nothing is bound, so a recycled holder keeps the
        // text of the row it showed before.
        if(currentFirebaseUser == null) {
            Toast.makeText(mContext,mContext.getString(R.string.global_sessionexpired_text),Toast.LENGTH_SHORT).show();
        }
        else{
            // Switching on the holder's own type ensures each cast matches the holder class that
            // onCreateViewHolder built for that type.
            switch (holder.getItemViewType()) {
                case VIEW_TYPE_MESSAGE_SENT:
                    ((SentMessageHolder) holder).messageTextSent.setText(message.getMessage());

                    // Format the stored timestamp into a readable date and time String.
                    ((SentMessageHolder) holder).timeTextSent.setText(DateUtils.formatDateTime(mContext, message.getCreatedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    break;
                case VIEW_TYPE_MESSAGE_RECEIVED:
                    ((RecievedMessageHolder) holder).messageTextReceived.setText(message.getMessage());

                    // Format the stored timestamp into a readable date and time String.
                    ((RecievedMessageHolder) holder).timeTextReceived.setText(DateUtils.formatDateTime(mContext, message.getCreatedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
                    ((RecievedMessageHolder) holder).nameTextReceived.setText(message.getNickname());
                    // Only received rows show the sender's nickname.
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Reads the size of the caller's list at the moment of the call.
        return mMessageArrayList.size();
    }

    // Sent message holder
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        /**
         * Looked up once per holder and reused each time the holder is rebound.
         */
        TextView messageTextSent, timeTextSent;

        public SentMessageHolder(View itemView) {

            super(itemView);
            messageTextSent = (TextView) itemView.findViewById(R.id.chatSentItemTextViewMessage);
            timeTextSent = (TextView) itemView.findViewById(R.id.chatSentItemTextViewTime);
        }
    }

    // Receiver message holder
    private class RecievedMessageHolder extends RecyclerView.ViewHolder {
        TextView messageTextReceived, timeTextReceived, nameTextReceived;

        public RecievedMessageHolder(View itemView) {
            super(itemView);
            messageTextReceived = (TextView) itemView.findViewById(R.id.chatReceievedItemTextViewMessage);
            timeTextReceived = (TextView) itemView.findViewById(R.id.chatReceievedItemTextViewTime);
            nameTextReceived = (TextView) itemView.findViewById(R.id.chatReceievedItemTextViewNickname);
        }
    }
}
