/*
 * Shows story idea categories as a list of single-line rows and opens the story idea list for
 * whichever category is tapped. Each bound row reads its category from the list given to the
 * constructor and writes the category name into the row's text view. It also installs a click
 * handler that starts StoryIdeaListActivity with the category id as a string extra, then applies a
 * right-to-left slide. The row count follows the list size, so the list must be non-null before
 * the first layout pass.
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
import com.app.posterity.activity.StoryIdeaListActivity;
import com.app.posterity.responseModel.StoryIdeaCategoryResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.ProgressUtils;

import java.util.List;

public class StoryIdeaCategoryAdapter extends RecyclerView.Adapter<StoryIdeaCategoryAdapter.Viewholder> {

    Context mContext;
    List<StoryIdeaCategoryResponse.DataBean.CategoryListBean> dataBeans;
    Activity activity;
    ProgressUtils progressUtils;

    /**
     * The list is stored as given, not copied, so later changes the caller makes to it appear once
     * the caller notifies the adapter.
     */
    public StoryIdeaCategoryAdapter(Context mContext,Activity activity,List<StoryIdeaCategoryResponse.DataBean.CategoryListBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_story_idea_category, parent, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final Viewholder holder, int position) {
        // The position indexes the list directly, so the list must not shrink between getItemCount
        // and binding unless the adapter is notified.
        final StoryIdeaCategoryResponse.DataBean.CategoryListBean dataBean = dataBeans.get(position);
        LogM.e("Title: onBindViewHolder" + dataBean.getName());
        holder.mName.setText(dataBean.getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, StoryIdeaListActivity.class);
                // The id is joined to an empty string so it travels as a String extra, for example
                // id 7 becomes "7"; the receiving screen has to read it as a string.
                intent.putExtra("story_idea_category_id", ""+dataBean.getId());
                activity.startActivity(intent);
                // Called right after startActivity so the slide replaces the default transition
                // for this launch.
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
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
