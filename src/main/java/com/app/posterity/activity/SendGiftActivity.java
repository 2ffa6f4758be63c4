/*
 * Shows a gift screen with a close icon and buttons for one-year and two-year subscriptions, all
 * of which route clicks to one onClick.
 */
package com.app.posterity.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.app.posterity.R;

public class SendGiftActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imageViewClose;
    private Button buttonSendOneYearSub, buttonSendTwoYearSub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);
        initViews();
    }

    private void initViews() {
        imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        buttonSendOneYearSub = (Button) findViewById(R.id.buttonSendOneYearSub);
        buttonSendTwoYearSub = (Button) findViewById(R.id.buttonSendTwoYearSub);
        imageViewClose.setOnClickListener(this);
        buttonSendOneYearSub.setOnClickListener(this);
        buttonSendTwoYearSub.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the one-year button id has a case, and it does nothing but break. Clicks on the
        // close icon or the two-year button match no case, so the screen stays open.
        switch (view.getId()) {
            case R.id.buttonSendOneYearSub: {
                break;
            }
        }
    }
}
