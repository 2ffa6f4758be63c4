/*
 * Binds circle admin entries to row_circle_member rows and picks each row's name label from the
 * entry's admin flag, legacy flag and status. It also checks whether the entry's user_id matches
 * the USERID stored in preferences. The constructor's type switches modes: type 0 marks the
 * viewer's own row "(You)" and hides the edit icon on every row. Any other type adds "(Legacy)" or
 * "(Admin)" to admins and shows the icon. Rows get no click handling here.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;

public class SettingCircleAdminAdapter extends RecyclerView.Adapter<SettingCircleAdminAdapter.Viewholder> {
    Context mContext;
    BottomSheetDialog bottomSheetDialog;
    ArrayList<CircleDetailResponse.DataBean.CircleAdminsBean> circleMembersBeans;
    String CircleId;
    int type;

    public SettingCircleAdminAdapter(Activity mContext,String CircleId,int type ,ArrayList<CircleDetailResponse.DataBean.CircleAdminsBean> circleMembersBeans) {
        this.mContext = mContext;
        this.circleMembersBeans = circleMembersBeans;
        this.CircleId=CircleId;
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
        final CircleDetailResponse.DataBean.CircleAdminsBean circleMembersBean = circleMembersBeans.get(i);

        if(circleMembersBean.isCircle_admin()){
            // The id is compared as text with the stored USERID, which is "0" when none is stored.
            // Example: type 0 with user_id 42 and "42" stored gives "First Last (You)", while "7"
            // stored gives just "First Last". Under type 0 one of these two branches always
            // matches, so the legacy and admin labels below apply only to other types.
            if(type==0 && String.valueOf(circleMembersBean.getUser_id()).equals(Pref.getValue(mContext, PrefKey.USERID,"0"))){
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name()+" (You)");
            }else if(type==0 && !String.valueOf(circleMembersBean.getUser_id()).equals(Pref.getValue(mContext, PrefKey.USERID,"0"))){
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name());
            }
            else if (circleMembersBean.isIs_legacy_profile()) {
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name()+" (Legacy)");
                viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
                // textViewPending is hidden only in this branch. Every other branch leaves it as
                // the recycled row had it.
                viewholder.textViewPending.setVisibility(View.GONE);
            }else{
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name()+" (Admin)");
            }
        }else{
            // Status must be non-null here, because equals is called on it. Only the exact
            // spellings "pending" and "Pending" match, so "PENDING" gets the plain name.
            if(circleMembersBean.getStatus().equals("pending") || circleMembersBean.getStatus().equals("Pending")) {
                viewholder.mName.setText(circleMembersBean.getFirst_name() + " " + circleMembersBean.getLast_name() + " (Pending)");
            }
            else{
                viewholder.mName.setText(circleMembersBean.getFirst_name()+" "+circleMembersBean.getLast_name());
            }
        }

        // Runs after every label branch, so the type alone decides the icon's final visibility on
        // every row.
        if(type==0){
            viewholder.mImageviewEdit.setVisibility(View.GONE);
        }else{
            viewholder.mImageviewEdit.setVisibility(View.VISIBLE);
        }
    }


    public CircleDetailResponse.DataBean.CircleAdminsBean getItem(int position) {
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
}
