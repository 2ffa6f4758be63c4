/*
 * Binds each member of an invited circle inside the nested horizontal list of an invitation row,
 * showing the full name and a round profile picture loaded with Picasso. The row layout is shared
 * with InboxCircleRequestMemberAdapter, and its accept/decline strip is hidden here because
 * invitations are answered for the whole circle. This adapter only displays; nothing in it changes
 * its list.
 */
package com.app.posterity.adapter;

import android.app.Activity;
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

public class InboxCircleInvitationMemberAdapter extends RecyclerView.Adapter<InboxCircleInvitationMemberAdapter.Viewholder> {
    Context mContext;
    Activity activity;
    /**
     * Held by reference to the invitation's member list.
     */
    List<InboxResponse.DataBean.InvitationsBean.CircleMembersBean> dataBeans;

    public InboxCircleInvitationMemberAdapter(Context mContext, Activity activity, List<InboxResponse.DataBean.InvitationsBean.CircleMembersBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView item_imageview;
        LinearLayout llAcceptDecline;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.item_name);
            item_imageview = (ImageView) view.findViewById(R.id.item_imageview);
            llAcceptDecline = (LinearLayout) view.findViewById(R.id.llAcceptDecline);
        }
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_circle_member_request, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        InboxResponse.DataBean.InvitationsBean.CircleMembersBean familyCircleBean = dataBeans.get(position);
        // If either name is null, string concatenation prints it as "null".
        holder.mName.setText(familyCircleBean.getFirst_name() + " " + familyCircleBean.getLast_name());

        // A picture is loaded only when a URL is present. Otherwise the recycled view shows
        // the default image.
        if (!TextUtils.isEmpty(familyCircleBean.getProfile_pic_url())) {
            Picasso.with(mContext).load(familyCircleBean.getProfile_pic_url()).transform(new CircleTransform())
                    .error(R.drawable.ic_launcher_round).into(holder.item_imageview);
        } else {
            // Cancelling first stops a load started for this recycled view's earlier member from
            // replacing the default image when it finishes.
            Picasso.with(mContext).cancelRequest(holder.item_imageview);
            holder.item_imageview.setImageResource(R.drawable.ic_launcher_round);
        }

        // Hidden on every bind, so no row offers per-member actions.
        holder.llAcceptDecline.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }
}
