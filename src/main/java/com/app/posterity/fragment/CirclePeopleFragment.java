/*
 * Shows the members of the currently selected circle in a two-column grid, loaded by a server call
 * keyed on the circle id saved in preferences. The fetch runs when the view is created, on
 * pull-to-refresh, when a "circleChanged" broadcast arrives, and when the fragment becomes visible
 * with a refresh flag set. A successful response clears the preference flags and isRefreshAPI,
 * rebuilds the shared member list and attaches a new adapter. A failure leaves the flags set and
 * shows an error alert.
 */
package com.app.posterity.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.CirclePeopleListAdapter;
import com.app.posterity.responseModel.CircleDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CirclePeopleFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    CirclePeopleListAdapter circlePeopleListAdapter;
    /**
     * Set by the broadcast receiver and cleared only on a successful response. While it is true,
     * becoming visible starts another fetch, so a failed broadcast-triggered load is retried on
     * the next visibility change.
     */
    boolean isRefreshAPI = false;
    SwipeRefreshLayout swipeContainer;
    /**
     * Backing list passed to each new adapter. It is cleared and refilled on every successful
     * response, so every adapter receives this same list instance.
     */
    ArrayList<CircleDetailResponse.DataBean.CircleMembersBean> dataBeans = new ArrayList<>();
    TextView textViewNodata;
    RecyclerView recyclerView;
    /**
     * Registered in onResume, and unregistered on the next resume or in onDestroy.
     */
    MyBroadcastReceiverCircleChanged myBroadcastReceiverCircleChanged;
    private View rootview;
    private String mParam1;
    private String mParam2;

    public CirclePeopleFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings go into the arguments bundle so they survive fragment recreation. onCreate
     * reads them back into mParam1 and mParam2.
     */
    public static CirclePeopleFragment newInstance(String param1, String param2) {
        CirclePeopleFragment fragment = new CirclePeopleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the plain constructor is used, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Passing false means the container only supplies layout params, and the fragment
        // framework attaches the view itself.
        rootview = inflater.inflate(R.layout.fragment_circle_people,
                container, false);
        // initView starts the first fetch, so a request is already in flight when the view is
        // returned.
        initView();
        return rootview;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(ContentValues.TAG, " onSaveInstanceState.");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This block and the next can both fire in one call. If isRefreshAPI and a preference flag
        // are both true, two requests go out for the same circle.
        if (isVisibleToUser && isRefreshAPI) {
            callCircleDetailAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
        }

        // Reload the members when the list or a user image was flagged as changed
        if (isVisibleToUser && getActivity() != null) {
            // With no inflated view yet, the preference check is skipped; the first load then
            // comes from initView instead.
            if (rootview == null) {
                return;
            }
            LogM.e("isAdmin:" + Pref.getValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false));
            // Either flag triggers a reload, and both are reset to false in onResponse.
            if (Pref.getValueboolean(getActivity(), PrefKey.REFRESHCIRCLELIST, false) || Pref.getValueboolean(activity, PrefKey.USERIMAGECHANGE, false)) {
                callCircleDetailAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
            }
        }
    }

    private void initView() {
        // Lookup the recyclerview in the fragment layout
        recyclerView = (RecyclerView) rootview.findViewById(R.id.recyclerView);
        textViewNodata = (TextView) rootview.findViewById(R.id.textViewNodata);
        swipeContainer = (SwipeRefreshLayout) rootview.findViewById(R.id.swipeContainer);

        // A pull reloads whichever circle id is saved at that moment, not necessarily the id the
        // current list was built from.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                callCircleDetailAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);
        callCircleDetailAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
    }

    /**
     * Callers pass the saved circle id, which defaults to an empty string when none is stored. The
     * modal progress dialog is skipped while the swipe spinner is already showing, so a pull
     * gesture shows only one indicator.
     */
    public void callCircleDetailAPI(final String circle_id) {
        if (!activity.isFinishing()) {
            if (swipeContainer != null && swipeContainer.isRefreshing()) {

            } else {
                progressUtils.showProgressDialog("Please wait...");
            }
        }
        HashMap<String, String> create_comment = new HashMap<>();
        // The token falls back to the literal "0" when none is saved.
        create_comment.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        create_comment.put("family_circle_id", circle_id);
        // The request is asynchronous; Retrofit on Android delivers these callbacks on the main
        // thread, where they touch the views directly.
        ApiClient.getClient().circle_details(create_comment).enqueue(new Callback<CircleDetailResponse>() {
            @Override
            public void onResponse(Call<CircleDetailResponse> call, Response<CircleDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                // The flags are cleared before the response is validated, so even a rejected
                // response stops further flag-triggered reloads.
                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, false);
                Pref.setValueboolean(activity, PrefKey.USERIMAGECHANGE, false);
                isRefreshAPI = false;
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                if (isValidResp(response, true)) {
                    dataBeans.clear();
                    // Admins get an extra first entry with user_id 0 for inviting. For example, an
                    // admin in a circle of 3 members sees 4 cells, with the invite entry first.
                    if (Pref.getValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false)) {
                        CircleDetailResponse.DataBean.CircleMembersBean inviteBean = new CircleDetailResponse.DataBean.CircleMembersBean();
                        inviteBean.setUser_id(0);
                        inviteBean.setFirst_name("Invite");
                        inviteBean.setLast_name("to Hive");
                        inviteBean.setStatus("Accepted");
                        inviteBean.setProfile_pic_url("https://assets.example/icons/plus.png");
                        dataBeans.add(inviteBean);
                    }
                    dataBeans.addAll(response.body().getData().getCircle_members());
                    // When the admin entry is present the size is at least 1, so the no-data text
                    // can only appear for non-admins whose circle has no members.
                    if (dataBeans.size() > 0) {
                        textViewNodata.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // Set layout manager to position the items
                        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                        // Create adapter passing in the circle members
                        circlePeopleListAdapter =
                                new CirclePeopleListAdapter(activity, activity, circle_id, dataBeans, mParam1);
                        // Attach the adapter to the recyclerview to populate items
                        recyclerView.setAdapter(circlePeopleListAdapter);
                    } else {
                        textViewNodata.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onFailure(Call<CircleDetailResponse> call, Throwable t) {
                // On failure the refresh flags stay set, and a pull-to-refresh spinner is
                // stopped here.
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                // The alert uses the activity as context and the shared response_error message.
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onResume ever registered a receiver.
        if (myBroadcastReceiverCircleChanged != null)
            activity.unregisterReceiver(myBroadcastReceiverCircleChanged);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilterCircleChanged = new IntentFilter();
        intentFilterCircleChanged.addAction("circleChanged");
        // Drop the receiver of an earlier resume so only one stays registered
        if (myBroadcastReceiverCircleChanged != null)
            activity.unregisterReceiver(myBroadcastReceiverCircleChanged);
        myBroadcastReceiverCircleChanged = new MyBroadcastReceiverCircleChanged();
        activity.registerReceiver(myBroadcastReceiverCircleChanged, intentFilterCircleChanged);
    }

    /**
     * Handles only the "circleChanged" action. It marks isRefreshAPI and fetches at once, whether
     * or not the fragment is visible.
     */
    private class MyBroadcastReceiverCircleChanged extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            intent.getExtras();
            isRefreshAPI = true;
            callCircleDetailAPI(Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
        }
    }

    /**
     * Returns this fragment instance unchanged.
     */
    CirclePeopleFragment setPrntFrag() {
        return this;
    }
}
