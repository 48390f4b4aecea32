/*
 * Binds a list of Group objects to card rows in a RecyclerView, one card per group, filling
 * nickname, character, lane, platform, online status, language and rank icons, and an avatar
 * loaded with Glide. For a signed-in user each bind also starts a Firestore read of that user's
 * request document under the group, and the result colours a status indicator green or red once it
 * arrives. Rows are recycled, so every bind resets the progress bar and tags the indicator with
 * its group, letting late callbacks see that the row now shows another group. Taps on a card go to
 * the OnGroupAdapterClick passed in.
 */
package co.lorlalin.myparagongadget.main.adapters;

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
import co.lorlalin.myparagongadget.group.OnGroupAdapterClick;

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

/**
 * Reads its data straight from the caller's list on every bind and count; it never notifies
 * itself, so whoever changes the list must call the notify methods.
 */
public class AdapterGroups extends RecyclerView.Adapter<AdapterGroups.MyViewHolder>
{
    /**
     * Held by reference, not copied, so edits the caller makes appear here once the RecyclerView
     * is notified.
     */
    private ArrayList<Group> mGroupArrayList;
    private Context mContext;
    /**
     * Receives the Group of a tapped card; it must not be null, or the tap throws a
     * NullPointerException.
     */
    private OnGroupAdapterClick listener;
    /**
     * Used only for the per-row request lookup in onBindViewHolder.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Finds each child view once per inflated row, so later binds only set values.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tvNickName;
        private TextView tvCharacter;
        private TextView tvLane;
        private ImageView mImageViewAvatar;
        private ImageView mImageViewLanguage;
        private ProgressBar mProgressBar;
        private ImageView mImageViewElo;
        private CardView container;
        private TextView tvStatus;
        private TextView tvPlatform;
        private View requestStatus;

        public MyViewHolder(View itemView)
        {
            super(itemView);
            mImageViewAvatar = itemView.findViewById(R.id.groupListImageAvatar);
            mImageViewElo =  itemView.findViewById(R.id.groupListImageCurrentElo);
            mImageViewLanguage =  itemView.findViewById(R.id.groupListImageLanguage);
            mProgressBar =  itemView.findViewById(R.id.groupListProgressBar);
            tvNickName =  itemView.findViewById(R.id.groupListTextNickname);
            tvCharacter =  itemView.findViewById(R.id.groupListTextViewCharacter);
            tvLane =  itemView.findViewById(R.id.groupListTextViewLane);
            tvPlatform =  itemView.findViewById(R.id.groupListTextViewPlatform);
            requestStatus = itemView.findViewById(R.id.groupListViewRequest);
            container = itemView.findViewById(R.id.groupListContainer);
            tvStatus = itemView.findViewById(R.id.groupListTextViewStatus);
        }

        /**
         * Runs on every bind and replaces the card's earlier click listener, so a recycled card
         * reports the group it was bound to last, not its first one.
         */
        private void onClickHandle(Group group,OnGroupAdapterClick listener)
        {
            container.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    listener.onContainerClick(group);
                }
            });
        }
    }

    public AdapterGroups(ArrayList<Group> groupArrayList, Context context, OnGroupAdapterClick listener)
    {
        this.mGroupArrayList = groupArrayList;
        this.mContext = context;
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is still
        // passed so the layout params from the row XML apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_list_item_row, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AdapterGroups.MyViewHolder holder, int position)
    {
        // The position comes from the RecyclerView and must stay below mGroupArrayList.size(); a
        // list changed without notifying can throw IndexOutOfBoundsException here.
        final Group currentGroup = mGroupArrayList.get(position);
        // Read afresh on each bind; null means nobody is signed in, which chooses the red
        // indicator and skips the Firestore read below.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        holder.onClickHandle(currentGroup,listener);

        // Only the values 0 through 13 set an icon; any other value leaves whatever image the view
        // already shows.
        switch (currentGroup.getLanguage())
        {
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

        // Recycled rows keep their old text and colour, so both branches set both.
        if(currentGroup.isCurrentlyPlaying())
        {
            holder.tvStatus.setText(R.string.adaptermain_status_online);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
        }else{
            holder.tvStatus.setText(R.string.adaptermain_status_offline);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }

        // Only the group's owner gets the request indicator hidden; other rows show it again. getOwnerUID() must not be null
        // here, because equals is called on it whenever someone is signed in.
        if(user != null)
        {
            if(currentGroup.getOwnerUID().equals(user.getUid()))
            {
                holder.requestStatus.setVisibility(View.GONE);
            } else {
                holder.requestStatus.setVisibility(View.VISIBLE);
            }
        }

        // The row's current group, so a read finishing after the row was rebound to another group
        // leaves the colour alone.
        holder.requestStatus.setTag(currentGroup);

        // With no user there is no request path to read, so the indicator turns red straight away.
        if(user == null)
        {
            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        }else{
            // Reads groups/{groupId}/requests/{uid}; the group id is turned into a string because
            // Firestore document ids are strings.
            db.collection("groups")
                    .document(String.valueOf(currentGroup.getId()))
                    .collection("requests")
                    .document(user.getUid())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>()
                    {
                        @Override
                        public void onSuccess(DocumentSnapshot documentSnapshot)
                        {
                            // This is an identity check against the tag set above. If the row was
                            // rebound to a different Group object while the read ran, the stale
                            // result is dropped; rebinding the same object lets it through.
                            if(holder.requestStatus.getTag() != currentGroup)
                            {
                                return;
                            }
                            // A missing request document counts the same as a declined one: both
                            // turn the indicator red.
                            if(documentSnapshot.exists())
                            {
                                Request curRequest = documentSnapshot.toObject(Request.class);
                                if(curRequest.isStatus()) // if the request status is approved
                                {
                                    holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                                }else{
                                    holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                                }
                            }else{
                                holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(@NonNull Exception e)
                        {
                            // The same stale-row check as on success, so a failed read for an old
                            // group cannot repaint a row showing another group.
                            if(holder.requestStatus.getTag() != currentGroup)
                            {
                                return;
                            }
                            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        }
                    });
        }


        // These setters take the group's values directly, so they must be strings or string
        // resource ids.
        holder.tvPlatform.setText(currentGroup.getPlatform());
        holder.tvNickName.setText(currentGroup.getNickName());
        holder.tvLane.setText(currentGroup.getPosition());
        holder.tvCharacter.setText(currentGroup.getPreferredPj());

        // When the avatar load fails, Glide shows this drawable in place of the picture.
        RequestOptions options = new RequestOptions()
                .error(R.drawable.twinblast);

        // Shown again for a recycled row; the listener below hides it once the picture is done.
        holder.mProgressBar.setVisibility(View.VISIBLE);
        // Glide.with(mContext) ties the load to that context's lifecycle; loading into the same
        // ImageView cancels any earlier load for a recycled row.
        Glide.with(mContext)
                .load(currentGroup.getUserPic())
                .apply(options)
                .listener(new RequestListener<Drawable>()
                {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
                    {
                        holder.mProgressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on and show the error drawable in the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
                    {
                        holder.mProgressBar.setVisibility(View.GONE);
                        // Returning false lets Glide put the loaded drawable into the avatar view
                        // itself.
                        return false;
                    }
                })
                .into(holder.mImageViewAvatar);

        // Only values 1 to 6 pick an icon; any other value leaves the previous image in a recycled
        // row.
        if (currentGroup.getMyElo() == 1)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_bronze);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
        else if (currentGroup.getMyElo() == 2)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_silver);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
        else if (currentGroup.getMyElo() == 3)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_gold);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
        else if (currentGroup.getMyElo() == 4)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_platinum);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
        else if (currentGroup.getMyElo() == 5)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_diamond);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
        else if (currentGroup.getMyElo() == 6)
        {
            Drawable myIcon = mContext.getResources().getDrawable(R.drawable.ic_master);
            holder.mImageViewElo.setImageDrawable(myIcon);
        }
    }

    @Override
    public int getItemCount()
    {
        // Tracks the shared list directly, so it matches what onBindViewHolder can index.
        return mGroupArrayList.size();
    }
}
