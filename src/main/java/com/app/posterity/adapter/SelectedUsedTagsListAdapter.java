/*
 * Shows a list of tags as row_selected_used_tags rows and removes a tag when any part of its row
 * is tapped. The tap first reports only the tag string to the OnItemCheckListener given at
 * construction. It then deletes the string from the list the caller passed in and animates the row
 * out with notifyItemRemoved.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.posterity.R;

import java.util.ArrayList;

public class SelectedUsedTagsListAdapter extends RecyclerView.Adapter<SelectedUsedTagsListAdapter.Viewholder> {
    Context mContext;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    ArrayList<String> tagsList;



    public SelectedUsedTagsListAdapter(Activity mContext, ArrayList<String> tagsList, @NonNull OnItemCheckListener onItemCheckListener) {
        this.mContext = mContext;
        this.tagsList = tagsList;
        this.onItemCheckListener = onItemCheckListener;
    }


    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_selected_used_tags, viewGroup, false);

        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder viewholder, final int i) {
        viewholder.mName.setText(tagsList.get(i));

        // Through the holder, the listener goes on the row's root view, so a tap anywhere on the
        // row removes it. Each bind sets the listener again, replacing the one left from the row's
        // earlier use.
        viewholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The position comes from getAdapterPosition() so it stays right after earlier
               // removals. A second tap while the row is animating out can return NO_POSITION
               // (-1), and that tap is ignored.
               if (viewholder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
               // The tag is read and reported before remove(), while the list still holds it.
               // Example: with [x, y], tapping x reports "x", leaves [y] and notifies removal at
               // 0.
               onItemCheckListener.onItemCheck(tagsList.get(viewholder.getAdapterPosition()));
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

        public Viewholder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.mName);
        }

        /**
         * Sets the listener on itemView, the root view inflated in onCreateViewHolder.
         */
        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }


    public interface OnItemCheckListener {
        void onItemCheck(String tag);
    }


}
