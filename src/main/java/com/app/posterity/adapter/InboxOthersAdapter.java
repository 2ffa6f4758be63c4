/*
 * Shows inbox rows telling the user that someone accepted their request to join a family circle.
 * It reuses the like/comment row layout with its image area and comments link hidden. The only
 * action is the swipe-revealed remove button, which calls callRemoveNotificationAPI. After the
 * server confirms, the row holding that notification id is dropped from the shared dataBeans list.
 * The container rl is hidden once the list is empty, and the listener receives the index that was
 * removed.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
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

public class InboxOthersAdapter extends GestureAdapter<InboxOthersAdapter.Viewholder, GestureViewHolder> {
    Context mContext;
    /**
     * Shared with the caller and changed in place when a removal succeeds.
     */
    ArrayList<InboxResponse.DataBean.OthersBean.AcceptedCircleRequestBean> dataBeans;
    Activity activity;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    /**
     * Hidden when the list becomes empty. Its presence is also required before the listener is
     * called.
     */
    RelativeLayout rl;
    ProgressUtils progressUtils;
    SharedPreferences pref;

    public InboxOthersAdapter(Context mContext, Activity activity, RelativeLayout rl, ArrayList<InboxResponse.DataBean.OthersBean.AcceptedCircleRequestBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        this.onItemCheckListener = onItemCheckListener;
        progressUtils = new ProgressUtils(activity);
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
    }

    @NonNull
    @Override
    public GestureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_like_comment, parent, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(GestureViewHolder holder, int position) {

        InboxResponse.DataBean.OthersBean.AcceptedCircleRequestBean bean = dataBeans.get(position);

        ((Viewholder) holder).llImage.setVisibility(View.GONE);
        ((Viewholder) holder).item_view.setVisibility(View.GONE);

        ((Viewholder) holder).mName.setText(bean.getUser_from().getFirst_name() + " has accepted your request to join the " +
                bean.getFamily_circle().getCircle_name() + "!\nTo view the Hive, tap the Hives tab," +
                " If you belong to multiple Hives, tap the arrow on the top of the screen to navigate between your Hives.");





        // When the URL is empty, any pending load is cancelled and the avatar is cleared.
        if (!TextUtils.isEmpty(bean.getUser_from().getProfile_pic_url())) {
            Picasso.with(mContext).load(bean.getUser_from().getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(((Viewholder) holder).item_imageview);
        } else {
            // Here an empty URL leaves the avatar blank rather than showing the launcher icon.
            // Cancelling first keeps a pending load for a recycled view from filling it in.
            Picasso.with(mContext).cancelRequest(((Viewholder) holder).item_imageview);
            ((Viewholder) holder).item_imageview.setImageDrawable(null);
        }


        ((Viewholder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        ((Viewholder) holder).frameRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read at click time. The swipe layout closes immediately,
                // whatever the server later answers.
                callRemoveNotificationAPI(bean.getNotification_id(), holder.getAdapterPosition(),bean.getFamily_circle().getFamily_circle_id());
                if (((Viewholder) holder).swipelayout != null) ((Viewholder) holder).swipelayout.close(true);


            }
        });


    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }


    /**
     * The remove button is attached as the right-edge drag view, so swiping the row reveals it.
     */
    public class Viewholder extends GestureViewHolder {
        TextView mName, item_view;
        ImageView item_imageview, imageViewRequest;
        private SwipeLayout swipelayout;
        LinearLayout llImage;
        FrameLayout frameRemove;

        public Viewholder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            item_imageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            imageViewRequest = (ImageView) itemView.findViewById(R.id.imageViewRequest);
            llImage = (LinearLayout) itemView.findViewById(R.id.llImage);
            item_view = (TextView) itemView.findViewById(R.id.item_view);
            frameRemove = (FrameLayout) itemView.findViewById(R.id.frameRemove);
            swipelayout = (SwipeLayout) itemView.findViewById(R.id.swipelayout);
            swipelayout.addDrag(SwipeLayout.DragEdge.Right, itemView.findViewById(R.id.frameRemove));

        }

        /**
         * Gesture-library dragging and swiping are disabled; SwipeLayout handles the swipe.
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
     * Receives the index the removed row held at the moment of removal.
     */
    public interface OnItemCheckListener {
        void onItemCheck(int position);


    }

    /**
     * Removes the notification on the server, then drops the row that currently holds that
     * notification, looked up again when the response arrives.
     */
    public void callRemoveNotificationAPI(int notification_id, int position,int id) {
        // The dialog blocks until either callback dismisses it. The token defaults to "0" when
        // none is stored.
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        params.put("notification_id", "" + notification_id);

        ApiClient.getClient().remove_notification(params).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // A non-successful HTTP response leaves the list as it was and shows no message.
                if (!response.isSuccessful()) return;
                int current = -1;
                for (int i = 0; i < dataBeans.size(); i++) {
                    if (dataBeans.get(i).getNotification_id() == notification_id) { current = i; break; }
                }
                // Nothing happens when the id is already gone, for example after a repeated tap
                // whose first removal succeeded.
                if (current < 0) return;
                dataBeans.remove(current);
                // For example, removing index 1 of 3 moves the former row 2 to index 1, and
                // RecyclerView animates just that change.
                notifyItemRemoved(current);
                if (dataBeans.size() < 1) {
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                }



                try {
                    if (rl != null && onItemCheckListener != null) {
                        // Reports the index actually removed. For example, removing the third of
                        // four rows reports 2, even if earlier removals shifted it since the
                        // click.
                        onItemCheckListener.onItemCheck(current);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure only the dialog is closed; the row stays and the user sees
                // no message.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();

            }
        });
    }

}
