/*
 * Runs a six-slide onboarding pager with page dots and a Next/Done button, then records that the
 * intro was seen and moves on. onCreate lets the content draw behind a transparent status bar, and
 * it fills the layouts array that sets the adapter's page count, the dots and the button's
 * last-page test. Each page change rebuilds the dots, relabels the button and recolours the bottom
 * bar. Pressing the button on the last slide calls launchHomeScreen, which saves the "intro" flag
 * and opens login or home depending on the ISLOGIN preference.
 */
package com.app.posterity.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.Timer;

public class IntroActivity extends BaseActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private TextView[] dots;
    /**
     * Slide layouts in display order. Adding a slide here also needs an image branch in
     * instantiateItem and enough entries in both dot colour arrays, which are indexed by page.
     */
    private int[] layouts;
    private TextView buttonStart;
    private MyViewPagerAdapter myViewPagerAdapter;
    Handler handler;
    Runnable run;
    Timer timer;
    boolean setFlag = true;
    private boolean isLogin;
    RelativeLayout rlBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View window = getWindow().getDecorView();
            // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the content draw behind the
            // status bar, which changeStatusBarColor then makes transparent.
            window.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }

        setContentView(R.layout.activity_intro);
        rlBottom = (RelativeLayout) findViewById(R.id.rlBottom);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        dotsLayout = (LinearLayout) findViewById(R.id.layoutDots);
        buttonStart = (TextView) findViewById(R.id.buttonStart);

        // layouts of all welcome slides
        layouts = new int[]{
                R.layout.intro_slide0,
                R.layout.intro_slide1,
                R.layout.intro_slide2,
                R.layout.intro_slide3,
                R.layout.intro_slide4,
                R.layout.intro_slide5};
        // adding bottom dots
        addBottomDots(0);

        // making notification bar transparent
        changeStatusBarColor();
        myViewPagerAdapter = new MyViewPagerAdapter();
        viewPager.setAdapter(myViewPagerAdapter);
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // checking for last page
                // if last page home screen will be launched
                int current = getItem(+1);
                if (current < layouts.length) {
                    // move to next screen
                    viewPager.setCurrentItem(current);
                } else {
                    launchHomeScreen();
                }
            }
        });
    }

    /**
     * Viewpager change listener
     */
    ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // The dots are rebuilt from scratch for each selected page rather than recoloured in
            // place.
            addBottomDots(position);

            // changing the next button text 'Next' / 'Done'
            if (position == layouts.length - 1) {
                // last page. make button text to Done
                dotsLayout.setVisibility(View.VISIBLE);
                buttonStart.setVisibility(View.VISIBLE);
                buttonStart.setText("Done");
            } else {
                // still pages are left
                buttonStart.setText("Next");
                dotsLayout.setVisibility(View.VISIBLE);
                buttonStart.setVisibility(View.VISIBLE);
            }

            // Only the first slide gets a white bottom bar; slides 1 through 5 all use the yellow
            // colour.
            if (position == 0) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.white));
            } else if (position == 1) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.intro_yellow));
            } else if (position == 2) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.intro_yellow));
            } else if (position == 3) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.intro_yellow));
            } else if (position == 4) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.intro_yellow));
            } else if (position == 5) {
                rlBottom.setBackgroundColor(getResources().getColor(R.color.intro_yellow));
            }

            if (position == 4) {
                setFlag = false;
            } else {
                setFlag = true;
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
            // Scroll-state changes are only logged and do not affect the UI.
            LogM.e("ViewpagerSelected", "=>" + arg0);
        }
    };

    /**
     * Making notification bar transparent
     */
    private void changeStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * View pager adapter
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        public MyViewPagerAdapter() {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Every slide layout must contain a view with id imageView, because the lookup result
            // is used without a check.
            layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(layouts[position], container, false);
            container.addView(view);
            ImageView imageView = view.findViewById(R.id.imageView);
            // Positions 0 to 5 map to drawables android_1 to android_6. Any higher position keeps
            // whatever image its layout declares.
            if (position == 0) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_1));
            } else if (position == 1) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_2));
            } else if (position == 2) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_3));
            } else if (position == 3) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_4));
            } else if (position == 4) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_5));
            } else if (position == 5) {
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.android_6));
            }


            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // Pages are matched by their root view, because instantiateItem returns the same view
            // it added to the container.
            return view == obj;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            // Removes the view that instantiateItem added. A page dropped this way is inflated
            // again when the user pages back to it.
            container.removeView(view);
        }
    }

    private void addBottomDots(int currentPage) {
        // A new array is made on every call, and the old dot views are removed before one TextView
        // per slide is added.
        dots = new TextView[layouts.length];

        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(this);
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(35);
            // Every dot first gets the inactive colour at the current page's index, and then only
            // the current dot gets the active colour. For example, on page 2 all dots use
            // colorsInactive[2] and dot 2 uses colorsActive[2].
            dots[i].setTextColor(colorsInactive[currentPage]);
            dotsLayout.addView(dots[i]);
        }

        // The length check only matters if layouts is empty, where indexing the array would fail.
        if (dots.length > 0)
            dots[currentPage].setTextColor(colorsActive[currentPage]);
    }

    private int getItem(int i) {
        return viewPager.getCurrentItem() + i;
    }

    /**
     * Marks the intro as seen and opens the login or home screen
     */
    private void launchHomeScreen() {
        // Mode 0 is MODE_PRIVATE. apply saves the "intro" boolean asynchronously, so the next
        // activity can start before the disk write finishes.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MyPref", 0);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("intro", true);
        editor.apply();
        isLogin = Pref.getValueboolean(this, PrefKey.ISLOGIN, false);
        // A missing login value counts as logged out, so the login and sign-up screen opens.
        if (!isLogin) {
            startActivity(new Intent(IntroActivity.this, LoginSignupActivity.class));
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        } else {
            Intent intent = new Intent(IntroActivity.this, HomeActivity.class);
            // HomeActivity gets the string "2" as its from extra, whereas InboxDetailActivity
            // sends "0" when it opens home.
            intent.putExtra("from", "2");
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

}
