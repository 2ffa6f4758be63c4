/*
 * Shows family-circle search results, each row with the circle name, a member count, a membership
 * button and a horizontal strip of members drawn by JoinCircleSearchMemberAdapter. The button's
 * text and style follow the membership status string. Only the "Join" status sends a request,
 * through join_family_circle. On success a dialog shows the server's message, and its OK button
 * finishes the activity. The context passed in must be a JoinCircleActivity, because the progress
 * dialog and response check are reached by casting to it.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.JoinCircleActivity;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.JoinCircleSearchResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class JoinCircleSearchAdapter extends RecyclerView.Adapter<JoinCircleSearchAdapter.Viewholder> {

    Context mContext;
    Activity activity;
    ArrayList<JoinCircleSearchResponse.DataBean> joinCircleSearchResponses;
    JoinCircleSearchMemberAdapter joinCircleSearchMemberAdapter;
    ArrayList<JoinCircleSearchResponse.DataBean.CircleMembersBean> circleMembersBeans = new ArrayList<>();

    /**
     * mContext is typed as Activity here but is later cast to JoinCircleActivity, so passing any
     * other activity fails with a ClassCastException when Join is tapped.
     */
    public JoinCircleSearchAdapter(Activity mContext, Activity activity, ArrayList<JoinCircleSearchResponse.DataBean> joinCircleSearchResponses) {
        this.mContext = mContext;
        this.activity = activity;
        this.joinCircleSearchResponses = joinCircleSearchResponses;
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_join_circle_search, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, final int position) {
        final int finalPosition = position;

        final JoinCircleSearchResponse.DataBean joinCircleSearchResponse = joinCircleSearchResponses.get(position);
        holder.mtextViewCircleName.setText(joinCircleSearchResponse.getCircle_name());

        // The member count is the size of the circle_members list. Exactly one gives "1 member",
        // while zero or three give "0 members" or "3 members".
        if (joinCircleSearchResponse.getCircle_members().size() == 1) {
            holder.textViewCircleMember.setText(String.valueOf(joinCircleSearchResponse.getCircle_members().size()) + " member");
        } else {
            holder.textViewCircleMember.setText(String.valueOf(joinCircleSearchResponse.getCircle_members().size()) + " members");
        }

        holder.buttonJoin.setText(joinCircleSearchResponse.getMembership_status());

        //set button background
        if (joinCircleSearchResponse.getMembership_status().equals("View")) {
            holder.buttonJoin.setText("Joined");
            holder.buttonJoin.setBackgroundResource(R.drawable.bg_button_round_border);
            // setBackgroundResource can replace the view's padding with the drawable's own, so
            // padding is set again after each background change.
            holder.buttonJoin.setPadding(40,10,40,10);
            holder.buttonJoin.setTextColor(mContext.getResources().getColor(R.color.app_color));
        } else if (joinCircleSearchResponse.getMembership_status().equals("Join")) {
            holder.buttonJoin.setBackgroundResource(R.drawable.bg_button_round_border);
            holder.buttonJoin.setPadding(40,10,40,10);
            holder.buttonJoin.setTextColor(mContext.getResources().getColor(R.color.app_color));
        } else if (joinCircleSearchResponse.getMembership_status().equals("Requested")) {
            holder.buttonJoin.setBackgroundResource(R.drawable.bg_button_round_join_cirlce);
            holder.buttonJoin.setPadding(30,10,30,10);
            holder.buttonJoin.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        holder.buttonJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The status read on click is the one current when the row was bound. Only "Join"
                // sends a request.
                if (joinCircleSearchResponse.getMembership_status().equals("View")) {
                    //do nothing
                } else if (joinCircleSearchResponse.getMembership_status().equals("Join")) {
                    callJoinCircleAPI(String.valueOf(joinCircleSearchResponse.getFamily_circle_id()),finalPosition);
                } else if (joinCircleSearchResponse.getMembership_status().equals("Requested")) {

                }
            }
        });

        // A new horizontal layout manager and member adapter are made on every bind, so a recycled
        // row always shows the members of the circle now bound to it.
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        // This field is overwritten on every bind and ends up holding the adapter of whichever row
        // was bound last.
        joinCircleSearchMemberAdapter = new JoinCircleSearchMemberAdapter(mContext, joinCircleSearchResponse.getCircle_members());

        holder.recyclerView.setAdapter(joinCircleSearchMemberAdapter);
        joinCircleSearchMemberAdapter.notifyDataSetChanged();
    }

    public JoinCircleSearchResponse.DataBean getItem(int position) {
        return joinCircleSearchResponses.get(position);
    }

    @Override
    public int getItemCount() {
        return joinCircleSearchResponses.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {

        TextView mtextViewCircleName, textViewCircleMember, buttonJoin;
        RecyclerView recyclerView;

        public Viewholder(View itemView) {
            super(itemView);
            mtextViewCircleName = itemView.findViewById(R.id.textViewCircleName);
            textViewCircleMember = itemView.findViewById(R.id.textViewCircleMember);
            buttonJoin = itemView.findViewById(R.id.buttonJoin);

            recyclerView = itemView.findViewById(R.id.recyclerView);
        }
    }

    /**
     * Sends the stored auth token, or "0" when none is stored, along with the circle id. The
     * progress dialog owned by JoinCircleActivity stays up until one of the callbacks dismisses
     * it.
     */
    public void callJoinCircleAPI(String family_circle_id,int position) {
        ((JoinCircleActivity) mContext).progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("family_circle_id", family_circle_id);

        ApiClient.getClient().join_family_circle(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {

                ((JoinCircleActivity) mContext).progressUtils.dismissProgressDialog();
                // The message dialog appears only when the activity's isValidResp accepts the
                // response. The true flag is handed to that method unchanged.
                if (((JoinCircleActivity) mContext).isValidResp(response, true)) {
                    showDialog(response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {

                LogM.e("errrrrrr" + t.toString());
                ((JoinCircleActivity) mContext).progressUtils.dismissProgressDialog();
                // On a transport failure the user sees a generic error alert built from the
                // response_error string, and the activity stays open.
                AlertUtils.showSimpleAlert(mContext, true, "Error", mContext.getResources().getString(R.string.response_error));
            }
        });
    }

    /**
     * The dialog can't be cancelled, so OK is the only way out, and it also finishes the hosting
     * activity with a slide-back transition.
     */
    public void showDialog(String message) {

        final Dialog dialog = new Dialog(mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_join_circle);
        // A transparent window background with wrap-content size and centre gravity lets the
        // rounded layout of dialog_join_circle float in the middle of the screen.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        final TextView textViewLabel = dialog.findViewById(R.id.textViewLabel);
        textViewLabel.setText(message);

        Button btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.finish();
                activity.overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
        });
        dialog.show();
    }
}
