/*
 * Displays a family circle's documentary albums in a grid with paged loading: null list entries
 * draw as a load-more spinner, and a document id of "A" marks the add-album tile. A scroll
 * listener registered in the constructor calls OnLoadMoreListener near the end of the list. The
 * caller then appends data and calls setLoaded to re-arm it, or setLastpage when no pages remain.
 * Binding loads covers through Glide, and its asynchronous callbacks check the holder's recorded
 * bean. Sample albums show a remove icon whose confirmation dialog calls the remove API and drops
 * the item on success.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AddDocumentaryActivity;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.DocumentaryDetailActivity;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.DocumentaryListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DocumentaryListCircleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context mContext;
    List<DocumentaryListResponse.DataBean> dataBeans;
    Activity activity;
    String family_circle_id;
    ProgressUtils progressUtils;
    /**
     * Passed on as the fromHome extra when an admin is sent to the purchase screen.
     */
    private String from;

    /**
     * View type returned for null list entries, which are drawn with the load-more layout.
     */
    public static int VIEWTYPE_PROGRESSBAR = 2;
    private static final int VIEW_ITEM = 1;
    /**
     * How close to the end the last visible position may come before the next page is requested.
     */
    private int visibleThreshold = 3;
    private int lastVisibleItem, totalItemCount;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * Set by the scroll listener when it fires and cleared only through setLoaded. While it is
     * true, no further load-more or no-data callbacks happen.
     */
    public boolean loading;

    /**
     * Once set, reaching the end calls noDataAvailable instead of onLoadMore.
     */
    public boolean isLastpage = false;
    int type;


    public DocumentaryListCircleAdapter(Context context, Activity activity, String family_circle_id, RecyclerView recyclerView, List<DocumentaryListResponse.DataBean> dataBeans, String from) {

        this.mContext = context;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.family_circle_id = family_circle_id;
        this.from = from;
        progressUtils = new ProgressUtils(activity);


        // Scroll Listner For Recycle pagination
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final GridLayoutManager linearLayoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

            // The check runs on every scroll event; the loading flag keeps it from requesting the
            // same page more than once.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = linearLayoutManager.getItemCount();
                    lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                    // With visibleThreshold 3 and 20 items, a last visible position of 17 gives 20
                    // <= 20 and triggers a load, while 16 gives 20 <= 19 and does not. loading is
                    // set even when no listener is registered, so the check then stays off until
                    // setLoaded is called.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // End has been reached
                        if (onLoadMoreListener != null && !isLastpage) {
                            onLoadMoreListener.onLoadMore();

                        } else if (onLoadMoreListener != null) {
                            onLoadMoreListener.noDataAvailable();
                        }
                        loading = true;
                    }
                }
            });
        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any view type other than VIEW_ITEM, which means VIEWTYPE_PROGRESSBAR from a null entry,
        // gets the spinner layout.
        if (viewType == VIEW_ITEM) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_documentary_circle, parent, false);
            return new Viewholder_(itemView);
        } else {
            View itemLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more_grid, parent, false);

            return new DocumentaryListCircleAdapter.LoadmoreProgress(itemLayout);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Spinner holders have nothing to bind.
        if (holder instanceof Viewholder_) {
            final Viewholder_ viewholder_ = (Viewholder_) holder;
            final DocumentaryListResponse.DataBean dataBean = dataBeans.get(position);
            // Recording the bound bean lets the Glide callbacks below detect that the holder was
            // recycled to another album before they ran.
            viewholder_.boundBean = dataBean;
            LogM.e("Title: onBindViewHolder" + dataBean.getName());
            // Only sample albums show the remove icon, and their name gets a "SAMPLE:" line in
            // front of it.
            if (dataBean.isIs_sample()) {
                viewholder_.imageViewRemove.setVisibility(View.VISIBLE);
                viewholder_.mName.setText("SAMPLE:\n" + dataBean.getName());
            } else {
                viewholder_.mName.setText(dataBean.getName());
                viewholder_.imageViewRemove.setVisibility(View.GONE);
            }
            // The first cell is the add-album tile with its own margins, colours and shadow; the
            // else branch resets shadow, colour, scale type, background, layout params and
            // gravity set here.
            if (viewholder_.coverTarget != null) {
                // Cancels the cover request submitted by this holder's previous bind, so its
                // result cannot land on the new item.
                Glide.with(mContext).clear(viewholder_.coverTarget);
                viewholder_.coverTarget = null;
            }
            // Uses the adapter position, so the add-tile styling follows whatever item currently
            // sits first.
            if (viewholder_.getAdapterPosition() == 0) {
                viewholder_.itemView.setBackgroundColor(activity.getResources().getColor(R.color.item_gb));
                viewholder_.mName.setTextColor(activity.getResources().getColor(R.color.old_app_color));
                LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 17);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 17);

                layoutParams.setMargins(0, 0, 0, 30);
                // A tablet flag from resources selects an 80-pixel top margin for the name; phones
                // get 120.
                if (activity.getResources().getBoolean(R.bool.isTablet)) {
                    textViewLayoutParams.setMargins(0, 80, 0, 0);
                } else {
                    textViewLayoutParams.setMargins(0, 120, 0, 0);
                }
                viewholder_.mName.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                viewholder_.mName.setLayoutParams(textViewLayoutParams);
                viewholder_.llShadow.setAlpha(0f);
                viewholder_.mImageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Disk caching is off for this image, so it is not stored on disk between loads.
                Glide.with(activity).load(dataBean.getCover_photo()).diskCacheStrategy(DiskCacheStrategy.NONE).into(viewholder_.mImageview);

            } else {
                // A fresh drawable is built from the background state captured in the constructor,
                // which replaces the tile colour on recycled cells.
                viewholder_.itemView.setBackgroundDrawable(viewholder_.defaultBackground == null ? null : viewholder_.defaultBackground.newDrawable(activity.getResources()));
                viewholder_.mName.setGravity(viewholder_.defaultNameGravity);
                viewholder_.mName.setLayoutParams(viewholder_.defaultNameParams);
                viewholder_.llShadow.setBackgroundColor(activity.getResources().getColor(R.color.black));
                viewholder_.llShadow.setAlpha(.45f);
                viewholder_.mName.setTextColor(activity.getResources().getColor(R.color.white));
                viewholder_.mName.setCompoundDrawablesWithIntrinsicBounds( 0, 0, 0, 0 );
                viewholder_.mImageview.setScaleType(ImageView.ScaleType.FIT_XY);

                // The square cover is fetched first as a bitmap through submit rather than into
                // the view. Its listener then draws it and chains the full cover, using the square
                // image as a thumbnail.
                if (!TextUtils.isEmpty(dataBean.getCover_photo())) {

                    viewholder_.coverTarget = Glide.with(mContext)
                            .asBitmap()
                            .load(dataBean.getCover_photo_square_url())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                    // Listener callbacks may arrive off the main thread, so view
                                    // work is posted there. The boundBean check drops results for
                                    // a holder that now shows another album.
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (viewholder_.boundBean != dataBean) {
                                                return;
                                            }
                                            // Even when the square bitmap fails, the full cover is
                                            // still requested, with the square URL retried as its
                                            // thumbnail.
                                            RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity).load(dataBean.getCover_photo_square_url());

                                            Glide.with(activity).load(dataBean.getCover_photo())
                                                    .thumbnail(thumbnailRequest)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(viewholder_.mImageview);
                                        }
                                    });
                                    // Returning true tells Glide the event was handled, so Glide
                                    // does not pass it on to the target.
                                    return true;
                                }

                                @Override
                                public boolean onResourceReady(final Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (viewholder_.boundBean != dataBean) {
                                                return;
                                            }
                                            // Shows the square bitmap at once, so the cell is not
                                            // blank while the full-size cover loads over it.
                                            viewholder_.mImageview.setImageBitmap(resource);

                                            RequestBuilder<Drawable> thumbnailRequest = Glide.with(activity).load(dataBean.getCover_photo_square_url());

                                            Glide.with(activity).load(dataBean.getCover_photo())
                                                    .thumbnail(thumbnailRequest)
                                                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(viewholder_.mImageview);
                                        }
                                    });
                                    return true;
                                }
                            }).submit();

                } else {
                    // Without a cover, any pending view request is cancelled and the image is
                    // emptied, so a recycled cell keeps no old cover.
                    Glide.with(mContext).clear(viewholder_.mImageview);
                    viewholder_.mImageview.setImageDrawable(null);
                }
            }
            viewholder_.imageViewRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than bind time, so it reflects any
                    // moves since binding.
                    showDialog(dataBean.getDocument_id(), viewholder_.getAdapterPosition());
                }
            });
            viewholder_.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Document id "A" marks the add-album tile, and access depends on two stored
                    // flags. A subscribed user opens AddDocumentaryActivity. An admin who is not
                    // subscribed opens the purchase screen. A non-admin who is not subscribed only
                    // sees an alert naming the stored admin.
                    if (dataBean.getDocument_id().equals("A")) {
                        if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED_CIRCLE_DOC, false)) {
                            if (!Pref.getValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false)) {

                                String admin_name = Pref.getValue(activity, PrefKey.ADMIN_NAME, "");
                                String message = "Your Hive subscription has expired and your Admin, " + admin_name + ", must resubscribe before you can see the content in your Hive. Please contact " + admin_name + " and ask them to resubscribe.";
                                AlertUtils.showSimpleAlert(activity, activity.getResources().getString(R.string.strSubDialogTitle), message);
                            } else {
                                Intent subscribeIntent = new Intent(activity, AppPurchaseActivity.class);
                                subscribeIntent.putExtra("PurchaseFrom", "DocumentaryListCircleAdapter");
                                subscribeIntent.putExtra("fromHome", from);
                                activity.startActivity(subscribeIntent);
                                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }

                        } else {
                            Intent intent = new Intent(activity, AddDocumentaryActivity.class);
                            intent.putExtra("family_circle_id", family_circle_id);
                            intent.putExtra("name", "New Album");
                            intent.putExtra("desc", dataBean.getDescription());
                            intent.putExtra("place_holder", "");
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);


                        }

                    } else {
                        // Tapping a sample album does nothing; it can only be removed through its
                        // icon.
                        if (!dataBean.isIs_sample()) {
                            Intent intent = new Intent(activity, DocumentaryDetailActivity.class);
                            intent.putExtra("from", 0);
                            intent.putExtra("documentary_id", dataBean.getDocument_id());
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }
                }
            });
        }
    }

    /**
     * Exposes the live list, so changes made through it show in the grid only after a notify call.
     */
    public List<DocumentaryListResponse.DataBean> getStoryList() {
        return dataBeans;
    }

    /**
     * Must be called once the requested page has been added, or the scroll listener never fires
     * again.
     */
    public void setLoaded() {
        loading = false;
    }

    /**
     * Makes later end-of-list events call noDataAvailable; nothing in this adapter clears the flag
     * again.
     */
    public void setLastpage() {
        isLastpage = true;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();

    }

    @Override
    public int getItemViewType(int position) {
        // A null entry renders as the spinner cell; every other entry is an album.
        return dataBeans.get(position) == null ? VIEWTYPE_PROGRESSBAR : VIEW_ITEM;
    }

    class LoadmoreProgress extends RecyclerView.ViewHolder {

        public LoadmoreProgress(View itemView) {
            super(itemView);

        }
    }

    public class Viewholder_ extends RecyclerView.ViewHolder {

        ImageView mImageview, imageViewRemove;
        TextView mName;
        LinearLayout llImage;
        LinearLayout llShadow;
        /**
         * Handle of the cover bitmap request started by the last bind, kept so the next bind can
         * cancel it.
         */
        Target<Bitmap> coverTarget;
        DocumentaryListResponse.DataBean boundBean;
        /**
         * The name's layout params and gravity and the background state are taken from the
         * inflated layout before any bind changes them, so non-first cells can restore them.
         */
        ViewGroup.LayoutParams defaultNameParams;
        int defaultNameGravity;
        Drawable.ConstantState defaultBackground;

        public Viewholder_(View itemView) {
            super(itemView);

            mImageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            imageViewRemove = (ImageView) itemView.findViewById(R.id.imageViewRemove);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            llImage = (LinearLayout) itemView.findViewById(R.id.llImage);
            llShadow = (LinearLayout) itemView.findViewById(R.id.llShadow);
            defaultNameParams = mName.getLayoutParams();
            defaultNameGravity = mName.getGravity();
            // Stored as constant state so each restore can build a new drawable instead of sharing
            // one instance.
            defaultBackground = itemView.getBackground() == null ? null : itemView.getBackground().getConstantState();
        }
    }

    /**
     * Asks for confirmation before removing the sample album. Because setCancelable is false, back
     * and outside touches do not close the dialog; only its two buttons do.
     */
    public void showDialog(final String documentary_id, final int position) {

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_album);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setLayout(width, height);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        final TextView txtTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        txtTitle.setText("Delete Album");

        final TextView txtLabel = (TextView) dialog.findViewById(R.id.textViewLabel);
        txtLabel.setText(activity.getResources().getString(R.string.delete_sample_album_label));

        final Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request starts; the progress dialog then covers the
                // wait.
                dialog.dismiss();
                callRemoveAlbumAPI(documentary_id, position);

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Posts the token, album id, user id and circle id to the remove endpoint. A missing stored
     * token or user id falls back to "0".
     */
    public void callRemoveAlbumAPI(String documetary_id, final int position) {

        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> postValues = new HashMap<String, String>();
        postValues.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        postValues.put("documentary_id", documetary_id);
        postValues.put("user_id", Pref.getValue(mContext, PrefKey.USERID, "0"));
        postValues.put("family_circle_id", family_circle_id);

        ApiClient.getClient().
                remove_sample_documentary(postValues)
                .enqueue(new Callback<CommonResponse>() {
                    @Override
                    public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                        progressUtils.dismissProgressDialog();
                        // Only a 2xx HTTP status removes the album from the list and animates its
                        // row away; the response body is not read.
                        if (response.isSuccessful()) {
                            dataBeans.remove(position);
                            notifyItemRemoved(position);

                        }
                    }

                    @Override
                    public void onFailure(Call<CommonResponse> call, Throwable t) {
                        // A network or conversion failure only logs and hides the progress dialog,
                        // and the album stays in the list.
                        Log.e("errrrrrr", "-" + t.toString());
                        progressUtils.dismissProgressDialog();

                    }
                });

    }



}
