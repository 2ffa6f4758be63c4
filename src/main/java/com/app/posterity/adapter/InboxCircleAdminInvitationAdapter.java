/*
 * Shows the user's pending circle-admin invitations in the inbox. Each row holds one invitation, a
 * horizontal list of the circle's members, and Accept and Decline buttons. Either button posts the
 * answer to accept_dismiss_circle_invitation. On a 2xx reply the row is found again by its
 * invitation id and removed, and flags are written to preferences for other screens. When rl is
 * null (the three-argument constructor), a successful answer finishes the activity. When rl is
 * set, rl is hidden once the list is empty and the listener receives the removed index.
 */
package com.app.posterity.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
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

public class InboxCircleAdminInvitationAdapter extends RecyclerView.Adapter<InboxCircleAdminInvitationAdapter.Viewholder> {

    Context mContext;
    ArrayList<InboxResponse.DataBean.AdminInvitationsBean> dataBeans;
    /**
     * Created per adapter from the activity; shown when a request starts and dismissed in both
     * callbacks.
     */
    ProgressUtils progressUtils;
    /**
     * Refers only to the member adapter of the most recently bound row; each row's RecyclerView
     * keeps its own adapter.
     */
    InboxCircleAdminInvitationMemberAdapter inboxCircleInvitationMemberAdapter;
    Activity activity;
    /**
     * Null when the three-argument constructor is used; whether it is null decides between
     * finishing the activity and updating the list in place.
     */
    RelativeLayout rl;
    /**
     * The "MyPref" file opened in private mode; the coach-mark keys are written here rather than
     * through Pref.
     */
    SharedPreferences pref;
    @NonNull
    public OnItemCheckListener onItemCheckListener;

    public InboxCircleAdminInvitationAdapter(Context mContext, Activity activity, RelativeLayout rl, ArrayList<InboxResponse.DataBean.AdminInvitationsBean> dataBeans, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.rl = rl;
        pref = mContext.getSharedPreferences("MyPref", 0);
        this.onItemCheckListener = onItemCheckListener;
        progressUtils = new ProgressUtils(activity);
    }

    /**
     * Leaves rl and onItemCheckListener null, so a successful answer finishes the activity instead
     * of updating a visible list.
     */
    public InboxCircleAdminInvitationAdapter(Context mContext, Activity activity, ArrayList<InboxResponse.DataBean.AdminInvitationsBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        pref = mContext.getSharedPreferences("MyPref", 0);
        progressUtils = new ProgressUtils(activity);
    }

    @Override
    @NonNull
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_inbox_circle_admin_invitation, parent, false);
        return new Viewholder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, @SuppressLint("RecyclerView") final int position) {
        final InboxResponse.DataBean.AdminInvitationsBean invitationsBean = dataBeans.get(position);
        holder.mName.setText("You've been invited to Become an Admin for the " + invitationsBean.getFamily_circle().getCircle_name());

        // The count is the size of the member list: 1 gives "1 member", while 0 or 3 give "0
        // members" or "3 members".
        if (invitationsBean.getCircle_members().size() == 1) {
            holder.mSubName.setText(invitationsBean.getCircle_members().size() + " member");
        } else {
            holder.mSubName.setText(invitationsBean.getCircle_members().size() + " members");
        }

        // A new layout manager and member adapter are created on every bind, so a recycled row
        // never shows the previous invitation's members.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        inboxCircleInvitationMemberAdapter = new InboxCircleAdminInvitationMemberAdapter(mContext, activity, invitationsBean.getCircle_members());
        holder.recyclerView.setAdapter(inboxCircleInvitationMemberAdapter);
        inboxCircleInvitationMemberAdapter.notifyDataSetChanged();

        holder.textViewAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The invitation id becomes a string by concatenation; the circle id is kept so an
                // accept can store it as the last selected circle.
                callAcceptRejectAPI(invitationsBean.getInvitation_id() + "", "true", holder.getAdapterPosition(), invitationsBean.getFamily_circle().getFamily_circle_id());
            }
        });
        holder.textViewDecline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callAcceptRejectAPI(invitationsBean.getInvitation_id() + "", "false", holder.getAdapterPosition(), invitationsBean.getFamily_circle().getFamily_circle_id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    /**
     * Extends GestureViewHolder but turns off swipe and drag, so an invitation can only be
     * answered through its buttons.
     */
    public class Viewholder extends GestureViewHolder {
        TextView mName, mSubName, textViewAccept, textViewDecline;
        RecyclerView recyclerView;

        public Viewholder(View view) {
            super(view);
            mName = (TextView) view.findViewById(R.id.textViewCircleName);
            mSubName = (TextView) view.findViewById(R.id.textViewCircleMember);
            textViewAccept = (TextView) view.findViewById(R.id.textViewAccept);
            textViewDecline = (TextView) view.findViewById(R.id.textViewDecline);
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

    /**
     * Answers an admin invitation with "true" or "false". Only a successful HTTP response removes
     * the row.
     */
    public void callAcceptRejectAPI(final String invitation_id, final String is_accepted, final int position, final int circle_id) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("invitation_id", invitation_id);
        map.put("is_accepted", is_accepted);

        Call<CommonResponse> call = ApiClient.getClient().accept_dismiss_circle_invitation(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // Success here means only an HTTP code from 200 to 299; the CommonResponse body is
                // never read.
                if (!response.isSuccessful()) {
                    return;
                }
                // The row is looked up by invitation id now, since earlier removals can shift it.
                final int index = indexOfInvitation(invitation_id);
                // A result of -1 means the invitation is already gone. If Accept is tapped twice,
                // for example, the first reply removes the row and the second reply stops here
                // without writing any flags.
                if (index < 0) {
                    return;
                }
                dataBeans.remove(index);
                notifyItemRemoved(index);
                // Set after any successful answer, accepted or declined.
                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);
                if (dataBeans.size() < 1) {
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                }
                if (is_accepted.equals("true")) {
                    // If activity closes after clicking on accept and success
                    if (rl == null)
                        activity.finish();
                    try {
                        SharedPreferences.Editor editor = pref.edit();
                        // An accept writes coach-mark type 1 and a decline writes type 2; both set
                        // the join-circle flag to 1. apply() writes to disk in the background.
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 1);
                        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 1);
                        editor.apply();

                        // These are static fields on HomeActivity and may be null when the home
                        // screen has not set them, so the tab switch and the saved circle id are
                        // skipped in that case.
                        if (HomeActivity._viewpager != null && HomeActivity.tabBotomNavigationBar != null) {
                            HomeActivity._viewpager.setCurrentItem(0);
                            HomeActivity.tabBotomNavigationBar.getTabAt(0).select();
                            Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, String.valueOf(circle_id));
                        }
                        Pref.setValueboolean(activity, PrefKey.INBOXREFRESH, true);

                    } catch (Exception e) {
                        // Any exception is only printed, so the listener step below still runs.
                        e.printStackTrace();
                    }
                } else {
                    if (rl == null)
                        activity.finish();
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
                    // Runs after removal, so index no longer refers to a row in dataBeans; the
                    // listener gets the index that was removed.
                    if (rl != null && onItemCheckListener != null)
                        onItemCheckListener.onItemCheck(index);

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

    /**
     * Scans the list in order, compares the string form of each id, and returns the first match.
     * For example, id 42 matches "42". Returns -1 when nothing matches.
     */
    private int indexOfInvitation(String invitation_id) {
        for (int i = 0; i < dataBeans.size(); i++) {
            if ((dataBeans.get(i).getInvitation_id() + "").equals(invitation_id)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Receives the index of the row that was just removed, not a row that is still in the list.
     */
    public interface OnItemCheckListener {
        void onItemCheck(int position);
    }
}
