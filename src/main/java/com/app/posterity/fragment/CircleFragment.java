/*
 * Shows the user's circles as a header holding the current circle name, which expands into a
 * dropdown list, above a two-tab pager with a stories page and a people page. Building the view
 * registers a "deleteUser" receiver and calls the resubscription endpoint. That call's callback,
 * on success or failure, chains into callCircleListAPI(0), which rebuilds the dropdown, picks the
 * selected circle, saves it as LAST_CIRCLE_SELECTED_ID and broadcasts "circleChanged" to other
 * screens. The REFRESHCIRCLELIST and REFRESHCIRCLELISTREMOVEUSER preference flags, checked on
 * resume and when the fragment becomes visible, trigger later reloads. With no circles it shows an
 * empty state and the user's pending join requests instead.
 */
package com.app.posterity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.CircleSettingActivity;
import com.app.posterity.activity.CreateCircleActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.JoinCircleActivity;
import com.app.posterity.activity.SendGiftActivity;
import com.app.posterity.adapter.CircleDropdownAdapter;
import com.app.posterity.adapter.RequestedCircleAdapter;
import com.app.posterity.responseModel.CircleDropdownModel;
import com.app.posterity.responseModel.RequestedCircleResponse;
import com.app.posterity.responseModel.ResubscriptionModel;
import com.app.posterity.responseModel.UserCircleListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.CoachMarks;
import com.app.posterity.utils.ExpandCollapseAnimation;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CircleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * llDropdown is the container that expands and collapses to show the circle list, and
     * llNoCircle is the empty-state layout shown when the user belongs to no circle.
     */
    LinearLayout llDropdown, llNoCircle;
    RelativeLayout llCircle;
    FrameLayout flCircle;
    ImageView imageViewDropdown;
    TextView textViewCircle;
    /**
     * A fresh animation is built on every toggle, so this holds only the most recent one.
     */
    ExpandCollapseAnimation animation = null;
    /**
     * True while the dropdown is expanded. The header click and every dropdown item click flip it,
     * and it decides both the animation direction and whether the header shows the down or up
     * arrow.
     */
    private boolean mActive = false;
    CircleDropdownAdapter circleDropdownAdapter;
    /**
     * Rows of the dropdown: real circles with tag 2, plus built-in rows with id "A" (settings, tag
     * 0), "C" (join, tag 3) and "D" (create, tag 4). Index 0 holds the selected circle, and the
     * settings row, when present, is kept at index 1.
     */
    ArrayList<CircleDropdownModel> circleDropdownModels = new ArrayList<>();
    RecyclerView recyclerView, recyclerViewJoinCircle;
    RequestedCircleAdapter requestedCircleAdapter;
    /**
     * Backing list for the join-request list in the empty state; it is cleared and refilled on
     * each load.
     */
    ArrayList<RequestedCircleResponse.DataBean.RequestedCirclesBean> requestedCirclesBeans = new ArrayList<>();
    /**
     * Id of the selected circle as a string, compared against the row ids and saved as
     * LAST_CIRCLE_SELECTED_ID.
     */
    String selectedCircleId = "";
    public TabLayout tabBotomNavigationBar;
    /**
     * String resource ids for the tab labels; index 0 labels pager page 0 (stories) and index 1
     * labels page 1 (people).
     */
    private int[] profileTabTexts = new int[]{
            R.string.stories,
            R.string.people
    };
    public ViewPager _viewpager_circle;
    CircleDocumentaryFragment circleDocumentaryFragment;
    CirclePeopleFragment circlePeopleFragment;
    /**
     * Index of the current tab. The tab listener and the page listener both update it so tabs and
     * pager stay in step.
     */
    int SelectedTab = 0;
    NestedScrollView nestedScrollView;
    CoachMarks coachMarks;
    String circleNameCoachMark;
    boolean isAdmin = false;
    /**
     * The "MyPref" preferences are read directly for the coach-mark counters, unlike the other
     * settings, which go through Pref.
     */
    SharedPreferences pref;
    /**
     * Created and registered once in initView, and unregistered in onDestroy.
     */
    MyBroadcastReceiverUpdate myBroadcastReceiverUpdate;
    /**
     * Number of circles in the last non-empty response; a value of 1 picks the first-circle
     * coach-mark variants.
     */
    int circleSize = 0;
    /**
     * Documentary count of the selected circle, passed to the join coach marks.
     */
    int albumSize = 0;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * mParam1 is passed on to both child pages and to purchase intents. A value of "9" forces a
     * reload on every resume, and "1" suppresses the no-circle coach mark.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Puts both values in the arguments bundle, so the system can restore them when it recreates
     * the fragment; onCreate reads them back.
     */
    public static CircleFragment newInstance(String param1, String param2) {
        Log.i("param1", "before" + param1);
        CircleFragment fragment = new CircleFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        Log.i("param1", "after" + param1);
        return fragment;
    }

    /**
     * Runs each time the fragment returns to the foreground and reloads the circle list if another
     * screen has set a refresh flag.
     */
    public void onResume() {
        super.onResume();
        LogM.e("OnResume:Resume");

        // The remove-user flag wins over the plain refresh flag. Mode 2 reselects the first
        // circle, while mode 1 keeps the remembered one.
        if (Pref.getValueboolean(activity, PrefKey.REFRESHCIRCLELISTREMOVEUSER, false))
            callCircleListAPI(2);
        else if (Pref.getValueboolean(activity, PrefKey.REFRESHCIRCLELIST, false))
            callCircleListAPI(1);
        // Independent of the flags above, so with "9" a second mode-1 request can follow one that
        // was just started.
        if (mParam1.equals("9")) {
            Log.i("onResume", "flag 9");
            callCircleListAPI(1);

        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * come only through newInstance.
     */
    public CircleFragment() {

    }

    /**
     * The pager can call this before the view exists, so it returns early until the activity is
     * attached and onCreateView has set rootview.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() == null) {
                return;
            }

            if (rootview == null) {
                return;
            }

            // Same flag priority as onResume: a removed user triggers mode 2, otherwise a pending
            // refresh triggers mode 1.
            if (Pref.getValueboolean(activity, PrefKey.REFRESHCIRCLELISTREMOVEUSER, false))
                callCircleListAPI(2);
            else if (Pref.getValueboolean(getActivity(), PrefKey.REFRESHCIRCLELIST, false)) {
                callCircleListAPI(1);
            }


            LogM.e("dropdown status:" + mActive);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, so mParam1 is ready when setupViewPager hands it to the child
        // pages.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
            Log.i("mParam1", "+++" + mParam1);
        }
    }

    /**
     * Stays null until onCreateView inflates the layout; setUserVisibleHint uses that to tell
     * whether the view is built.
     */
    private View rootview;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        LogM.e("Log:Circle Created");
        // onViewCreated runs right after onCreateView on the main thread, and the network chain
        // started in initView delivers its callbacks later on that thread, so this object exists
        // before any callback uses it.
        coachMarks = new CoachMarks(activity);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        rootview = inflater.inflate(R.layout.fragment_circle, container, false);
        initView();
        return rootview;
    }

    /**
     * Wires the pager, the tabs, the dropdown and the buttons, registers the receiver and then
     * starts the network chain. The pager adapter and both tabs must exist before
     * getTabAt(SelectedTab) is called, since that returns null on an empty tab bar.
     */
    private void initView() {
        pref = activity.getSharedPreferences("MyPref", 0); // 0 - for private mode
        tabBotomNavigationBar = rootview.findViewById(R.id.tab_bottom_navigation);
        _viewpager_circle = rootview.findViewById(R.id._viewpager);
        // With only two pages, a limit of 1 keeps both child fragments alive while the user
        // switches between them.
        _viewpager_circle.setOffscreenPageLimit(1);
        setupViewPager(_viewpager_circle);
        setupTabs();
        tabBotomNavigationBar.getTabAt(SelectedTab).select();
        _viewpager_circle.setCurrentItem(SelectedTab);
        setSelectedTab();
        // Tapping a tab, or tapping it again, first pops the whole framework back stack of the
        // hosting activity, so any screen pushed over the pager is removed before the page
        // changes. Errors while popping are only printed.
        tabBotomNavigationBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Log.e("fragmentCounter", "" + activity.getFragmentManager().getBackStackEntryCount());
                try {
                    // Pops one entry at a time until the count reaches zero, since each immediate
                    // pop lowers the count by one.
                    while (activity.getFragmentManager().getBackStackEntryCount() > 0)
                        activity.getFragmentManager().popBackStackImmediate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                SelectedTab = tab.getPosition();
                _viewpager_circle.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                _viewpager_circle.setCurrentItem(tab.getPosition());
                SelectedTab = tab.getPosition();
                Log.e("fragmentCounter", "" + activity.getFragmentManager().getBackStackEntryCount());
                try {
                    while (activity.getFragmentManager().getBackStackEntryCount() > 0)
                        activity.getFragmentManager().popBackStackImmediate();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Keeps the tabs in step when the user swipes. For example, a swipe to page 1 sets
        // SelectedTab to 1, and setSelectedTab moves the highlight to the people tab.
        _viewpager_circle.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                SelectedTab = position;
                setSelectedTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        llDropdown = rootview.findViewById(R.id.llDropdown);
        llCircle = rootview.findViewById(R.id.llCircle);
        llCircle.setOnClickListener(this);
        imageViewDropdown = (ImageView) rootview.findViewById(R.id.imageViewDropdown);
        nestedScrollView = rootview.findViewById(R.id.nestedScrollView);
        textViewCircle = rootview.findViewById(R.id.textViewCircle);
        Button buttonCreate = rootview.findViewById(R.id.buttonCreate);
        buttonCreate.setOnClickListener(this);
        Button buttonJoin = rootview.findViewById(R.id.buttonJoin);
        buttonJoin.setOnClickListener(this);
        Button buttonSendGift = rootview.findViewById(R.id.buttonSendGift);
        buttonSendGift.setOnClickListener(this);
        ImageView imageViewInfo = rootview.findViewById(R.id.imageViewInfo);
        imageViewInfo.setOnClickListener(this);
        llNoCircle = rootview.findViewById(R.id.llNoCircle);
        flCircle = rootview.findViewById(R.id.flCircle);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        // A new LinearLayoutManager defaults to vertical, so the dividers fall between the
        // dropdown rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(getActivity()).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerViewJoinCircle = rootview.findViewById(R.id.recyclerViewJoinCircle);
        // The join-request list does not scroll on its own and lets the surrounding scroll view
        // move it.
        recyclerViewJoinCircle.setNestedScrollingEnabled(false);

        IntentFilter filter = new IntentFilter();
        filter.addAction("deleteUser");
        // The null check stops a second registration if the view is rebuilt while this fragment
        // instance survives.
        if (myBroadcastReceiverUpdate == null) {
            myBroadcastReceiverUpdate = new MyBroadcastReceiverUpdate();
            activity.registerReceiver(myBroadcastReceiverUpdate, filter);
        }
        // Starts the chain: the resubscription response always ends in callCircleListAPI(0), which
        // fills the dropdown.
        callResubscriptionAPI();


    }

    /**
     * Clears the selected state on the custom view of the tab that is currently selected, then
     * sets it on the SelectedTab tab and selects that tab. When those are the same tab, it ends up
     * marked. Selecting can fire onTabSelected, which pops the back stack and shows the same page.
     */
    public void setSelectedTab() {
        (tabBotomNavigationBar.getTabAt(tabBotomNavigationBar.getSelectedTabPosition())).getCustomView().setSelected(false);
        (tabBotomNavigationBar.getTabAt(SelectedTab)).getCustomView().setSelected(true);
        (tabBotomNavigationBar.getTabAt(SelectedTab)).select();
    }

    /**
     * Builds two tabs from the same layout with the icon hidden and the labels from
     * profileTabTexts. They must be added in the order the pager adapter holds its pages.
     */
    private void setupTabs() {
        // Set the custom view of each tab
        View view = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_you, null);
        TextView tv = view.findViewById(R.id.title);
        tv.setText(profileTabTexts[0]);
        ImageView img = view.findViewById(R.id.icon);
        img.setVisibility(View.GONE);

        View view2 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_you, null);
        TextView tv2 = view2.findViewById(R.id.title);
        tv2.setText(profileTabTexts[1]);
        ImageView img2 = view2.findViewById(R.id.icon);
        img2.setVisibility(View.GONE);

        tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(view));
        tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(view2));

    }

    /**
     * The pages belong to the child fragment manager, so they live inside this fragment. The
     * instances are kept in fields so the coach marks can reach the stories page's recyclerView.
     */
    private void setupViewPager(ViewPager viewPager) {
        circleDocumentaryFragment = CircleDocumentaryFragment.newInstance(mParam1, "");
        circlePeopleFragment = CirclePeopleFragment.newInstance(mParam1, "");
        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(circleDocumentaryFragment, "");
        adapter.addFragment(circlePeopleFragment, "");
        viewPager.setAdapter(adapter);
    }

    /**
     * Handles the header, the create, join and gift buttons, and the info icon.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llCircle:
                // The same 500 argument is used both ways; the third argument is 1 for collapsing
                // and 0 for expanding, paired with clearing or setting mActive and the arrow icon.
                if (mActive) {
                    animation = new ExpandCollapseAnimation(llDropdown, 500, 1, activity);
                    mActive = false;
                    textViewCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0);


                } else {
                    animation = new ExpandCollapseAnimation(llDropdown, 500, 0, activity);
                    mActive = true;
                    textViewCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);

                }
                llDropdown.startAnimation(animation);
                break;
            case R.id.buttonCreate:
                // Users who are not subscribed are sent to the purchase screen tagged
                // "CreateCircle". Subscribers open circle creation with from "0", while the
                // dropdown's create row sends "1".
                if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                    Intent intent = new Intent(activity, AppPurchaseActivity.class);
                    intent.putExtra("PurchaseFrom", "CreateCircle");
                    intent.putExtra("fromHome", mParam1);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    Intent intent = new Intent(activity, CreateCircleActivity.class);
                    intent.putExtra("from", "0");
                    startActivity(intent);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
                break;
            case R.id.buttonJoin:
                startActivity(new Intent(activity, JoinCircleActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.imageViewInfo:
                // Opens the support page in whatever app handles ACTION_VIEW for that address.
                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                marketIntent.setData(Uri.parse("https://www.app-support.example/support"));
                startActivity(marketIntent);
                break;
            case R.id.buttonSendGift:
                startActivity(new Intent(activity, SendGiftActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    /**
     * Reloads the circle list and rebuilds the dropdown. The from argument picks how the selection
     * is chosen. With 0 or 2 the first circle in the response becomes selected and its id is
     * stored as LAST_CIRCLE_SELECTED_ID. With 1 the stored LAST_CIRCLE_SELECTED_ID is kept and
     * moved to the top of the list. Values 0 and 2 also broadcast "circleChanged".
     */
    public void callCircleListAPI(final int from) {
        // The dialog shown here is dismissed first thing in both callbacks, before anything else
        // runs.
        progressUtils.showProgressDialog("Please wait...");
        Log.i("callCircleListAPI", "calleed");

        HashMap<String, String> params = new HashMap<>();
        // A missing token is sent as "0".
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        ApiClient.getClient().user_circle_list(params).enqueue(new Callback<UserCircleListResponse>() {
            @Override
            public void onResponse(Call<UserCircleListResponse> call, Response<UserCircleListResponse> response) {
                progressUtils.dismissProgressDialog();
                Log.i("CREATE_CIRCLE", "+++" + response.body());
                // A response that isValidResp rejects leaves the screen and all flags unchanged.
                if (isValidResp(response, true)) {
                    // Clearing the flag here stops onResume and setUserVisibleHint from repeating
                    // a mode-2 reload.
                    Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELISTREMOVEUSER, false);
                    // Subscription state is refreshed on every successful load; a response with no
                    // user counts as not subscribed.
                    if (response.body().getUser() != null) {
                        Pref.setValueboolean(activity, PrefKey.IS_SUBSCRIBED, response.body().getUser().isIs_subscribed());
                        Log.i("CIRCLE", "1 " + response.body().getUser().isIs_subscribed());

                    } else {
                        Pref.setValueboolean(activity, PrefKey.IS_SUBSCRIBED, false);
                        Log.i("CIRCLE", "2 false");
                    }
                    // Non-empty list: show the circle area, hide the empty state, and rebuild the
                    // dropdown from scratch.
                    if (response.body().getData().size() > 0) {
                        Log.i("callCircleListAPI", "calleed size>0");

                        llNoCircle.setVisibility(View.GONE);
                        flCircle.setVisibility(View.VISIBLE);
                        recyclerViewJoinCircle.setVisibility(View.GONE);
                        // Cleared before the rebuild, so repeated loads do not duplicate rows.
                        circleDropdownModels.clear();
                        // The refresh flag is cleared only here, once circles were actually
                        // received.
                        Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, false);
                        // Modes 0 and 2 always select the first circle in the response and
                        // remember it.
                        if (from == 0 || from == 2) {
                            Log.i("callCircleListAPI", "calleed size from" + from);
                            selectedCircleId = String.valueOf(response.body().getData().get(0).getFamily_circle().getFamily_circle_id());
                            albumSize = response.body().getData().get(0).getFamily_circle().getDocumentary_count();
                            Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, selectedCircleId);
                            // The settings row is added only when the user administers that first
                            // circle. It starts at index 0, ahead of the circles, and the swap
                            // loop below moves it to index 1.
                            if (response.body().getData().get(0).isCircle_admin()) {
                                CircleDropdownModel model = new CircleDropdownModel();
                                model.setImage(R.drawable.ic_settings_gray);
                                model.setName("Hive Settings");
                                model.setTag(0);
                                model.setId("A");
                                model.setAlbumCount(0);
                                model.setSelected(false);
                                model.setAdmin(false);
                                circleDropdownModels.add(model);
                                Pref.setValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, true);
                            } else {
                                Pref.setValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false);
                            }
                            // The first load and the refresh after a user is removed tell the
                            // other screens to reload for the newly selected circle.
                            if (from == 0 || from == 2) {
                                Intent intent = new Intent();
                                intent.setAction("circleChanged");
                                activity.sendBroadcast(intent);
                            }
                        }
                        Log.i("callCircleListAPI", "calleed size out from");
                        // The header shows the first circle for now; mode 1 may replace it below
                        // with the remembered circle's name.
                        textViewCircle.setText(response.body().getData().get(0).getFamily_circle().getCircle_name());
                        Pref.setIntValue(activity, PrefKey.USERCIRCLECOUNT, response.body().getData().size());
                        circleSize = response.body().getData().size();

                        // Each circle becomes a tag-2 row carrying its id as a string and its
                        // documentary count. The first response item is marked as selected.
                        for (int i = 0; i < response.body().getData().size(); i++) {
                            CircleDropdownModel model = new CircleDropdownModel();
                            model.setImage(R.drawable.ic_burns_family_circle);
                            model.setName(response.body().getData().get(i).getFamily_circle().getCircle_name());
                            model.setTag(2);
                            model.setAlbumCount(response.body().getData().get(i).getFamily_circle().getDocumentary_count());
                            model.setId(response.body().getData().get(i).getFamily_circle().getFamily_circle_id() + "");
                            if (i == 0)
                                model.setSelected(true);
                            else
                                model.setSelected(false);

                            model.setAdmin(response.body().getData().get(i).isCircle_admin());
                            circleDropdownModels.add(model);
                        }
                        // In mode 1 the settings row is appended at the end only if the remembered
                        // circle is one the user administers; the reorder loop below moves it to
                        // index 1.
                        if (from == 1) {
                            for (int i = 0; i < circleDropdownModels.size(); i++) {
                                if (Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, "").equals(circleDropdownModels.get(i).getId())) {
                                    if (circleDropdownModels.get(i).isAdmin()) {
                                        CircleDropdownModel model = new CircleDropdownModel();
                                        model.setImage(R.drawable.ic_settings_gray);
                                        model.setName("Hive Settings");
                                        model.setTag(0);
                                        model.setId("A");
                                        model.setAlbumCount(0);
                                        model.setSelected(false);
                                        model.setAdmin(false);
                                        circleDropdownModels.add(model);
                                    }
                                }
                            }
                        }
                        // The join and create rows are always appended after the circles and the
                        // settings row.
                        CircleDropdownModel model2 = new CircleDropdownModel();
                        model2.setImage(R.drawable.ic_join_family);
                        model2.setName("Join a Hive");
                        model2.setTag(3);
                        model2.setId("C");
                        model2.setAlbumCount(0);
                        model2.setSelected(false);
                        model2.setAdmin(false);
                        circleDropdownModels.add(model2);
                        CircleDropdownModel model3 = new CircleDropdownModel();
                        model3.setImage(R.drawable.ic_create_new_circle_ad);
                        model3.setName("Create a Hive");
                        model3.setTag(4);
                        model3.setId("D");
                        model2.setAlbumCount(0);
                        model3.setAdmin(false);
                        model3.setSelected(false);
                        circleDropdownModels.add(model3);
                        // Moves the chosen circle to index 0. Example: first circle "7" is
                        // administered, so the list is [A, 7, 9, C, D]; "7" matches at i=1,
                        // swap(1,0) gives [7, A, 9, C, D], and settings ends up at index 1.
                        if (from == 0 || from == 2) {
                            for (int i = 0; i < circleDropdownModels.size(); i++) {
                                if (selectedCircleId.equals(circleDropdownModels.get(i).getId())) {
                                    Collections.swap(circleDropdownModels, i, 0);
                                }
                            }
                        } else {
                            // Example: remembered "9" is administered and circles are [7, 9], so
                            // the list is [7, 9, C, D, A]. At i=1 "9" matches and swap(1,0) gives
                            // [9, 7, C, D, A] and its name in the header. At i=4 "A" matches and
                            // swap(4,1) gives [9, A, C, D, 7]. If the remembered id is absent,
                            // nothing moves and the first circle stays shown.
                            for (int i = 0; i < circleDropdownModels.size(); i++) {
                                if (Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, "").equals(circleDropdownModels.get(i).getId())) {
                                    Collections.swap(circleDropdownModels, i, 0);
                                    textViewCircle.setText(circleDropdownModels.get(0).getName());
                                    albumSize = circleDropdownModels.get(0).getAlbumCount();
                                }
                                if (circleDropdownModels.get(i).getId().equals("A")) {
                                    Collections.swap(circleDropdownModels, i, 1);
                                }
                            }
                            // The admin flag follows whatever row ended up at index 0.
                            if (circleDropdownModels.get(0).isAdmin())
                                Pref.setValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, true);
                            else
                                Pref.setValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false);
                            // Mode 1 broadcasts as well, so every successful non-empty load tells
                            // listeners to reload for the current circle.
                            Intent intent = new Intent();
                            intent.setAction("circleChanged");
                            activity.sendBroadcast(intent);
                        }

                        // A new adapter and click listener are attached on every load, bound to
                        // the rebuilt list.
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        recyclerView.setNestedScrollingEnabled(false);
                        recyclerView.setHasFixedSize(false);
                        circleDropdownAdapter = new CircleDropdownAdapter(activity, circleDropdownModels);
                        recyclerView.setAdapter(circleDropdownAdapter);
                        // Every item tap first toggles the dropdown exactly as the header does,
                        // then acts on the row's tag.
                        circleDropdownAdapter.setMitemClickListener(new CircleDropdownAdapter.itemClickListener() {
                            @Override
                            public void itemViewClickListner(int position) {
                                LogM.e("Tag:" + circleDropdownModels.get(position).getTag());
                                if (mActive) {
                                    animation = new ExpandCollapseAnimation(llDropdown, 500, 1, activity);
                                    mActive = false;
                                    textViewCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_dropdown, 0);
                                } else {
                                    animation = new ExpandCollapseAnimation(llDropdown, 500, 0, activity);
                                    mActive = true;
                                    textViewCircle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_up_arrow, 0);
                                }
                                llDropdown.startAnimation(animation);
                                // Tag 0 (settings) is gated on subscription. Subscribers open the
                                // settings screen for the remembered circle, not for the tapped
                                // row.
                                if (circleDropdownModels.get(position).getTag() == 0) {
                                    if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                                        Intent intent = new Intent(activity, AppPurchaseActivity.class);
                                        intent.putExtra("PurchaseFrom", "CircleFragment");
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    } else {
                                        Intent intent = new Intent(activity, CircleSettingActivity.class);
                                        intent.putExtra("selectedCircleId", Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, ""));
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    }
                                } else if (circleDropdownModels.get(position).getTag() == 2) {
                                    textViewCircle.setText(circleDropdownModels.get(position).getName());
                                    selectedCircleId = circleDropdownModels.get(position).getId();
                                    albumSize = circleDropdownModels.get(position).getAlbumCount();
                                    Pref.setValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, circleDropdownModels.get(position).isAdmin());
                                    LogM.e("isAdmin circle:" + Pref.getValueboolean(activity, PrefKey.IS_CIRCLE_ADMIN, false));
                                    // whether the settings entry is already in the list
                                    boolean flag = false;
                                    for (int i = 0; i < circleDropdownModels.size(); i++) {
                                        if (circleDropdownModels.get(i).getId().equals("A")) {
                                            flag = true;
                                            break;
                                        }
                                    }
                                    // An administered circle gets the settings row inserted at
                                    // index 1 if it is missing. Otherwise an existing settings row
                                    // is removed from index 1, where the builds above keep it.
                                    // Example: [7, A, 9, C, D] and tap "9" (not admin): remove(1)
                                    // gives [7, 9, C, D], then the swap gives [9, 7, C, D].
                                    if (circleDropdownModels.get(position).isAdmin()) {
                                        if (!flag) {
                                            CircleDropdownModel model = new CircleDropdownModel();
                                            model.setImage(R.drawable.ic_settings_gray);
                                            model.setName("Hive Settings");
                                            model.setAlbumCount(0);
                                            model.setTag(0);
                                            model.setId("A");
                                            model.setSelected(false);
                                            model.setAdmin(false);
                                            circleDropdownModels.add(1, model);
                                        }
                                    } else {
                                        if (flag) {
                                            circleDropdownModels.remove(1);
                                        }
                                    }
                                    // Moves the tapped circle to index 0. Example: [9, 7, C, D]
                                    // and tap "7" (admin): the insert gives [9, A, 7, C, D], and
                                    // swap(2,0) gives [7, A, 9, C, D].
                                    for (int i = 0; i < circleDropdownModels.size(); i++) {
                                        if (selectedCircleId.equals(circleDropdownModels.get(i).getId())) {
                                            Collections.swap(circleDropdownModels, i, 0);
                                        }
                                    }
                                    // The new choice is saved, the pager jumps back to the stories
                                    // tab, and "circleChanged" lets other screens reload.
                                    Pref.setValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, selectedCircleId);
                                    if (_viewpager_circle != null)
                                        _viewpager_circle.setCurrentItem(0);
                                    if (tabBotomNavigationBar != null)
                                        tabBotomNavigationBar.getTabAt(0).select();
                                    circleDropdownAdapter.notifyDataSetChanged();
                                    Intent intent = new Intent();
                                    intent.setAction("circleChanged");
                                    activity.sendBroadcast(intent);
                                } else if (circleDropdownModels.get(position).getTag() == 3) {
                                    Intent intent = new Intent(activity, JoinCircleActivity.class);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                } else if (circleDropdownModels.get(position).getTag() == 4) {
                                    if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
                                        Intent intent = new Intent(activity, AppPurchaseActivity.class);
                                        intent.putExtra("PurchaseFrom", "CreateHive");
                                        intent.putExtra("fromHome", mParam1);
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    } else {
                                        Intent intent = new Intent(activity, CreateCircleActivity.class);
                                        intent.putExtra("from", "1");
                                        startActivity(intent);
                                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                    }
                                }
                            }
                        });

                        // Picks at most one coach mark. A creation counter of 1 wins. Otherwise
                        // the join counter at 1 with type 1 shows the join walkthrough, and with
                        // type 2 dismisses it. A single circle uses the first-time variants.
                        LogM.e("data:==-"+circleSize+","+pref.getInt(PrefKey.CIRCLECREATECOACHMARK, 0));
                        if(circleSize ==1){
                            if(pref.getInt(PrefKey.CIRCLECREATECOACHMARK, 0)==1){
                                LogM.e("call coachmark:==4");
                                coachMarks.coachMarkCircleCreatedFirstTime(llCircle,tabBotomNavigationBar,recyclerView,circleDocumentaryFragment.recyclerView);
                            }
                            else if(pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 0)==1&&
                                    pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 0)==1){
                                LogM.e("call coachmark:==5");
                                coachMarks.joinCircleNewCoachmark(textViewCircle.getText().toString(),llCircle,tabBotomNavigationBar,albumSize);
                            }
                            else if(pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 0)==1&&
                                    pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 0)==2){
                                LogM.e("call coachmark:==6");
                                coachMarks.coachMarkJoinDismiss();
                            }
                        }else{
                            if(pref.getInt(PrefKey.CIRCLECREATECOACHMARK, 0)==1){
                                LogM.e("call coachmark:==1");
                                coachMarks.coachMarkNewCircleCreated(llCircle,tabBotomNavigationBar,recyclerView,circleDocumentaryFragment.recyclerView);
                            }
                            else if(pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 0)==1&&
                                    pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 0)==1){
                                LogM.e("call coachmark:==2");
                                coachMarks.joinCircleCoachmark(textViewCircle.getText().toString(),llCircle,tabBotomNavigationBar,albumSize);
                            }
                            else if(pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 0)==1&&
                                    pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 0)==2){
                                LogM.e("call coachmark:==3");
                                coachMarks.coachMarkJoinDismiss();
                            }
                        }

                    } else {
                        Log.i("callCircleListAPI", "calleed size<0");

                        llNoCircle.setVisibility(View.VISIBLE);
                        flCircle.setVisibility(View.GONE);
                        recyclerViewJoinCircle.setVisibility(View.VISIBLE);
                        callJoinRequestedCircleAPI();
                        LogM.e("call coachmark:==7");
                        // The no-circle coach mark is skipped when mParam1 is "1" or
                        // CIRCLEFIRSTTIMECOACHMARK is already set. Otherwise it is shown after a
                        // 1000 ms delay on the main thread.
                        if(!mParam1.equals("1")){
                            LogM.e("call coachmark:==8");
                            if(!pref.getBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, false)) {
                                final Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        coachMarks.coachMarkCircleWithNoCircle();
                                    }
                                }, 1000);
                            }
                        }
                        // The join-dismiss coach mark can also run in the empty state when the
                        // join counter is 1 and the type is 2.
                        if(pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE, 0)==1&&
                                pref.getInt(PrefKey.CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE, 0)==2){
                            LogM.e("call coachmark:==9");
                            coachMarks.coachMarkJoinDismiss();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<UserCircleListResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });
    }

    /**
     * Refreshes the subscription and resubscription flags, then always moves on to
     * callCircleListAPI(0). The circle list therefore loads even when this call fails.
     */
    public void callResubscriptionAPI() {
        // The dialog is skipped when the activity is already finishing.
        if (!activity.isFinishing())
            progressUtils.showProgressDialog("Please wait...");
        // Unlike the other calls, this one sends the token on its own and uses "" as the default.
        String token = Pref.getValue(activity, PrefKey.AUTHTOKEN, "");
        ApiClient.getClient().resubscriptions(token).enqueue(new Callback<ResubscriptionModel>() {
            @Override
            public void onResponse(Call<ResubscriptionModel> call, Response<ResubscriptionModel> response) {
                // A null body leaves both stored flags unchanged; the chain still continues below.
                if (response.body() != null) {
                    Log.i("RESPONSE", "RE_SUBSCRIBE" + response.body().getMessage());
                    Pref.setValueboolean(activity, PrefKey.IS_RE_SUBSCRIBED, response.body().isIs_resubscribe());
                    Pref.setValueboolean(activity, PrefKey.IS_SUBSCRIBED, response.body().isIs_subscribed());
                }
                progressUtils.dismissProgressDialog();
                callCircleListAPI(0);
            }

            @Override
            public void onFailure(Call<ResubscriptionModel> call, Throwable t) {

                progressUtils.dismissProgressDialog();
                callCircleListAPI(0);
            }
        });

    }


    /**
     * Fills the join-request list shown in the empty state, replacing its contents and attaching a
     * new adapter on each successful call.
     */
    public void callJoinRequestedCircleAPI() {
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        ApiClient.getClient().requested_circles(params).enqueue(new Callback<RequestedCircleResponse>() {
            @Override
            public void onResponse(Call<RequestedCircleResponse> call, Response<RequestedCircleResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    requestedCirclesBeans.clear();
                    requestedCirclesBeans.addAll(response.body().getData().getRequested_circles());
                    recyclerViewJoinCircle.setLayoutManager(new LinearLayoutManager(activity));
                    requestedCircleAdapter = new RequestedCircleAdapter(activity, requestedCirclesBeans);
                    recyclerViewJoinCircle.setAdapter(requestedCircleAdapter);
                }
            }

            @Override
            public void onFailure(Call<RequestedCircleResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });

    }

    /**
     * Returns the page instances built in setupViewPager by position. Titles are stored, but
     * getPageTitle returns "" because the tabs use custom views.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        /**
         * A NullPointerException raised while the base class commits page changes is caught and
         * printed rather than thrown.
         */
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");

            }
        }

        public CharSequence getPageTitle(int position) {
            return "";
        }



    }
    /**
     * Handles the "deleteUser" broadcast only while the home screen's static pager exists and
     * shows page 0. It shows the "message" extra and reloads in mode 2, which selects the first
     * circle and broadcasts the change.
     */
    private class MyBroadcastReceiverUpdate extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("receiver", "called");
            if(HomeActivity._viewpager!=null&&HomeActivity._viewpager.getCurrentItem()==0){
                Log.i("receiver", "called inside");
                AlertUtils.showSimpleAlert(activity, false, "", intent.getExtras().getString("message"));
                callCircleListAPI(2);
            }

        }
    }
    /**
     * Unregisters in onDestroy, not onDestroyView, which matches the once-per-instance
     * registration guarded in initView.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if(myBroadcastReceiverUpdate!=null)
            activity.unregisterReceiver(myBroadcastReceiverUpdate);
    }
}
