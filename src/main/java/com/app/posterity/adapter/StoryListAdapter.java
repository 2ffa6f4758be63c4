/*
 * Binds stories into feed rows. Each row shows a title, a subtitle built from the question type
 * and the people involved, a circular thumbnail, and like and comment counts. Taps open three
 * screens: comments, the list of likers, and answer playback. Tapping the like icon calls
 * callLikeDislikeAPI, which shows a progress dialog. On a valid reply it copies the server's liked
 * flag and count into the same list entry and rebinds that one row with notifyItemChanged. The
 * type given to the constructor is passed only to the comments screen, together with the row
 * position.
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
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoryListAdapter extends RecyclerView.Adapter<StoryListAdapter.Viewholder> {

    Context mContext;
    /**
     * Forwarded unchanged to CommentsActivity as the "type" extra; nothing in this adapter
     * branches on it.
     */
    int type;
    List<DataBean> dataBeans;
    Activity activity;
    ProgressUtils progressUtils;

    /**
     * mContext is cast to BaseActivity when a like reply arrives, so it must be a BaseActivity or
     * that cast throws ClassCastException.
     */
    public StoryListAdapter(Context mContext, Activity activity, int type, List<DataBean> dataBeans) {
        this.mContext = mContext;
        this.activity = activity;
        this.dataBeans = dataBeans;
        this.type = type;
        progressUtils = new ProgressUtils(activity);

    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story_circle, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int position) {
        final DataBean dataBean = dataBeans.get(position);
        LogM.e("Title: onBindViewHolder" + dataBean.getTitle());
        holder.mName.setText(dataBean.getTitle());
        // Subtitle by question type, with F the asked_from first name and T the asked_to first
        // name: "self_uploaded" gives "F's story"; "legacy" and "others" give "T's story about F";
        // "general" gives a fixed prompt; any other type gives "F asked T". getQuestion_type must
        // be non-null, and each branch needs the person objects it reads.
        if (dataBean.getQuestion_type().equals("self_uploaded")) {

            // Every branch sets the subtitle visible again, so a recycled row shows its subtitle
            // whatever state it was in before.
            holder.sub_item_name.setVisibility(View.VISIBLE);

            holder.sub_item_name.setText(dataBean.getAsked_from().getFirst_name() + "'s story");


        } else if (dataBean.getQuestion_type().equals("legacy")) {  //Legacy type

            holder.sub_item_name.setVisibility(View.VISIBLE);
            holder.sub_item_name.setText(dataBean.getAsked_to().getFirst_name() + "'s story about " + dataBean.getAsked_from().getFirst_name());

        } else if (dataBean.getQuestion_type().equals("others")) {
            holder.sub_item_name.setVisibility(View.VISIBLE);
            holder.sub_item_name.setText(dataBean.getAsked_to().getFirst_name() + "'s story about " + dataBean.getAsked_from().getFirst_name());

        } else if (dataBean.getQuestion_type().equals("general")) {

            holder.sub_item_name.setVisibility(View.VISIBLE);
            holder.sub_item_name.setText("Posterity asked:");

        } else {

            holder.sub_item_name.setVisibility(View.VISIBLE);
            holder.sub_item_name.setText(dataBean.getAsked_from().getFirst_name() + " asked " + dataBean.getAsked_to().getFirst_name());

        }

        // Video answers prefer the question image thumb, then the S3 thumb, then the launcher
        // icon. Other rows prefer the question image thumb, then the answer's user profile thumb,
        // and fall back to the launcher icon only when there is no answer. Both paths crop to a
        // circle; only the video path adds a cross-fade.
        if (dataBean.getAnswer() != null && dataBean.getAnswer().isContains_video()) {

            // Any exception thrown while choosing or loading the image is printed and swallowed,
            // so binding continues with the counts and click handlers.
            try {
                if (!TextUtils.isEmpty(dataBean.getAnswer().getQuestion_image_thumb_url())) {
                    Glide.with(mContext).load(dataBean.getAnswer().getQuestion_image_thumb_url())
                            .apply(new RequestOptions().circleCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.mImageview);
                }
                else if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url_thumb())) {
                    Glide.with(mContext).load(dataBean.getAnswer().getS3_url_thumb())
                            .apply(new RequestOptions().circleCrop())
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(holder.mImageview);
                } else {
                    holder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getQuestion_image_thumb_url())) {
                    Glide.with(mContext).load(dataBean.getAnswer().getQuestion_image_thumb_url())
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.mImageview);
                }
                else if (dataBean.getAnswer() != null) {
                    Glide.with(mContext).load(dataBean.getAnswer().getUser_profile_pic_thumb_url())
                            .apply(RequestOptions.circleCropTransform())
                            .into(holder.mImageview);
                } else {
                    holder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // position is the adapter position captured at bind time; it is sent with the
        // constructor's type as extras to the comments screen.
        holder.llComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CommentsActivity.class);
                intent.putExtra("story_id", "" + dataBean.getQuestion_id());
                intent.putExtra("position", position);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
                // The transition is applied to activity immediately after the launch, so the slide
                // replaces the default animation.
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

        // Only the background is swapped, and both branches set it, so a recycled row cannot keep
        // the previous story's like state.
        if (dataBean.isIs_liked()) {
            holder.imageLike.setBackgroundResource(R.drawable.ic_like_active);
        } else {
            holder.imageLike.setBackgroundResource(R.drawable.ic_like);
        }
        holder.like_count.setText(String.valueOf(dataBean.getLikes_count()));
        holder.comment_count.setText(String.valueOf(dataBean.getComments_count()));

        // Each tap sends a request; the icon and count change only after the server replies, not
        // beforehand.
        holder.imageLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callLikeDislikeAPI("" + dataBean.getQuestion_id(), position);

            }
        });

        // Playback opens only when the answer has a non-empty S3 URL; otherwise a short toast
        // appears. Here from and type are both 0, unlike the comments screen, which gets the
        // adapter's type.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Looks up the row's views once per inflated row, so binding reuses them instead of searching
     * the layout again.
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
     * Posts the saved auth token, the question id and the saved user id to story_like_unlike; a
     * missing preference is sent as "0". The reply, not the request, supplies the new liked flag
     * and count. position is the bind-time index and is used to find the list entry when the reply
     * arrives.
     */
    public void callLikeDislikeAPI(String question_id, final int position) {
        // The dialog is dismissed in both callbacks, so it closes whether the call succeeds or
        // fails.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> mHashMap = new HashMap<>();
        mHashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        mHashMap.put("question_id", question_id);
        mHashMap.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        Call<LikeDisLikeResponse> call = ApiClient.getClient().story_like_unlike(mHashMap);

        call.enqueue(new Callback<LikeDisLikeResponse>() {
            @Override
            public void onResponse(Call<LikeDisLikeResponse> call, Response<LikeDisLikeResponse> response) {

                progressUtils.dismissProgressDialog();
                // Only a reply that isValidResp accepts touches the list; otherwise the dialog is
                // closed and the row keeps its old state.
                if (((BaseActivity) mContext).isValidResp(response, true)) {
                    dataBeans.get(position).setIs_liked((response.body().getData().isIs_liked()));
                    dataBeans.get(position).setLikes_count((response.body().getData().getLikes_count()));
                    // Rebinding just this row redraws the like icon and count from the updated
                    // entry without refreshing the whole list.
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<LikeDisLikeResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();

                // On a network failure the list is left unchanged, and the user sees an alert
                // built from the response_error string.
                AlertUtils.showSimpleAlert(activity, true, "Error", mContext.getString(R.string.response_error));
            }
        });
    }
}
