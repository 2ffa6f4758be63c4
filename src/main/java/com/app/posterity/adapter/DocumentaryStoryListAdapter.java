/*
 * Feeds a RecyclerView with documentary stories, binding each entry to a story card, or to a
 * load-more progress row when the entry is null. Paging is driven by a scroll listener on a
 * NestedScrollView, set in the constructor. When the user scrolls down to the end, it asks the
 * registered OnLoadMoreListener for another page and sets loading; the caller must clear it with
 * setLoaded after appending data, and setLastpage switches later requests to noDataAvailable. On
 * every card, the like icon, comment area, like count and card body all pass through the same
 * subscription check. Liking calls the like/unlike endpoint and writes the returned state back
 * into the shared list before redrawing that row.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.BaseActivity;
import com.app.posterity.activity.CommentsActivity;
import com.app.posterity.activity.LikesActivity;
import com.app.posterity.responseModel.DocumentaryStoryResponse;
import com.app.posterity.responseModel.LikeDisLikeResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Binds two view types from one list: real story entries, and null placeholders that render as a
 * progress row.
 */
public class DocumentaryStoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for story cards; getItemViewType returns it for every non-null entry.
     */
    private static final int VIEW_ITEM = 1;
    public static int VIEWTYPE_PROGRESSBAR = 2;
    /**
     * True while a page request is outstanding, and while it is true the scroll listener requests
     * nothing more. It is set by the listener and cleared only through setLoaded.
     */
    public boolean loading;
    private final LayoutInflater layoutInflator;
    private final String documentary_id;
    private final int from;
    private OnLoadMoreListener onLoadMoreListener;
    private int totalItemCount;
    private int lastVisibleItem;
    /**
     * Number of rows from the end at which a load fires. With 20 items and last visible index 17,
     * the check 20 <= 17 + 3 passes and the next page is requested.
     */
    private int visibleThreshold = 3;
    Context mContext;
    Activity activity;
    List<DocumentaryStoryResponse.DataBean> dataBeans;
    int type;
    ProgressUtils progressUtils;
    /**
     * Once true, reaching the bottom calls noDataAvailable instead of onLoadMore.
     */
    public boolean isLastpage = false;


    /**
     * The list is kept by reference, so entries the caller adds to its own list appear here after
     * a notify call. Positions used by the click handlers and the like callback index into that
     * same list.
     */
    public DocumentaryStoryListAdapter(Context context, Activity activity, List<DocumentaryStoryResponse.DataBean> dataBeanList, NestedScrollView view, final RecyclerView recyclerView, String documentary_id, int from) {
        mContext = context;
        this.activity = activity;
        this.dataBeans = dataBeanList;
        this.type = type;
        progressUtils = new ProgressUtils(activity);
        layoutInflator = LayoutInflater.from(activity);
        this.from = from;
        this.documentary_id = documentary_id;
        // Paging is keyed to the outer scroll view's scroll events rather than the RecyclerView's.
        // Setting this listener replaces any scroll-change listener already on that view.
        view.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Ask for the next page once the user scrolls down to the end of the content
                if (v.getChildAt(v.getChildCount() - 1) != null) {
                    // The bottom is reached when scrollY covers the last child's height minus the
                    // viewport. For a 2400 px child in a 1600 px viewport, that means scrollY >=
                    // 800, and only while scrolling down.
                    if (scrollY >= (v.getChildAt(v.getChildCount() - 1).getMeasuredHeight() - v.getMeasuredHeight()) &&
                            scrollY > oldScrollY) {
                        // Only a LinearLayoutManager can trigger paging; with any other layout
                        // manager, scrolling to the end does nothing.
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {


                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            totalItemCount = linearLayoutManager.getItemCount();

                            lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                            // Both the loading guard and the threshold must hold, so repeated
                            // scroll events while a page is in flight do not stack requests.
                            if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {

                                // A listener is required and the last page must not have been
                                // reached; otherwise the listener is told no more data exists.
                                if (onLoadMoreListener != null && !isLastpage) {
                                    onLoadMoreListener.onLoadMore();

                                } else
                                    onLoadMoreListener.noDataAvailable();
                                // Set after either callback, so after the last page is reached the
                                // notifications stop until setLoaded is called again.
                                loading = true;
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * Picks the row layout from the type returned by getItemViewType: the load-more spinner for
     * null entries, the story card otherwise.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewType == VIEWTYPE_PROGRESSBAR) {
            return new LoadmoreProgress(layoutInflator.inflate(R.layout.item_load_more, viewGroup, false));

        } else {
            return new Viewholder_(layoutInflator.inflate(R.layout.row_story_circle, (ViewGroup) viewGroup, false));

        }
    }

    /**
     * Only story cards are filled in here; progress rows need no binding.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof Viewholder_) {
            final Viewholder_ viewholder = (Viewholder_) holder;
            final DocumentaryStoryResponse.DataBean dataBean = dataBeans.get(i);
            viewholder.mName.setText(dataBean.getTitle());

            // The subtitle is the story owner's first name followed by "'s story".
            viewholder.sub_item_name.setText(dataBean.getUser().getFirst_name() + "'s story");
            // Clears the image left over from the recycled holder so it does not show while the
            // new load runs.
            viewholder.mImageview.setImageDrawable(null);
            // Image choice: image stories load the full image with its thumb; video answers prefer
            // the square/full story image, then the S3 thumb, then the launcher icon. Other
            // stories use the square/full image, then the answer user's profile picture, then the
            // launcher icon.
            if (dataBean.isContains_image()) {

                RequestBuilder<Drawable> thumbnailBuilder = Glide.with(activity).load(dataBean.getStory_image_thumb_url());

                // The thumbnail request shows first and is replaced when the full image arrives.
                // DiskCacheStrategy.NONE keeps Glide from writing these images to its disk cache.
                Glide.with(activity)
                        .load(dataBean.getImage_url())

                        .thumbnail(thumbnailBuilder)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(viewholder.mImageview);
            } else if (dataBean.getAnswer() != null && dataBean.getAnswer().isContains_video()) {

                if (!TextUtils.isEmpty(dataBean.getAnswer().getStory_image_square_url())) {
                    RequestBuilder<Drawable> thumbnailBuilder = Glide.with(activity).load(dataBean.getAnswer().getStory_image_square_url());
                    Glide.with(activity)
                            .load(dataBean.getAnswer().getStory_image_url())

                            .thumbnail(thumbnailBuilder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(viewholder.mImageview);


                } else if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url_thumb())) {

                    RequestBuilder<Drawable> thumbnailBuilder = Glide.with(activity).load(dataBean.getAnswer().getS3_url_thumb());
                    // Here the same S3 thumb URL serves as both thumbnail and main image.
                    Glide.with(activity)
                            .load(dataBean.getAnswer().getS3_url_thumb())
                            .thumbnail(thumbnailBuilder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(viewholder.mImageview);
                } else {
                    // Fallback when a video answer has neither a square image nor an S3 thumb.
                    viewholder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
                }
            } else {
                if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getStory_image_square_url())) {
                    RequestBuilder<Drawable> thumbnailBuilder = Glide.with(activity).load(dataBean.getAnswer().getStory_image_square_url());
                    Glide.with(activity)

                            .load(dataBean.getAnswer().getStory_image_url())
                            .thumbnail(thumbnailBuilder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(viewholder.mImageview);
                } else if (dataBean.getAnswer() != null) {
                    RequestBuilder<Drawable> thumbnailBuilder = Glide.with(activity).load(dataBean.getAnswer().getUser_profile_pic_thumb_url());
                    Glide.with(activity)
                            .load(dataBean.getAnswer().getUser_profile_pic_thumb_url())
                            .thumbnail(thumbnailBuilder)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(viewholder.mImageview);
                } else {
                    viewholder.mImageview.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_launcher));
                }


            }


            // Counts come straight from the entry, so after a like response updates the entry,
            // notifyItemChanged redraws the new count.
            viewholder.like_count.setText(String.valueOf(dataBean.getLikes_count()));
            viewholder.comment_count.setText(String.valueOf(dataBean.getComments_count()));

            // Captures the bind-time position i; the like response writes its result into the list
            // entry at that index.
            viewholder.imageLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Gate shared by all four click handlers. A missing preference counts as not
                    // subscribed.
                    if (Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                        callLikeDislikeAPI("" + dataBean.getStory_id(), i);
                    } else {
                        // Unsubscribed owners are sent to the purchase screen with the documentary
                        // id and the origin value from the constructor. Other members get an alert
                        // telling them to contact the admin.
                        if (Pref.getValueboolean(activity, PrefKey.IS_OWNER, false)) {
                            Intent intent = new Intent(activity, AppPurchaseActivity.class);
                            intent.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                            intent.putExtra("documentary_id", documentary_id);
                            intent.putExtra("from", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {
                            // An empty default leaves the alert text without a name if the admin
                            // name was never stored.
                            String adminName = Pref.getValue(activity, PrefKey.ADMIN_NAME, "");

                            String msg = "Your Hive subscription has expired and your Admin, " + adminName + ", must resubscribe before you can see the content in your Hive. Please contact " + adminName + " and ask them to resubscribe.";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().getString(R.string.strSubDialogTitle), msg);
                        }
                    }

                }
            });

            // The processing banner shows for non-image stories whose answer is missing or has no
            // S3 URL yet; image stories never show it.
            if (!dataBean.isContains_image()) {

                if (dataBean.getAnswer() != null && !TextUtils.isEmpty(dataBean.getAnswer().getS3_url())) {
                    viewholder.llProcessing.setVisibility(View.GONE);
                } else {
                    viewholder.llProcessing.setVisibility(View.VISIBLE);
                }
            } else {
                viewholder.llProcessing.setVisibility(View.GONE);
            }

            // Subscribers open the comments screen for this story, passing its list position and
            // type 6.
            viewholder.llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                        Intent intent = new Intent(mContext, CommentsActivity.class);
                        intent.putExtra("story_id", "" + dataBean.getStory_id());
                        intent.putExtra("position", i);
                        intent.putExtra("type", 6);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {


                        if (Pref.getValueboolean(activity, PrefKey.IS_OWNER, false)) {
                            Intent intent = new Intent(activity, AppPurchaseActivity.class);
                            intent.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                            intent.putExtra("documentary_id", documentary_id);
                            intent.putExtra("from", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {
                            String adminName = Pref.getValue(activity, PrefKey.ADMIN_NAME, "");

                            String msg = "Your Hive subscription has expired and your Admin, " + adminName + ", must resubscribe before you can see the content in your Hive. Please contact " + adminName + " and ask them to resubscribe.";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().getString(R.string.strSubDialogTitle), msg);
                        }
                    }

                }
            });

            // Tapping the like count opens the list of users who liked the story.
            viewholder.like_count.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                        Intent intent = new Intent(mContext, LikesActivity.class);
                        intent.putExtra("story_id", "" + dataBean.getStory_id());
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    } else {
                        if (Pref.getValueboolean(activity, PrefKey.IS_OWNER, false)) {
                            Intent intent = new Intent(activity, AppPurchaseActivity.class);
                            intent.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                            intent.putExtra("documentary_id", documentary_id);
                            intent.putExtra("from", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {
                            String adminName = Pref.getValue(activity, PrefKey.ADMIN_NAME, "");

                            String msg = "Your Hive subscription has expired and your Admin, " + adminName + ", must resubscribe before you can see the content in your Hive. Please contact " + adminName + " and ask them to resubscribe.";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().getString(R.string.strSubDialogTitle), msg);
                        }

                    }
                }
            });

            // The like icon reflects the entry's stored liked state, which the like callback
            // updates.
            if (dataBean.isIs_liked()) {
                viewholder.imageLike.setBackgroundResource(R.drawable.ic_like_active);
            } else {
                viewholder.imageLike.setBackgroundResource(R.drawable.ic_like);
            }

            // Opening a story uses the same readiness test as the processing banner: a non-image
            // story without an S3 URL shows a toast instead of the player.
            viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                        if (!dataBean.isContains_image() && TextUtils.isEmpty(dataBean.getAnswer().getS3_url())) {
                            Toast.makeText(activity, "Your story is still processing. Please check back later.", Toast.LENGTH_SHORT).show();
                        } else {
                            Log.i("STORY_SIZE", "++" + dataBeans.size());
                            Intent intent = new Intent(mContext, AnswerPlayActivity.class);
                            intent.putExtra("story_id", "" + dataBean.getStory_id());
                            // The player is always opened with from and type set to 0, along with
                            // the story's full-screen mode and image flag.
                            intent.putExtra("from", 0);
                            intent.putExtra("type", 0);
                            intent.putExtra("full_screen_type", dataBean.getFull_screen_type());
                            intent.putExtra("contains_image", dataBean.isContains_image());
                            mContext.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        }
                    } else {
                        if (Pref.getValueboolean(activity, PrefKey.IS_OWNER, false)) {
                            Intent intent = new Intent(activity, AppPurchaseActivity.class);
                            intent.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                            intent.putExtra("documentary_id", documentary_id);
                            intent.putExtra("from", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {
                            String adminName = Pref.getValue(activity, PrefKey.ADMIN_NAME, "");

                            String msg = "Your Hive subscription has expired and your Admin, " + adminName + ", must resubscribe before you can see the content in your Hive. Please contact " + adminName + " and ask them to resubscribe.";
                            AlertUtils.showSimpleAlert(activity, activity.getResources().getString(R.string.strSubDialogTitle), msg);
                        }


                    }
                }
            });

        }
    }

    /**
     * Returns the live backing list rather than a copy, so callers can append or remove entries
     * and then notify the adapter.
     */
    public List<DocumentaryStoryResponse.DataBean> getStoryList() {
        return dataBeans;
    }

    /**
     * Must be called after each page is appended, or no further load requests fire.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * One-way switch: nothing here resets isLastpage to false.
     */
    public void setLastpage() {
        isLastpage = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;

    }

    /**
     * The count includes any null progress entry.
     */
    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * Any null entry is treated as a progress row, wherever it sits in the list.
     */
    @Override
    public int getItemViewType(int i) {
        // A null entry marks the load-more progress row
        if (dataBeans.get(i) == null)
            return VIEWTYPE_PROGRESSBAR;
        else
            return VIEW_ITEM;
    }

    /**
     * Shows a progress dialog, then posts the auth token, story id and user id; missing
     * preferences are sent as "0". The dialog is dismissed in both callbacks.
     */
    public void callLikeDislikeAPI(String story_id, final int position) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("story_id", story_id);
        hashMap.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        // The request runs asynchronously, and Retrofit on Android delivers both callbacks on the
        // main thread, so the list and views can be updated directly.
        ApiClient.getClient().story_like_unlike(hashMap).enqueue(new Callback<LikeDisLikeResponse>() {
            @Override
            public void onResponse(Call<LikeDisLikeResponse> call, Response<LikeDisLikeResponse> response) {
                progressUtils.dismissProgressDialog();
                // mContext must be a BaseActivity for this cast to succeed. Only responses that
                // pass its validity check update the row.
                if (((BaseActivity) mContext).isValidResp(response, true)) {
                    // Stores the server's liked flag and count rather than toggling locally, so
                    // the card matches the server after each tap.
                    dataBeans.get(position).setIs_liked(response.body().getData().isIs_liked());
                    dataBeans.get(position).setLikes_count(response.body().getData().getLikes_count());
                    // Redraws only the affected row, which re-runs onBindViewHolder for the new
                    // icon and count.
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<LikeDisLikeResponse> call, Throwable t) {
                // On a network or parsing failure the list is left unchanged and only an error
                // alert is shown.
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", mContext.getString(R.string.response_error));
            }
        });
    }

    /**
     * Holder for the null placeholder row; it keeps no view references.
     */
    class LoadmoreProgress extends RecyclerView.ViewHolder {
        public LoadmoreProgress(View view) {
            super(view);
        }
    }

    /**
     * Looks up each card's views once, when the holder is created, so rebinding does not repeat
     * the lookups.
     */
    class Viewholder_ extends RecyclerView.ViewHolder {
        ImageView mImageview, imageLike, imageComment;
        TextView mName, sub_item_name, like_count, comment_count;

        LinearLayout llComment, llProcessing;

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

            // llProcessing is the banner whose visibility onBindViewHolder switches based on
            // whether the story's media is ready.
            llProcessing = (LinearLayout) itemView.findViewById(R.id.llProcessing);
        }
    }
}
