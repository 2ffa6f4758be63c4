/*
 * Gives three choices: close, join a circle or create one. Join and create each set the
 * REFRESHCIRCLELIST preference, open JoinCircleActivity or CreateCircleActivity with from set to
 * "0", and finish this screen.
 */
package com.app.posterity.activity;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.posterity.R;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

public class NoCircleActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_circle);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        Button buttonJoin = (Button) findViewById(R.id.buttonJoin);
        buttonJoin.setOnClickListener(this);
        Button buttonCreate = (Button) findViewById(R.id.buttonCreate);
        buttonCreate.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                // Close finishes without setting the refresh flag and without the slide animation.
                finish();
                break;
            case R.id.buttonJoin:
                // The refresh flag is set before leaving. finish() removes this screen from the
                // back stack, so pressing back on the next screen does not return here.
                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);

                Intent i = new Intent(activity, JoinCircleActivity.class);
                i.putExtra("from", "0");
                startActivity(i);
                finish();
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.buttonCreate:
                Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);

                Intent in = new Intent(activity, CreateCircleActivity.class);
                in.putExtra("from", "0");

                startActivity(in);
                finish();
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }


}
