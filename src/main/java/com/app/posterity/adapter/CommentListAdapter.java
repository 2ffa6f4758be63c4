/*
 * Binds a list of comment records into RecyclerView rows that show the commenter's first name, the
 * comment text and a circular profile picture. Rows are inflated from row_comment, and Viewholder
 * looks up their views once. onBindViewHolder then fills a row from the list element at that
 * position. The list is held by reference, so the owner must call the usual notify methods after
 * changing it.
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
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.CommentsResponse;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.LogM;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.Viewholder> {

    Context mContext;
    List<CommentsResponse.DataBean.CommentsBean> dataBeans;
    Activity activity;

    public CommentListAdapter(Context context, Activity activity, List<CommentsResponse.DataBean.CommentsBean> dataBeans) {
        this.mContext = context;
        this.activity = activity;
        this.dataBeans = dataBeans;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_comment, parent, false);
        return new Viewholder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // Each comment must carry a non-null user, because its name and picture URL are read
        // without a check.
        CommentsResponse.DataBean.CommentsBean dataBean = dataBeans.get(position);
        LogM.e("Title: onBindViewHolder" + dataBean.getComment());
        holder.userName.setText(dataBean.getUser().getFirst_name());
        holder.item_comment.setText(dataBean.getComment());


        // TextUtils.isEmpty treats null and "" alike, so both fall to the launcher icon. Setting
        // the icon here matters because a recycled row would otherwise keep the previous
        // commenter's picture.
        if (!TextUtils.isEmpty(dataBean.getUser().getProfile_pic_url())) {
            // Picasso loads the picture asynchronously, crops it to a circle through
            // CircleTransform, and shows the launcher icon if the download fails.
            Picasso.with(mContext).
                    load(dataBean.getUser().getProfile_pic_url()).
                    transform(new CircleTransform())
                    .error(R.drawable.ic_launcher_round).
                    into(holder.mImageview);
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
        TextView item_comment;

        public Viewholder(View itemView) {
            super(itemView);

            mImageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            userName = (TextView) itemView.findViewById(R.id.userName);
            item_comment = (TextView) itemView.findViewById(R.id.item_comment);
        }
    }
}
