/*
 * Shows a circle's documentaries in a two-column grid, led by a fixed "New album" tile, and pages
 * in more as the list scrolls. The circle id is read from preferences on each request. A full load
 * resets page to 1, rebuilds dataBeans and creates a fresh adapter, while load-more appends the
 * next page to the same list behind a null placeholder row. Pull-to-refresh, the "circleChanged"
 * broadcast and becoming visible while isRefreshAPI is set all start a full load. page and
 * totalPageCount are shared by the two request methods and by the adapter's load-more listener,
 * which decides whether another page exists.
 */
package com.app.posterity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.DocumentaryListCircleAdapter;
import com.app.posterity.adapter.OnLoadMoreListener;
import com.app.posterity.responseModel.DocumentaryListResponse;
import com.app.posterity.utils.GridSpacingItemDecoration;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleDocumentaryFragment extends BaseFragment  {
    SwipeRefreshLayout swipeContainer;
    public RecyclerView recyclerView;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootview;

    MyBroadcastReceiverCircleChanged myBroadcastReceiverCircleChanged;

    /**
     * Set by the circleChanged receiver and cleared when either list request gets a response.
     * While it is set, becoming visible reloads the list, and a network failure leaves it set.
     */
    boolean isRefreshAPI = false;
    DocumentaryListCircleAdapter documentaryListCircleAdapter;
    /**
     * Backing list of the adapter. Index 0 is the New album tile, and a trailing null stands for a
     * page being fetched.
     */
    ArrayList<DocumentaryListResponse.DataBean> dataBeans = new ArrayList();

    /**
     * Last page requested; each full load resets it to 1.
     */
    int page = 1;
    /**
     * Page count reported by the server, read by the load-more listener.
     */
    public int totalPageCount = 1;

    public CircleDocumentaryFragment() {
    }

    /**
     * param1 is passed to each adapter as its last argument; param2 is only stored.
     */
    public static CircleDocumentaryFragment newInstance(String param1, String param2) {
        CircleDocumentaryFragment fragment = new CircleDocumentaryFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_circle_stories, container, false);
        initView();
        return rootview;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Reloads only while a circle change has not yet been answered by a list response.
            if (isRefreshAPI) {
                callDocumentaryListAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
            }
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ContentValues", " onSaveInstanceState.");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    private void initView() {
        recyclerView = rootview.findViewById(R.id.recyclerView);
        // Two columns, and the spacing decoration below is built for the same span count.
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);

        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, 40, true));

        swipeContainer = rootview.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is already showing here, so callDocumentaryListAPI skips its
                // progress dialog.
                page = 1;
                callDocumentaryListAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        IntentFilter inFilterCircleChanged = new IntentFilter();
        inFilterCircleChanged.addAction("circleChanged");
        if (myBroadcastReceiverCircleChanged != null) {
            activity.unregisterReceiver(myBroadcastReceiverCircleChanged);
        }
        myBroadcastReceiverCircleChanged = new MyBroadcastReceiverCircleChanged();
        // Registered on the activity, so it must be unregistered in onDestroy; a second
        // onCreateView first unregisters the earlier receiver.
        activity.registerReceiver(myBroadcastReceiverCircleChanged, inFilterCircleChanged);

        // First load on each view creation, for the circle last saved in preferences.
        callDocumentaryListAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));

    }


    /**
     * Full load of page 1 for the given circle. On a valid response the list and the adapter are
     * rebuilt from scratch.
     */
    public void callDocumentaryListAPI(final String circle_id) {
        page = 1;
        // The dialog is skipped while the swipe spinner shows or the activity is finishing.
        if (!activity.isFinishing() && swipeContainer != null && !swipeContainer.isRefreshing())
            progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<>();

        // The token falls back to "0" when none is stored, and each page holds 10 items.
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("family_circle_id", circle_id);
        params.put("page", "" + page);
        params.put("per_page", "10");

        ApiClient.getClient().list_documentaries(params).enqueue(new Callback<DocumentaryListResponse>() {
            @Override
            public void onResponse(Call<DocumentaryListResponse> call, final Response<DocumentaryListResponse> response) {

                // The dialog and the spinner are cleared before validation, so they also stop on
                // an error response.
                progressUtils.dismissProgressDialog();
                isRefreshAPI = false;
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }

                if (isValidResp(response, true)) {


                    // The subscription flag and the admin's full name are saved to preferences on
                    // each full load, and getAdmin() must not return null here.
                    Pref.setValueboolean(activity, PrefKey.IS_SUBSCRIBED_CIRCLE_DOC, response.body().getIsSubscribed());
                    Pref.setValue(activity, PrefKey.ADMIN_NAME, response.body().getAdmin().getFirstName() + " " + response.body().getAdmin().getLastName());


                    totalPageCount = response.body().getTotal_page();

                    // Clearing also drops any load-more placeholder left in the list.
                    dataBeans.clear();
                    // Leading "New album" tile shown before the fetched documentaries
                    DocumentaryListResponse.DataBean dataBean1 = new DocumentaryListResponse.DataBean();
                    dataBean1.setDocument_id("A");
                    dataBean1.setName("New album");
                    dataBean1.setIs_sample(false);
                    dataBean1.setCover_photo("https://static.example/icons/add-new-story.png");

                    dataBeans.add(dataBean1);


                    if (response.isSuccessful()) {
                        dataBeans.addAll(response.body().getData());

                        // A new adapter for each full load, set to not loading and not on the last
                        // page, so paging starts again.
                        documentaryListCircleAdapter = new DocumentaryListCircleAdapter(activity, activity, circle_id, recyclerView, dataBeans, mParam1);
                        documentaryListCircleAdapter.isLastpage = false;
                        documentaryListCircleAdapter.loading = false;

                        documentaryListCircleAdapter.setLoaded();
                        documentaryListCircleAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                            @Override
                            public void onLoadMore() {
                                // Example: with totalPageCount 3, page 2 is requested when page is
                                // 1 and page 3 when page is 2. At page 3, or with 0 or 1 pages,
                                // nothing is requested.
                                LogM.e("Page:" + totalPageCount + "," + page);
                                if (totalPageCount != 0) {
                                    if (totalPageCount > 1) {
                                        if (totalPageCount > page) {
                                            LogM.e("call:" + page);
                                            callDocumentaryLoadMorwListAPI(circle_id);
                                        }
                                    }
                                }
                            }

                            @Override
                            public void noDataAvailable() {

                            }

                        });

                        recyclerView.setAdapter(documentaryListCircleAdapter);
                    }

                }
            }

            // Only the dialog and the spinner are reset; the list stays as it was and isRefreshAPI
            // keeps its value.
            @Override
            public void onFailure(Call<DocumentaryListResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }


    /**
     * page is incremented before the request and rolled back on failure, so a failed page is
     * requested again on the next scroll.
     */
    public void callDocumentaryLoadMorwListAPI(final String circle_id) {
        page++;
        // The null entry stands for the page being fetched until the response arrives.
        dataBeans.add(null);
        // The null entry is a new row and is reported as inserted.
        documentaryListCircleAdapter.notifyItemInserted(dataBeans.size() - 1);

        HashMap<String, String> params = new HashMap<>();

        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("family_circle_id", circle_id);
        params.put("page", "" + page);
        params.put("per_page", "10");

        ApiClient.getClient().list_documentaries(params).enqueue(new Callback<DocumentaryListResponse>() {
            @Override
            public void onResponse(Call<DocumentaryListResponse> call, final Response<DocumentaryListResponse> response) {

                progressUtils.dismissProgressDialog();
                isRefreshAPI = false;
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }

                // On success the placeholder is replaced by the new items, and setLoaded lets the
                // adapter ask for the next page.
                if (isValidResp(response, true)) {

                    // If reading the page count throws, the previous totalPageCount is kept.
                    try {
                        LogM.e("totalpage", "=>" + response.body().getTotal_page());
                        totalPageCount = response.body().getTotal_page();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // remove(null) drops the first null, which is the placeholder added before the
                    // request.
                    dataBeans.remove(null);
                    dataBeans.addAll(response.body().getData());

                    documentaryListCircleAdapter.notifyDataSetChanged();
                    documentaryListCircleAdapter.setLoaded();


                } else {
                    // An invalid response is handled the same way as a network failure.
                    restoreAfterFailedLoadMore();
                }
            }

            @Override
            public void onFailure(Call<DocumentaryListResponse> call, Throwable t) {
                // On failure the null placeholder is removed and setLoaded is called, so paging
                // can continue.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                restoreAfterFailedLoadMore();

            }
        });
    }

    /**
     * Rolls page back by one, so a failed page 3 leaves page at 2 and the next scroll asks for 3
     * again. The null is removed only if it is still there, for example when a full reload cleared
     * the list in between, and only then is the adapter refreshed.
     */
    private void restoreAfterFailedLoadMore() {
        page--;
        if (dataBeans.remove(null)) {
            documentaryListCircleAdapter.notifyDataSetChanged();
        }
        documentaryListCircleAdapter.setLoaded();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(myBroadcastReceiverCircleChanged);

    }

    /**
     * Handles the activity-wide "circleChanged" broadcast by reloading for the circle now saved in
     * preferences.
     */
    private class MyBroadcastReceiverCircleChanged extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getExtras();
            // Stays true until a list response arrives, so becoming visible before then requests
            // the list again.
            isRefreshAPI = true;
            callDocumentaryListAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
        }
    }

    CircleDocumentaryFragment setPrntFrag() {
        return this;
    }
}
