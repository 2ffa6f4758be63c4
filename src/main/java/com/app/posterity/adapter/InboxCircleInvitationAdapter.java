/*
 * Shows one row per pending circle invitation, each with a horizontal nested list of the circle's
 * members and Join and Dismiss buttons. Either button cancels the invitation's system notification
 * and calls callAcceptRejectAPI, which posts the choice and, on an accepted reply, finds the row
 * again by invitation id, removes it, sets refresh flags and coach-mark preferences, and moves
 * HomeActivity to its first tab. The constructor picks the mode. With a container rl and a
 * listener, the adapter hides rl when the list empties and calls the listener. Without them, the
 * hosting activity is finished after each successful reply.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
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
import com.thesurix.gesturerecycler.GestureViewHolder;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxCircleInvitationAdapter extends RecyclerView.Adapter<InboxCircleInvitationAdapter.Viewholder> {
    Context mContext;
    Activity activity;
    /**
     * Held by reference to the caller's list, so the removals made after a reply change the
     * caller's list too.
     */
    ArrayList<InboxResponse.DataBean.InvitationsBean> dataBeans;
    /**
     * Replaced on every bind, so it holds the nested adapter of the row bound most recently.
     */
    InboxCircleInvitationMemberAdapter inboxCircleInvitationMemberAdapter;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    SharedPreferences pref;
    /**
     * Null when built with the three-argument constructor; each null check on it selects the
     * standalone path, which finishes the activity.
     */
    RelativeLayout rl;

    /**
     * Standalone mode: rl and the listener stay null.
     */
    public InboxCircleInvitationAdapter(Context mContext, Activity activity, ArrayList<InboxResponse.DataBean.InvitationsBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * Embedded mode: rl is hidden once the last invitation is answered, and the listener is told
     * after each successful reply.
     */
    public InboxCircleInvitationAdapter(Context mContext, Activity activity, RelativeLayout rl, ArrayList<InboxResponse.DataBean.InvitationsBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        this.onItemCheckListener = onItemCheckListener;
        pref = mContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * Both gesture checks return false, so the gesture library neither swipes nor drags these
     * rows.
     */
    public class Viewholder extends GestureViewHolder {
        TextView mName, mSubName;
        RecyclerView recyclerView;
        TextView textViewJoin, textViewDismiss;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.textViewCircleName);
            mSubName = (TextView) view.findViewById(R.id.textViewCircleMember);
            textViewJoin = (TextView) view.findViewById(R.id.textViewJoin);
            textViewDismiss = (TextView) view.findViewById(R.id.textViewDismiss);
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        }

        @Override
        public boolean canSwipe() {
            return false;
        }

        @Override
        public boolean canDrag() {
            return false;
        }
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_inbox_circle_invitation, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int pos) {
        final InboxResponse.DataBean.InvitationsBean invitationsBean = dataBeans.get(pos);
        holder.mName.setText("You have been invited to join the " + invitationsBean.getFamily_circle().getCircle_name());
        // The singular is used only for exactly one member, so an empty list reads "0 members".
        if (invitationsBean.getCircle_members().size() == 1) {
            holder.mSubName.setText(invitationsBean.getCircle_members().size() + " member");
        } else {
            holder.mSubName.setText(invitationsBean.getCircle_members().size() + " members");
        }

        // A recycled holder gets a new layout manager and a new nested adapter on every bind, so
        // it never shows the members of the row it held before.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        inboxCircleInvitationMemberAdapter = new InboxCircleInvitationMemberAdapter(mContext, activity, invitationsBean.getCircle_members());
        holder.recyclerView.setAdapter(inboxCircleInvitationMemberAdapter);
        inboxCircleInvitationMemberAdapter.notifyDataSetChanged();

        holder.textViewJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The notification is cancelled before the request is sent, so it is gone even if
                // the request then fails.
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(invitationsBean.getNotification_id());

                // The id is turned into a string by concatenation. The reply handler compares it
                // in that same string form when it looks the row up again.
                callAcceptRejectAPI(invitationsBean.getInvitation_id() + "", "true", holder.getAdapterPosition(), invitationsBean.getFamily_circle().getFamily_circle_id());
            }
        });

        holder.textViewDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(invitationsBean.getNotification_id());

                callAcceptRejectAPI(invitationsBean.getInvitation_id() + "", "false", holder.getAdapterPosition(), invitationsBean.getFamily_circle().getFamily_circle_id());
            }
        });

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
     * The is_accepted argument is sent to the server as the string "true" or "false", and the same
     * string picks the branch that runs after the reply. Only a reply that the server accepted
     * counts as success here. A refusal (its message is shown), an error status or a transport
     * failure keeps the row.
     */
    public void callAcceptRejectAPI(String invitation_id, String is_accepted, int position, int family_circle_id) {
        // The dialog is dismissed in both onResponse and onFailure, whichever arrives.
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("invitation_id", invitation_id);
        // Reused after the reply: the branch below compares is_accepted with the exact string
        // "true".
        map.put("is_accepted", is_accepted);/*true,false*/

        ApiClient.getClient().accept_dismiss_circle_invitation(map).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The cast requires the hosting activity to be a BaseActivity; any other Activity
                // throws ClassCastException here.
                if (!((BaseActivity) activity).isValidResp(response, true)) {
                    return;
                }

                // The row is looked up again by invitation id, since another row can have been
                // removed while this request was running.
                int current = -1;
                for (int i = 0; i < dataBeans.size(); i++) {
                    // Example: invitation id 42 is sent as "42", and the row whose
                    // getInvitation_id() + "" equals "42" is the one removed.
                    if ((dataBeans.get(i).getInvitation_id() + "").equals(invitation_id)) { current = i; break; }
                }
                // If Join is tapped twice before the first reply, that reply removes the row. The
                // second reply then finds -1 and stops here, so no preference, navigation or
                // listener step runs twice.
                if (current < 0) return;
                dataBeans.remove(current);
                notifyItemRemoved(current);
                // Set for both accept and dismiss, since either one changes the user's
                // invitations.
                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);

                if (dataBeans.size() < 1) {
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                }


                // Any value other than "true" takes the dismiss branch.
                if (is_accepted.equals("true")) {

                    // finish() does not return early, so the preference writes and tab switch
                    // below still run.
                    if (rl == null) {
                        activity.finish();
                    }


                    try {
                        SharedPreferences.Editor editor = pref.edit();
                        // The coach-mark type is 1 for join and 2 for dismiss. The join-circle
                        // flag is 1 in both branches.
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 1);
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 1);
                        editor.apply();


                        // These are static HomeActivity fields; the tab switch is skipped while
                        // either is null. Only a join records the circle's id as the last selected
                        // circle.
                        if (HomeActivity._viewpager != null && HomeActivity.tabBotomNavigationBar != null) {
                            HomeActivity._viewpager.setCurrentItem(0);
                            HomeActivity.tabBotomNavigationBar.getTabAt(0).select();
                            Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, String.valueOf(family_circle_id));
                        }
                        Pref.setValueboolean(activity, PrefKey.INBOXREFRESH, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {

                    if (rl == null) {
                        activity.finish();
                    }
                    try {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 2);
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 1);
                        editor.apply();

                        if (HomeActivity._viewpager != null && HomeActivity.tabBotomNavigationBar != null) {
                            HomeActivity._viewpager.setCurrentItem(0);
                            HomeActivity.tabBotomNavigationBar.getTabAt(0).select();
                        }
                        Pref.setValueboolean(activity, PrefKey.INBOXREFRESH, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                try {
                    if (rl != null) {
                        if (onItemCheckListener != null) {
                            // The listener receives the position captured at tap time, which can
                            // differ from the index actually removed above.
                            onItemCheckListener.onItemCheck(position);
                        }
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
