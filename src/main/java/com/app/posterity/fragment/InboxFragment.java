/*
 * Shows the user's inbox as six sections (circle requests, story requests, invitations, admin
 * invitations, likes and comments, accepted circle requests), all filled from one authenticated
 * Retrofit call. Each response clears and refills six field lists, builds a fresh adapter per
 * non-empty section, hides empty sections, and shows a no-data text when every section is empty.
 * Reloads come from view creation, from becoming visible while a preference flag is set, from
 * pull-to-refresh, from an "intentNotify" broadcast and from adapter item callbacks. The int
 * passed to callInboxListAPI picks the loading indicator: a progress dialog, the swipe spinner, or
 * neither. Five "see more" links open InboxDetailActivity with a section key.
 */
package com.app.posterity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.InboxDetailActivity;
import com.app.posterity.adapter.InboxCircleAdminInvitationAdapter;
import com.app.posterity.adapter.InboxCircleInvitationAdapter;
import com.app.posterity.adapter.InboxCircleRequestAdapter;
import com.app.posterity.adapter.InboxCommentLikeAdapter;
import com.app.posterity.adapter.InboxOthersAdapter;
import com.app.posterity.adapter.InboxStoryRequestAdapter;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.services.NotificationCountReadService;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Inbox screen fragment; it uses activity, progressUtils and isValidResp from BaseFragment, so
 * activity must be set before initView or callInboxListAPI runs.
 */
public class InboxFragment extends BaseFragment implements View.OnClickListener {


    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private View rootview;

    /**
     * Views are grouped by numeric suffix, one suffix per section, and suffix 4 does not occur;
     * section 7 has a list and container but no see-more link.
     */
    RecyclerView recyclerView1, recyclerView2, recyclerView3, recyclerView5, recyclerView6, recyclerView7;
    RelativeLayout rl1, rl2, rl3, rl5, rl6, rl7;
    TextView see_more1, see_more2, see_more3, see_more5, see_more6;
    LinearLayout llMain;
    SwipeRefreshLayout swipeContainer;
    TextView textViewNodata;
    NestedScrollView nestedScrollView;

    /**
     * Each list is kept as a field, cleared and refilled in place on every valid response, and the
     * same list object is handed to that section's new adapter.
     */
    private ArrayList<InboxResponse.DataBean.StoryRequestsBean> storyRequestsBeans = new ArrayList<>();

    private ArrayList<InboxResponse.DataBean.InvitationsBean> invitationsBeans = new ArrayList<>();

    private ArrayList<InboxResponse.DataBean.CircleRequestsBean> circleRequestsBeans = new ArrayList<>();

    private ArrayList<InboxResponse.DataBean.AdminInvitationsBean> adminInvitationsBeans = new ArrayList<>();

    private ArrayList<InboxResponse.DataBean.LikesCommentsBean> likesCommentsBeans = new ArrayList<>();

    private ArrayList<InboxResponse.DataBean.OthersBean.AcceptedCircleRequestBean> acceptedCircleRequestBeans = new ArrayList<>();
    /**
     * Recomputed from scratch on every valid response; it decides between the scroll view and the
     * no-data text.
     */
    boolean isDataAvailabe = false;

    /**
     * Stays null until initView runs; the null check there keeps one receiver registered per
     * fragment instance even if the view is recreated.
     */
    MyBroadcastReceiverUpdate myBroadcastReceiverUpdate;

    public InboxFragment() {
        // Required empty public constructor
    }

    /**
     * Both strings travel in the arguments Bundle, so onCreate can read them back after the system
     * recreates the fragment.
     */
    public static InboxFragment newInstance(String param1, String param2) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is made with the bare constructor instead of
        // newInstance, so the fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogM.e("Log:Inbox Created");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // rootview is kept in a field because setUserVisibleHint checks it to learn whether the
        // views exist yet.
        rootview = inflater.inflate(R.layout.fragment_inbox, container, false);
        initView();
        return rootview;
    }

    /**
     * The visibility hint can arrive before onCreateView, when rootview is still null; the nested
     * checks then skip all work, and initView performs the first load instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (getActivity() != null) {
                if (rootview != null) {
                    // The default of true means that, with no stored value, becoming visible
                    // triggers a spinner refresh (type 1); onResponse writes false, so later
                    // visits skip this until something sets the flag again.
                    if(Pref.getValueboolean(activity, PrefKey.IS_REFRESH_NOTIFICATION, true))
                        callInboxListAPI(1);

                    // The service is started on every visible pass; any exception is caught and
                    // printed so the flag checks and badge hiding below still run.
                    try {
                        activity.startService(new Intent(activity.getBaseContext(), NotificationCountReadService.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Default false; when both this flag and IS_REFRESH_NOTIFICATION are true, two
                    // requests are sent, one with the spinner and one with the dialog.
                    if(Pref.getValueboolean(activity, PrefKey.INBOXREFRESH, false))
                        callInboxListAPI(0);

                    // Hides the unread badge held in a static field of HomeActivity once the inbox
                    // is on screen.
                    HomeActivity.textViewNotificationCount.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ContentValues" , " onSaveInstanceState.");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Must run after rootview is inflated; it binds every view before the first load so the
     * response callback finds them non-null.
     */
    private void initView() {
        rl1 = rootview.findViewById(R.id.rl1);
        rl2 = rootview.findViewById(R.id.rl2);
        rl3 = rootview.findViewById(R.id.rl3);
        rl5 = rootview.findViewById(R.id.rl5);
        rl6 = rootview.findViewById(R.id.rl6);
        rl7 = rootview.findViewById(R.id.rl7);
        see_more1 = rootview.findViewById(R.id.see_more1);
        see_more1.setOnClickListener(this);
        see_more2 = rootview.findViewById(R.id.see_more2);
        see_more2.setOnClickListener(this);
        see_more3 = rootview.findViewById(R.id.see_more3);
        see_more3.setOnClickListener(this);
        see_more5 = rootview.findViewById(R.id.see_more5);
        see_more5.setOnClickListener(this);
        see_more6 = rootview.findViewById(R.id.see_more6);
        see_more6.setOnClickListener(this);
        recyclerView1 = rootview.findViewById(R.id.recyclerView1);
        recyclerView2 = rootview.findViewById(R.id.recyclerView2);
        recyclerView3 = rootview.findViewById(R.id.recyclerView3);
        recyclerView5 = rootview.findViewById(R.id.recyclerView5);
        recyclerView6 = rootview.findViewById(R.id.recyclerView6);
        recyclerView7 = rootview.findViewById(R.id.recyclerView7);
        llMain = rootview.findViewById(R.id.llMain);

        textViewNodata = rootview.findViewById(R.id.textViewNodata);
        nestedScrollView = rootview.findViewById(R.id.nestedScrollView);
        swipeContainer = rootview.findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // SwipeRefreshLayout shows its own spinner when pulled, so type 2 asks for neither
                // the dialog nor setRefreshing.
                callInboxListAPI(2);
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intentNotify");
        // The receiver is registered on the activity, not the fragment's view, so it lives until
        // onDestroy rather than onDestroyView.
        if (myBroadcastReceiverUpdate == null) {
            myBroadcastReceiverUpdate = new MyBroadcastReceiverUpdate();
            activity.registerReceiver(myBroadcastReceiverUpdate,filter);
        }


        // First load uses type 0, which shows the blocking dialog unless a pull-to-refresh is
        // already running.
        callInboxListAPI(0);
    }

    /**
     * type 0 shows the progress dialog, type 1 turns on the swipe spinner, any other value (2 from
     * pull-to-refresh) adds no indicator. Example: type 0 while swipeContainer.isRefreshing() is
     * true shows no dialog, since the spinner already signals loading.
     */
    public void callInboxListAPI(int type) {
        if (type == 0) {
            // Showing a dialog on a finishing activity can throw, hence the isFinishing guard
            // before each indicator.
            if(!activity.isFinishing()){
                if(swipeContainer != null){
                    if(!swipeContainer.isRefreshing()) {
                        progressUtils.showProgressDialog("Please wait...");
                        LogM.e("", "");
                    }
                }
            }
        }

        if(!activity.isFinishing()){
            if (type == 1) {
                if(swipeContainer != null){
                    swipeContainer.setRefreshing(true);
                }
            }
        }

        // The request body carries only the auth token read from preferences, with an empty-string
        // default.
        HashMap<String, String> mapData = new HashMap<>();
        mapData.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, ""));
        ApiClient.getClient().inbox(mapData).enqueue(new Callback<InboxResponse>() {
            @Override
            public void onResponse(Call<InboxResponse> call, Response<InboxResponse> response) {
                // The dialog is dismissed on every response whatever type started the call, so a
                // dismiss with no dialog showing must be tolerated by progressUtils.
                progressUtils.dismissProgressDialog();

                if (swipeContainer != null) {
                    if (swipeContainer.isRefreshing()) {
                        swipeContainer.setRefreshing(false);
                    }
                }

                // Both refresh flags are cleared before the validity check, so even a response
                // that isValidResp rejects stops the next visible pass from reloading; onFailure
                // leaves them as they were.
                Pref.setValueboolean(activity, PrefKey.IS_REFRESH_NOTIFICATION, false);
                Pref.setValueboolean(activity, PrefKey.INBOXREFRESH, false);

                // Only when this check passes are the sections rebuilt; otherwise the lists and
                // visibilities from the last good response remain on screen.
                if (isValidResp(response, true)) {
                    // Every section repeats this pattern: show the container, replace the list
                    // contents, attach a new layout manager and adapter, and turn off nested
                    // scrolling so the RecyclerView scrolls with the surrounding NestedScrollView
                    // instead of on its own.
                    if (response.body().getData().getCircle_requests().size() > 0) {
                        rl1.setVisibility(View.VISIBLE);
                        circleRequestsBeans.clear();
                        circleRequestsBeans.addAll(response.body().getData().getCircle_requests());
                        recyclerView1.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleRequestAdapter adapter = new InboxCircleRequestAdapter(activity, activity, rl1, circleRequestsBeans, new InboxCircleRequestAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                // After an item action the adapter calls back here, and the whole
                                // inbox reloads with the swipe spinner rather than a dialog.
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView1.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView1.setNestedScrollingEnabled(false);

                        // The link uses the server's total count, not the size of the list
                        // received. Example: request_count 3 shows "see more", request_count 2
                        // hides it.
                        if(response.body().getData().getRequest_count() > 2){
                            see_more1.setVisibility(View.VISIBLE);
                        }
                        else{
                            see_more1.setVisibility(View.GONE);
                        }

                    } else {
                        rl1.setVisibility(View.GONE);
                    }

                    if (response.body().getData().getStory_requests().size() > 0) {
                        rl2.setVisibility(View.VISIBLE);
                        storyRequestsBeans.clear();
                        storyRequestsBeans.addAll(response.body().getData().getStory_requests());
                        recyclerView2.setLayoutManager(new LinearLayoutManager(activity));
                        InboxStoryRequestAdapter adapter = new InboxStoryRequestAdapter(activity, activity, rl2, storyRequestsBeans, new InboxStoryRequestAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView2.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView2.setNestedScrollingEnabled(false);

                        if(response.body().getData().getStory_request_count() > 2){
                            see_more2.setVisibility(View.VISIBLE);
                        }
                        else{
                            see_more2.setVisibility(View.GONE);
                        }

                    } else {
                        rl2.setVisibility(View.GONE);
                    }

                    if (response.body().getData().getInvitations().size() > 0) {
                        rl3.setVisibility(View.VISIBLE);
                        invitationsBeans.clear();
                        invitationsBeans.addAll(response.body().getData().getInvitations());
                        recyclerView3.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleInvitationAdapter adapter = new InboxCircleInvitationAdapter(activity, activity, rl3, invitationsBeans, new InboxCircleInvitationAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView3.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView3.setNestedScrollingEnabled(false);

                        if(response.body().getData().getInvitations_count() > 2){
                            see_more3.setVisibility(View.VISIBLE);
                        }
                        else{
                            see_more3.setVisibility(View.GONE);
                        }

                    } else {
                        rl3.setVisibility(View.GONE);
                    }

                    if (response.body().getData().getAdmin_invitations().size() > 0) {
                        rl5.setVisibility(View.VISIBLE);
                        adminInvitationsBeans.clear();
                        adminInvitationsBeans.addAll(response.body().getData().getAdmin_invitations());
                        recyclerView5.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleAdminInvitationAdapter adapter = new InboxCircleAdminInvitationAdapter(activity, activity, rl5, adminInvitationsBeans, new InboxCircleAdminInvitationAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView5.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView5.setNestedScrollingEnabled(false);

                        if(response.body().getData().getAdmin_invitation_count() > 2){
                            see_more5.setVisibility(View.VISIBLE);
                        }
                        else{
                            see_more5.setVisibility(View.GONE);
                        }

                    } else {
                        rl5.setVisibility(View.GONE);
                    }

                    if (response.body().getData().getLikes_comments().size() > 0) {
                        rl6.setVisibility(View.VISIBLE);
                        likesCommentsBeans.clear();
                        likesCommentsBeans.addAll(response.body().getData().getLikes_comments());
                        recyclerView6.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCommentLikeAdapter adapter = new InboxCommentLikeAdapter(activity, activity, rl6, likesCommentsBeans, new InboxCommentLikeAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView6.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView6.setNestedScrollingEnabled(false);

                        if(response.body().getData().getLikes_comments_count() > 2){
                            see_more6.setVisibility(View.VISIBLE);
                        }
                        else{
                            see_more6.setVisibility(View.GONE);
                        }

                    } else {
                        rl6.setVisibility(View.GONE);
                    }

                    // The accepted requests are nested one level deeper under getOthers(), and
                    // this section shows no see-more link whatever its size.
                    if (response.body().getData().getOthers().getAccepted_circle_request().size() > 0) {
                        rl7.setVisibility(View.VISIBLE);
                        acceptedCircleRequestBeans.clear();
                        acceptedCircleRequestBeans.addAll(response.body().getData().getOthers().getAccepted_circle_request());
                        recyclerView7.setLayoutManager(new LinearLayoutManager(activity));
                        InboxOthersAdapter adapter = new InboxOthersAdapter(activity, activity, rl7, acceptedCircleRequestBeans, new InboxOthersAdapter.OnItemCheckListener() {
                            @Override
                            public void onItemCheck(int position) {
                                callInboxListAPI(1);
                            }
                        });
                        recyclerView7.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                        recyclerView7.setNestedScrollingEnabled(false);
                    } else {
                        rl7.setVisibility(View.GONE);
                    }

                    // The chain sets the flag true as soon as any of the six lists is non-empty.
                    // Example: only likes_comments holds items, so the first four tests fail, the
                    // fifth sets true, and the inbox stays visible.
                    if(response.body().getData().getCircle_requests().size() > 0) {
                        isDataAvailabe = true;
                    }
                    else if(response.body().getData().getStory_requests().size() > 0) {
                        isDataAvailabe = true;
                    }else if(response.body().getData().getInvitations().size() > 0) {
                        isDataAvailabe = true;
                    }else if(response.body().getData().getAdmin_invitations().size() > 0) {
                        isDataAvailabe = true;
                    }else if(response.body().getData().getLikes_comments().size() > 0) {
                        isDataAvailabe = true;
                    }else if(response.body().getData().getOthers().getAccepted_circle_request().size() > 0) {
                        isDataAvailabe = true;
                    }
                    else{
                        isDataAvailabe = false;
                    }

                    // This switches visibility only; section containers hidden above stay hidden
                    // inside the visible scroll view.
                    if(isDataAvailabe) {
                        nestedScrollView.setVisibility(View.VISIBLE);
                        textViewNodata.setVisibility(View.GONE);
                    }
                    else{
                        nestedScrollView.setVisibility(View.GONE);
                        textViewNodata.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<InboxResponse> call, Throwable t) {
                // Network or parse failures end here; the lists and sections keep their previous
                // contents.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();

                // Only the loading indicators are reset; the refresh flags in preferences are
                // kept, so the next visible pass can retry.
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the five see_more views register this listener, so no other ids reach the switch.
        switch (v.getId()){
            case R.id.see_more1:
                Intent i1 = new Intent(activity, InboxDetailActivity.class);
                i1.putExtra("type", "circle_requests");
                // Every link sends the same "from" value of 0; only the "type" key differs, naming
                // the section to open.
                i1.putExtra("from", 0);
                startActivity(i1);

                break;

            case R.id.see_more2:
                Intent i2 = new Intent(activity, InboxDetailActivity.class);
                i2.putExtra("type", "story_requests");
                i2.putExtra("from", 0);
                startActivity(i2);
                break;

            case R.id.see_more3:
                Intent i3 = new Intent(activity, InboxDetailActivity.class);
                i3.putExtra("type", "invitations");
                i3.putExtra("from", 0);
                startActivity(i3);
                break;

            case R.id.see_more5:
                Intent i5 = new Intent(activity, InboxDetailActivity.class);
                i5.putExtra("type", "admin_invitations");
                i5.putExtra("from", 0);
                startActivity(i5);
                break;

            case R.id.see_more6:
                Intent i6 = new Intent(activity, InboxDetailActivity.class);
                i6.putExtra("type", "likes_comments");
                i6.putExtra("from", 0);
                startActivity(i6);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver registered in initView is released here, matching the activity it was
        // registered on; the field is not reset afterward.
        if(myBroadcastReceiverUpdate != null) {
            activity.unregisterReceiver(myBroadcastReceiverUpdate);
        }
    }

    /**
     * Inner class so it can call the fragment's method directly; each "intentNotify" broadcast
     * reloads the inbox with the swipe spinner (type 1).
     */
    private class MyBroadcastReceiverUpdate extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            callInboxListAPI(1);
        }
    }
}
