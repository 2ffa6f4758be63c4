/*
 * Shows one row per entry in the list given to the constructor, each reading "Requested to join"
 * followed by that circle's name. The RecyclerView calls onCreateViewHolder to inflate a
 * row_requested_circle row, then onBindViewHolder to fill it from the entry at the same index.
 * getItemCount reads the same list, so rows and list stay in step only while the caller leaves the
 * list alone or tells the adapter about changes.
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
import com.app.posterity.responseModel.RequestedCircleResponse;

import java.util.ArrayList;

public class RequestedCircleAdapter extends RecyclerView.Adapter<RequestedCircleAdapter.Viewholder> {
    Context mContext;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Held by reference as passed in, so the row count and each bind read the caller's list
     * directly.
     */
    ArrayList<RequestedCircleResponse.DataBean.RequestedCirclesBean> dataBeans;

    public RequestedCircleAdapter(Activity mContext, ArrayList<RequestedCircleResponse.DataBean.RequestedCirclesBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
    }


    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_requested_circle, viewGroup, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int i) {
        // i is the bind position supplied by the RecyclerView. It always falls within the list as
        // long as getItemCount reports its current size.
        final RequestedCircleResponse.DataBean.RequestedCirclesBean circlesBean = dataBeans.get(i);
        viewholder.mName.setText("Requested to join "+circlesBean.getCircle_name());

        viewholder.mImageviewEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public RequestedCircleResponse.DataBean.RequestedCirclesBean getItem(int position) {
        return dataBeans.get(position);
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mImageviewEdit;

        public Viewholder(View itemView) {
            super(itemView);
            // Both views are found once, when the holder is created, and the holder reuses them on
            // every later rebind.
            mName = itemView.findViewById(R.id.mName);
            mImageviewEdit = itemView.findViewById(R.id.mImageviewEdit);
        }
    }
}
