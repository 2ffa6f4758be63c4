/*
 * Shows the device's contacts in a searchable list with a fast scroller. initView wires the search
 * box and starts LoadContact. LoadContact shows a dialog and clears ContactsProvider.glossaries,
 * loads the contacts on a background thread, then builds the LargeAdapter, layout manager and fast
 * scroller on the main thread. Search text goes to the adapter's filter. The filter reports
 * through a callback whether the result is empty, so the list and the no-data label can be
 * swapped. A dialog still showing is dismissed in onDestroy.
 */
package com.app.posterity.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.contact.ContactsProvider;
import com.app.posterity.contact.Glossary;
import com.app.posterity.contact.IndexLayoutManager;
import com.app.posterity.contact.LargeAdapter;
import com.app.posterity.contact.RecyclerViewFastScroller;

import java.util.List;

public class ContactListActivity extends BaseActivity {

    private RecyclerView recyclerView;
    Context mContext;
    /**
     * Written on the background thread in doInBackground and read in onPostExecute, which
     * AsyncTask runs only after doInBackground returns.
     */
    private List<Glossary> mContacts;
    private TextView txt_left;
    /**
     * Stays null until LoadContact finishes. The search watcher checks for that.
     */
    private LargeAdapter adapter;
    private IndexLayoutManager mIndexLayoutManager;
    private TextView textViewNodata;
    EditText edt_search;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_contact);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });
        initView();
    }



    private void initView() {
        edt_search = findViewById(R.id.edt_search);
        textViewNodata = findViewById(R.id.textViewNodata);

        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keystrokes made before the load finishes are not filtered, because adapter is
                // still null.
                if (adapter != null) {
                    adapter.getFilter().filter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // AsyncTask runs onPreExecute, doInBackground and onPostExecute in that order. Only
        // doInBackground runs off the main thread.
        new LoadContact().execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers the case where the activity is destroyed while LoadContact's dialog is still up.
        if (progressUtils != null && progressUtils.isLoading()) {
            progressUtils.dismissProgressDialog();
        }
    }

    private class LoadContact extends AsyncTask<String, Void, String> {


        @Override
        protected String doInBackground(String... arg0) {
            // The returned string is not read by onPostExecute. It only marks completion.
            mContacts = ContactsProvider.load(activity);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            progressUtils.dismissProgressDialog();
            // The list and the index view are looked up only here, so recyclerView stays null
            // until the load completes.
            recyclerView = findViewById(R.id.recyclerview);
            mIndexLayoutManager = (IndexLayoutManager) findViewById(R.id.index_layout);
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            // The adapter reports whether its current rows are empty. The list and the no-data
            // label are shown or hidden to match.
            adapter = new LargeAdapter(activity, mContacts, new LargeAdapter.ViewNotifyListioner() {
                @Override
                public void notifylistion(boolean isEmptySize) {
                    if (isEmptySize) {
                        recyclerView.setVisibility(View.GONE);
                        textViewNodata.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        textViewNodata.setVisibility(View.GONE);
                    }
                }
            });

            recyclerView.setAdapter(adapter);
            final RecyclerViewFastScroller fastScroller = (RecyclerViewFastScroller) findViewById(R.id.fastscroller);

            // Replaces the plain layout manager set above. Its onLayoutChildren override decides
            // on every layout pass whether the fast scroller is shown.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    super.onLayoutChildren(recycler, state);
                    final int firstVisibleItemPosition = findFirstVisibleItemPosition();
                    // Visibility is decided only when the list is scrolled to the top. With no
                    // visible item at all, the scroller is hidden.
                    if (firstVisibleItemPosition != 0) {
                        // this avoids trying to handle un-needed calls
                        if (firstVisibleItemPosition == RecyclerView.NO_POSITION)
                            fastScroller.setVisibility(View.GONE);
                        return;
                    }

                    //Hide scroller if we don't have enough items
                    final int lastVisibleItemPosition = findLastVisibleItemPosition();
                    // For example, if items 0 to 9 are on screen, itemsShown is 10, so the
                    // scroller shows only when the adapter holds more than 10 rows.
                    int itemsShown = lastVisibleItemPosition - firstVisibleItemPosition + 1;
                    if (adapter.getItemCount() > itemsShown)
                        fastScroller.setVisibility(View.VISIBLE);
                    else
                        fastScroller.setVisibility(View.GONE);
                }
            });

            // The scroller needs the list attached before its bubble and handle views are set.
            fastScroller.setRecyclerView(recyclerView);
            fastScroller.setViewsToUse(R.layout.recycler_view_fast_scroller__fast_scroller, R.id.fastscroller_bubble, R.id.fastscroller_handle);
        }


        @Override
        protected void onPreExecute() {
            // The dialog is skipped if the activity is already finishing. The glossary list is
            // cleared either way, so each load starts from empty.
            if (!isFinishing())
                progressUtils.showProgressDialog("Fetching contacts...");


            ContactsProvider.glossaries.clear();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
