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
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.LikesResponse;
import com.app.posterity.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the users who liked something, showing each user's full name and a circle-cropped profile
 * picture. The picture falls back to the launcher icon when the URL is empty or the load fails.
 * The adapter reads the list it was given by position and never changes it.
 */
public class LikeListAdapter extends RecyclerView.Adapter<LikeListAdapter.Viewholder> {

    Context mContext;
    Activity activity;
    List<LikesResponse.DataBean.LikesBean> dataBeans;

    public LikeListAdapter(Context mContext, Activity activity, List<LikesResponse.DataBean.LikesBean> dataBeans) {
        this.mContext = mContext;
        this.activity = activity;
        this.dataBeans = dataBeans;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_likes, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {

        LikesResponse.DataBean.LikesBean likesBean = dataBeans.get(position);
        // The name is first and last name joined by one space. An empty last name leaves a
        // trailing space.
        holder.userName.setText(likesBean.getUser().getFirst_name() + " " + likesBean.getUser().getLast_name());
        // Only a non-empty URL goes to Picasso. An empty one sets the launcher icon directly.
        if (!TextUtils.isEmpty(likesBean.getUser().getProfile_pic_url())) {
            Picasso.with(mContext).load(likesBean.getUser().getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(holder.mImageview);
        } else {
            holder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
        }
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView mImageview;
        TextView userName;

        public Viewholder(View itemView) {
            super(itemView);

            mImageview = itemView.findViewById(R.id.item_imageview);
            userName = itemView.findViewById(R.id.item_name);
        }
    }
}
