package co.lorlalin.myparagongadget.request.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Request;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Every class has it's "Responsibility"
 * The RequestAdapter is responsible for displaying the list of requests and handling its logic
 */
public class RequestAdapter extends RecyclerView.Adapter<RequestAdapter.MyViewHolder> {

    /**
     * Holds the caller's list as given, not a copy; getItemCount and onBindViewHolder read it
     * directly, so any change to it needs a notify call on this adapter.
     */
    private ArrayList<Request> mRequests;
    private Context mContext;
    private RequestOnclick listener;

    // Generates the adapter
    public RequestAdapter(ArrayList<Request> mRequests, Context mContext,RequestOnclick listener) {
        this.mRequests = mRequests;
        this.mContext = mContext;
        this.listener = listener;
    }

    // Creates the views related to the item itself
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.requestlist_item_row, parent, false);
        return new MyViewHolder(itemView);
    }

    // Binds data and logic to those views
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Request currentRequest = mRequests.get(position);

        // Rebinds the click on every bind because holders are recycled; otherwise a reused row
        // would report the request it showed before.
        holder.onClickHandle(currentRequest,listener);

        // Both branches set visibility, so a recycled row never keeps the previous row's state.
        // INVISIBLE keeps the status space, so the layout does not shift.
        if (currentRequest.isStatus()) {
            // If the request is accepted
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(currentRequest.getParagonID());
        } else {
            // Disguise the status view, we don't need it
            holder.tvStatus.setVisibility(View.INVISIBLE);
        }
        // Sets the users nick
        holder.tvNickname.setText(currentRequest.getNickName());

        // Changes the button text to "Chat" if the request is accepted
        if(currentRequest.isStatus()){
            holder.btn.setText("Chat");
        }else {
            holder.btn.setText(mContext.getResources().getString(R.string.requestitemrow_button_text));
        }

        // Loads the image
        Glide.with(mContext)
                .load(currentRequest.getPicPath())
                .into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }

    /**
     * Looks up the four row views once per inflated row, so binding does no findViewById calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNickname;
        private TextView tvStatus;
        private ImageView mImageView;
        private Button btn;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvNickname = (TextView) itemView.findViewById(R.id.requestListTextViewNickName);
            tvStatus = (TextView) itemView.findViewById(R.id.requestListTextViewNickAccepted);
            mImageView = (ImageView) itemView.findViewById(R.id.requestListAvatar);
            btn = (Button) itemView.findViewById(R.id.requestListBtn);
        }

        /**
         * Replaces any listener set on an earlier bind. The request and listener are captured at
         * bind time.
         */
        private void onClickHandle(final Request request, final RequestOnclick listener){

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        listener.onButtonClick(request);
                }
            });
        }
    }
}
