/*
 * Collects a story title before the detail step. A text watcher swaps the idea icon for a Next
 * label as soon as the title is non-empty. The idea icon opens StoryIdeaActivity on top of this
 * screen, while Next hands the title to AddStoryDetailActivity as a new story and finishes, so
 * this screen is not returned to.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;

public class AddStoryActivity extends BaseActivity implements View.OnClickListener {
    EditText edt_story_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story);
        // Fills the screen in both directions, whatever window size the theme sets.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        edt_story_title = (EditText) findViewById(R.id.edt_story_title);
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        final ImageView imageViewIdea = (ImageView) findViewById(R.id.imageViewIdea);
        imageViewIdea.setOnClickListener(this);
        final TextView textViewNext = (TextView) findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);
        // Looks up the same view as the field above; the watcher is attached here and onClick
        // reads the field, so both see the same text.
        EditText edt_story_title = (EditText) findViewById(R.id.edt_story_title);
        edt_story_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Exactly one of the two actions is visible at a time: Next for any non-empty
                // title, the idea icon for an empty one, such as after deleting the last
                // character.
                if (s.length() > 0) {
                    textViewNext.setVisibility(View.VISIBLE);
                    imageViewIdea.setVisibility(View.GONE);
                } else {
                    textViewNext.setVisibility(View.GONE);
                    imageViewIdea.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.imageViewClose:
                finish();
                break;
            case R.id.imageViewIdea:
                Intent intentIdea = new Intent(AddStoryActivity.this, StoryIdeaActivity.class);
                // This screen is not finished, so returning from the ideas screen lands back here
                // with the typed title intact.
                startActivity(intentIdea);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.textViewNext:
                Intent intent = new Intent(this, AddStoryDetailActivity.class);
                // This entry point sends from "0" and an empty userId; the typed title goes as the
                // question.
                intent.putExtra("from", "0");
                intent.putExtra("userId", "");
                intent.putExtra("create", 1);
                intent.putExtra("question", edt_story_title.getText().toString());
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                finish();
                break;
        }
    }
}
