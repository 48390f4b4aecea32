/*
 * Fills each row of a scrolling list with one group's details and buttons. onCreateViewHolder
 * inflates a row, FortGroupHolder looks up its views once, and onBindViewHolder copies one
 * FortGroup into them and wires the three buttons to the FortGroupOnClick listener passed in.
 * Button labels and the request-status strip depend on who is signed in. The owner gets option,
 * edit and delete labels at once. Another user gets a label picked by an asynchronous Firestore
 * read of their request, and a signed-out viewer gets the register label.
 */
package co.lorlalin.myparagongadget.fortnitemainfragment.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorlalin.myparagongadget.R;
import co.lorlalin.myparagongadget.entities.FortGroup;
import co.lorlalin.myparagongadget.entities.Request;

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

public class FortGroupAdapter extends RecyclerView.Adapter<FortGroupAdapter.FortGroupHolder> {

    private Context mContext;
    /**
     * Held as passed in, not copied; getItemCount and onBindViewHolder read it directly, so the
     * caller must notify the adapter after changing it.
     */
    private ArrayList<FortGroup> mFortGroupArrayList;
    private FortGroupOnClick listener;
    /**
     * One Firestore handle shared by every bind and used only for the per-row request lookups.
     */
    private FirebaseFirestore db = FirebaseFirestore.getInstance();

    public FortGroupAdapter(Context context, ArrayList<FortGroup> fortGroupArrayList, FortGroupOnClick listener) {
        this.mContext = context;
        this.mFortGroupArrayList = fortGroupArrayList;
        this.listener = listener;
    }

    @Override
    public FortGroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.group_fortnite_item_row, parent, false);
        return new FortGroupHolder(view);
    }

    @Override
    public void onBindViewHolder(final FortGroupHolder holder, int position) {
        final FortGroup currentFortGroup = mFortGroupArrayList.get(position);
        // Read on every bind, so labels follow whoever is signed in when the row is drawn, not
        // when the adapter was built.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();

        // Listeners are set again on every bind, so a recycled holder reports the group it now
        // shows rather than the one it showed before.
        holder.onClickHandle(currentFortGroup, listener);
        // The group this holder now shows, so a request lookup that returns after the holder was
        // bound to another row leaves it alone.
        holder.itemView.setTag(currentFortGroup);

        if (user != null) {
            // The owner case needs no network read: its labels are fixed and the status strip is
            // hidden.
            if (user.getUid().equals(currentFortGroup.getOwnerUID())){
                holder.requestStatus.setVisibility(View.GONE);
                holder.btnRequest.setText(R.string.fortgroup_options_text);
                holder.btnInfo.setText(R.string.fortgrup_edit_text);
                holder.btnChat.setText(R.string.fortgruops_delete_Text);
                holder.btnInfo.setVisibility(View.VISIBLE);
                holder.btnChat.setVisibility(View.VISIBLE);
                holder.btnRequest.setVisibility(View.VISIBLE);
            }else {
                holder.btnInfo.setVisibility(View.GONE);
                holder.btnChat.setVisibility(View.GONE);
                holder.requestStatus.setVisibility(View.VISIBLE);
                // The request document sits under fortgroups/{group id}/fortrequests and is keyed
                // by the viewer's uid, so each viewer has at most one request per group.
                db.collection("fortgroups").document(String.valueOf(currentFortGroup.getId())).collection("fortrequests")
                        .document(user.getUid()).get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        // This compares references, so only the exact FortGroup object bound when
                        // the read started lets the result through.
                        if (holder.itemView.getTag() != currentFortGroup) {
                            return;
                        }
                        // There are three outcomes. An accepted request shows the options label on
                        // green, a pending one shows the cancel label on red, and no document
                        // shows the contact label on red.
                        if(documentSnapshot.exists()){
                            Request curRequest = documentSnapshot.toObject(Request.class);
                            // A true status unlocks the same options label the owner sees, and the
                            // request button is made visible again in case a recycled row hid it.
                            if (curRequest.isStatus()){
                                holder.btnRequest.setText(R.string.fortgroup_options_text);
                                holder.btnRequest.setVisibility(View.VISIBLE);
                                holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.green));
                            }else{
                                holder.btnRequest.setText(R.string.fortadapter_cancelrequest_text);
                                holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                            }
                        }else {
                            holder.btnRequest.setText(R.string.fortadapter_contact_text);
                            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    // When the lookup fails, the row offers contact, as with no request, rather
                    // than keep what an earlier row set on this holder.
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (holder.itemView.getTag() == currentFortGroup) {
                            holder.btnRequest.setText(R.string.fortadapter_contact_text);
                            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
                        }
                    }
                });

            }
        }else {
            // A signed-out viewer can click only the request button; the info and chat buttons are
            // hidden, so the listener hears only onContactClick from these rows.
            holder.btnRequest.setText(R.string.fortgruops_register_text);
            holder.btnInfo.setVisibility(View.GONE);
            holder.btnChat.setVisibility(View.GONE);
            holder.requestStatus.setBackgroundColor(mContext.getResources().getColor(R.color.red));
        }
        //Language
        switch (currentFortGroup.getLanguage()) {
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
        //Experience
        holder.tvExperience.setText(mContext.getString(R.string.adapterfortgroup_experience_profilelevel) + currentFortGroup.getExperience());
        //GameMode
        holder.tvGameMode.setText(currentFortGroup.getGameMode());
        //Region
        holder.tvRegion.setText(currentFortGroup.getRegion());
        //Platform
        holder.tvPlatform.setText(currentFortGroup.getPlatform());
        //Nickname
        holder.tvNickname.setText(currentFortGroup.getNickName());
        //Status
        if (currentFortGroup.isCurrentlyPlaying()) {
            holder.tvStatus.setText(R.string.adaptermain_status_online);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.green));
         } else {
            holder.tvStatus.setText(R.string.adaptermain_status_offline);
            holder.tvStatus.setTextColor(mContext.getResources().getColor(R.color.red));
        }
        //Message
        holder.tvMessage.setText(currentFortGroup.getMessage());
        //VoiceSoft
        holder.tvVoice.setText(currentFortGroup.getVoiceSoft());
        //Picture
        RequestOptions options = new RequestOptions()
                .error(R.drawable.twinblast);
        // Loading into the holder's ImageView replaces any Glide request still pending on that
        // view, so a slow load from an earlier row cannot land on this one.
        Glide.with(mContext).load(currentFortGroup.getUserPic())
                .apply(options)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide carry on and put the error drawable into the
                        // view.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Returning false lets Glide set the loaded drawable on the view itself.
                        return false;
                    }
                }).into(holder.mImageViewAvatar);

    }

    @Override
    public int getItemCount() {
        // The row count is the list's size; an empty list shows no rows and triggers no Firestore
        // reads.
        return mFortGroupArrayList.size();
    }

    /**
     * As an inner class, each holder keeps a reference to its adapter; the view lookups run once
     * per inflated row and are reused across binds.
     */
    public class FortGroupHolder extends RecyclerView.ViewHolder {

        private Button btnRequest;
        private Button btnInfo;
        private Button btnChat;
        private ImageView mImageViewAvatar;
        private ImageView mImageViewLanguage;
        private TextView tvExperience;
        private TextView tvRegion;
        private TextView tvPlatform;
        private TextView tvNickname;
        private TextView tvStatus;
        private TextView tvMessage;
        private TextView tvGameMode;
        private TextView tvVoice;
        /**
         * A coloured strip for request state: hidden for the owner, green for an accepted request,
         * red otherwise.
         */
        private View requestStatus;


        public FortGroupHolder(View itemView) {
            super(itemView);

            btnRequest = itemView.findViewById(R.id.fortGroupItemListButtonRequest);
            btnInfo = itemView.findViewById(R.id.fortGroupItemListButtonInfo);
            btnChat = itemView.findViewById(R.id.fortGroupItemListButtonChat);
            mImageViewAvatar = itemView.findViewById(R.id.fortGroupItemListImageAvatar);
            mImageViewLanguage = itemView.findViewById(R.id.fortGroupItemListImageLanguage);
            tvExperience = itemView.findViewById(R.id.fortGroupItemListTextViewExperience);
            tvRegion = itemView.findViewById(R.id.fortGroupItemListTextViewRegion);
            tvPlatform = itemView.findViewById(R.id.fortGroupItemListTextViewPlatform);
            tvNickname = itemView.findViewById(R.id.fortGroupItemListTextViewNickname);
            tvStatus = itemView.findViewById(R.id.fortGroupItemListTextViewStatus);
            tvMessage = itemView.findViewById(R.id.fortGroupItemListTextViewMessage);
            tvGameMode = itemView.findViewById(R.id.fortGroupItemListTextViewGameMode);
            tvVoice = itemView.findViewById(R.id.fortGroupItemListTextViewVoiceSoft);
            requestStatus = itemView.findViewById(R.id.groupListViewRequest);
        }

        /**
         * Each button forwards the bound group whatever its label reads, so the listener must tell
         * the owner, requester and signed-out cases apart itself.
         */
        private void onClickHandle(final FortGroup fortGroup, final FortGroupOnClick listener) {
            btnInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onInfoClick(fortGroup);
                }
            });
            btnRequest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onContactClick(fortGroup);
                }
            });
            btnChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onChatClick(fortGroup);
                }
            });
        }
    }

}
