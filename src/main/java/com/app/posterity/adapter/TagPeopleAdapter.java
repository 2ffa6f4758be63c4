/*
 * Shows a searchable list of people that can be ticked for tagging. Each tap flips the person's
 * checked flag, reports the change through OnItemCheckListener and redraws the list. setFilter
 * narrows the shown rows by name and then reports the new count through TagPeopleInterface. The
 * displayed list is the caller's own list object, while a separate copy made at construction keeps
 * every person, so clearing the query can bring all of them back.
 */
package com.app.posterity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.responseModel.TagPeopleResponse;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.LogM;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class TagPeopleAdapter extends RecyclerView.Adapter<TagPeopleAdapter.ViewHolder> {
    /**
     * Called after a row's checked flag has been flipped: onItemCheck when it becomes checked,
     * onItemUncheck when it is cleared, both with the tapped item.
     */
    public interface OnItemCheckListener {
        void onItemCheck(TagPeopleResponse.DataBean item);

        void onItemUncheck(TagPeopleResponse.DataBean item);
    }

    @NonNull
    public OnItemCheckListener onItemCheckListener;
    Context context;

    /**
     * The same list object the caller passed in, so the clear and addAll calls in setFilter also
     * change the caller's list; it holds only the rows currently shown.
     */
    private List<TagPeopleResponse.DataBean> offersList;
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView item_name;
        public ImageView item_imageview, imageViewSelect;


        public ViewHolder(View v) {
            super(v);
            item_name = (TextView) v.findViewById(R.id.item_name);
            item_imageview = v.findViewById(R.id.item_imageview);
            imageViewSelect=v.findViewById(R.id.imageViewSelect);

        }

        public void setOnClickListener(View.OnClickListener onClickListener) {
            itemView.setOnClickListener(onClickListener);
        }

    }

    /**
     * A snapshot of every item, copied in the constructor, that setFilter always reads from; items
     * added to the caller's list afterwards are not in it.
     */
    private List<TagPeopleResponse.DataBean> offersListFilter = new ArrayList<>();
    private int lastSelectedPosition = -1;
    private TagPeopleInterface tagPeopleInterface;
    public TagPeopleAdapter(List<TagPeopleResponse.DataBean> offers, Context ctx, @NonNull OnItemCheckListener onItemCheckListener, TagPeopleInterface tagPeopleInterface) {
        this.offersList = offers;
        context = ctx;
        this.onItemCheckListener = onItemCheckListener;
        offersListFilter.clear();
        offersListFilter.addAll(offers);
        this.tagPeopleInterface=tagPeopleInterface;
        LogM.e("filter_"+offers.size()+" offerlistsize"+offersList.size()+" offer"+offersListFilter.size());
    }

    @Override
    public TagPeopleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_tag_people, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The checked state lives on the data item rather than the holder, so a recycled view
        // redraws the right tick from it.
        final TagPeopleResponse.DataBean offersModel = offersList.get(position);
        holder.item_name.setText(offersModel.getFirst_name() + " " + offersModel.getLast_name());

        if (TextUtils.isEmpty(offersModel.getProfile_pic_url())) {
            // Cancelling any pending Picasso load first stops an earlier request for this recycled
            // view from finishing later and replacing the placeholder.
            Picasso.with(context).cancelRequest(holder.item_imageview);
            holder.item_imageview.setImageResource(R.drawable.ic_launcher_round);
        } else {
            Picasso.with(context).load(offersModel.getProfile_pic_url()).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(holder.item_imageview);
        }
        if (offersModel.isChecked()) {
            holder.imageViewSelect.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewSelect.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the item's current flag: an unchecked row becomes checked and is
                // reported through onItemCheck, and a checked row becomes unchecked and is
                // reported through onItemUncheck, with the tick shown or hidden to match.
                if (!offersModel.isChecked()) {
                    holder.imageViewSelect.setVisibility(View.VISIBLE);
                    offersList.get(position).setChecked(true);
                    onItemCheckListener.onItemCheck(offersModel);
                    notifyDataSetChanged();
                } else {
                    holder.imageViewSelect.setVisibility(View.GONE);
                    offersList.get(position).setChecked(false);
                    onItemCheckListener.onItemUncheck(offersModel);
                    notifyDataSetChanged();
                }
            }
        });

    }
    public void setFilter(String s) {

        // An empty query restores the full snapshot; s must not be null, because length() is
        // called on it.
        if(s.length()<1)
        {
            offersList.clear();
            offersList.addAll(offersListFilter);
            LogM.e("filter_if:"+s+","+offersList.size());
        }
        else {
            List<TagPeopleResponse.DataBean> new_List = new ArrayList<>();
            LogM.e("filter_else:"+s);
            // Always filter from the full list so shortening the query brings items back
            for (TagPeopleResponse.DataBean offer : offersListFilter) {
                // Case-insensitive substring match on either name, so the query "an" keeps both
                // "Anna Lee" (first name) and "Joe Bryant" (last name); both names must be
                // non-null for toLowerCase to work.
                if (offer.getFirst_name().toLowerCase().contains(s.toLowerCase())|| offer.getLast_name().toLowerCase().contains(s.toLowerCase())) {
                    new_List.add(offer);
                }
            }
            LogM.e("filter:"+new_List.size());
            offersList.clear();
            offersList.addAll(new_List);
        }
        // Reports the count that is now shown after either branch, for example 0 when nothing
        // matches.
        tagPeopleInterface.setSearchedPeopleSize(offersList.size());
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return offersList.size();
    }

    public interface TagPeopleInterface {
        void setSearchedPeopleSize(int size);
    }
}
