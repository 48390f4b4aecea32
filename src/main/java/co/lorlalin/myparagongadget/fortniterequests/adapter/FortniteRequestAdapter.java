/*
 * Binds a list of Request entries to RecyclerView rows showing a nickname, an avatar and an
 * optional status text, and passes each row's button press to a FortniteRequestOnclick callback
 * supplied by the caller. The constructor stores the list, context and callback as references, and
 * the adapter reads that list on every bind and count.
 */
package co.lorlalin.myparagongadget.fortniterequests.adapter;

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

public class FortniteRequestAdapter extends RecyclerView.Adapter<FortniteRequestAdapter.MyViewHolder> {

    private ArrayList<Request> mRequests;
    private Context mContext;
    private FortniteRequestOnclick listener;
    public FortniteRequestAdapter(ArrayList<Request> requests, Context context, FortniteRequestOnclick listener) {
        mRequests = requests;
        mContext = context;
        this.listener = listener;
    }

    @Override
    public FortniteRequestAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.requestlist_item_row, parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(FortniteRequestAdapter.MyViewHolder holder, final int position) {

        // The click handler is attached again on every bind, so a recycled holder reports the
        // request now at its position, not the one it first showed.
        final Request currentRequest = mRequests.get(position);
        holder.onClickHandle(currentRequest , listener);
        // The status text shows the paragon ID only when isStatus() is true. Otherwise INVISIBLE,
        // rather than GONE, keeps the row's space for it.
        if(currentRequest.isStatus()){
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(currentRequest.getParagonID());
        }else {
            holder.tvStatus.setVisibility(View.INVISIBLE);
        }
        holder.tvNickname.setText(currentRequest.getNickName());
        // Glide loads the avatar from the picture path into this holder's image view, using the
        // context given to the adapter.
        Glide.with(mContext).load(currentRequest.getPicPath()).into(holder.mImageView);

    }

    @Override
    public int getItemCount() {
        return mRequests.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvNickname;
        private TextView tvStatus;
        private Button btn;
        private ImageView mImageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvNickname = (TextView)itemView.findViewById(R.id.requestListTextViewNickName);
            tvStatus = (TextView) itemView.findViewById(R.id.requestListTextViewNickAccepted);
            mImageView = (ImageView) itemView.findViewById(R.id.requestListAvatar);
            btn = (Button) itemView.findViewById(R.id.requestListBtn);
        }

        private void onClickHandle(final Request request, final FortniteRequestOnclick listener){

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onButtonClick(request);
                }
            });
        }
    }
}
