/*
 * Binds circle members to row_circle_member rows and runs each member's edit flow. The edit icon
 * opens a bottom sheet, its options open a confirmation dialog, and confirming sends a request to
 * invite the member as admin or remove them. Dialogs and progress indicators are reached by
 * casting the context to CircleSettingActivity, so the adapter must be built with that activity.
 * The row position read at tap time is carried unchanged through sheet, dialog and network reply,
 * and then indexes the list. Both API callbacks change that list in place.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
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
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.CircleSettingActivity;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SettingCircleMemberAdapter extends RecyclerView.Adapter<SettingCircleMemberAdapter.Viewholder> {
    Context mContext;
    /**
     * Holds the most recently opened sheet. Each tap on an edit icon replaces it with a new
     * instance.
     */
    BottomSheetDialog bottomSheetDialog;
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> circleMembersBeans;
    String CircleId,CircleName;
    int type;
    /**
     * Holds the alert shown after a successful removal, so that the alert's own button listener
     * can dismiss it. The dialog locals in the two show methods are separate from this field.
     */
    Dialog dialog;

    public SettingCircleMemberAdapter(Activity mContext,String CircleName,String CircleId,int type ,ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> circleMembersBeans) {
        this.mContext = mContext;
        this.circleMembersBeans = circleMembersBeans;
        this.CircleId=CircleId;
        this.CircleName=CircleName;
        this.type=type;
    }


    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_circle_member, viewGroup, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int i) {
        final CircleDetailResponse.DataBean.CircleMembersBean circleMembersBean = circleMembersBeans.get(i);

        // Admins never get the edit icon. Among non-admins, accepted members set it visible;
        // pending ones keep whatever the recycled view had.
        if(circleMembersBean.isCircle_admin()){
            viewholder.mImageviewEdit.setVisibility(View.GONE);
            viewholder.textViewPending.setVisibility(View.GONE);
            // In mode 0 the viewer's own admin row is found by comparing user_id as text with the
            // stored USERID, which is "0" when none is stored. Example: user_id 42 with "42"
            // stored gives "First Last (You)".
            if(type==0 && String.valueOf(circleMembersBean.getUser_id()).equals(Pref.getValue(mContext, PrefKey.USERID,"0"))){
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name()+" (You)");
            }
            else if (circleMembersBean.isIs_legacy_profile()) {
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name()+" (Legacy)");
                viewholder.textViewPending.setVisibility(View.GONE);
            }
            else if(type==0 && !String.valueOf(circleMembersBean.getUser_id()).equals(Pref.getValue(mContext, PrefKey.USERID,"0"))){
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name());
            }
            else{
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name()+" (Admin)");
            }
        }else{
            // Status must be non-null, because equals is called on it, and only "pending" and
            // "Pending" match. A pending member gets the separate pending label rather than a
            // suffix on the name.
            if(circleMembersBean.getStatus().equals("pending") || circleMembersBean.getStatus().equals("Pending")) {
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name() );
                viewholder.textViewPending.setVisibility(View.VISIBLE);
            }
            else {
                // Accepted members show the edit icon and hide the pending label whether or not
                // they are legacy. Only the name suffix differs.
                if (circleMembersBean.isIs_legacy_profile()) {
                    viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name() + " (Legacy)");
                    viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                    viewholder.textViewPending.setVisibility(View.GONE);
                } else {
                    viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name());
                    viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                    viewholder.textViewPending.setVisibility(View.GONE);
                }
            }
        }


        // Each row gets this listener, but a GONE icon takes no taps. getAdapterPosition() is read
        // at tap time, so the position reflects removals made since the bind. From then on it
        // stays fixed through the dialogs and the API callbacks.
        viewholder.mImageviewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBottomDialog(circleMembersBean,viewholder.getAdapterPosition());
            }
        });

    }


    public CircleDetailResponse.DataBean.CircleMembersBean getItem(int position) {
        return circleMembersBeans.get(position);
    }
    @Override
    public int getItemCount() {
        return circleMembersBeans.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName,textViewPending;
        ImageView mImageviewEdit;

        public Viewholder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.mName);
            textViewPending = itemView.findViewById(R.id.textViewPending);
            mImageviewEdit = itemView.findViewById(R.id.mImageviewEdit);
        }
    }


    /**
     * Builds a new sheet on every call, so no option state carries over from the member edited
     * before.
     */
    private void openBottomDialog(final CircleDetailResponse.DataBean.CircleMembersBean circleMembersBean, final int position) {
        // Inflated with a null parent, since the sheet supplies the container. The cast requires
        // mContext to be a CircleSettingActivity, or it throws ClassCastException.
        final View view = ((CircleSettingActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_bottomshit_edit_circle_member, null);

        bottomSheetDialog = new BottomSheetDialog(mContext);
        bottomSheetDialog.setContentView(view);

        LinearLayout ll1 = bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout ll2 = bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout ll3 = bottomSheetDialog.findViewById(R.id.ll3);
        final TextView textViewLabel1 = bottomSheetDialog.findViewById(R.id.textViewLabel1);
        final TextView textViewLabel2 = bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView textViewLabel3 = bottomSheetDialog.findViewById(R.id.textViewLabel3);
        // "Make admin" is only offered to accepted, non-legacy members
        if(circleMembersBean.getStatus().equals("Accepted") && !circleMembersBean.isIs_legacy_profile()) {
            // The "Accepted" test is case-sensitive, unlike the pending check in onBindViewHolder,
            // so "accepted" in lower case hides this option.
            ll1.setVisibility(View.VISIBLE);
        }
        else{
            ll1.setVisibility(View.GONE);
        }

        // Each option dismisses the sheet before acting, so the sheet and a confirmation dialog
        // are never both showing.
        textViewLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showMakeAdminDialog(String.valueOf(circleMembersBean.getUser_id()),circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name(),position);
            }
        });
        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // The member's status at the time the sheet opened is passed along and sent as the
                // request's status field.
                showRemoveMemberDialog(String.valueOf(circleMembersBean.getUser_id()),circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name(),position,circleMembersBean.getStatus());

            }
        });
        textViewLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();

    }

    /**
     * setCancelable(false) means Back and outside taps don't close the dialog; only Yes or Cancel
     * does.
     */
    public void showRemoveMemberDialog(final String user_id, String userName, final int position, final String status) {
        final Dialog dialog = new Dialog((CircleSettingActivity) mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_remove_member);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        TextView textViewLabel = dialog.findViewById(R.id.textViewLabel);
        // circle_remove_member_text is formatted with the member's name first and this adapter's
        // circle name second.
        textViewLabel.setText(mContext.getResources().getString(R.string.circle_remove_member_text, userName, CircleName));

        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the request is sent, and the progress indicator from
                // callRemoveMemberAPI then appears in its place.
                dialog.dismiss();
                callRemoveMemberAPI(user_id,position,status);
            }
        });
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Set up the same way as showRemoveMemberDialog, with the make-admin layout and text. It
     * closes only through the Yes button or the cancel text.
     */
    public void showMakeAdminDialog(final String user_id, String userName, final int position) {
        final Dialog dialog = new Dialog((CircleSettingActivity) mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_make_circle_admin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        TextView textViewLabel = dialog.findViewById(R.id.textViewLabel);
        // The third format argument is always the fixed pronoun "they".
        textViewLabel.setText(mContext.getResources().getString(R.string.circle_make_admin_text,userName,CircleName,"they"));
        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setText(mContext.getResources().getString(R.string.admin_button_label, userName));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callAddAdminAPI(user_id,position);
            }
        });
        TextView tvCancel = dialog.findViewById(R.id.textViewCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends an admin invitation for one member. On an HTTP success it marks that row pending
     * without reloading the list.
     */
    public void callAddAdminAPI(String user_id, final int position) {
        ((CircleSettingActivity) mContext).progressUtils.showProgressDialog("Please wait...");

        // The auth token is "0" when none is stored, and the circle id comes from the constructor.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("user_id", user_id);
        hashMap.put("family_circle_id", CircleId);
        // Retrofit's enqueue runs the request in the background and delivers both callbacks on the
        // main thread, so the list and notify calls inside them run on the UI thread.
        ApiClient.getClient().invite_as_admin(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ((CircleSettingActivity) mContext).progressUtils.dismissProgressDialog();
                // isSuccessful() means an HTTP 2xx code, and the body is not read, so any 2xx
                // reply marks the member. Example: an accepted member at position 3 becomes
                // "Pending", and notifyItemChanged(3) re-binds that row through the pending
                // branch, which shows the pending label.
                if (response.isSuccessful()) {
                    circleMembersBeans.get(position).setStatus("Pending");
                    notifyItemChanged(position);

                }
            }

            // On a network or conversion failure the failure is logged and the progress is
            // dismissed, and the row keeps its status.
            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                ((CircleSettingActivity) mContext).progressUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Removes one member on the server. The row leaves the list only after the user acknowledges
     * the server's message.
     */
    public void callRemoveMemberAPI(String user_id, final int position, String status) {
        ((CircleSettingActivity) mContext).progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("user_id", user_id);
        hashMap.put("family_circle_id", CircleId);
        hashMap.put("status", status);
        LogM.e("data remove:" + user_id + "," + CircleId + "," + status);
        ApiClient.getClient().remove_circle_member(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ((CircleSettingActivity) mContext).progressUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    // The flag is written as soon as the server reports success, before the alert
                    // is acknowledged.
                    Pref.setValueboolean(mContext, PrefKey.REFRESHCIRCLELIST, true);
                    // On a 2xx reply the message is read from response.body(), so that reply must
                    // carry a body. The alert is kept in the field because the anonymous listener
                    // cannot refer to a local variable that is assigned from the call creating
                    // that listener.
                    dialog = AlertUtils.showAlertWithAction(mContext, response.body().getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Uses the position captured at tap time. Example: with members [A, B,
                            // C], removing B at 1 leaves [A, C], and notifyItemRemoved(1) animates
                            // that row out.
                            circleMembersBeans.remove(position);
                            notifyItemRemoved(position);
                        }
                    });
                } else {
                    // A reply outside 2xx leaves the list and the refresh flag unchanged and shows
                    // only this toast.
                    Toast.makeText(mContext, "Unable to remove member. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                ((CircleSettingActivity) mContext).progressUtils.dismissProgressDialog();
                Toast.makeText(mContext, "Unable to remove member. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
