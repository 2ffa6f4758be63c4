/*
 * Lists circle choices, each with a name and an image resource. A tap on a row reports only its
 * position to the `itemClickListener` set through `setMitemClickListener`. The caller can then
 * turn the position back into a model with `getItem`.
 */
package com.app.posterity.adapter;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.CircleDropdownModel;

import java.util.ArrayList;

public class CircleDropdownAdapter extends RecyclerView.Adapter<CircleDropdownAdapter.Viewholder> {

    Context mContext;
    ArrayList<CircleDropdownModel> circleDropdownModels;
    /**
     * Must be set before any row is tapped, because the click handler calls it without a null
     * check.
     */
    itemClickListener mitemClickListener;
    Dialog dialog;



    public CircleDropdownAdapter(Context context, ArrayList<CircleDropdownModel> circleDropdownModels) {
        mContext = context;
        this.circleDropdownModels = circleDropdownModels;
    }

    public void setMitemClickListener(itemClickListener mitemClickListener) {
        this.mitemClickListener = mitemClickListener;
    }

    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_circle_dropdown, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, final int position) {

        final CircleDropdownModel model = circleDropdownModels.get(position);
        viewholder.mName.setText(model.getName());
        // `getImage()` is used as a drawable resource id and set as the view's background, not its
        // image.
        viewholder.mImageview.setBackgroundResource(model.getImage());

        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the position captured when the row was bound.
                mitemClickListener.itemViewClickListner(position);
            }
        });

    }

    /**
     * Reads straight from the list, so a position outside 0 to size-1 throws
     * `IndexOutOfBoundsException`.
     */
    public CircleDropdownModel getItem(int position) {
        return circleDropdownModels.get(position);
    }

    @Override
    public int getItemCount() {
        return circleDropdownModels.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {

        ImageView mImageview;
        TextView mName;

        public Viewholder(View itemView) {
            super(itemView);
            mImageview = itemView.findViewById(R.id.mImageview);
            mName = itemView.findViewById(R.id.mName);
        }
    }

    public interface itemClickListener {
        void itemViewClickListner(int position);
    }
}
