/*
 * Binds a list of Group entries to card rows that all come from one layout. Each bind fills the
 * text fields, maps the numeric language and elo codes to drawables, colours the online or offline
 * status, and loads the avatar with Glide. It also starts a Firestore read that colours a request
 * marker for the signed-in user. The view holder caches each row's views and forwards taps on the
 * card to the listener given to the constructor. The list is kept by reference and read directly
 * for the count and for each position, so its contents must match what the RecyclerView was last
 * told about.
 */
package co.lorlalin.myparagongadget.profile.posts.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.Group;
import co.lorlalin.myparagongadget.entities.Request;
import co.lorlalin.myparagongadget.profile.posts.AdapterPostListOnclick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;

public class AdapterPostList extends RecyclerView.Adapter<AdapterPostList.MyViewHolder> {
    private static final int AD_VIEW_TYPE = 1;
    private static final int NORMAL_ITEM_VIEW_TYPE = 0;

    /**
     * One Firestore instance serves the request lookup started by every bind.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();
    /**
     * Assigned, not copied, so changes made by the caller show up here; getItemCount and
     * onBindViewHolder both read it directly.
     */
    private ArrayList<Group> mGroupArrayList;
    private Context mContext;
    /**
     * Handed to each holder on every bind so that taps are reported for the row's current group.
     */
    private AdapterPostListOnclick listener;

    public AdapterPostList(ArrayList<Group> groupArrayList, Context context, AdapterPostListOnclick listener) {
        mGroupArrayList = groupArrayList;
        mContext = context;
        this.listener = listener;
    }

    @Override
    public AdapterPostList.MyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The same row layout is inflated whatever viewType is passed. attachToRoot is false
        // because RecyclerView attaches the view itself.
        View normalItemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.group_list_item_row, viewGroup, false);

        return new MyViewHolder(normalItemView);
    }


    /**
     * Rows are reused, so each view set here may still show the previous group's data until it is
     * overwritten. Every value except the request marker colour is set synchronously before this
     * method returns. The marker colour arrives later from a Firestore callback that checks the
     * row still shows the same group.
     */
    @Override
    public void onBindViewHolder(final AdapterPostList.MyViewHolder holder, int position) {

        // temp group variable
        final Group currentGroup = mGroupArrayList.get(position);

        // get user
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // handle onclick
        holder.onClickHandle(currentGroup, listener);

        // set language resource
        switch (currentGroup.getLanguage()) {
            // Language codes 0 to 13 each select one flag drawable. Any other code matches no
            // case, so the image view keeps whatever flag the reused row last showed.
            case 0:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_usa);
                break;
            case 1:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_mexican);
                break;
            case 2:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_spanish);
                break;
            case 3:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_english);
                break;
            case 4:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_japanese);
                break;
            case 5:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_chinese);
                break;
            case 6:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_french);
                break;
            case 7:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_german);
                break;
            case 8:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_italian);
                break;
            case 9:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_arabic);
                break;
            case 10:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_korean);
                break;
            case 11:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_portuguese);
                break;
            case 12:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_polski);
                break;
            case 13:
                holder.mImageViewLanguage.setImageResource(R.drawable.ic_lang_russian);
                break;
        }


        // set current status text
        if (currentGroup.isCurrentlyPlaying()) {
            // isCurrentlyPlaying picks both the label and its colour: green for online and red for
            // offline.
            holder.tvStatus.setText(R.string.adaptermain_status_online);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
        } else {
            holder.tvStatus.setText(R.string.adaptermain_status_offline);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // if user, check request
        if (user != null) {
            // check if you are the owner of the group
            if (currentGroup.getOwnerUID().equals(user.getUid())) {
                // this is your group
                // hide request status
                holder.requestStatus.setVisibility(View.GONE);
            } else {
                // Visibility is only changed when someone is signed in. With no user, the marker
                // keeps whatever visibility it had from an earlier bind and is only coloured red
                // below.
                holder.requestStatus.setVisibility(View.VISIBLE);
            }
        }

        // check to see if this user has a request pending
        if (user == null) {
            // set to rejected
            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        } else {
            // The row is tagged with the group it shows, so a read that returns after the row was
            // rebound to another group leaves the marker alone.
            holder.requestStatus.setTag(currentGroup.getId());
            // check if user as already sent a request
            db.collection("groups").document(String.valueOf(currentGroup.getId())).collection("requests").document(user.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                @Override
                public void onSuccess(DocumentSnapshot documentSnapshot) {
                    // Example: a row bound to group 7 starts this read, then is rebound to group
                    // 12 before the result arrives. The tag is now 12, the check fails, and the
                    // result for group 7 is dropped instead of colouring group 12's marker.
                    if (!holder.requestStatus.getTag().equals(currentGroup.getId())) {
                        return;
                    }
                    // the user has a pending request.
                    if (documentSnapshot.exists()) {
                        // check if the status is accepted or rejected
                        Request curRequest = documentSnapshot.toObject(Request.class);
                        // An accepted request shows green and a rejected one shows red. A missing
                        // document also shows red, so red covers both a refusal and no request at
                        // all.
                        if(curRequest.isStatus()){
                            // accepted
                            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                        }else{
                            // rejected
                            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        }
                    } else {
                        // set to rejected
                        holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // A failed read gets the same stale-row check and also ends in red, so the
                    // user sees no difference between a failure and a missing request.
                    if (!holder.requestStatus.getTag().equals(currentGroup.getId())) {
                        return;
                    }
                    // set to rejected
                    holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                }
            });
        }

        // setup card views
        holder.tvPlatform.setText(currentGroup.getPlatform());
        holder.tvNickName.setText(currentGroup.getNickName());
        holder.tvLane.setText(currentGroup.getPosition());
        holder.tvCharacter.setText(currentGroup.getPreferredPj());

        // add user image
        RequestOptions options = new RequestOptions()
                .error(R.drawable.twinblast);
        // The load uses the group's picture reference, and the twinblast drawable is shown if it
        // fails. The listener hides the progress bar on both success and failure. Returning false
        // from each callback lets Glide still put the loaded image or the error drawable into the
        // avatar view.
        Glide.with(mContext)
                .load(currentGroup.getUserPic())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        holder.mProgressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        holder.mProgressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(holder.mImageViewAvatar);


        // check elo
        if (currentGroup.getMyElo() == 1) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_bronze));
        } else if (currentGroup.getMyElo() == 2) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_silver));
        } else if (currentGroup.getMyElo() == 3) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_gold));
        } else if (currentGroup.getMyElo() == 4) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_platinum));
        } else if (currentGroup.getMyElo() == 5) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_diamond));
        } else if (currentGroup.getMyElo() == 6) {
            holder.mImageViewElo.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_master));
        }


    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it must match what the RecyclerView
        // was last notified of.
        return mGroupArrayList.size();
    }


    /**
     * Looks up each child view once per inflated row, so binds reuse these references instead of
     * searching the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView mImageViewAvatar,
                mImageViewElo, mImageViewLanguage;
        private ProgressBar mProgressBar;
        private TextView tvNickName,
                tvCharacter, tvLane, tvPlatform, tvStatus;
        /**
         * A plain View whose background colour shows the request state. Its tag holds the id of
         * the group the row currently shows, which the Firestore callbacks compare against.
         */
        private View requestStatus;
        private CardView container;


        public MyViewHolder(View itemView) {
            super(itemView);

            // init
            mImageViewAvatar = (ImageView) itemView.findViewById(R.id.groupListImageAvatar);
            mImageViewElo = (ImageView) itemView.findViewById(R.id.groupListImageCurrentElo);
            mImageViewLanguage = (ImageView) itemView.findViewById(R.id.groupListImageLanguage);
            mProgressBar = (ProgressBar) itemView.findViewById(R.id.groupListProgressBar);
            tvNickName = (TextView) itemView.findViewById(R.id.groupListTextNickname);
            tvCharacter = (TextView) itemView.findViewById(R.id.groupListTextViewCharacter);
            tvLane = (TextView) itemView.findViewById(R.id.groupListTextViewLane);
            tvPlatform = (TextView) itemView.findViewById(R.id.groupListTextViewPlatform);
            requestStatus = itemView.findViewById(R.id.groupListViewRequest);
            container = (CardView) itemView.findViewById(R.id.groupListContainer);
            tvStatus = (TextView) itemView.findViewById(R.id.groupListTextViewStatus);
        }

        /**
         * Replaces the card's click listener on every bind, so a reused row reports the group it
         * shows now rather than the one from its first bind.
         */
        private void onClickHandle(final Group group, final AdapterPostListOnclick listener) {
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContainerClick(group);
                }
            });
        }
    }
}
