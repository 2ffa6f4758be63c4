/*
 * Shows one row per circle that has pending join requests, each with a title and a horizontal
 * nested list of requesters from InboxCircleRequestMemberAdapter. An accept or decline tap in a
 * nested row comes back through that adapter's listener to callAcceptRejectAPI. That method posts
 * the requester's user id, the circle id and the decision. On an accepted reply it removes the
 * requester from the nested list, removes the circle row once no requesters remain, and hides rl
 * once no circles remain. Without rl, the adapter instead opens HomeActivity and finishes the
 * activity when the last circle goes; with rl, it calls the listener.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.BaseActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxCircleRequestAdapter extends RecyclerView.Adapter<InboxCircleRequestAdapter.Viewholder> {
    Context mContext;
    Activity activity;
    /**
     * Held by reference to the caller's list; circle rows are removed from it in place.
     */
    ArrayList<InboxResponse.DataBean.CircleRequestsBean> dataBeans;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    /**
     * Null when built with the three-argument constructor, which selects the path that returns to
     * HomeActivity.
     */
    RelativeLayout rl;

    /**
     * Embedded mode: rl is hidden when the last circle goes, and the listener is told after each
     * successful reply.
     */
    public InboxCircleRequestAdapter(Context mContext, Activity activity, RelativeLayout rl, ArrayList<InboxResponse.DataBean.CircleRequestsBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        this.onItemCheckListener = onItemCheckListener;
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * Standalone mode: rl and the listener stay null.
     */
    public InboxCircleRequestAdapter(Context mContext, Activity activity, ArrayList<InboxResponse.DataBean.CircleRequestsBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        RecyclerView recyclerView;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.textViewCircleName);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_circle_request, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int pos) {
        final InboxResponse.DataBean.CircleRequestsBean circleRequestsBean = dataBeans.get(pos);

        holder.mName.setText("People have asked to join the " + circleRequestsBean.getFamily_circle().getCircle_name());

        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // The nested adapter's callback reports the requester's position inside the circle. The
        // circle row's position and nested adapter are read at tap time, as rows above it can
        // have been removed since it was bound.
        inboxCircleRequestMemberAdapter = new InboxCircleRequestMemberAdapter(mContext, activity,
                circleRequestsBean.getFamily_circle().getFamily_circle_id(),
                circleRequestsBean.getFamily_circle().getRequested_circle_members(), new InboxCircleRequestMemberAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(String userId, boolean isAccepted, int position) {
                inboxCircleRequestMemberAdapter = (InboxCircleRequestMemberAdapter) holder.recyclerView.getAdapter();
                // The two calls differ only in the "true" or "false" decision string.
                if (isAccepted) {
                    // The member list comes from the same getter that fed the nested adapter.
                    // position is the requester's index in that list; holder.getAdapterPosition()
                    // is the circle row's index.
                    callAcceptRejectAPI(circleRequestsBean.getFamily_circle().getFamily_circle_id() + "", userId, "true",
                            circleRequestsBean.getFamily_circle().getRequested_circle_members(), position, holder.getAdapterPosition());
                } else {
                    callAcceptRejectAPI(circleRequestsBean.getFamily_circle().getFamily_circle_id() + "", userId, "false",
                            circleRequestsBean.getFamily_circle().getRequested_circle_members(), position, holder.getAdapterPosition());
                }
            }
        });
        holder.recyclerView.setAdapter(inboxCircleRequestMemberAdapter);
        inboxCircleRequestMemberAdapter.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }

    ProgressUtils progressUtils;

    /**
     * The nested adapter of the circle row tapped last; the callback notifies it of the removal.
     */
    InboxCircleRequestMemberAdapter inboxCircleRequestMemberAdapter;
    List<InboxResponse.DataBean.CircleRequestsBean.FamilyCircleBean.RequestedCircleMembersBean> dataBeansMember = new ArrayList<>();

    /**
     * position indexes the member list and pos indexes dataBeans. Both are captured at tap time
     * and used as they are when the reply arrives.
     */
    public void callAcceptRejectAPI(String family_circle_id, String user_id, String is_accepted, List<InboxResponse.DataBean.CircleRequestsBean.FamilyCircleBean.RequestedCircleMembersBean> dataBeansMember
            , int position, int pos) {
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", user_id);
        map.put("family_circle_id", family_circle_id);
        // Sent as the string "true" or "false".
        map.put("is_accepted", is_accepted);

        // Only a reply that the server accepted changes the lists; any other shows its message.
        ApiClient.getClient().accept_reject_join_circle_request(map).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The cast requires the hosting activity to be a BaseActivity.
                if (!((BaseActivity) activity).isValidResp(response, true)) {
                    return;
                }

                try {
                    // Example: a circle has two requesters and the first is accepted. Index 0 is
                    // removed and one requester remains, so the circle row stays. When the other
                    // is answered, the list empties and the row at pos is removed.
                    dataBeansMember.remove(position);
                    // Notifies the nested adapter stored when the tap happened, not one looked up
                    // again here.
                    inboxCircleRequestMemberAdapter.notifyItemRemoved(position);

                    if (dataBeansMember.size() < 1) {
                        dataBeans.remove(pos);
                        notifyItemRemoved(pos);
                    }

                    if (dataBeans.size() < 1) {
                        if (rl != null) {
                            rl.setVisibility(View.GONE);
                        }
                    }

                    try {
                        // In standalone mode the activity stays open while other circles still
                        // have requests. Only after the last one does it open HomeActivity with
                        // "from" set to "0" and finish.
                        if (rl == null && dataBeans.size() == 0) {
                            Intent intent = new Intent(activity, HomeActivity.class);
                            intent.putExtra("from", "0");
                            activity.startActivity(intent);
                            activity.finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (rl != null) {
                            if (onItemCheckListener != null) {
                                // The listener receives the requester's index inside the circle,
                                // not the circle row's index.
                                onItemCheckListener.onItemCheck(position);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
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
}
