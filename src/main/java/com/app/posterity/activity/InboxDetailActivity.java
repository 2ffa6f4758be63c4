/*
 * Shows one category of inbox items, chosen by the "type" string extra, in a full-screen list that
 * can be pulled to refresh. initView reads the extras and sets up the list and swipe container. It
 * then sets the title from the type, starts NotificationCountReadService, hides the home screen's
 * count badge and fetches. callInboxListAPI posts the auth token and type; on a valid response it
 * refills the matching bean list and attaches a new adapter for that category. The
 * REFRESHINBOXDETAIL preference links fetching and resuming: onResume refetches only while it is
 * true, and each received response sets it false.
 */
package com.app.posterity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.InboxCircleAdminInvitationAdapter;
import com.app.posterity.adapter.InboxCircleInvitationAdapter;
import com.app.posterity.adapter.InboxCircleRequestAdapter;
import com.app.posterity.adapter.InboxCommentLikeAdapter;
import com.app.posterity.adapter.InboxStoryRequestAdapter;
import com.app.posterity.responseModel.InboxResponse;
import com.app.posterity.services.NotificationCountReadService;
import com.app.posterity.utils.CoachMarks;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxDetailActivity extends BaseActivity implements View.OnClickListener {
    FancyShowCaseView fancyShowCaseView;
    RecyclerView recyclerView;
    /**
     * Inbox category from the "type" extra. It picks the title, is sent to the server as the type
     * parameter, and picks which list and adapter a response fills.
     */
    String Type;
    /**
     * Compared with 0 to route close and back, and with 1 to allow the invitation coach mark.
     * getInt gives 0 for a missing key, so an absent extra behaves like 0.
     */
    int from;
    SwipeRefreshLayout swipeContainer;
    SharedPreferences pref;
    /**
     * One list per category, and only the one matching Type is filled. Each successful fetch
     * clears and refills it, so the adapter built over it holds exactly the latest server set.
     */
    private ArrayList<InboxResponse.DataBean.StoryRequestsBean> storyRequestsBeans = new ArrayList<>();
    private ArrayList<InboxResponse.DataBean.InvitationsBean> invitationsBeans = new ArrayList<>();
    private ArrayList<InboxResponse.DataBean.CircleRequestsBean> circleRequestsBeans = new ArrayList<>();
    private ArrayList<InboxResponse.DataBean.LikesCommentsBean> likesCommentsBeans = new ArrayList<>();
    private ArrayList<InboxResponse.DataBean.AdminInvitationsBean> adminInvitationsBeans = new ArrayList<>();
    private CoachMarks coachMarks;
    private RelativeLayout rlHeader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox_detail);
        // -1 is MATCH_PARENT for both width and height, so the window fills the screen.
        getWindow().setLayout(-1, -1);
        initView();
    }

    private void initView() {

        // If the extras bundle itself is missing, the exception is only logged and both fields
        // keep their default values.
        try {
            Type = getIntent().getExtras().getString("type");
            from = getIntent().getExtras().getInt("from");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is the same "MyPref" file that IntroActivity writes its intro flag into. Here it is
        // read and written for the circle-invitation coach-mark flag.
        pref = activity.getSharedPreferences("MyPref", Context.MODE_PRIVATE);

        coachMarks = new CoachMarks(activity);
        recyclerView = findViewById(R.id.recyclerView);
        rlHeader = findViewById(R.id.rlHeader);


        // The extra LinearLayoutManager only supplies its default vertical orientation to the
        // divider; the list's real manager is set on the next lines.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setNestedScrollingEnabled(true);
        swipeContainer = findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh runs the same fetch as the first load, so it also shows the
                // progress dialog on top of the spinner.
                callInboxListAPI();
            }
        });

        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent,
                R.color.colorAccent);

        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);

        TextView textViewTitle = findViewById(R.id.textViewTitle);
        // Every known type gets a heading, and any other value leaves the layout's own title.
        // someone_answered_questions gets a title, but no response branch fills a list for it.
        if (Type.equals("circle_requests")) {
            textViewTitle.setText("Circle requests");
        } else if (Type.equals("story_requests")) {
            textViewTitle.setText("Story Requests");
        } else if (Type.equals("invitations")) {
            textViewTitle.setText("Invitations");
        } else if (Type.equals("someone_answered_questions")) {
            textViewTitle.setText("Answered questions");
        }else if(Type.equals("admin_invitations")){
            textViewTitle.setText("Admin invitations");

        }else if(Type.equals("likes_comments")){
            textViewTitle.setText("Likes/Comments");
        }
        try {
            // The service start and the badge hiding are wrapped separately, so a failure in one
            // still lets the other and the fetch at the end run.
            Intent msgIntent = new Intent(getBaseContext(), NotificationCountReadService.class);
            startService(msgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The badge is a static view on HomeActivity, so it may not have been set; the null
            // check skips it in that case.
            if (HomeActivity.textViewNotificationCount != null)
                HomeActivity.textViewNotificationCount.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        callInboxListAPI();

    }

    public void callInboxListAPI() {
        // The dialog is shown on every call, including refreshes and resumes, and is dismissed in
        // both callbacks.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        // An empty string is sent as the token when none is stored.
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, ""));
        map.put("type", "" + Type);
        Call<InboxResponse> call = ApiClient.getClient().inbox(map);
        // Retrofit runs the request off the main thread and, on Android, delivers these callbacks
        // on the main thread, so they may touch the views directly.
        call.enqueue(new Callback<InboxResponse>() {
            @Override
            public void onResponse(Call<InboxResponse> call, Response<InboxResponse> response) {
                progressUtils.dismissProgressDialog();
                // The spinner is stopped here on a response and in onFailure on a failed request.
                if (swipeContainer != null && swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);
                // Cleared on every response that arrives, valid or not, so onResume will not
                // refetch until the flag is set true again. A failed request leaves the flag
                // unchanged.
                Pref.setValueboolean(activity, PrefKey.REFRESHINBOXDETAIL, false);
                // Only a response accepted by isValidResp replaces the list; otherwise the
                // previous list stays on screen.
                if (isValidResp(response, true)) {
                    if (Type.equals("circle_requests")) {
                        circleRequestsBeans.clear();
                        circleRequestsBeans.addAll(response.body().getData().getCircle_requests());
                        // Each branch installs a new layout manager and a new adapter, so after
                        // every refresh the list is laid out again from its first item.
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleRequestAdapter inboxCircleRequestAdapter = new InboxCircleRequestAdapter(activity, activity, circleRequestsBeans);
                        recyclerView.setAdapter(inboxCircleRequestAdapter);
                        inboxCircleRequestAdapter.notifyDataSetChanged();
                        recyclerView.setNestedScrollingEnabled(false);


                    } else if (Type.equals("story_requests")) {
                        storyRequestsBeans.clear();
                        storyRequestsBeans.addAll(response.body().getData().getStory_requests());
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        InboxStoryRequestAdapter inboxStoryRequestAdapter = new InboxStoryRequestAdapter(activity, activity, storyRequestsBeans);
                        recyclerView.setAdapter(inboxStoryRequestAdapter);
                        inboxStoryRequestAdapter.notifyDataSetChanged();
                        recyclerView.setNestedScrollingEnabled(false);
                    } else if (Type.equals("invitations")) {
                        invitationsBeans.clear();
                        invitationsBeans.addAll(response.body().getData().getInvitations());
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleInvitationAdapter inboxCircleInvitationAdapter = new InboxCircleInvitationAdapter(activity, activity, invitationsBeans);
                        recyclerView.setAdapter(inboxCircleInvitationAdapter);
                        inboxCircleInvitationAdapter.notifyDataSetChanged();
                        recyclerView.setNestedScrollingEnabled(false);
                        LogM.e("inbox:"+from+","+ pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARK,0));
                        // The coach mark needs both conditions. For example, from 1 with a stored
                        // flag of 1 shows it, while from 0 or a flag of 0 shows nothing.
                        if(from==1&& pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARK,0)==1) {
                            coachMarks.coachMarkCircleInvitationDeepLink(rlHeader, recyclerView);
                        }
                    }else if(Type.equals("admin_invitations")){
                        adminInvitationsBeans.clear();
                        adminInvitationsBeans.addAll(response.body().getData().getAdmin_invitations());
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCircleAdminInvitationAdapter inboxCircleInvitationAdapter = new InboxCircleAdminInvitationAdapter(activity, activity, adminInvitationsBeans);
                        recyclerView.setAdapter(inboxCircleInvitationAdapter);
                        inboxCircleInvitationAdapter.notifyDataSetChanged();
                        recyclerView.setNestedScrollingEnabled(false);
                    }else if(Type.equals("likes_comments")){
                        likesCommentsBeans.clear();
                        likesCommentsBeans.addAll(response.body().getData().getLikes_comments());
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        InboxCommentLikeAdapter inboxCommentLikeAdapter = new InboxCommentLikeAdapter(activity, activity, likesCommentsBeans);
                        recyclerView.setAdapter(inboxCommentLikeAdapter);
                        inboxCommentLikeAdapter.notifyDataSetChanged();
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }

            @Override
            public void onFailure(Call<InboxResponse> call, Throwable t) {
                // A failed request keeps the current list and the refresh flag; only the dialog
                // and the pull-to-refresh spinner are stopped.
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing())
                    swipeContainer.setRefreshing(false);

            }
        });
    }

    /**
     * Builds a rectangle-focus showcase from a custom layout and moves its top edge below the
     * header and list. It then stores 0 under the coach-mark key and shows the view. Because of
     * that 0, the check in the invitations branch, which needs 1, fails on later fetches.
     */
    private void coachMarkCircleInvitationDeepLink() {
        LogM.e("coachMarkCircleInvitationDeepLink called");
        fancyShowCaseView = new FancyShowCaseView.Builder(activity)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, 1)
                .customView(R.layout.coachmark_circle_invitation_deeplink, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                        if (recyclerView != null) {
                            // Top margin is header height + 24 + list height. For example, a 150px
                            // header and a 600px list start the overlay 774px down.
                            layoutParams.setMargins(0, rlHeader.getHeight() + 24 + recyclerView.getHeight(), 0, 0);
                            fancyShowCaseView.setLayoutParams(layoutParams);
                        }
                        ((TextView) view.findViewById(R.id.txt_inst_circle_invitation_deeplink)).setText(getString(R.string.circle_invitation_deeplink_coachmark_label));
                        // Tapping the whole panel or the OK button dismisses the overlay, because
                        // closeOnTouch is false below.
                        view.findViewById(R.id.llMain).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseView.hide();
                            }
                        });
                        view.findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fancyShowCaseView.hide();
                            }
                        });
                    }
                })
                .closeOnTouch(false)
                .build();
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARK,0);
        // commit writes synchronously, so the flag is already stored before the overlay appears.
        editor.commit();
        fancyShowCaseView.show();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                // Close follows the same routing as back. With from 0 the screen just finishes;
                // otherwise it starts HomeActivity with the string extra "0" and then finishes.
                if (from == 0) {
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                } else {
                    Intent intent = new Intent(activity, HomeActivity.class);
                    intent.putExtra("from", "0");
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The same routing as the close button, so back and close always leave the screen the same
        // way.
        if (from == 0) {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        } else {
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("from", "0");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate as well as on every return to the screen. It refetches only while
        // REFRESHINBOXDETAIL is true.
        if (Pref.getValueboolean(activity, PrefKey.REFRESHINBOXDETAIL, false)) {
            callInboxListAPI();
        }
    }
}
