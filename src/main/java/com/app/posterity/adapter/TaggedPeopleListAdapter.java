/*
 * Shows a list of name strings, one row each, without a remove control. getItem returns the string
 * at a position. The list is used as given and is never changed here.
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

public class TaggedPeopleListAdapter extends RecyclerView.Adapter<TaggedPeopleListAdapter.Viewholder>{
    Context mContext;
    /**
     * Kept by reference, so changes the caller makes to this list appear once the caller notifies
     * the adapter.
     */
    ArrayList<String> tagsList;

    public TaggedPeopleListAdapter(Activity activity, ArrayList<String> tagsList) {
        this.mContext=activity;
        this.tagsList=tagsList;
    }



    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_selected_tags, viewGroup, false);
        return new Viewholder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int i) {
        viewholder.mName.setText(tagsList.get(i));
        // Set to GONE on every bind so the row layout's cancel icon never appears, even in
        // recycled views.
        viewholder.mImageviewCancel.setVisibility(View.GONE);
    }
    public String getItem(int pos){
        return tagsList.get(pos);
    }
    @Override
    public int getItemCount() {
        return tagsList.size();
    }
    public class Viewholder extends RecyclerView.ViewHolder{
        TextView mName;
        ImageView mImageviewCancel;
        public Viewholder(View itemView) {
            super(itemView);
            mName=itemView.findViewById(R.id.mName);
            mImageviewCancel=itemView.findViewById(R.id.mImageviewCancel);
        }
    }
}
