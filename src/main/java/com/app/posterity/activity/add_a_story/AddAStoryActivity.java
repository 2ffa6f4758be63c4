package com.app.posterity.activity.add_a_story;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.activity.BaseActivity;

/**
 * Two-step story wizard in a pager: StoryMediaFragment picks the narration (video or audio), then
 * StoryDetailFragment takes the title, photo, date, place and tags and uploads. Both steps read
 * and fill addAStoryModel and drive the header's textViewDone ("Next", then "Upload").
 * Optional extras, as for the story form: "from" ("1" answers a story request), "create" (int),
 * "documentary_id", "story_request_id", "photo_url", "family_circle_id", "imagesPath", "title".
 */
public class AddAStoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static so the fragments can turn the page. The steps ask for page 3; ViewPager clamps a
     * page past the end to the last one, which is the detail step.
     */
    public static ViewPager _viewpager;
    public TextView textViewDone;
    public AddAStoryModel addAStoryModel = new AddAStoryModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_a_story);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        readExtras(getIntent());
        initView();
    }

    private void readExtras(Intent intent) {
        addAStoryModel.setFrom(valueOf(intent.getStringExtra("from"), "0"));
        addAStoryModel.setCreate(intent.getIntExtra("create", 1));
        addAStoryModel.setDocumentary_id(valueOf(intent.getStringExtra("documentary_id"), ""));
        addAStoryModel.setStoryRequestId(valueOf(intent.getStringExtra("story_request_id"), ""));
        addAStoryModel.setImageUrl(valueOf(intent.getStringExtra("photo_url"), ""));
        addAStoryModel.setFamily_circle_id(valueOf(intent.getStringExtra("family_circle_id"), ""));
        addAStoryModel.setPhotoPath(valueOf(intent.getStringExtra("imagesPath"), ""));
        addAStoryModel.setTitle(valueOf(intent.getStringExtra("title"), ""));
    }

    private static String valueOf(String value, String fallback) {
        return value == null ? fallback : value;
    }

    private void initView() {
        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);
        textViewDone = (TextView) findViewById(R.id.textViewDone);
        // "Next" on the media step; the detail step sets its own upload listener when shown.
        textViewDone.setOnClickListener(this);
        _viewpager = (ViewPager) findViewById(R.id._viewpager);
        _viewpager.setAdapter(new StepsAdapter(getSupportFragmentManager()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.textViewDone:
                _viewpager.setCurrentItem(_viewpager.getCurrentItem() + 1);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (_viewpager == findViewById(R.id._viewpager)) {
            _viewpager = null;
        }
        super.onDestroy();
    }

    class StepsAdapter extends FragmentPagerAdapter {

        StepsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return StoryMediaFragment.newInstance("", "");
            }
            return StoryDetailFragment.newInstance("", "");
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
