/*
 * Shows chat messages in a RecyclerView, laid out differently depending on who wrote them.
 * getItemViewType compares each message's owner ID with the signed-in user's UID and picks sent or
 * received. onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder fills
 * in the text, a formatted timestamp and, for received messages only, the nickname. The message
 * list is held by reference and is read on every call.
 */
package co.lorlalin.myparagongadget.fornitechat;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Message;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;

public class ChatFortniteAdapter extends RecyclerView.Adapter {
    /**
     * These two values are the only ones getItemViewType returns; onCreateViewHolder and
     * onBindViewHolder branch on them.
     */
    private static final int VIEW_TYPE_MESSAGE_SENT = 1;
    private static final int VIEW_TYPE_MESSAGE_RECEIVED = 2;

    private Context mContext;
    /**
     * Not copied, so the caller's changes to this list appear once the RecyclerView is notified.
     */
    private ArrayList<Message> mMessageArrayList;


    public ChatFortniteAdapter(Context context, ArrayList<Message> list) {
        mContext = context;
        mMessageArrayList = list;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for a view type other than the two constants.
        RecyclerView.ViewHolder vh = null;

        if (viewType == VIEW_TYPE_MESSAGE_SENT) {
            // attachToRoot is false because RecyclerView attaches the item view itself; the parent
            // is passed only to resolve layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_sent, parent, false);
            vh = new SentMessageHolder(view);
        } else if (viewType == VIEW_TYPE_MESSAGE_RECEIVED) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_recieved, parent, false);
            vh = new RecievedMessageHolder(view);
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message currentMessage = mMessageArrayList.get(position);

        // The holder's view type was set from getItemViewType when it was created, so each cast
        // matches the holder class built for that type.
        switch (holder.getItemViewType()) {
            case VIEW_TYPE_MESSAGE_SENT:
                ((SentMessageHolder) holder).messageTextSent.setText(currentMessage.getMessage());

                // The date and the clock time of the epoch-millisecond timestamp.
                String sentDate = DateUtils.formatDateTime(mContext,
                        currentMessage.getCreatedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                ((SentMessageHolder) holder).timeTextSent.setText(sentDate);

                break;
            case VIEW_TYPE_MESSAGE_RECEIVED:
                ((RecievedMessageHolder) holder).messageTextReceived.setText(currentMessage.getMessage());

                // Uses the same date-and-time format as sent messages.
                String receievedDate = DateUtils.formatDateTime(mContext,
                        currentMessage.getCreatedAt(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
                ((RecievedMessageHolder) holder).timeTextReceived.setText(receievedDate);
                ((RecievedMessageHolder) holder).nameTextReceived.setText(currentMessage.getNickname());

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        Message message = mMessageArrayList.get(position);
        // Looked up on every call, so after a sign-in change, rebound items are classified again.
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

        // Messages owned by the signed-in user are shown as sent
        if (currentUser != null && message.getOwnerID().equals(currentUser.getUid())) {
            return VIEW_TYPE_MESSAGE_SENT;
        }

        return VIEW_TYPE_MESSAGE_RECEIVED;
    }

    @Override
    public int getItemCount() {
        return mMessageArrayList.size();
    }


    /**
     * Looks up the child views once per inflated item, so rebinding on scroll only sets their
     * text.
     */
    private class SentMessageHolder extends RecyclerView.ViewHolder {
        TextView messageTextSent, timeTextSent;

        public SentMessageHolder(View itemView) {
            super(itemView);

            messageTextSent = (TextView) itemView.findViewById(R.id.chatSentItemTextViewMessage);
            timeTextSent = (TextView) itemView.findViewById(R.id.chatSentItemTextViewTime);
        }
    }

    /**
     * Holds one more field than SentMessageHolder, for the sender's nickname.
     */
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
