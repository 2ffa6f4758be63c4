/*
 * Lists circles, each with a name and a checkbox, for picking which circles a story goes to. Each
 * model's selected flag holds the checked state and is written back to the checkbox on every bind.
 * A toggle updates that flag, reports the model through `OnItemCheckListener`, then rebinds every
 * row.
 */
package com.app.posterity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.CircleDropdownModel;

import java.util.List;

public class AddStoryCircleListAdapter extends RecyclerView.Adapter<AddStoryCircleListAdapter.ViewHolder> {

    private List<CircleDropdownModel> offersList;
    private Context context;
    @NonNull
    public OnItemCheckListener onItemCheckListener;
    private int lastSelectedPosition = -1;

    public AddStoryCircleListAdapter(List<CircleDropdownModel> offersList, Context context, @NonNull OnItemCheckListener onItemCheckListener) {
        this.offersList = offersList;
        this.context = context;
        this.onItemCheckListener = onItemCheckListener;
    }

    @Override
    public AddStoryCircleListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_add_story_circle, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AddStoryCircleListAdapter.ViewHolder holder, final int position) {
        final CircleDropdownModel offersModel = offersList.get(position);
        holder.mName.setText(offersModel.getName());
        // The old listener is removed before the checkbox is set. Otherwise restoring the state of
        // a recycled view would fire the listener left by the row it showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        // The checkbox state comes only from the model, so it survives scrolling and recycling.
        if (offersModel.isSelected()) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // `b` is the new checked state. The model is updated before the listener is told,
                // so the listener sees the new flag.
                if (b) {
                    holder.checkBox.setChecked(true);
                    offersList.get(position).setSelected(true);
                    onItemCheckListener.onItemCheck(offersModel);
                    // Rebinds every row rather than just this one. The rebind first clears each
                    // listener, so it does not trigger this callback again.
                    notifyDataSetChanged();
                } else {
                    holder.checkBox.setChecked(false);
                    offersList.get(position).setSelected(false);
                    onItemCheckListener.onItemUncheck(offersModel);
                    notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return offersList.size();
    }

    /**
     * Receives the model object itself on each check or uncheck.
     */
    public interface OnItemCheckListener {
        void onItemCheck(CircleDropdownModel item);

        void onItemUncheck(CircleDropdownModel item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public CheckBox checkBox;

        public ViewHolder(View view) {
            super(view);

            mName = view.findViewById(R.id.mName);
            checkBox = view.findViewById(R.id.checkBox);
        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }
    }
}
