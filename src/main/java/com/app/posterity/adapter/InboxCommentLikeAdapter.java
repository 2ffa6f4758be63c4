/*
 * Shows inbox notifications about comments and likes on the user's stories as swipeable rows, and
 * handles taps on them. A tap on the row, on its comments link or on its swipe-revealed remove
 * button all go through callRemoveNotificationAPI. That method deletes the notification on the
 * server first. Only after a successful response does it drop the row from the shared dataBeans
 * list and, depending on which part was tapped, open the story player or the comments screen. The
 * optional RelativeLayout and listener, given only by the five-argument constructor, let the host
 * hide a container once the list empties and react to each removal.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.CommentsActivity;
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

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxCommentLikeAdapter extends GestureAdapter<InboxCommentLikeAdapter.Viewholder, GestureViewHolder> {
    Context mContext;
    /**
     * Backing list taken by reference from the caller. Rows are removed from it in place after a
     * server removal succeeds, and getItemCount reads its size.
     */
    ArrayList<InboxResponse.DataBean.LikesCommentsBean> dataBeans;
    Activity activity;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    /**
     * Container hidden once the last row is removed. It is null with the three-argument
     * constructor, which also skips the listener callback.
     */
    RelativeLayout rl;
    /**
     * Shows a blocking "Please wait..." dialog for each removal request; both Retrofit callbacks
     * dismiss it.
     */
    ProgressUtils progressUtils;

    public InboxCommentLikeAdapter(Context mContext, Activity activity, RelativeLayout rl, ArrayList<InboxResponse.DataBean.LikesCommentsBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        this.onItemCheckListener = onItemCheckListener;
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * Leaves rl and onItemCheckListener null, so removals still update the list but neither hide a
     * container nor notify a listener.
     */
    public InboxCommentLikeAdapter(Context mContext, Activity activity, ArrayList<InboxResponse.DataBean.LikesCommentsBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_like_comment, parent, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holder, int position) {

        InboxResponse.DataBean.LikesCommentsBean bean = dataBeans.get(position);

        // Comment notifications show the server-provided message and a visible comments link. Any
        // other type is treated as a like, with text built as "<first name> liked your story:
        // <story title>" and the comments link hidden.
        if (bean.getNotifiable_type().equals("Comment")) {
            ((Viewholder) holder).mName.setText(bean.getMessage());
            ((Viewholder) holder).item_view.setVisibility(View.VISIBLE);
        } else {
            ((Viewholder) holder).mName.setText(bean.getUser_from().getFirst_name() + " liked your story: "
                    + bean.getStory().getTitle());
            ((Viewholder) holder).item_view.setVisibility(View.GONE);
        }

        // Without a URL the image view is reset to the default picture.
        if (!TextUtils.isEmpty(bean.getUser_from().getProfile_pic_url())) {
            // The profile picture is cropped to a circle by CircleTransform and falls back to the
            // launcher icon if loading fails.
            Picasso.with(mContext).load(bean.getUser_from().getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(((Viewholder) holder).item_imageview);
        } else {
            // Cancelling first stops a load started earlier for this recycled view from later
            // overwriting the default image.
            Picasso.with(mContext).cancelRequest(((Viewholder) holder).item_imageview);
            ((Viewholder) holder).item_imageview.setImageResource(R.drawable.ic_launcher_round);
        }

        // The story image area is collapsed when there is no image URL, so a recycled row does not
        // keep showing another row's picture.
        if (!TextUtils.isEmpty(bean.getStory().getImage_url())) {
            ((Viewholder) holder).llImage.setVisibility(View.VISIBLE);

            Picasso.with(mContext).load(bean.getStory().getImage_url()).error(R.drawable.ic_launcher_round).into(((Viewholder) holder).imageViewRequest);
        } else {
            ((Viewholder) holder).llImage.setVisibility(View.GONE);

        }

        ((Viewholder) holder).llMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 removes the notification, then opens the story. The position is read at
                // click time rather than captured at bind time, because rows above may have been
                // removed since binding.
                callRemoveNotificationAPI(bean.getNotification_id(), holder.getAdapterPosition(), 0, "" + bean.getStory().getStory_id());


            }
        });
        ((Viewholder) holder).frameRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Type 2 only removes. The swipe layout is closed right away, before the server
                // answers, so the row slides back whether or not the removal succeeds.
                callRemoveNotificationAPI(bean.getNotification_id(), holder.getAdapterPosition(), 2, "" + bean.getStory().getStory_id());
                if (((Viewholder) holder).swipelayout != null) ((Viewholder) holder).swipelayout.close(true);


            }
        });

        ((Viewholder) holder).item_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 removes the notification, then opens the comments screen for the story.
                callRemoveNotificationAPI(bean.getNotification_id(), holder.getAdapterPosition(), 1, "" + bean.getStory().getStory_id());


            }
        });


    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }


    /**
     * The remove button is registered as the right-edge drag view of the SwipeLayout, so it is
     * revealed by swiping the row.
     */
    public class Viewholder extends GestureViewHolder {
        TextView mName, item_view;
        ImageView item_imageview, imageViewRequest;
        private SwipeLayout swipelayout;
        LinearLayout llImage, llMain;
        FrameLayout frameRemove;

        public Viewholder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            item_imageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            imageViewRequest = (ImageView) itemView.findViewById(R.id.imageViewRequest);
            llImage = (LinearLayout) itemView.findViewById(R.id.llImage);
            llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
            item_view = (TextView) itemView.findViewById(R.id.item_view);
            frameRemove = (FrameLayout) itemView.findViewById(R.id.frameRemove);
            swipelayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
            swipelayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.frameRemove));

        }

        /**
         * Drag and swipe through the gesture library are turned off; swiping is handled by
         * SwipeLayout instead.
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
     * Called after a successful removal, and only when rl was supplied.
     */
    public interface OnItemCheckListener {
        void onItemCheck(int position);


    }

    // type 0 opens the story, type 1 opens its comments, any other type only removes the notification
    public void callRemoveNotificationAPI(int notification_id, int position, int type, String id) {
        // The token falls back to "0" when none is stored. The request runs asynchronously, and
        // Retrofit delivers its callbacks on the main thread, where the list is changed.
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        params.put("notification_id", "" + notification_id);

        ApiClient.getClient().remove_notification(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // On an HTTP error the list stays untouched and no navigation happens; only a
                // toast is shown.
                if (!response.isSuccessful()) {
                    Toast.makeText(activity, "Unable to remove notification", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The row is looked up again by notification id, since another removal can have
                // shifted the list since the click.
                int current = -1;
                for (int i = 0; i < dataBeans.size(); i++) {
                    if (dataBeans.get(i).getNotification_id() == notification_id) { current = i; break; }
                }
                // If no row holds the id any more, nothing else happens, not even navigation. For
                // example, a second quick tap whose first request already removed the row.
                if (current < 0) return;
                dataBeans.remove(current);
                // Notifying with the found index keeps the adapter in step with the list. For
                // example, removing index 2 of 5 moves former rows 3 and 4 to 2 and 3.
                notifyItemRemoved(current);
                if (dataBeans.size() < 1) {
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                }
                if (type == 0) {
                    if (!TextUtils.isEmpty(id)) {
                        // Cancels any status-bar notification posted under the same id before
                        // leaving for the story.
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notification_id);
                        Intent intent = new Intent(mContext, AnswerPlayActivity.class);
                        intent.putExtra("story_id", id);
                        intent.putExtra("from", 0);
                        intent.putExtra("type", 0);
                        mContext.startActivity(intent);
                        // overridePendingTransition must follow startActivity directly to apply to
                        // that transition.
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Toast.makeText(activity, "Answer not available", Toast.LENGTH_SHORT).show();
                    }
                } else if (type == 1) {
                    if (!TextUtils.isEmpty(id)) {
                        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                        // Cancels the matching status-bar notification, as in the story branch.
                        notificationManager.cancel(notification_id);
                        Intent intent = new Intent(mContext, CommentsActivity.class);
                        intent.putExtra("story_id", id);
                        intent.putExtra("position", position);
                        intent.putExtra("type", 5);
                        mContext.startActivity(intent);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Toast.makeText(activity, "Answer not available", Toast.LENGTH_SHORT).show();
                    }

                }

                // The callback is wrapped so that an exception thrown by the host's handler is
                // only printed and does not escape the network callback.
                try {
                    if (rl != null && onItemCheckListener != null) {
                        onItemCheckListener.onItemCheck(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure the row stays and no message is shown; only the dialog is
                // closed.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();

            }
        });
    }
}
