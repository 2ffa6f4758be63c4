/*
 * Shows a circle's members with their pictures and a "Pending" label on invites not yet accepted.
 * For circle admins, the row at position 0 leads to the purchase screen when not subscribed, or to
 * the invite screen when subscribed. Tapping an accepted member switches `HomeActivity` to its
 * third tab if the member is the current user, or opens `UserViewActivity` for anyone else.
 * Members with any other status do nothing on tap. The admin, subscription and user id checks read
 * stored preferences at tap time, not at bind time.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.InviteMemberActivity;
import com.app.posterity.activity.UserViewActivity;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class CirclePeopleListAdapter extends RecyclerView.Adapter<CirclePeopleListAdapter.Viewholder> {

    Context mContext;
    Activity activity;
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans;
    String family_circle_id;
    /**
     * Forwarded to the purchase screen as its `fromHome` extra.
     */
    private String from;

    public CirclePeopleListAdapter(Context mContext, Activity activity, String family_circle_id, ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans, String from) {
        this.mContext = mContext;
        this.activity = activity;
        this.dataBeans = dataBeans;
        this.family_circle_id = family_circle_id;
        this.from = from;
    }


    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_legacy_profile, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int position) {
        final CircleDetailResponse.DataBean.CircleMembersBean dataBean = dataBeans.get(position);

        viewholder.mName.setText(dataBean.getFirst_name() + " " + dataBean.getLast_name());
        // An entry with user id 0 shows the add-story icon instead of a profile picture.
        if (dataBean.getUser_id() == 0) {
            viewholder.mImageview.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_story));
        } else {
            // Loads a circle-cropped 200×200 image with a user placeholder. Nothing is stored in
            // Glide's disk cache, so loads not in memory go back to the URL.
            Glide.with(activity).load(dataBean.getProfile_pic_url())
                    .apply(new RequestOptions().circleCrop())
                    .override(200, 200)
                    .placeholder(R.drawable.ic_user)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(viewholder.mImageview);
        }
        // Status must not be null. Only "Pending" is shown; any other status hides the label.
        if (dataBean.getStatus().equals("Pending")) {
            viewholder.story_count.setVisibility(View.VISIBLE);
            viewholder.story_count.setText(dataBean.getStatus());
        } else {
            viewholder.story_count.setVisibility(View.GONE);
        }


        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The admin flag defaults to false when it has not been stored.
                if (Pref.getValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false)) {
                    // For admins, position 0 is treated as the invite entry whatever its user id
                    // or status.
                    if (position == 0) {
                        // Unsubscribed admins go to purchase, with the origin name and `from`
                        // value so that screen knows where it was opened from.
                        if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                            Intent intent = new Intent(activity, AppPurchaseActivity.class);
                            intent.putExtra("PurchaseFrom", "CirclePeopleListAdapter");
                            intent.putExtra("fromHome", from);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        } else {
                            Intent intent = new Intent(activity, InviteMemberActivity.class);
                            intent.putExtra("from", "1");
                            intent.putExtra("circleId", family_circle_id);
                            // No circle name is passed, only the id.
                            intent.putExtra("CircleName", "");
                            mContext.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    } else {
                        // Only accepted members open anything. A "Pending" member's row does
                        // nothing when tapped.
                        if (dataBean.getStatus().equals("Accepted")) {
                            // The id is compared as text with the stored user id, which defaults
                            // to "0" when no user id is stored.
                            if (String.valueOf(dataBean.getUser_id()).equals(Pref.getValue(activity, PrefKey.USERID, "0"))) {
                                // Uses `HomeActivity`'s static pager and bottom bar. If either is
                                // null the tap does nothing. Otherwise both move to index 2 so
                                // they stay in step.
                                if (HomeActivity._viewpager != null && HomeActivity.tabBotomNavigationBar != null) {
                                    HomeActivity._viewpager.setCurrentItem(2);
                                    HomeActivity.tabBotomNavigationBar.getTabAt(2).select();
                                }
                            } else {
                                Intent intent = new Intent(mContext, UserViewActivity.class);
                                intent.putExtra("user_id", String.valueOf(dataBean.getUser_id()));
                                intent.putExtra("user_name", dataBean.getFirst_name());
                                intent.putExtra("family_circle_id", family_circle_id);
                                mContext.startActivity(intent);
                                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                            }
                        }
                    }
                } else {
                    // Non-admins get the same accepted-member handling, but with no special case
                    // for position 0.
                    if (dataBean.getStatus().equals("Accepted")) {
                        if (String.valueOf(dataBean.getUser_id()).equals(Pref.getValue(activity, PrefKey.USERID, "0"))) {
                            if (HomeActivity._viewpager != null && HomeActivity.tabBotomNavigationBar != null) {
                                HomeActivity._viewpager.setCurrentItem(2);
                                HomeActivity.tabBotomNavigationBar.getTabAt(2).select();
                            }
                        } else {
                            Intent intent = new Intent(mContext, UserViewActivity.class);
                            intent.putExtra("user_id", String.valueOf(dataBean.getUser_id()));
                            intent.putExtra("user_name", dataBean.getFirst_name());
                            intent.putExtra("family_circle_id", family_circle_id);
                            mContext.startActivity(intent);
                            activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView mImageview;
        TextView mName, story_count;

        public Viewholder(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.item_imageview);
            mName = itemView.findViewById(R.id.item_name);
            story_count = itemView.findViewById(R.id.story_count);
        }
    }
}
