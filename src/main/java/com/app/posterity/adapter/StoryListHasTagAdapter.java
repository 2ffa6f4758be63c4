/*
 * Binds hashtag story results into the same feed row layout as the general story list, with three
 * differences. The subtitle has only two cases. The thumbnail comes from the story's own image URL
 * through Picasso with a circle transform. The comments screen always receives type 5. Liking goes
 * through callLikeDislikeAPI, which posts to the same endpoint, copies the server's liked flag and
 * count into the list entry and rebinds that one row. Tapping the like count opens the likers
 * list, and tapping the row opens answer playback.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.BaseActivity;
import com.app.posterity.activity.CommentsActivity;
import com.app.posterity.activity.LikesActivity;
import com.app.posterity.responseModel.DataBean;
import com.app.posterity.responseModel.LikeDisLikeResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryListHasTagAdapter extends RecyclerView.Adapter<StoryListHasTagAdapter.Viewholder> {

    Context mContext;
    List<DataBean> dataBeans;
    Activity activity;
    ProgressUtils progressUtils;

    /**
     * mContext is cast to BaseActivity when a like reply arrives, so it must be a BaseActivity.
     */
    public StoryListHasTagAdapter(Context mContext, Activity activity, List<DataBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story_circle, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, final int position1) {
        final DataBean dataBean = dataBeans.get(position1);
        LogM.e("Title: onBindViewHolder" + dataBean.getTitle());
        holder.mName.setText(dataBean.getTitle());
        // With F the asked_from first name, "self_uploaded" gives "F's story". Every other type,
        // including legacy and general, gives "F asked T" with T the asked_to first name, so
        // asked_to must be present for those.
        if (dataBean.getQuestion_type().equals("self_uploaded")) {
            holder.sub_item_name.setText(dataBean.getAsked_from().getFirst_name() + "'s story");
        } else {
            holder.sub_item_name.setText(dataBean.getAsked_from().getFirst_name() + " asked " + dataBean.getAsked_to().getFirst_name());
        }

        // A null or empty image URL skips the network load and shows the launcher icon directly; a
        // failed load falls back to the same icon through error().
        if (!TextUtils.isEmpty(dataBean.getImage_url())) {
            Picasso.with(mContext).load(dataBean.getImage_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(holder.mImageview);
        } else {
            holder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
        }

        holder.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentsActivity.class);
                intent.putExtra("story_id", "" + dataBean.getQuestion_id());
                intent.putExtra("position", position1);
                // A fixed type 5 is sent here, whereas the general story list forwards its
                // constructor type.
                intent.putExtra("type", 5);
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        holder.like_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, LikesActivity.class);
                intent.putExtra("story_id", "" + dataBean.getQuestion_id());
                mContext.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        // Both branches reset the background, so a recycled row never keeps another story's like
        // icon.
        if (dataBean.isIs_liked()) {
            holder.imageLike.setBackgroundResource(R.drawable.ic_like_active);
        } else {
            holder.imageLike.setBackgroundResource(R.drawable.ic_like);
        }
        holder.like_count.setText(String.valueOf(dataBean.getLikes_count()));
        holder.comment_count.setText(String.valueOf(dataBean.getComments_count()));

        // Each tap sends a request; the icon and count change only after a valid reply.
        holder.imageLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLikeDislikeAPI("" + dataBean.getQuestion_id(), position1);

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback needs a non-empty S3 URL on the answer; otherwise a short toast is
                // shown instead.
                if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url())) {
                    Intent intent = new Intent(mContext, AnswerPlayActivity.class);
                    intent.putExtra("story_id", "" + dataBean.getQuestion_id());
                    intent.putExtra("from", 0);
                    intent.putExtra("type", 0);
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Toast.makeText(activity, "Answer not available", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * Looks up the row's views once per inflated row, so rebinding reuses them.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView mImageview, imageComment, imageLike;
        TextView mName, sub_item_name;
        TextView like_count, comment_count;
        LinearLayout llComment;

        public Viewholder(View itemView) {
            super(itemView);

            mImageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            imageComment = (ImageView) itemView.findViewById(R.id.imageComment);
            imageLike = (ImageView) itemView.findViewById(R.id.imageLike);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            sub_item_name = (TextView) itemView.findViewById(R.id.sub_item_name);
            like_count = (TextView) itemView.findViewById(R.id.like_count);
            comment_count = (TextView) itemView.findViewById(R.id.comment_count);
            llComment = (LinearLayout) itemView.findViewById(R.id.llComment);


        }

    }
    /**
     * Builds the parameters from saved preferences, sending "0" for any missing value; position is
     * the bind-time index used to update the list when the reply returns.
     */
    public void callLikeDislikeAPI(String question_id, final int position) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        mHashMap.put("question_id", question_id);
        mHashMap.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        Call<LikeDisLikeResponse> call = ApiClient.getClient().story_like_unlike(mHashMap);

        call.enqueue(new Callback<LikeDisLikeResponse>() {
            @Override
            public void onResponse(Call<LikeDisLikeResponse> call, Response<LikeDisLikeResponse> response) {

                // Dismissed before the validity check, so the dialog also closes for replies that
                // are rejected.
                progressUtils.dismissProgressDialog();
                if (((BaseActivity) mContext).isValidResp(response, true)) {
                    dataBeans.get(position).setIs_liked((response.body().getData().isIs_liked()));
                    dataBeans.get(position).setLikes_count((response.body().getData().getLikes_count()));
                    // Only this row rebinds, so the new icon and count show without reloading the
                    // list.
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<LikeDisLikeResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();

                // On a network failure the list is left unchanged, and the user sees an error
                // alert.
                AlertUtils.showSimpleAlert(activity, true, "Error", mContext.getString(R.string.response_error));
            }
        });
    }
}
