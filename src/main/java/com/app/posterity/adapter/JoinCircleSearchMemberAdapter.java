/*
 * Fills the horizontal member strip inside a circle search row, showing each member's avatar with
 * the first and last names on separate lines. The list it receives is read by position only and
 * never changed here. A member with no profile picture URL gets the family icon, and so does a URL
 * whose load fails.
 */
package com.app.posterity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.JoinCircleSearchResponse;
import com.app.posterity.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class JoinCircleSearchMemberAdapter extends RecyclerView.Adapter<JoinCircleSearchMemberAdapter.Viewholder> {

    Context mContext;
    Dialog dialog;
    List<JoinCircleSearchResponse.DataBean.CircleMembersBean> circleDropdownModels;
    itemClickListener mitemClickListener;

    /**
     * The list is used as given, so getItemCount and getItem follow its current contents.
     */
    public JoinCircleSearchMemberAdapter(Context mContext, List<JoinCircleSearchResponse.DataBean.CircleMembersBean> circleDropdownModels) {
        this.mContext = mContext;
        this.circleDropdownModels = circleDropdownModels;
    }

    public void setMitemClickListener(itemClickListener mitemClickListener) {
        this.mitemClickListener = mitemClickListener;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_join_circle_search_member, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int position) {

        final JoinCircleSearchResponse.DataBean.CircleMembersBean circleDropdownModel = circleDropdownModels.get(position);

        // The newline puts the first and last name on separate lines of the label.
        holder.mName.setText(circleDropdownModel.getFirst_name() + "\n" + circleDropdownModel.getLast_name());
        if (TextUtils.isEmpty(circleDropdownModel.getProfile_pic_url())) {
            // Cancelling first stops an earlier load for this recycled ImageView from landing on
            // top of the family icon.
            Picasso.with(mContext).cancelRequest(holder.mImageview);
            holder.mImageview.setImageResource(R.drawable.ic_family);
        } else {
            // The circle crop is applied to the loaded picture, and the error drawable is the same
            // family icon as the empty-URL case.
            Picasso.with(mContext).load(circleDropdownModel.getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_family).into(holder.mImageview);
        }
    }

    public JoinCircleSearchResponse.DataBean.CircleMembersBean getItem(int position) {
        return circleDropdownModels.get(position);
    }

    @Override
    public int getItemCount() {
        return circleDropdownModels.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView mImageview;
        TextView mName;

        public Viewholder(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.mImageview);
            mName = itemView.findViewById(R.id.mName);
        }
    }

    public interface itemClickListener {
        public void itemViewClickListner(int position);
    }

}
