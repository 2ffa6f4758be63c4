/*
 * Shows the available documentary categories as RecyclerView rows, each with a title and a
 * Picasso-loaded icon. Tapping a row launches AddDocumentaryActivity. Every launch forwards the
 * family circle id given at construction, together with the tapped category's description. Each
 * Viewholder records its row's original background when it is created, so onBindViewHolder can
 * restore it on recycled rows.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.AddDocumentaryActivity;
import com.app.posterity.responseModel.DocumentaryCategoryResponse;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.ProgressUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class DocumentaryCategoryListAdapter extends RecyclerView.Adapter<DocumentaryCategoryListAdapter.Viewholder> {

    Context mContext;
    List<DocumentaryCategoryResponse.DataBean> dataBeans;
    Activity activity;
    /**
     * Circle the new documentary belongs to; it is passed unchanged as the family_circle_id extra.
     */
    String family_circle_id;
    ProgressUtils progressUtils;

    public DocumentaryCategoryListAdapter(Context context, Activity activity, String family_circle_id, List<DocumentaryCategoryResponse.DataBean> dataBeans) {
        this.mContext = context;
        this.dataBeans = dataBeans;
        this.activity = activity;
        this.family_circle_id  = family_circle_id;
        progressUtils = new ProgressUtils(activity);
    }

    @NonNull
    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_documentary_category, parent, false);
        return new Viewholder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder holder, int position) {
        // Declared final so the click listener below captures the bean of this bind.
        final DocumentaryCategoryResponse.DataBean dataBean = dataBeans.get(position);
        LogM.e("Title: onBindViewHolder" + dataBean.getTitle());
        holder.mName.setText(dataBean.getTitle());

        // Only position 0 gets the highlight colour; other positions get the row's original
        // background back, since rows are recycled.
        if( position ==0 ){
            holder.llMain.setBackgroundColor(activity.getResources().getColor(R.color.item_gb));
        } else {
            holder.llMain.setBackgroundDrawable(holder.defaultBackground);
        }

        // If the icon fails to load, Picasso shows the launcher icon instead.
        Picasso.with(mContext).load(dataBean.getIcon()).error(R.drawable.ic_launcher_round).into(holder.mImageview);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A category id of "A" gets the generic "New Album" title and an empty
                // placeholder. Any other id passes its own title and title placeholder. For
                // example, tapping a category with id "7" titled "Wedding" sends the name
                // "Wedding" and that category's placeholder.
                if( dataBean.getCategory_id().equals("A")){
                    Intent intent = new Intent(activity, AddDocumentaryActivity.class);
                    intent.putExtra("family_circle_id", family_circle_id);
                    intent.putExtra("name", "New Album");
                    intent.putExtra("desc", dataBean.getDescription());
                    intent.putExtra("place_holder", "");
                    activity.startActivity(intent);
                    // Both branches finish this activity right after starting the editor, so
                    // pressing back in the editor does not return to the category list. The slide
                    // transition is applied after finish.
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                else{
                    Intent intent = new Intent(activity, AddDocumentaryActivity.class);
                    intent.putExtra("family_circle_id", family_circle_id);
                    intent.putExtra("name", dataBean.getTitle());
                    intent.putExtra("desc", dataBean.getDescription());
                    intent.putExtra("place_holder", dataBean.getTitle_placeholder());
                    activity.startActivity(intent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }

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
        LinearLayout llImage , llMain;
        /**
         * Captured once in the constructor, before any bind changes llMain, so it holds the
         * layout's own background for restoring rows other than the first.
         */
        Drawable defaultBackground;

        public Viewholder(View itemView) {
            super(itemView);

            mImageview = (ImageView) itemView.findViewById(R.id.item_imageview);
            mName = (TextView) itemView.findViewById(R.id.item_name);
            llImage = (LinearLayout) itemView.findViewById(R.id.llImage);
            llMain = (LinearLayout) itemView.findViewById(R.id.llMain);
            defaultBackground = llMain.getBackground();
        }
    }
}
