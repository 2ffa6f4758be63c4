/*
 * Shows a circle's members as rows with a name and a round profile picture, and lets the user
 * invite one of them to be a circle admin. Tapping a member who is not already an admin opens a
 * confirmation dialog. Confirming sends the invite through `ApiClient`, and on a valid response
 * marks that member's status "Pending" and redraws the row. The context must be an
 * `AddAdminActivity`, because the dialog and the request cast to it for its progress dialog and
 * response check.
 */
package com.app.posterity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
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
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AddAdminActivity;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAdminListAdapter extends RecyclerView.Adapter<AddAdminListAdapter.Viewholder> {

    /**
     * Must be an `AddAdminActivity` at runtime. `showMakeAdminDialog` and `callAddAdminAPI` cast
     * it, so any other context throws `ClassCastException` there.
     */
    Context mContext;
    String CircleId, CircleName;
    /**
     * The caller's list is kept rather than copied, so the status written in `callAddAdminAPI`
     * also changes the entry the caller holds.
     */
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans;

    public AddAdminListAdapter(Context mContext, String CircleId, String CircleName, ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans) {
        this.mContext = mContext;
        this.CircleId = CircleId;
        this.dataBeans = dataBeans;
        this.CircleName = CircleName;
    }

    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_legacy_profile, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int position) {
        final CircleDetailResponse.DataBean.CircleMembersBean dataBean = dataBeans.get(position);

        // String concatenation turns a null first or last name into the text "null" rather than
        // failing.
        viewholder.mName.setText(dataBean.getFirst_name() + " " + dataBean.getLast_name());
        // Picasso loads the picture, crops it round with `CircleTransform`, and shows the launcher
        // icon if loading fails.
        Picasso.with(mContext)
                .load(dataBean.getProfile_pic_url())
                .transform(new CircleTransform())
                .error(R.drawable.ic_launcher_round)
                .into(viewholder.mImageview);
        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Members who are already circle admins ignore taps, so no dialog opens for them.
                if (!dataBean.isCircle_admin())
                    showMakeAdminDialog(String.valueOf(dataBean.getUser_id()), dataBean.getFirst_name() + " " + dataBean.getLast_name(), dataBean.getGender(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView mImageview;
        TextView mName;

        public Viewholder(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.item_imageview);
            mName = itemView.findViewById(R.id.item_name);

        }
    }

    /**
     * Builds a centred, untitled dialog that only its Yes and Cancel controls can close. Yes hands
     * the member's id and row position on to `callAddAdminAPI`.
     */
    public void showMakeAdminDialog(final String user_id, final String userName, String gender, final int position) {
        final Dialog dialog = new Dialog((AddAdminActivity) mContext, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the back button and outside taps leave the dialog open.
        dialog.setCancelable(false);
        //noinspection ConstantConditions
        dialog.setContentView(R.layout.dialog_make_circle_admin);
        // A transparent window background lets the dialog layout's own background and shape show
        // instead of the theme's.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Window window = dialog.getWindow();
        // Sizing the window to its content keeps the dialog from stretching to full width.
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        TextView textViewLabel = dialog.findViewById(R.id.textViewLabel);
        // `gender` must not be null, since `equals` is called on it.
        if (gender.equals("Male")) {
            textViewLabel.setText(mContext.getResources().getString(R.string.circle_make_admin_text, userName, CircleName, "they"));
        } else {
            textViewLabel.setText(mContext.getResources().getString(R.string.circle_make_admin_text, userName, CircleName, "they"));
        }

        Button btnYes = dialog.findViewById(R.id.btnYes);
        // The button label is the `admin_button_label` string formatted with the member's name.
        btnYes.setText(mContext.getResources().getString(R.string.admin_button_label, userName));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the request starts, so only the progress dialog
                // is left on screen while it runs.
                dialog.dismiss();
                callAddAdminAPI(user_id, position);
            }
        });

        TextView textViewCancel = dialog.findViewById(R.id.textViewCancel);
        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Sends the stored auth token, the member's user id and this adapter's circle id as a form
     * map. The progress dialog shown first is dismissed in both callbacks.
     */
    public void callAddAdminAPI(String user_id, final int position) {
        ((AddAdminActivity) mContext).progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // When no token is stored, "0" is sent in its place.
        map.put("authentication_token", Pref.getValue(mContext, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", user_id);
        map.put("family_circle_id", CircleId);
        Call<CommonResponse> call = ApiClient.getClient().invite_as_admin(map);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                ((AddAdminActivity) mContext).progressUtils.dismissProgressDialog();
                // Only a response that `isValidResp` accepts updates the list. The member's admin
                // flag is not changed, only the status.
                if (((AddAdminActivity) mContext).isValidResp(response, true)) {
                    dataBeans.get(position).setStatus("Pending");
                    // Only this row is rebound, not the whole list.
                    notifyItemChanged(position);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // On a network failure the progress dialog is dismissed, the error is logged and
                // the user is told the invitation was not sent.
                Log.e("errrrrrr", "-" + t.toString());
                ((AddAdminActivity) mContext).progressUtils.dismissProgressDialog();
                Toast.makeText(mContext, "Invitation could not be sent. Please try again.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
