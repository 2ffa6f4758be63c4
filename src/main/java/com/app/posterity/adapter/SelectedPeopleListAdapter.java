/*
 * Shows each string of a list as a removable row from row_selected_tags, with a cancel icon that
 * drops that string. A tap first reports the string and its position to the OnItemCheckListener
 * given at construction. It then deletes the string from the list the caller passed in, which is
 * the same object, so the caller's list shrinks too. Finally it tells the RecyclerView the row is
 * gone so the row animates out.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;

import java.util.ArrayList;

public class SelectedPeopleListAdapter extends RecyclerView.Adapter<SelectedPeopleListAdapter.Viewholder> {
    Context mContext;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    ArrayList<String> tagsList;


    public SelectedPeopleListAdapter(Activity mContext, ArrayList<String> tagsList, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.tagsList = tagsList;
        this.onItemCheckListener = onItemCheckListener;
    }


    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_selected_tags, viewGroup, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int i) {
        viewholder.mName.setText(tagsList.get(i));

        viewholder.mImageviewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position comes from getAdapterPosition() rather than the bound i, because
                // earlier removals shift the indices. A tap that lands while the row is leaving
                // gets NO_POSITION and does nothing.
                if (viewholder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                // The listener runs before the removal, so the list still holds the string when it
                // is reported. Example: with [a, b, c], tapping b calls onItemCheck("b", 1),
                // leaves [a, c] and notifies removal at 1. All three calls read the same index,
                // because the adapter learns of the change only at the last call.
                onItemCheckListener.onItemCheck(tagsList.get(viewholder.getAdapterPosition()),viewholder.getAdapterPosition());
                tagsList.remove(viewholder.getAdapterPosition());
                notifyItemRemoved(viewholder.getAdapterPosition());
            }
        });
    }


    public String getItem(int position) {
        return tagsList.get(position);
    }

    @Override
    public int getItemCount() {
        return tagsList.size();
    }


    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;
        ImageView mImageviewCancel;

        public Viewholder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.mName);
            mImageviewCancel = itemView.findViewById(R.id.mImageviewCancel);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
        mImageviewCancel.setOnClickListener(onClickListener);
        }

    }


    public interface OnItemCheckListener {
        void onItemCheck(String tag,int adapterPosition);
    }
}
