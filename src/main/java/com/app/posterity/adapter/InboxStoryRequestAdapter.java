/*
 * Binds story-request entries from an inbox response into swipeable rows, with a partly styled
 * label, the requester's avatar and an optional request photo loaded through Picasso. Tapping a
 * row cancels the matching system notification and opens AddRequestAStoryActivity with the
 * request's fields as extras. The remove frame revealed by the swipe calls the remove_notification
 * endpoint, and its callback edits the list given to the constructor in place. That callback then
 * hides the optional RelativeLayout once the list is empty and reports the removal to the
 * listener.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AddRequestAStoryActivity;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;
import com.daimajia.swipe.SwipeLayout;
import com.squareup.picasso.Picasso;
import com.thesurix.gesturerecycler.GestureAdapter;
import com.thesurix.gesturerecycler.GestureViewHolder;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Gesture dragging and swiping are turned off in the holder, so the only horizontal gesture a row
 * has is the SwipeLayout reveal set up in Viewholder.
 */
public class InboxStoryRequestAdapter extends GestureAdapter<InboxStoryRequestAdapter.Viewholder, GestureViewHolder> {

    Context mContext;
    Activity activity;
    List<InboxResponse.DataBean.StoryRequestsBean> dataBeans;
    ProgressUtils progressUtils;
    RelativeLayout rl;

    /**
     * With this constructor both rl and onItemCheckListener stay null, so a removal updates the
     * list but never hides a container or calls back.
     */
    public InboxStoryRequestAdapter(Context mContext, Activity activity, List<InboxResponse.DataBean.StoryRequestsBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * The only way to get the empty-list hiding and the onItemCheck callback after a removal.
     */
    public InboxStoryRequestAdapter(Context mContext, Activity activity, RelativeLayout rl, List<InboxResponse.DataBean.StoryRequestsBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        this.onItemCheckListener = onItemCheckListener;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every holder is built here as a Viewholder, which is what makes the casts in
        // onBindViewHolder hold.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_story_request, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(final GestureViewHolder holder, int position) {

        final InboxResponse.DataBean.StoryRequestsBean questionsBean = dataBeans.get(position);

        if (questionsBean.getRequester() != null) {

            // The label is built from a string resource with the requester's first name and the
            // documentary name filled in, then styled by span offsets.
            SpannableString word = new SpannableString(activity.getResources().getString(R.string.request_story_label, questionsBean.getRequester().getFirst_name(), questionsBean.getDocumentary().getName()));

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }

            public void onClick(View textView) {

            }
        };
        // All three spans share one range, from the first name's length plus 40 up to seven
        // characters before the end. For a first name "Ann" and a 60-character label that is 43 to
        // 53, so the range depends on the formatted resource text keeping that layout.
        word.setSpan(clickableSpan, questionsBean.getRequester().getFirst_name().length() + 40, word.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new StyleSpan(Typeface.BOLD), questionsBean.getRequester().getFirst_name().length() + 40, word.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        word.setSpan(new ForegroundColorSpan(Color.BLACK), questionsBean.getRequester().getFirst_name().length() + 40, word.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ((Viewholder) holder).sub_item_name.setText(word);
        ((Viewholder) holder).sub_item_name.setMovementMethod(LinkMovementMethod.getInstance());
        ((Viewholder) holder).sub_item_name.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));
        // cancelRequest stops a Picasso load still pending for this recycled ImageView from
        // replacing the fallback icon set next.
        if (TextUtils.isEmpty(questionsBean.getRequester().getProfile_pic_url())) {
            Picasso.with(mContext).cancelRequest(((Viewholder) holder).item_imageview);
            ((Viewholder) holder).item_imageview.setImageResource(R.drawable.ic_launcher_round);
        } else {
            Picasso.with(mContext).load(questionsBean.getRequester().getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(((Viewholder) holder).item_imageview);
        }
        }
        String imagePath = questionsBean.getPhoto_url();
        // Rows are recycled, so the photo block is hidden again whenever this entry has no photo
        // URL.
        if (!TextUtils.isEmpty(imagePath)) {
            ((Viewholder) holder).llImage.setVisibility(View.VISIBLE);
            Picasso.with(mContext).load(questionsBean.getPhoto_url()).error(R.drawable.ic_launcher_round).into(((Viewholder) holder).imageViewRequest);
        } else {
            ((Viewholder) holder).llImage.setVisibility(View.GONE);
        }

        ((Viewholder) holder).frameRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Viewholder) holder).swipelayout.close(true);
                // The position passed is the adapter position at tap time. It reaches only the
                // listener, because the callback finds the row again by notification id.
                callRemoveNotificationAPI(questionsBean.getNotification_id(), holder.getAdapterPosition());
            }
        });

        ((Viewholder) holder).item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NotificationManager nManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE); // int id corresponding to the notification is used
                // cancel(int) removes the system notification that this app posted under the same
                // id, so the tray entry goes away once its request is opened.
                nManager.cancel(questionsBean.getNotification_id());

                // The extra keys must match the names AddRequestAStoryActivity reads.
                Intent intent = new Intent(activity, AddRequestAStoryActivity.class);
                intent.putExtra("cover_photo_url",questionsBean.getDocumentary().getCover_photo_url());
                intent.putExtra("description",questionsBean.getDescription());
                intent.putExtra("photo_url",questionsBean.getPhoto_url());

                intent.putExtra("document_id", questionsBean.getDocumentary().getDocument_id());
                intent.putExtra("story_request_id",questionsBean.getStory_request_id());
                intent.putExtra("family_circle_id",questionsBean.getFamily_circle_id());
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends GestureViewHolder {

        TextView sub_item_name,item_view;
        ImageView item_imageview,imageViewRequest;
        private SwipeLayout swipelayout;
        FrameLayout frameRemove;
        LinearLayout llImage;

        public Viewholder(View itemView) {
            super(itemView);
            sub_item_name = itemView.findViewById(R.id.sub_item_name);
            item_imageview = itemView.findViewById(R.id.item_imageview);
            imageViewRequest = itemView.findViewById(R.id.imageViewRequest);
            item_view = itemView.findViewById(R.id.item_view);
            llImage = itemView.findViewById(R.id.llImage);
            frameRemove = itemView.findViewById(R.id.frameRemove);
            swipelayout = itemView.findViewById(R.id.swipelayout);
            // Dragging from the right edge slides the row aside to show frameRemove, the view
            // whose click starts the removal.
            swipelayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.frameRemove));
        }

        /**
         * Returning false from canDrag and canSwipe keeps GestureAdapter from handling this row.
         */
        @Override
        public boolean canDrag() {
            return false;
        }

        @Override
        public boolean canSwipe() {
            return false;
        }
    }

    /**
     * Removes one notification on the server and then drops its row; the token falls
     * back to "0" when none is stored.
     */
    public void callRemoveNotificationAPI(int notificationId, int position) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("notification_id", notificationId + "");

        ApiClient.getClient().remove_notification(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                progressUtils.dismissProgressDialog();

                // Only a successful HTTP response removes the row, looked up again by notification
                // id since the list can have shifted; on a network failure it is left unchanged.
                if (!response.isSuccessful()) return;
                int current = -1;
                // A linear search that stops at the first row with this notification id. If the
                // row is already gone, current stays -1 and nothing is changed.
                for (int i = 0; i < dataBeans.size(); i++) {
                    if (dataBeans.get(i).getNotification_id() == notificationId) { current = i; break; }
                }
                if (current < 0) return;
                dataBeans.remove(current);
                notifyItemRemoved(current);

                // Once the last row is removed, the container given to the five-argument
                // constructor is hidden.
                if (dataBeans.size() < 1) {
                    if (rl!= null) {
                        rl.setVisibility(View.GONE);
                    }
                }
                try {
                    // The listener gets the position captured at tap time, not the current index.
                    // Exceptions it throws are caught and printed, so they don't escape into the
                    // Retrofit callback.
                    if (rl!= null) {
                        if (onItemCheckListener!=null) {
                            onItemCheckListener.onItemCheck(position);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
            }
        });
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }

    /**
     * Set only by the five-argument constructor and null otherwise, which is why
     * callRemoveNotificationAPI checks it before calling.
     */
    @NonNull
    public OnItemCheckListener onItemCheckListener;

}
