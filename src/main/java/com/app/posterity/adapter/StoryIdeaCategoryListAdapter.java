/*
 * Lists the story ideas in one category by their descriptions, and opens the story creation screen
 * when a row is tapped. Rows reuse the category row layout and its item_name text view. The click
 * handler starts AddStoryDetailActivity with fixed extras (an empty userId, from set to "5",
 * create set to 1) plus the tapped description as question, then applies the slide transition.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.AddStoryDetailActivity;
import com.app.posterity.responseModel.StoryIdeaCategoryListResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.ProgressUtils;

import java.util.List;

public class StoryIdeaCategoryListAdapter extends RecyclerView.Adapter<StoryIdeaCategoryListAdapter.Viewholder> {

    Context mContext;
    List<StoryIdeaCategoryListResponse.DataBean.StoryIdeasBean> dataBeans;
    Activity activity;
    ProgressUtils progressUtils;

    public StoryIdeaCategoryListAdapter(Context mContext, Activity activity, List<StoryIdeaCategoryListResponse.DataBean.StoryIdeasBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the same row layout as the category adapter, so both lists look alike and share
        // the item_name view id.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story_idea_category, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        final StoryIdeaCategoryListResponse.DataBean.StoryIdeasBean dataBean = dataBeans.get(position);
        LogM.e("Title: onBindViewHolder" + dataBean.getDescription());
        // The description is both the text shown in the row and the question later handed on, so
        // the next screen receives exactly what the user tapped.
        holder.mName.setText(dataBean.getDescription());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AddStoryDetailActivity.class);
                // The extras mix types: from is the String "5" while create is the int 1, so the
                // receiving screen must read each with the matching getter or get a default value
                // instead.
                intent.putExtra("userId", "");
                intent.putExtra("from", "5");
                intent.putExtra("create", 1);
                intent.putExtra("question", dataBean.getDescription());
                activity.startActivity(intent);
                // Applied directly after the launch so the right-to-left slide overrides the
                // default animation.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        TextView mName;

        public Viewholder(View itemView) {
            super(itemView);
            mName = (TextView) itemView.findViewById(R.id.item_name);
        }
    }

}
