/*
 * Binds each user who asked to join one circle, showing the name, a round profile picture and
 * visible accept and decline icons. A tap on either icon cancels that request's system
 * notification and passes the requester's user id, the decision and the row's current position to
 * the listener. The adapter never calls the server or edits its list itself. Its owner removes the
 * entry and calls notifyItemRemoved on this adapter after a successful reply.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class InboxCircleRequestMemberAdapter extends RecyclerView.Adapter<InboxCircleRequestMemberAdapter.Viewholder> {

    Context mContext;
    Activity activity;
    /**
     * Held by reference; the owner removes entries from it after a successful reply.
     */
    List<InboxResponse.DataBean.CircleRequestsBean.FamilyCircleBean.RequestedCircleMembersBean> dataBeans;
    int family_circle_id;
    @NonNull
    public OnItemCheckListener onItemCheckListener;

    public InboxCircleRequestMemberAdapter(Context mContext, Activity activity, int family_circle_id, List<InboxResponse.DataBean.CircleRequestsBean.FamilyCircleBean.RequestedCircleMembersBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.family_circle_id = family_circle_id;
        this.onItemCheckListener = onItemCheckListener;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView item_imageview;
        ImageView imageViewAccept, imageViewDecline;
        LinearLayout llAcceptDecline;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.item_name);
            item_imageview = (ImageView) view.findViewById(R.id.item_imageview);
            imageViewAccept = (ImageView) view.findViewById(R.id.imageViewAccept);
            imageViewDecline = (ImageView) view.findViewById(R.id.imageViewDecline);
            llAcceptDecline = (LinearLayout) view.findViewById(R.id.llAcceptDecline);

        }

        /**
         * Puts one listener on both icons. onBindViewHolder sets its own listener on each icon,
         * replacing any set here.
         */
        public void setOnClickListener(View.OnClickListener listener) {
            imageViewAccept.setOnClickListener(listener);
            imageViewDecline.setOnClickListener(listener);

        }
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_circle_member_request, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, int position) {
        final InboxResponse.DataBean.CircleRequestsBean.FamilyCircleBean.RequestedCircleMembersBean familyCircleBean = dataBeans.get(position);
        // Name and picture come from the nested requested user, not from the request entry itself.
        holder.mName.setText(familyCircleBean.getRequested_user().getFirst_name() + " " + familyCircleBean.getRequested_user().getLast_name());

        if (!TextUtils.isEmpty(familyCircleBean.getRequested_user().getProfile_pic_url())) {
            Picasso.with(mContext).load(familyCircleBean.getRequested_user().getProfile_pic_url()).transform(new CircleTransform())
                    .error(R.drawable.ic_launcher_round).into(holder.item_imageview);
        } else {
            // Cancelling first stops a load started for this recycled view from replacing the
            // default image when it finishes.
            Picasso.with(mContext).cancelRequest(holder.item_imageview);
            holder.item_imageview.setImageResource(R.drawable.ic_launcher_round);
        }

        // The shared row layout has this strip hidden by InboxCircleInvitationMemberAdapter; here
        // it is always shown.
        holder.llAcceptDecline.setVisibility(View.VISIBLE);

        holder.imageViewAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // Cancelled at tap time, before any reply, so the notification is gone even if the
                // request fails.
                mNotificationManager.cancel(familyCircleBean.getNotification_id());

                // The position is read at tap time, so removals made since binding are accounted
                // for. It is NO_POSITION (-1) if the row no longer has an adapter position.
                onItemCheckListener.onItemCheck(familyCircleBean.getRequested_user().getUser_id() + "", true, holder.getAdapterPosition());
            }
        });

        holder.imageViewDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(familyCircleBean.getNotification_id());

                // Same as the accept handler, with the decision false.
                onItemCheckListener.onItemCheck(familyCircleBean.getRequested_user().getUser_id() + "", false, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public interface OnItemCheckListener {
        /**
         * position is the requester's index in this adapter's list, used by the owner to remove
         * that entry.
         */
        void onItemCheck(String userId, boolean isAccepted, int position);
    }
}
