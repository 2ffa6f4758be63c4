/*
 * Shows a full-screen prompt for a requested story. initView reads the request's description,
 * photo and ids from the launching intent, shows the description, and loads the photo when there
 * is one. The close icon just finishes with a slide-out animation. The add button forwards the ids
 * to AddStoryDetailNewActivity in create mode and then finishes, so back navigation skips this
 * prompt.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.squareup.picasso.Picasso;

public class AddRequestAStoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Filled from the launching intent in initView; if the extras are absent these keep their
     * defaults (null strings, zero ids) and are forwarded as such.
     */
    String photo_url;
    String cover_photo_url;
    int story_request_id;
    int family_circle_id;
    String description;
    int document_id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_request_story);
        // Stretches the window to fill the screen in both directions, whatever size its theme
        // would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }


    private void initView() {
        // Any failure here, such as a missing extras bundle, is only printed; fields read before
        // the failure keep their values and the rest stay at their defaults.
        try {
            cover_photo_url = getIntent().getExtras().getString("cover_photo_url");
            photo_url = getIntent().getExtras().getString("photo_url");
            description = getIntent().getExtras().getString("description");
            document_id = getIntent().getExtras().getInt("document_id");
            story_request_id = getIntent().getExtras().getInt("story_request_id");
            family_circle_id = getIntent().getExtras().getInt("family_circle_id");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        ImageView imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);
        TextView textViewDesc = (TextView) findViewById(R.id.textViewDesc);
        Button buttonAddStory = (Button) findViewById(R.id.buttonAddStory);
        buttonAddStory.setOnClickListener(this);
        FrameLayout frameImage = (FrameLayout) findViewById(R.id.frameImage);
        textViewDesc.setText(description);
        // A null or empty URL hides the whole image frame rather than showing the error drawable.
        if (!TextUtils.isEmpty(photo_url)) {
            frameImage.setVisibility(View.VISIBLE);
            Picasso.with(activity)
                    .load(photo_url)
                    .error(R.drawable.ic_launcher_round)
                    .into(imageViewSelect);
        } else {
            frameImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.buttonAddStory:
                Intent intent = new Intent(activity, AddStoryDetailNewActivity.class);
                // The ints are sent as strings, so an id of 0 arrives as "0"; the value read as
                // document_id goes out under the key documentary_id.
                intent.putExtra("documentary_id", "" + document_id);
                intent.putExtra("create", 1);
                intent.putExtra("from", "1");
                intent.putExtra("story_request_id", "" + story_request_id);
                intent.putExtra("photo_url", photo_url);
                intent.putExtra("family_circle_id", "" + family_circle_id);
                intent.putExtra("full_screen_type", "image");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }
}
