/*
 * Runs the circle screen. When its view is created it builds a two-page pager (stories and people
 * child fragments) under a three-tab bar, wires the header dropdown and loads the user's circles
 * from the server. If the user has circles, callCircleListAPI fills the dropdown with them plus
 * action rows, stores the chosen circle id and admin flag in preferences and broadcasts
 * "circleChanged". If the user has none, it shows the empty state and loads pending join requests
 * through callJoinRequestedCircleAPI. The tab and pager listeners keep SelectedTab and both
 * widgets in step. The REFRESHCIRCLELIST preference, set before the create or join screens open,
 * makes onResume and setUserVisibleHint reload the list.
 */
package com.app.posterity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewCompat;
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
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.CircleSettingActivity;
import com.app.posterity.activity.CreateCircleActivity;
import com.app.posterity.activity.JoinCircleActivity;
import com.app.posterity.adapter.CircleDropdownAdapter;
import com.app.posterity.adapter.RequestedCircleAdapter;
import com.app.posterity.responseModel.CircleDropdownModel;
import com.app.posterity.responseModel.RequestedCircleResponse;
import com.app.posterity.responseModel.UserCircleListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.ExpandCollapseAnimation;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Handles its own button, header and dropdown clicks through onClick. It relies on BaseFragment
 * for activity, progressUtils and isValidResp.
 */
public class CircleFragmentTemp extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private View rootview;


    /**
     * These are static, so whichever instance last ran initView owns them; onDestroyView sets them
     * back to null, which is why onClick checks them before use.
     */
    public static TabLayout tabBotomNavigationBar;
    public static ViewPager _viewpager;
    /**
     * Holds the most recent expand or collapse animation built for llDropdown, so the dropdown
     * item handler can start it again.
     */
    ExpandCollapseAnimation animation = null;
    LinearLayout llDropdown,llCircle,llNoCircle;
    ImageView imageViewDropdown;
    NestedScrollView nestedScrollView;
    TextView textViewCircle;
    RecyclerView recyclerView,recyclerViewJoinCircle;
    RequestedCircleAdapter requestedCircleAdapter;
    CircleDropdownAdapter circleDropdownAdapter;
    /**
     * Tracks whether the dropdown is expanded: true after an expand and false after a collapse. It
     * decides which direction the next llCircle click animates.
     */
    private boolean mActive=false;
    /**
     * Backs the dropdown adapter. callCircleListAPI clears and rebuilds it, and the item click
     * handler edits it in place before notifying the adapter.
     */
    ArrayList<CircleDropdownModel>circleDropdownModels=new ArrayList<CircleDropdownModel>();
    ArrayList<RequestedCircleResponse.DataBean.RequestedCirclesBean>requestedCirclesBeans=new ArrayList<RequestedCircleResponse.DataBean.RequestedCirclesBean>();
    FrameLayout flCircle;
    /**
     * Holds the id of the circle shown in the header as a string. It is passed to the settings
     * screen and mirrored into LAST_CIRCLE_SELECTED_ID.
     */
    String selectedCircleId="";

    /**
     * Stores both strings in the argument bundle so they survive re-creation; onCreate reads them
     * back into mParam1 and mParam2.
     */
    public static CircleFragmentTemp newInstance(String param1, String param2) {
        CircleFragmentTemp fragment = new CircleFragmentTemp();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    CircleDocumentaryFragment circleDocumentaryFragment;
    CirclePeopleFragment circlePeopleFragment;

    /**
     * Reloads the circle list on return only when REFRESHCIRCLELIST is set, for example after the
     * create or join screen was opened from here.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogM.e("OnResume:Resume");
        if(Pref.getValueboolean(activity, PrefKey.REFRESHCIRCLELIST,false)) {
            callCircleListAPI();
        }
    }

    /**
     * The pager can call this before the view exists, so the reload only runs once rootview is
     * set, because callCircleListAPI writes into the views that initView binds.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && getActivity() != null) {
          // With no view yet nothing is loaded here; initView makes its own callCircleListAPI call
          // when the view is created.
          if(rootview==null){

          }else {
              if (Pref.getValueboolean(getActivity(), PrefKey.REFRESHCIRCLELIST, false)) {
                  callCircleListAPI();
              }
          }
        }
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
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview=inflater.inflate(R.layout.fragment_circle, container, false);
        initView();
        return rootview;
    }

    /**
     * Clears the static widget references so nothing outside this fragment keeps the destroyed
     * view alive or reaches into it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        tabBotomNavigationBar = null;
        _viewpager = null;
    }

    /**
     * The order matters. The pager adapter and the tabs must exist before getTabAt(SelectedTab)
     * and setSelectedTab run, and every view the API callbacks touch is bound before
     * callCircleListAPI is issued at the end.
     */
    private void initView() {

        tabBotomNavigationBar=rootview.findViewById(R.id.tab_bottom_navigation);
        _viewpager = rootview.findViewById(R.id._viewpager);
        // With only two pages, a limit of 2 keeps both child fragments created while the user
        // switches between them.
        _viewpager.setOffscreenPageLimit(2);
        setupViewPager(_viewpager);
        setupTabs();
        // SelectedTab starts at 0, so a fresh view opens on the stories tab and page.
        tabBotomNavigationBar.getTabAt(SelectedTab).select();
        _viewpager.setCurrentItem(SelectedTab);
        setSelectedTab();
        tabBotomNavigationBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab pops every back-stack entry of the parent fragment manager, one
                // at a time, so any screen pushed over this one is closed first. Exceptions from
                // the pops are only printed, so tab switching still goes on.
                Log.e("fragmentCounter",""+getFragmentManager().getBackStackEntryCount());
                try {
                    while (getFragmentManager().getBackStackEntryCount()>0){
                        getFragmentManager().popBackStackImmediate();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Stores the tab index before moving the pager, so onPageSelected, which fires
                // from setCurrentItem, sees the same value.
                SelectedTab = tab.getPosition();
                _viewpager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting the current tab also clears the parent back stack, so tapping the
                // active tab returns to this screen's root.
                _viewpager.setCurrentItem(tab.getPosition());
                SelectedTab = tab.getPosition();

                Log.e("fragmentCounter",""+getFragmentManager().getBackStackEntryCount());
                try {
                   while (getFragmentManager().getBackStackEntryCount()>0){
                       getFragmentManager().popBackStackImmediate();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        _viewpager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab bar in step when the user swipes pages instead of tapping tabs.
                SelectedTab = position;
                setSelectedTab();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        llDropdown=rootview.findViewById(R.id.llDropdown);
        llCircle=rootview.findViewById(R.id.llCircle);
        llCircle.setOnClickListener(this);
        imageViewDropdown=rootview.findViewById(R.id.imageViewDropdown);
        nestedScrollView=rootview.findViewById(R.id.nestedScrollView);
        textViewCircle=rootview.findViewById(R.id.textViewCircle);
        Button buttonCreate=(Button)rootview.findViewById(R.id.buttonCreate);
        buttonCreate.setOnClickListener(this);
        Button buttonJoin=(Button)rootview.findViewById(R.id.buttonJoin);
        buttonJoin.setOnClickListener(this);
        llNoCircle=rootview.findViewById(R.id.llNoCircle);
        flCircle=rootview.findViewById(R.id.flCircle);
        recyclerView=rootview.findViewById(R.id.recyclerView);

        // A freshly built LinearLayoutManager is vertical by default, so the divider is drawn
        // between dropdown rows.
        DividerItemDecoration dividerItemDecoration= new DividerItemDecoration(recyclerView.getContext(), new LinearLayoutManager(getActivity()).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerViewJoinCircle=rootview.findViewById(R.id.recyclerViewJoinCircle);
        // Disabling nested scrolling lets the join-request list scroll along with the surrounding
        // NestedScrollView instead of on its own.
        recyclerViewJoinCircle.setNestedScrollingEnabled(false);
        // The first load runs as soon as the view is built, whatever the refresh flag says.
        callCircleListAPI();
    }


    /**
     * Returns this same fragment instance.
     */
    CircleFragmentTemp setPrntFrag() {
        return CircleFragmentTemp.this;
    }
    /**
     * Index of the selected tab and page, shared by both listeners and setSelectedTab.
     */
    int SelectedTab = 0;
    /**
     * Tab titles in the pager's page order (stories, people). The pager holds only two pages, so
     * the third tab has no page of its own.
     */
    private int profileTabTexts[] = {R.string.stories, R.string.people, R.string.tags};
    /**
     * Clears the selected state on the custom view of the tab that is selected now, then sets it
     * on the SelectedTab tab and selects that tab. Because the clearing comes first, the right tab
     * still ends up highlighted when both are the same.
     */
    public void setSelectedTab() {
        tabBotomNavigationBar.getTabAt(tabBotomNavigationBar.getSelectedTabPosition()).getCustomView().setSelected(false);
        tabBotomNavigationBar.getTabAt(SelectedTab).getCustomView().setSelected(true);
        tabBotomNavigationBar.getTabAt(SelectedTab).select();

    }

    /**
     * Each tab gets its own inflated custom view so setSelectedTab can toggle that view's selected
     * state; the title comes from profileTabTexts at the same index.
     */
    private void setupTabs() {


        View customTabItem = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_you, null);
        TextView txtItem = customTabItem.findViewById(R.id.title);
        txtItem.setText(profileTabTexts[0]);

        View customTabItem2 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_you, null);
        TextView txtItem2 = customTabItem2.findViewById(R.id.title);
        txtItem2.setText(profileTabTexts[1]);

        View customTabItem3 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_you, null);
        TextView txtItem3 = customTabItem3.findViewById(R.id.title);
        txtItem3.setText(profileTabTexts[2]);

        // The tabs are added in the same order as the pager pages, so tab index and page index
        // match for the first two tabs.
        tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(customTabItem));
        tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(customTabItem2));
        tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(customTabItem3));

    }

    /**
     * Uses the child fragment manager so the pages belong to this fragment rather than to the
     * activity. The page titles are empty because the tab bar draws its own titles.
     */
    private void setupViewPager(ViewPager viewPager) {
        circleDocumentaryFragment = CircleDocumentaryFragment.newInstance("","");
        circlePeopleFragment = CirclePeopleFragment.newInstance("","");

        ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
        adapter.addFragment(circleDocumentaryFragment, "");
        adapter.addFragment(circlePeopleFragment, "");

        viewPager.setAdapter(adapter);
    }

    /**
     * Pager adapter over a fixed list filled through addFragment before setAdapter; getItem
     * returns those prebuilt instances instead of creating new ones.
     */
    class ViewPagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public ViewPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // The position must be below the number of fragments added; otherwise the list throws.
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

        /**
         * A NullPointerException from the base finishUpdate is caught and printed, so the pager
         * update goes on instead of crashing.
         */
        @Override
        public void finishUpdate(ViewGroup container) {
            try {
                super.finishUpdate(container);
            } catch (NullPointerException nullPointerException) {
                System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
            }
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are kept alive, so nothing is destroyed here
        }

        /**
         * The text is always empty, whatever the title passed to addFragment.
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    /**
     * The create and join buttons set REFRESHCIRCLELIST before leaving, so the list reloads on
     * return. The llCircle header toggles the dropdown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonCreate:
                Pref.setValueboolean(activity,PrefKey.REFRESHCIRCLELIST,true);
                Intent intent=new Intent(activity, CreateCircleActivity.class);
                // The "from" extra tells the create screen where it was opened: "0" here from the
                // empty-state button, "1" from the dropdown's create row.
                intent.putExtra("from","0");
                startActivity(intent);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.buttonJoin:
                Pref.setValueboolean(activity,PrefKey.REFRESHCIRCLELIST,true);
                Intent intent1=new Intent(activity, JoinCircleActivity.class);
                startActivity(intent1);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llCircle:
                // Uses mode 1 to collapse when the dropdown is open and mode 0 to expand it, and
                // swaps the arrow icon to match.
                if (mActive) {
                    // 1 collapses the dropdown
                    animation = new ExpandCollapseAnimation(llDropdown, 500, 1,activity);
                    mActive = false;
                    imageViewDropdown.setBackgroundResource(R.drawable.ic_dropdown);
                }else {
                    // 0 expands the dropdown
                    animation = new ExpandCollapseAnimation(llDropdown, 500, 0,activity);
                    mActive = true;
                    imageViewDropdown.setBackgroundResource(R.drawable.ic_up_arrow);
                    // Opening the dropdown also sends the pager and tab bar back to the first
                    // page; the null checks cover a destroyed view.
                    if(_viewpager!=null)
                    _viewpager.setCurrentItem(0);
                    if(tabBotomNavigationBar!=null)
                    tabBotomNavigationBar.getTabAt(0).select();
                }
                // Starts whichever animation the branch above just built.
                llDropdown.startAnimation(animation);
                break;
        }
    }

    /**
     * Fetches the user's circles using the stored auth token, which falls back to "0" when none is
     * saved. It shows a progress dialog that both callbacks dismiss.
     */
    public void callCircleListAPI(){
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String,String>params=new HashMap<String,String>();
        params.put("authentication_token",Pref.getValue(activity, PrefKey.AUTHTOKEN,"0"));
        Call<UserCircleListResponse> call= ApiClient.getClient().user_circle_list(params);
        call.enqueue(new Callback<UserCircleListResponse>() {
            @Override
            public void onResponse(Call<UserCircleListResponse> call, Response<UserCircleListResponse> response) {
                progressUtils.dismissProgressDialog();
                // Nothing more happens unless isValidResp accepts the response.
                if(isValidResp(response,true)){
                    // A non-empty list shows the circle frame, hides the join-request list and
                    // makes the first circle the selected one.
                    if(response.body().getData().size()>0){
                        llNoCircle.setVisibility(View.GONE);
                        flCircle.setVisibility(View.VISIBLE);
                        recyclerViewJoinCircle.setVisibility(View.GONE);
                        // The list is rebuilt from scratch on every load, so older rows do not
                        // pile up.
                        circleDropdownModels.clear();
                        // The refresh flag is cleared only when at least one circle came back.
                        // With no circles it stays set, and each resume reloads again.
                        Pref.setValueboolean(activity,PrefKey.REFRESHCIRCLELIST,false);
                        textViewCircle.setText(response.body().getData().get(0).getFamily_circle().getCircle_name());
                        selectedCircleId=response.body().getData().get(0).getFamily_circle().getFamily_circle_id()+"";
                        Pref.setValue(activity,PrefKey.LAST_CIRCLE_SELECTED_ID,selectedCircleId);
                        Pref.setValueboolean(activity,PrefKey.IS_CIRCLE_ADMIN,response.body().getData().get(0).isCircle_admin());
                        // Other parts of the app can listen for the "circleChanged" action to
                        // reload for the circle just stored in preferences.
                        activity.sendBroadcast(new Intent("circleChanged"));

                        // The settings row (tag 0, id "A") leads the list only when the user is
                        // admin of the first, selected circle. Example: two circles, admin of the
                        // first, gives five rows: settings, circle one (selected), circle two,
                        // join, create.
                        if(response.body().getData().get(0).isCircle_admin()){
                            CircleDropdownModel model = new CircleDropdownModel();
                            model.setImage(R.drawable.ic_settings_gray);
                            model.setName("Circle Setting");
                            model.setTag(0);
                            model.setId("A");
                            model.setSelected(false);
                            model.setAdmin(false);
                            circleDropdownModels.add(model);
                        }
                        // Stores the number of circles, not the number of dropdown rows.
                        Pref.setIntValue(activity,PrefKey.USERCIRCLECOUNT,response.body().getData().size());
                        // Each circle becomes a tag-2 row with its server id as a string. Only
                        // index 0 starts selected, to match the header text set above.
                        for(int i=0;i<response.body().getData().size();i++) {
                            CircleDropdownModel model = new CircleDropdownModel();
                            model.setImage(R.drawable.ic_burns_family_circle);
                            model.setName(response.body().getData().get(i).getFamily_circle().getCircle_name());
                            model.setTag(2);
                            model.setId(response.body().getData().get(i).getFamily_circle().getFamily_circle_id()+"");
                            if(i==0){
                                model.setSelected(true);
                            }else {
                                model.setSelected(false);
                            }
                            model.setAdmin(response.body().getData().get(i).isCircle_admin());
                            circleDropdownModels.add(model);
                        }
                        // The join (tag 3, id "C") and create (tag 4, id "D") rows always close
                        // the list, after the circles.
                        CircleDropdownModel model2 = new CircleDropdownModel();
                        model2.setImage(R.drawable.ic_join_family);
                        model2.setName("Join a Hive");
                        model2.setTag(3);
                        model2.setId("C");
                        model2.setSelected(false);
                        model2.setAdmin(false);
                        circleDropdownModels.add(model2);

                        CircleDropdownModel model3 = new CircleDropdownModel();
                        model3.setImage(R.drawable.ic_create_new_circle_ad);
                        model3.setName("Create a Hive");
                        model3.setTag(4);
                        model3.setId("D");
                        model3.setAdmin(false);
                        model3.setSelected(false);
                        circleDropdownModels.add(model3);

                        // A new layout manager and adapter are set on every load, and the click
                        // listener is attached to the new adapter.
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        circleDropdownAdapter = new CircleDropdownAdapter(activity, circleDropdownModels);
                        recyclerView.setAdapter(circleDropdownAdapter);
                        ViewCompat.setNestedScrollingEnabled(recyclerView,false);
                        // Handles a dropdown row tap by its tag: 0 opens settings for
                        // selectedCircleId, 2 switches circles, and 3 or 4 open the join or create
                        // screen with the refresh flag set.
                        circleDropdownAdapter.setMitemClickListener(new CircleDropdownAdapter.itemClickListener() {
                            @Override
                            public void itemViewClickListner(int position) {
                            LogM.e("Tag:"+circleDropdownModels.get(position).getTag());
                                // Collapses the dropdown if it is open. The line after it starts
                                // the stored animation either way.
                                if (mActive) {
                                    animation = new ExpandCollapseAnimation(llDropdown, 500, 1,activity);
                                    mActive = false;
                                    imageViewDropdown.setBackgroundResource(R.drawable.ic_dropdown);

                                }
                                llDropdown.startAnimation(animation);
                                // Row positions are read from circleDropdownModels as it stands
                                // now, so a position taken before the settings row is added or
                                // removed would point at another row.
                                if(circleDropdownModels.get(position).getTag()==0){
                                    Intent intent = new Intent(activity, CircleSettingActivity.class);
                                    intent.putExtra("selectedCircleId",selectedCircleId);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                }else if(circleDropdownModels.get(position).getTag()==2){
                                    textViewCircle.setText(circleDropdownModels.get(position).getName());
                                    selectedCircleId=circleDropdownModels.get(position).getId();
                                    Pref.setValue(activity,PrefKey.LAST_CIRCLE_SELECTED_ID,selectedCircleId);
                                    Pref.setValueboolean(activity,PrefKey.IS_CIRCLE_ADMIN,circleDropdownModels.get(position).isAdmin());
                                    // Marks every row whose id equals the tapped row's id as
                                    // selected and clears all others, which moves the highlight to
                                    // the chosen circle.
                                    for(int j=0;j<circleDropdownModels.size();j++){
                                             LogM.e("clickData:"+circleDropdownModels.get(j).getId()+","+circleDropdownModels.get(position).getId());

                                          if(circleDropdownModels.get(j).getId().equals(circleDropdownModels.get(position).getId())){
                                              circleDropdownModels.get(j).setSelected(true);
                                          }else {
                                              circleDropdownModels.get(j).setSelected(false);
                                          }
                                        }
                                        // Adds or drops the leading settings row to match the new
                                        // circle's admin flag. It is inserted at index 0 only if
                                        // no tag-0 row is there already. For a non-admin circle a
                                        // leading tag-0 row is removed, and then a leading tag-1
                                        // row if one follows.
                                        if (circleDropdownModels.get(position).isAdmin()) {
                                            if (circleDropdownModels.get(0).getTag() == 0) {

                                            } else {
                                                CircleDropdownModel model = new CircleDropdownModel();
                                                model.setImage(R.drawable.ic_settings_gray);
                                                model.setName("Circle Setting");
                                                model.setTag(0);
                                                model.setId("A");
                                                model.setSelected(false);
                                                model.setAdmin(false);
                                                circleDropdownModels.add(0, model);
                                            }
                                        } else {
                                            if (circleDropdownModels.get(0).getTag() == 0) {
                                                circleDropdownModels.remove(0);
                                            }
                                            if (circleDropdownModels.get(0).getTag() == 1) {
                                                circleDropdownModels.remove(0);
                                            }
                                        }
                                        // The adapter is refreshed after the list edits, and the
                                        // broadcast comes after the new id and admin flag are
                                        // saved, so listeners read the updated preferences.
                                        circleDropdownAdapter.notifyDataSetChanged();
                                        Intent intent = new Intent();
                                        intent.setAction("circleChanged");
                                        activity.sendBroadcast(intent);


                                }else if(circleDropdownModels.get(position).getTag()==3){
                                    // Sets the refresh flag before opening the join screen so the
                                    // list reloads when the user comes back.
                                    Pref.setValueboolean(activity,PrefKey.REFRESHCIRCLELIST,true);
                                    Intent intent=new Intent(activity, JoinCircleActivity.class);
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                }else if(circleDropdownModels.get(position).getTag()==4){
                                    Pref.setValueboolean(activity,PrefKey.REFRESHCIRCLELIST,true);
                                    Intent intent=new Intent(activity, CreateCircleActivity.class);
                                    intent.putExtra("from","1");
                                    startActivity(intent);
                                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                                }
                            }
                        });
                    }else {
                        // With no circles the empty state and the join-request list are shown, and
                        // the pending requests are loaded.
                        llNoCircle.setVisibility(View.VISIBLE);
                        flCircle.setVisibility(View.GONE);
                        recyclerViewJoinCircle.setVisibility(View.VISIBLE);
                        callJoinRequestedCircleAPI();
                    }

                }
            }
            @Override
            public void onFailure(Call<UserCircleListResponse> call, Throwable t) {
                // On a network or parsing failure the progress dialog is dismissed and a generic
                // error alert is shown; the views keep their previous state.
                LogM.e("errrrrrr"+t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity,true,"Error",getString(R.string.response_error));
            }
        });
    }
    /**
     * Loads the circles the user has asked to join, using the same token lookup as the circle
     * list. It is called only when the user belongs to no circle.
     */
    public void callJoinRequestedCircleAPI(){
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String,String>params=new HashMap<String,String>();
        params.put("authentication_token",Pref.getValue(activity, PrefKey.AUTHTOKEN,"0"));
        Call<RequestedCircleResponse> call= ApiClient.getClient().requested_circles(params);
        call.enqueue(new Callback<RequestedCircleResponse>() {
            @Override
            public void onResponse(Call<RequestedCircleResponse> call, Response<RequestedCircleResponse> response) {
                progressUtils.dismissProgressDialog();
                if(isValidResp(response,true)){
                    // The shared list is replaced rather than added to, and a fresh adapter is
                    // attached to the join-request list each time.
                    requestedCirclesBeans.clear();
                    requestedCirclesBeans.addAll(response.body().getData().getRequested_circles());
                    recyclerViewJoinCircle.setLayoutManager(new LinearLayoutManager(activity));
                    requestedCircleAdapter = new RequestedCircleAdapter(activity, requestedCirclesBeans);
                    recyclerViewJoinCircle.setAdapter(requestedCircleAdapter);
                }
            }
            @Override
            public void onFailure(Call<RequestedCircleResponse> call, Throwable t) {
                LogM.e("errrrrrr"+t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity,true,"Error",getString(R.string.response_error));
            }
        });
    }
}
