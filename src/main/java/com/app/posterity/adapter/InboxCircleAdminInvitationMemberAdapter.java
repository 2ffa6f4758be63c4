/*
 * Shows the members of an invited circle as a horizontal, read-only list, each with a full name
 * and a round profile picture. The adapter displays the list it is given and never changes it.
 * Every bind hides the row's accept and decline block, so these rows offer no actions.
 */
package com.app.posterity.adapter;

import android.annotation.SuppressLint;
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

public class InboxCircleAdminInvitationMemberAdapter extends RecyclerView.Adapter<InboxCircleAdminInvitationMemberAdapter.Viewholder> {

    Context mContext;
    List<InboxResponse.DataBean.AdminInvitationsBean.CircleMembersBean> dataBeans;
    Activity activity;

    public InboxCircleAdminInvitationMemberAdapter(Context mContext, Activity activity, List<InboxResponse.DataBean.AdminInvitationsBean.CircleMembersBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
    }

    @Override
    @NonNull
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inbox_circle_member_request, parent, false);
        return new Viewholder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, @SuppressLint("RecyclerView") final int position) {
        final InboxResponse.DataBean.AdminInvitationsBean.CircleMembersBean member = dataBeans.get(position);
        viewholder.mName.setText(member.getFirst_name() + " " + member.getLast_name());
        // With no URL, any pending load is cancelled and the default picture is shown, so a
        // recycled view does not keep the previous member's picture.
        if (!TextUtils.isEmpty(member.getProfile_pic_url())) {
            // Picasso loads the picture in the background, crops it to a circle with
            // CircleTransform, and shows the launcher icon if the load fails.
            Picasso.with(mContext).load(member.getProfile_pic_url())
                    .transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(viewholder.item_imageview);
        } else {
            Picasso.with(mContext).cancelRequest(viewholder.item_imageview);
            viewholder.item_imageview.setImageResource(R.drawable.ic_launcher_round);
        }
        // Hidden on every bind, so a recycled view never shows the accept and decline controls in
        // this list.
        viewholder.llAcceptDecline.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView item_imageview;
        LinearLayout llAcceptDecline;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.item_name);
            item_imageview = view.findViewById(R.id.item_imageview);
            llAcceptDecline = view.findViewById(R.id.llAcceptDecline);

        }
    }
}
