/*
 * Shows the picker's contacts and narrows them by name. The constructor keeps a private copy of
 * the list. shownContacts is either that copy or a filtered list built by the Filter, whose
 * results are swapped in by publishResults. The listener hears whether the shown list is empty
 * once at construction and again after each filtering. Tapping a row sets the result on the
 * hosting Activity, and getTextToShowInBubble gives the fast scroller each row's index letter.
 */
package com.app.posterity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.app.posterity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Contact list of the picker, filterable by name. Tapping a contact returns it to the calling
 * screen (RESULT_OK with "FirstName", "LastName", "Email", "Phone") and closes the picker.
 */
public class LargeAdapter extends RecyclerView.Adapter<LargeAdapter.ViewHolder>
        implements Filterable, RecyclerViewFastScroller.BubbleTextGetter {

    /**
     * Told after every filtering whether the shown list is empty.
     */
    public interface ViewNotifyListioner {
        void notifylistion(boolean isEmptySize);
    }

    private final Context mContext;
    private final List<Glossary> allContacts;
    /**
     * Either allContacts itself, when the query is empty, or a new list holding the matches; rows
     * are bound from this list.
     */
    private List<Glossary> shownContacts;
    private final ViewNotifyListioner listener;

    public LargeAdapter(Context context, List<Glossary> contacts, ViewNotifyListioner listener) {
        this.mContext = context;
        // Copied so that later changes to the caller's list, such as clearing
        // ContactsProvider.glossaries, do not change what the adapter shows.
        this.allContacts = contacts == null ? new ArrayList<Glossary>() : new ArrayList<>(contacts);
        this.shownContacts = allContacts;
        this.listener = listener;
        if (listener != null) {
            // Fires during construction, before the adapter is attached, so the caller can show
            // its empty state right away.
            listener.notifylistion(shownContacts.isEmpty());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_contact_glossary, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Glossary glossary = shownContacts.get(position);
        holder.textViewContactName.setText(glossary.getName());
        // The email is preferred and the phone is the fallback. With both empty, the detail line
        // is hidden instead of left blank.
        String detail = !TextUtils.isEmpty(glossary.getEmail()) ? glossary.getEmail() : glossary.getPhone();
        holder.textViewContactDetail.setText(detail);
        holder.textViewContactDetail.setVisibility(TextUtils.isEmpty(detail) ? View.GONE : View.VISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity context can return the contact. With any other context, the tap
                // does nothing.
                if (mContext instanceof Activity) {
                    Activity activity = (Activity) mContext;
                    Intent data = new Intent();
                    data.putExtra("FirstName", glossary.getFirstName());
                    data.putExtra("LastName", glossary.getLastName());
                    data.putExtra("Email", glossary.getEmail());
                    data.putExtra("Phone", glossary.getPhone());
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownContacts.size();
    }

    @Override
    public String getTextToShowInBubble(int position) {
        // Guards the empty list: the fast scroller asks for position 0 even when there are no
        // rows, and gets "" here.
        if (position < 0 || position >= shownContacts.size()) {
            return "";
        }
        return shownContacts.get(position).getIndex();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is trimmed and lower-cased in the default locale, then matched
                // anywhere in the full name. For example, "  AN " becomes "an" and matches both
                // "Ann Lee" and "Dan Roe".
                String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<Glossary> filtered;
                if (query.isEmpty()) {
                    // An empty query restores the full list object itself, not a copy.
                    filtered = allContacts;
                } else {
                    filtered = new ArrayList<>();
                    for (Glossary glossary : allContacts) {
                        if (glossary.getName().toLowerCase(Locale.getDefault()).contains(query)) {
                            filtered.add(glossary);
                        }
                    }
                }
                FilterResults results = new FilterResults();
                results.values = filtered;
                results.count = filtered.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The results are published on the main thread, after performFiltering has built
                // them on a worker thread, so swapping the list and notifying here is in step with
                // the RecyclerView.
                shownContacts = (List<Glossary>) results.values;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.notifylistion(shownContacts.isEmpty());
                }
            }
        };
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textViewContactName;
        final TextView textViewContactDetail;

        ViewHolder(View itemView) {
            super(itemView);
            textViewContactName = (TextView) itemView.findViewById(R.id.textViewContactName);
            textViewContactDetail = (TextView) itemView.findViewById(R.id.textViewContactDetail);
        }
    }
}
