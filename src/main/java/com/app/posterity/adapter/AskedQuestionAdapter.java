/*
 * Shows questions that others have asked, each with its title, the asker's first name and the
 * asker's round picture. A tap opens `AddStoryDetailActivity` with the question's id, title and
 * image URL and the `from` value "3", with a slide animation.
 */
package com.app.posterity.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.AddStoryDetailActivity;
import com.app.posterity.responseModel.AskedQuestionListResponse;
import com.app.posterity.utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AskedQuestionAdapter extends RecyclerView.Adapter<AskedQuestionAdapter.Viewholder> {

    Context mContext;
    List<AskedQuestionListResponse.DataBean> dataBeans;
    Activity activity;

    public AskedQuestionAdapter(Context mContext, Activity activity, List<AskedQuestionListResponse.DataBean> dataBeans) {
        this.mContext = mContext;
        this.dataBeans = dataBeans;
        this.activity = activity;
    }

    @Override
    public Viewholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_asked_question, viewGroup, false);
        return new Viewholder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Viewholder viewholder, int position) {
        final AskedQuestionListResponse.DataBean questionsBean = dataBeans.get(position);

        viewholder.mName.setText(questionsBean.getTitle());
        // `getAsked_from()` must not return null here or in the picture lookup below. The label
        // reads, for example, "Anna asked:".
        viewholder.sub_item_name.setText(questionsBean.getAsked_from().getFirst_name() + " asked:");
        // When the URL is empty, any pending request is cancelled and the default picture is set,
        // so a recycled view does not keep a previous row's picture.
        if (!TextUtils.isEmpty(questionsBean.getAsked_from().getProfile_pic_url()))
            Picasso.with(mContext)
                    .load(questionsBean.getAsked_from().getProfile_pic_url())
                    .transform(new CircleTransform())
                    .error(R.drawable.ic_launcher_round)
                    .into(viewholder.item_imageview);
        else {
            Picasso.with(mContext).cancelRequest(viewholder.item_imageview);
            viewholder.item_imageview.setImageResource(R.drawable.ic_launcher_round);
        }

        viewholder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The `userId` extra is always empty and `create` is always 0 for this screen. The
                // id is passed as a string through `"" +`, so for example 42 becomes "42".
                Intent intent = new Intent(activity, AddStoryDetailActivity.class);
                intent.putExtra("userId", "");
                intent.putExtra("from", "3");
                intent.putExtra("create", 0);
                intent.putExtra("questionId", "" + questionsBean.getQuestion_id());
                intent.putExtra("question", questionsBean.getTitle());
                intent.putExtra("questionImage", questionsBean.getImage_url());
                activity.startActivity(intent);
                // Slides the new screen in from the right and the current one out to the left.
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataBeans.size();
    }

    public class Viewholder extends RecyclerView.ViewHolder {
        ImageView item_imageview;
        TextView mName, sub_item_name, item_viewImage;

        public Viewholder(View itemView) {
            super(itemView);
            mName = itemView.findViewById(R.id.item_name);
            sub_item_name = itemView.findViewById(R.id.sub_item_name);
            item_imageview = itemView.findViewById(R.id.item_imageview);
            item_viewImage = itemView.findViewById(R.id.item_viewImage);
        }
    }
}
