/*
 * Lists a circle's members in a RecyclerView and lets each non-admin member be made an admin or
 * removed from the circle. A bound row labels its member as admin, legacy or pending. Any row that
 * is not an admin shows an edit icon that opens a bottom sheet of options. Choosing an option
 * opens a confirmation dialog, and confirming it sends a request to the server. The context passed
 * in must be an EditCircleMembersActivity, because the dialog and request methods cast it to reach
 * its layout inflater, progressUtils and isValidResp. The member list given to the constructor is
 * edited in place: a successful make-admin call sets the member's admin flag, and a successful
 * removal deletes the member from the list.
 */
package com.app.posterity.adapter;

import android.annotation.SuppressLint;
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

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.EditCircleMembersActivity;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCircleMemberAdapter extends RecyclerView.Adapter<EditCircleMemberAdapter.Viewholder> {

    /**
     * Stored as a plain Context, but the dialog and request methods cast it back to
     * EditCircleMembersActivity, so any other Activity fails with a ClassCastException once an
     * edit icon is tapped.
     */
    Context mContext;
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> circleMembersBeans;
    /**
     * CircleId is sent as family_circle_id in both requests; CircleName only fills the dialog
     * texts.
     */
    String CircleId,CircleName;
    /**
     * Holds the sheet most recently built by openBottomDialog; the sheet's option listeners
     * dismiss it through this field.
     */
    BottomSheetDialog bottomSheetDialog;

    public EditCircleMemberAdapter(Activity mContext, String circleName, String id, ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> circleMembersBeans) {
        this.mContext = mContext;
        this.circleMembersBeans = circleMembersBeans;
        CircleId = id;
        CircleName = circleName;
    }

    @Override
    @NonNull
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_circle_member, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, @SuppressLint("RecyclerView") final int position) {

        // The bound position is used only to pick the bean; the click handler reads the current
        // adapter position again.
        final CircleDetailResponse.DataBean.CircleMembersBean circleMembersBean = circleMembersBeans.get(position);

        // The labels are checked in order: admin, then legacy, then status. An admin who is also a
        // legacy profile therefore shows "(Admin)", and admin rows hide the edit icon so no action
        // sheet can open for them.
        if (circleMembersBean.isCircle_admin()) {
            viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name() + " (Admin)");
            viewholder.mImageviewEdit.setVisibility(View.GONE);
            viewholder.textViewPending.setVisibility(View.GONE);
        } else {
            if (circleMembersBean.isIs_legacy_profile()) {
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name() + " (Legacy)");
                viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                viewholder.textViewPending.setVisibility(View.GONE);
            } else {
                // Expects a non-null status. The match is case-sensitive, so only exactly
                // "Accepted" counts; "accepted" falls into the pending branch and shows the badge.
                if (circleMembersBean.getStatus().equals("Accepted")) {
                    viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name());
                    viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                    viewholder.textViewPending.setVisibility(View.GONE);
                } else {
                    // For any status other than Accepted, the plain name is shown beside the
                    // pending badge.
                    viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name());
                    viewholder.textViewPending.setVisibility(View.VISIBLE);
                    if(circleMembersBean.getStatus().equals("pending") || circleMembersBean.getStatus().equals("Pending")){
                        viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name());
                    }
                    viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                }
            }
        }

        // The listener is replaced on every bind, so a recycled view always acts on the bean it
        // currently shows.
        viewholder.mImageviewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The bound position goes stale once earlier rows are removed
                int currentPosition = viewholder.getAdapterPosition();
                if (currentPosition != RecyclerView.NO_POSITION) {
                    openBottomDialog(circleMembersBean, currentPosition);
                }
            }
        });

    }

    /**
     * Reads from the same list the adapter edits, so after a removal the indices shift; an index
     * outside 0..size-1 throws IndexOutOfBoundsException.
     */
    public CircleDetailResponse.DataBean.CircleMembersBean getItem(int i) {
        return circleMembersBeans.get(i);
    }

    @Override
    public int getItemCount() {
        return circleMembersBeans.size();
    }

    /**
     * Caches the three views that onBindViewHolder updates on every bind.
     */
    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView mImageviewEdit;
        TextView mName, textViewPending;

        public Viewholder(View view) {
            super(view);
            mName = view.findViewById(R.id.mName);
            textViewPending = view.findViewById(R.id.textViewPending);
            mImageviewEdit = view.findViewById(R.id.mImageviewEdit);
        }
    }

    @SuppressLint("RestrictedApi")
    private void openBottomDialog(CircleDetailResponse.DataBean.CircleMembersBean circleMembersBean, int position) {
        // Inflated with no parent because the sheet supplies its own container through
        // setContentView.
        View view = ((EditCircleMembersActivity) mContext).getLayoutInflater().inflate(R.layout.dialog_bottomshit_edit_circle_member, null);
        bottomSheetDialog = new BottomSheetDialog((EditCircleMembersActivity) mContext);
        bottomSheetDialog.setContentView(view);
        LinearLayout linearLayout1 = bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout linearLayout2 = bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout linearLayout3 = bottomSheetDialog.findViewById(R.id.ll3);
        // The three labels map to the actions wired below: label 1 opens the make-admin dialog,
        // label 2 opens the remove dialog, and label 3 only closes the sheet.
        TextView mTextView1 = bottomSheetDialog.findViewById(R.id.textViewLabel1);
        TextView mTextView2 = bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView mTextView3 = bottomSheetDialog.findViewById(R.id.textViewLabel3);

        // Row ll1 is shown only for an accepted, non-legacy member; for a pending or legacy member
        // it is hidden.
        if(circleMembersBean.getStatus().equals("Accepted") && !circleMembersBean.isIs_legacy_profile()){
            linearLayout1.setVisibility(View.VISIBLE);
        }else {
            linearLayout1.setVisibility(View.GONE);
        }

        mTextView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each option dismisses the sheet before acting, so the sheet does not stay open
                // under the next dialog.
                bottomSheetDialog.dismiss();
                showMakeAdminDialog(String.valueOf(circleMembersBean.getUser_id()), circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name(), position);
            }
        });
        mTextView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                // The member's current status is passed through so the removal request can send it
                // as the status field.
                showRemoveMemberDialog(String.valueOf(circleMembersBean.getUser_id()), circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name(), position,circleMembersBean.getStatus());
            }
        });
        mTextView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * Builds a centred, untitled confirmation dialog whose text is filled from
     * circle_remove_member_text with the user name and then the circle name. Only the Yes button
     * starts the removal request.
     */
    public void showRemoveMemberDialog(final String user_id, final String userName, final int position, final String status) {
        final Dialog dialog = new Dialog(((EditCircleMembersActivity) mContext), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside taps do not close the dialog; one of its two buttons must be
        // pressed.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_remove_member);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        // WRAP_CONTENT sizes the window to its layout instead of the theme's default width.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        TextView mTextviewLabel = dialog.findViewById(R.id.textViewLabel);
        mTextviewLabel.setText(mContext.getResources().getString(R.string.circle_remove_member_text, userName, CircleName));

        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is closed before the request starts, so only the progress dialog
                // stays on screen while the request runs.
                dialog.dismiss();
                callRemoveMemberAPI(user_id, position,status);
            }
        });

        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Follows the same pattern as the removal dialog, with two differences. The text gets three
     * format arguments: the user name, the circle name and the fixed word "he". The Yes button's
     * text is built from admin_button_label with the user name, and cancel here is a TextView.
     */
    public void showMakeAdminDialog(final String user_id, String userName, final int position) {
        final Dialog dialog = new Dialog(((EditCircleMembersActivity) mContext), R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_make_circle_admin);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        TextView mTextviewLabel = dialog.findViewById(R.id.textViewLabel);
        mTextviewLabel.setText(mContext.getResources().getString(R.string.circle_make_admin_text, userName, CircleName, "he"));

        Button btnYes = dialog.findViewById(R.id.btnYes);
        btnYes.setText(mContext.getResources().getString(R.string.admin_button_label, userName));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                callAddAdminAPI(user_id, position);
            }
        });

        TextView btnCancel = dialog.findViewById(R.id.textViewCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows the activity's progress dialog and posts the token, user id and circle id to
     * add_circle_admin. The progress dialog is hidden in both callbacks. Only a response that
     * isValidResp accepts changes the list.
     */
    public void callAddAdminAPI(String user_id, final int position) {
        ((EditCircleMembersActivity) mContext).progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", user_id);
        map.put("family_circle_id", CircleId);

        Call<CommonResponse> call = ApiClient.getClient().add_circle_admin(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ((EditCircleMembersActivity) mContext).progressUtils.dismissProgressDialog();

                if (((EditCircleMembersActivity) mContext).isValidResp(response, true)) {
                    // Setting the admin flag and rebinding the row makes onBindViewHolder relabel
                    // it "(Admin)" and hide its edit icon, so the row cannot be acted on again.
                    circleMembersBeans.get(position).setCircle_admin(true);
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                ((EditCircleMembersActivity) mContext).progressUtils.dismissProgressDialog();
            }
        });
    }


    /**
     * Uses the same request pattern as callAddAdminAPI, plus the member's status. After a valid
     * response the bean is removed, and notifyItemRemoved moves the later rows up. For example,
     * after row 1 of 4 is removed, the former row 2 reports position 1 on its next click, which is
     * why the click handler reads getAdapterPosition.
     */
    public void callRemoveMemberAPI(String user_id, final int position, String status) {
        ((EditCircleMembersActivity) mContext).progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", user_id);
        map.put("family_circle_id", CircleId);
        map.put("status", status);

        Call<CommonResponse> call = ApiClient.getClient().remove_circle_member(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ((EditCircleMembersActivity) mContext).progressUtils.dismissProgressDialog();

                if (((EditCircleMembersActivity) mContext).isValidResp(response, true)) {
                    circleMembersBeans.remove(position);
                    notifyItemRemoved(position);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure the error is only logged and the progress dialog hidden;
                // the list is unchanged, so the member stays shown.
                Log.e("errrrrrr", "-" + t.toString());
                ((EditCircleMembersActivity) mContext).progressUtils.dismissProgressDialog();
            }
        });
    }
}
