/*
 * Hosts three paged fragments (circle, inbox, you) behind a bottom TabLayout whose custom tab
 * views are built here. An optional "from" extra decides at start-up whether the inbox tab is
 * preselected and whether an InboxDetailActivity opens on top with a given type. The code keeps
 * the tabs and the pager in step itself: selecting or reselecting a tab pops the whole fragment
 * back stack, moves the pager, and records the position in SelectedTab. The pager, tab bar and
 * badge view are exposed through static fields that onDestroy clears, and NotificationCountService
 * is started on each creation.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.fragment.CircleFragment;
import com.app.posterity.fragment.InboxFragment;
import com.app.posterity.fragment.YouFragment;
import com.app.posterity.services.NotificationCountReadService;
import com.app.posterity.services.NotificationCountService;
import com.app.posterity.utils.LogM;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {
  /**
   * Static so code outside this activity can reach the pager, tab bar and badge without a
   * reference to it; they hold the views of the latest created HomeActivity.
   */
  public static ViewPager _viewpager;
  public static TabLayout tabBotomNavigationBar;
  public static TextView textViewNotificationCount;
  CircleFragment circleFragment;

  @Override
  protected void onDestroy() {
    // Clears the statics only if they still point at this instance's views; if a newer
    // HomeActivity has already stored its own, they are left alone.
    if (_viewpager == findViewById(R.id._viewpager)) {
      _viewpager = null;
      tabBotomNavigationBar = null;
      textViewNotificationCount = null;
    }
    super.onDestroy();
  }
  /**
   * Read from the launching intent and used by setupViewPager to choose the start tab and passed
   * to CircleFragment; stays null when absent.
   */
  String from;
  InboxFragment inboxFragment;

  YouFragment youFragment;

  /**
   * Indexed by tab position, 0 circle, 1 inbox, 2 you, matching the order the fragments are added
   * to the adapter.
   */
  private int[] profileTabIcons = {
      R.drawable.tab_circle,
      R.drawable.tab_inbox,
      R.drawable.tab_you,
  };
  private int[] profileTabTexts = {
      R.string.tab_circle,
      R.string.tab_inbox,
      R.string.tab_you,
  };

  /**
   * Position the tab bar and pager should show; some "from" values set it to 1 before the tabs are
   * built.
   */
  int SelectedTab = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_home);

    LogM.e("Log:Home");

    // getExtras() is null when the intent carries no extras; the resulting exception is caught and
    // from stays null.
    try {
      from = getIntent().getExtras().getString("from");

    } catch (Exception e) {
      e.printStackTrace();
    }

    tabBotomNavigationBar = (TabLayout) findViewById(R.id.tab_bottom_navigation);
    _viewpager = (ViewPager) findViewById(R.id._viewpager);
    // Must run before setupTabs and the first select below, since it may change SelectedTab from
    // the "from" extra.
    setupViewPager(_viewpager);
    // A limit of 2 with three pages keeps every fragment alive whichever page is showing.
    _viewpager.setOffscreenPageLimit(2);
    setupTabs();
    // This selection happens before the listener is attached, so it neither pops the back stack
    // nor starts the read service.
    tabBotomNavigationBar.getTabAt(SelectedTab).select();

    _viewpager.setCurrentItem(SelectedTab);

    tabBotomNavigationBar.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        Log.e("fragmentCounter", "" + getSupportFragmentManager().getBackStackEntryCount());
        try {
          // Pops every back-stack entry synchronously so the chosen page shows its root fragment,
          // not a detail pushed while on the previous tab.
          while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }

        SelectedTab = tab.getPosition();
        _viewpager.setCurrentItem(tab.getPosition());
        // Opening the inbox tab (position 1) starts NotificationCountReadService and hides the
        // unread badge.
        if (SelectedTab == 1) {
          try {
            startService(new Intent(getBaseContext(), NotificationCountReadService.class));
          } catch (Exception e) {
            e.printStackTrace();
          }

          textViewNotificationCount.setVisibility(View.GONE);
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

        // Reselecting the current tab returns it to its root by emptying the back stack.
        _viewpager.setCurrentItem(tab.getPosition());
        SelectedTab = tab.getPosition();
        Log.e("fragmentCounter", "" + getSupportFragmentManager().getBackStackEntryCount());

        try {
          while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStackImmediate();
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });

    // The tab is already selected at this point, so only onTabReselected runs; for a SelectedTab
    // of 1, InboxFragment starts the read service and hides the badge once its page shows.
    setSelectedTab();

    try {
      // Started on every creation of this activity.
      startService(new Intent(getBaseContext(), NotificationCountService.class));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Builds one custom view per tab from the parallel icon and text arrays; the inbox tab uses its
   * own layout, custom_bottomtabbar_inbox, and textViewNotificationCount is looked up only after
   * all three tabs are added.
   */
  private void setupTabs() {
    View tab1 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar, null);
    tab1.findViewById(R.id.icon).setBackgroundResource(profileTabIcons[0]);
    ((TextView) tab1.findViewById(R.id.title)).setText(profileTabTexts[0]);

    View tab2 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar_inbox, null);
    tab2.findViewById(R.id.icon).setBackgroundResource(profileTabIcons[1]);
    ((TextView) tab2.findViewById(R.id.title)).setText(profileTabTexts[1]);

    View tab3 = getLayoutInflater().inflate(R.layout.custom_bottomtabbar, null);
    tab3.findViewById(R.id.icon).setBackgroundResource(profileTabIcons[2]);
    ((TextView) tab3.findViewById(R.id.title)).setText(profileTabTexts[2]);

    tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(tab1));
    tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(tab2));
    tabBotomNavigationBar.addTab(tabBotomNavigationBar.newTab().setCustomView(tab3));

    textViewNotificationCount = (TextView) findViewById(R.id.textViewNotificationCount);

    // The first colour is for unselected tab text, the second for selected.
    tabBotomNavigationBar.setTabTextColors(Color.parseColor("#9eb6b9"), Color.parseColor("#ffffff"));
  }

  private void setupViewPager(ViewPager _viewpager) {
    // The order of the addFragment calls sets page positions: circle 0, inbox 1, you 2; only the
    // circle fragment receives the "from" value.
    youFragment = YouFragment.newInstance("", "");
    circleFragment = CircleFragment.newInstance(from, "");
    inboxFragment = InboxFragment.newInstance("", "");

    ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
    adapter.addFragment(circleFragment, "");
    adapter.addFragment(inboxFragment, "");
    adapter.addFragment(youFragment, "");
    _viewpager.setAdapter(adapter);

    // Maps "from" to a start-up action: "1", "3", "5", "6" and "8" select the inbox tab and open
    // InboxDetailActivity with types invitations, admin_invitations, story_requests,
    // circle_requests and admin_invitations, each with an int extra from of 1, while "9" only
    // selects the inbox. For example, "6" sets SelectedTab to 1 and opens circle_requests; any
    // other value keeps tab 0.
    try {
      if (from.equals("1")) {
        SelectedTab = 1;
        Intent intent = new Intent(activity, InboxDetailActivity.class);
        intent.putExtra("type", "invitations");
        intent.putExtra("from", 1);
        startActivity(intent);
      }else if(from.equals("3")){
        SelectedTab = 1;
        Intent intent = new Intent(activity, InboxDetailActivity.class);
        intent.putExtra("type", "admin_invitations");
        intent.putExtra("from", 1);
        startActivity(intent);
      }else if(from.equals("5")){
        SelectedTab = 1;
        Intent intent = new Intent(activity, InboxDetailActivity.class);
        intent.putExtra("type", "story_requests");
        intent.putExtra("from", 1);
        startActivity(intent);
      }else if(from.equals("6")){
        SelectedTab = 1;
        Intent intent = new Intent(activity, InboxDetailActivity.class);
        intent.putExtra("type", "circle_requests");
        intent.putExtra("from", 1);
        startActivity(intent);
      }else if(from.equals("8")){
        SelectedTab = 1;
        Intent intent = new Intent(activity, InboxDetailActivity.class);
        intent.putExtra("type", "admin_invitations");
        intent.putExtra("from", 1);
        startActivity(intent);
      }else if(from.equals("9")){
        Log.i("HomeActivity", "flag 9");
        SelectedTab = 1;
        setSelectedTab();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards the result to each fragment the support manager currently holds, so a fragment that
    // started an activity receives its outcome.
    List<Fragment> fragments = getSupportFragmentManager().getFragments();
    for (Fragment fragment : fragments) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Moves the custom views' selected state from the currently selected tab to SelectedTab, then
   * selects that tab, which fires the tab listener (onTabReselected when it is already the
   * selected one).
   */
  public void setSelectedTab() {
    tabBotomNavigationBar.getTabAt(tabBotomNavigationBar.getSelectedTabPosition()).getCustomView().setSelected(false);
    tabBotomNavigationBar.getTabAt(SelectedTab).getCustomView().setSelected(true);
    tabBotomNavigationBar.getTabAt(SelectedTab).select();
  }

  /**
   * Pager adapter over pre-built fragments: getItem returns the same instances added through
   * addFragment rather than creating new ones, and getPageTitle returns an empty string whatever
   * title was stored.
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

    @Override
    public CharSequence getPageTitle(int position) {
      return "";
    }

    /**
     * A NullPointerException from the support adapter's finishUpdate is caught and printed instead
     * of ending the app.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
      try {
        super.finishUpdate(container);
      } catch (NullPointerException nullPointerException) {
        System.out.println("Catch the NullPointerException in FragmentPagerAdapter.finishUpdate");
      }
    }
  }
}
