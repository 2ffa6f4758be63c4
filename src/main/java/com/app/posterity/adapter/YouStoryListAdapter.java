/*
 * Shows a paged list of the user's stories. Null entries in the data list stand for a
 * loading-spinner row. A scroll listener registered by the constructor asks for the next page when
 * the user nears the end, and it sets a loading flag that stays set until setAdapterData appends
 * the new page and clears it. Story rows bind a title, a subtitle that depends on the question
 * type, and a circular thumbnail. Their taps open the comments, likes or playback screens. Tapping
 * like calls the server through callLikeDislikeAPI, and the reply is written back into the list
 * and redrawn.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class YouStoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * A null entry in dataBeans is drawn as the spinner row (VIEWTYPE_PROGRESSBAR), and any other
     * entry as a story row.
     */
    public static int VIEW_ITEM = 0;
    public static int VIEWTYPE_PROGRESSBAR = 1;
    private int lastVisibleItem, totalItemCount;
    /**
     * Set when a load is triggered and cleared only by setLoaded, so scrolling near the end does
     * not fire repeated requests while one is pending.
     */
    private boolean loading;
    private OnLoadMoreListener onLoadMoreListener;
    /**
     * How close, in rows, the last visible row may come to the end of the list before more items
     * are requested.
     */
    private int visibleThreshold = 3;
    private boolean isLastpage = false;
    List<DataBean> dataBeans;
    Context mContext;
    Activity activity;
    ProgressUtils progressUtils;

    public YouStoryListAdapter(Context context, Activity activity, List<DataBean> ans_data, RecyclerView recyclerView) {
        this.mContext = context;
        this.activity = activity;
        this.dataBeans = ans_data;
        progressUtils = new ProgressUtils(activity);
        // The listener is attached only if the RecyclerView already has a LinearLayoutManager, so
        // the layout manager must be set before this adapter is built or paging never triggers.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                    // With 20 items and the last visible row at index 17, 20 <= 17 + 3 holds, so a
                    // load triggers; at index 16 it does not.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        if (onLoadMoreListener != null && !isLastpage) {
                            onLoadMoreListener.onLoadMore();

                        } else if (onLoadMoreListener != null) {
                            // When isLastpage is true, noDataAvailable is called instead of
                            // onLoadMore.
                            onLoadMoreListener.noDataAvailable();
                        }
                        // Set in either branch, so after noDataAvailable no further trigger
                        // happens until setLoaded runs.
                        loading = true;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    public List<DataBean> getAdapterList() {
        return dataBeans;
    }

    public void setAdapterData(List<DataBean> data) {
        // Appends rather than replaces, so callers pass only the new page; any null spinner entry
        // still in the list stays and keeps drawing a spinner row. The flag is then cleared so the
        // next approach to the end can trigger again.
        dataBeans.addAll(data);
        notifyDataSetChanged();
        setLoaded();
    }

    public void setLoaded() {
        loading = false;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // The value i comes from getItemViewType, so null entries get the load-more layout here.
        if (i == VIEW_ITEM) {
            // create a new view
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_story_circle_you, viewGroup, false);
            return new Viewholder_(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_load_more, viewGroup, false);
            return new LoadmoreProgress(v);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int pos) {
        // Spinner rows need no binding; only story rows are filled in.
        if (viewHolder instanceof Viewholder_) {
            final int position = pos;
            final Viewholder_ viewholder_ = (Viewholder_) viewHolder;
            final DataBean dataBean = dataBeans.get(position);
            LogM.e("Title: onBindViewHolder" + dataBean.getTitle());
            viewholder_.mName.setText(dataBean.getTitle());

            // The question type must be non-null because equals is called on it; an unknown type
            // falls through to the final else.
            if (dataBean.getQuestion_type().equals("self_uploaded")) {
                viewholder_.sub_item_name.setVisibility(View.GONE);
            } else if (dataBean.getQuestion_type().equals("legacy")) {
                viewholder_.sub_item_name.setVisibility(View.VISIBLE);
                // If asked_to is "Lee" and asked_from is "Sam", this reads "Lee's story about
                // Sam"; the "others" branch builds the same text.
                viewholder_.sub_item_name.setText(dataBean.getAsked_to().getFirst_name() + "'s story about " + dataBean.getAsked_from().getFirst_name());
            } else if (dataBean.getQuestion_type().equals("others")) {
                viewholder_.sub_item_name.setVisibility(View.VISIBLE);
                viewholder_.sub_item_name.setText(dataBean.getAsked_to().getFirst_name() + "'s story about " + dataBean.getAsked_from().getFirst_name());
            } else if (dataBean.getQuestion_type().equals("general")) {
                viewholder_.sub_item_name.setVisibility(View.VISIBLE);
                viewholder_.sub_item_name.setText("Posterity asked:");
            } else {
                viewholder_.sub_item_name.setVisibility(View.VISIBLE);
                // With the same names, this reads "Sam asked Lee".
                viewholder_.sub_item_name.setText(dataBean.getAsked_from().getFirst_name() + " asked " + dataBean.getAsked_to().getFirst_name());
            }

            // Video answers load with Picasso, trying the question image thumbnail first, then the
            // S3 thumbnail scaled to fit, then the default icon. Any exception is printed and
            // skipped, so one bad row does not stop binding.
            if (dataBean.getAnswer() != null && dataBean.getAnswer().isContains_video()) {
                try {
                    if (!TextUtils.isEmpty(dataBean.getAnswer().getQuestion_image_thumb_url())) {
                        Picasso.with(mContext).load(dataBean.getAnswer().getQuestion_image_thumb_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(viewholder_.mImageview);
                    } else if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url_thumb())) {
                        Picasso.with(mContext).load(dataBean.getAnswer().getS3_url_thumb()).fit().transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(viewholder_.mImageview);
                    } else {
                        viewholder_.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    // Non-video rows and rows with no answer use Glide with a circle crop; the
                    // default icon is used only when there is no answer at all.
                    if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getQuestion_image_thumb_url())) {
                        Glide.with((mContext)).load(dataBean.getAnswer().getQuestion_image_thumb_url()).apply(RequestOptions.circleCropTransform()).into(viewholder_.mImageview);
                    } else if (dataBean.getAnswer() != null) {
                        // Loads the answer's user profile thumbnail URL without checking whether
                        // it is empty.
                        Glide.with((mContext)).load(dataBean.getAnswer().getUser_profile_pic_thumb_url()).apply(RequestOptions.circleCropTransform()).into(viewholder_.mImageview);
                    } else {
                        viewholder_.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher_round));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            viewholder_.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, CommentsActivity.class);
                    // The question id is sent as a string; the position and type 1 go along as
                    // extras for CommentsActivity.
                    intent.putExtra("story_id", dataBean.getQuestion_id() + "");
                    intent.putExtra("position", position);
                    intent.putExtra("type", 1);
                    mContext.startActivity(intent);
                    // Called right after startActivity so the new screen slides in from the right.
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
            viewholder_.like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, LikesActivity.class);
                    intent.putExtra("story_id", dataBean.getQuestion_id() + "");
                    mContext.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            });
            // The like icon is set as a background resource on every bind, so a recycled row
            // always matches the item's liked flag.
            if (dataBean.isIs_liked()) {
                viewholder_.imageLike.setBackgroundResource(R.drawable.ic_like_active);
            } else {
                viewholder_.imageLike.setBackgroundResource(R.drawable.ic_like);
            }
            viewholder_.like_count.setText(String.valueOf(dataBean.getLikes_count()));
            viewholder_.comment_count.setText(String.valueOf(dataBean.getComments_count()));
            viewholder_.imageLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The toggle is decided by the server; the row changes only when the reply
                    // arrives.
                    callLikeDislikeAPI(dataBean.getQuestion_id() + "", position);
                }
            });
            viewholder_.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback opens only when the answer has a non-empty S3 URL; otherwise a
                    // toast is shown.
                    if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url())) {
                        Intent intent = new Intent(mContext, AnswerPlayActivity.class);
                        intent.putExtra("story_id", dataBean.getQuestion_id() + "");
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
    }

    @Override
    public int getItemViewType(int position) {
        // Any null entry counts as the spinner row, so adding or removing a null at the end shows
        // or hides it.
        return dataBeans.get(position) == null ? VIEWTYPE_PROGRESSBAR : VIEW_ITEM;
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder_ extends RecyclerView.ViewHolder {
        ImageView mImageview, imageComment, imageLike;
        TextView mName;
        TextView like_count, comment_count, sub_item_name;
        LinearLayout llComment;

        public Viewholder_(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.item_imageview);
            imageComment = itemView.findViewById(R.id.imageComment);
            imageLike = itemView.findViewById(R.id.imageLike);
            mName = itemView.findViewById(R.id.item_name);
            sub_item_name = itemView.findViewById(R.id.sub_item_name);
            like_count = itemView.findViewById(R.id.like_count);
            comment_count = itemView.findViewById(R.id.comment_count);
            llComment = itemView.findViewById(R.id.llComment);
        }
    }

    class LoadmoreProgress extends RecyclerView.ViewHolder {
        public LoadmoreProgress(View itemView) {
            super(itemView);
        }
    }

    public void callLikeDislikeAPI(String questionId, int position) {
        // Shown before the request and dismissed in both callbacks, so the dialog covers the whole
        // round trip.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        // The auth token and user id come from preferences, with "0" sent when either is missing.
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("question_id", questionId);
        params.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        Call<LikeDisLikeResponse> call = ApiClient.getClient().story_like_unlike(params);

        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // so the adapter can be updated directly.
        call.enqueue(new Callback<LikeDisLikeResponse>() {
            @Override
            public void onResponse(Call<LikeDisLikeResponse> call, Response<LikeDisLikeResponse> response) {
                progressUtils.dismissProgressDialog();
                // mContext must be a BaseActivity for this cast; only replies that isValidResp
                // accepts update the row.
                if (((BaseActivity) mContext).isValidResp(response, true)) {
                    // The liked flag and count are taken from the server's reply rather than
                    // toggled locally, so they match the server. The position captured at bind
                    // time picks the entry to update and redraw.
                    dataBeans.get(position).setIs_liked(response.body().getData().isIs_liked());
                    dataBeans.get(position).setLikes_count(response.body().getData().getLikes_count());
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<LikeDisLikeResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // A failed call changes no data; the user only sees an error alert.
                AlertUtils.showSimpleAlert(activity, true, "Error", mContext.getString(R.string.response_error));
            }
        });
    }

}
