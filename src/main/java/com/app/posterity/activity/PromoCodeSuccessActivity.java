/*
 * Confirmation screen shown after a gift code is redeemed. initViews reads the purchaseFrom,
 * documentary_id, from and fromHome extras that PromoCodeActivity forwards, plus year, which when
 * present is formatted into the tvHeader1 string resource. The back image routes by purchaseFrom
 * to one of three screens. Three values lead to HomeActivity carrying fromHome,
 * "DocumentaryDetailActivity" leads to DocumentaryDetailActivity with the documentary id and int
 * from, and "CreateCircle" leads to CreateCircleActivity. The main button always opens
 * CreateCircleActivity, and each navigation finishes this screen.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;

public class PromoCodeSuccessActivity extends BaseActivity implements View.OnClickListener {
    private ImageView imageViewBack;
    private Button btnCreateHive;
    /**
     * Defaults stand when the intent lacks the extra; PromoCodeFailureActivity sends none, so all
     * of them stay at these values.
     */
    private String fromHome = "";
    private String PurchaseFrom = "";
    private String documentary_id = "";
    private String year = "";
    private int from = 0;
    private TextView tvHeader1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_success);
        initViews();
    }

    private void initViews() {
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        btnCreateHive = (Button) findViewById(R.id.btnCreateHive);

        tvHeader1 = (TextView)findViewById(R.id.tvHeader1);

        imageViewBack.setOnClickListener(this);
        btnCreateHive.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("purchaseFrom")) {
                PurchaseFrom = intent.getStringExtra("purchaseFrom");
                Log.i("PurchaseFrom", "PROMO" + PurchaseFrom);
            }
            if (intent.hasExtra("documentary_id")) {
                documentary_id = intent.getStringExtra("documentary_id");
                Log.i("documentary_id", "PROMO" + documentary_id);
            }
            if (intent.hasExtra("from")) {
                from = intent.getIntExtra("from", 0);
                Log.i("from", "PROMO" + from);
            }
            if (intent.hasExtra("fromHome")) {
                fromHome = intent.getStringExtra("fromHome");
                Log.i("fromHome", "PROMO" + fromHome);
            }
            if (intent.hasExtra("year")) {
                year = intent.getStringExtra("year");
                Log.i("year", "PROMO" + year);
                // getString with an argument formats year into the resource's placeholder; without
                // a year extra the header keeps its layout text.
                tvHeader1.setText(getResources().getString(R.string.your_1_year_storycombs_subscription_has_begun,year));

            }
        }


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewBack:
                // Matching ignores case, so "circlefragment" also matches; the first three
                // branches build the same HomeActivity intent.
                if (PurchaseFrom.equalsIgnoreCase("CirclePeopleListAdapter")) {
                    Intent intent = new Intent(PromoCodeSuccessActivity.this, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    // HomeActivity gets fromHome as a String under the key "from", while
                    // DocumentaryDetailActivity gets the int from under the same key.
                    bundle.putString("from",fromHome);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else if (PurchaseFrom.equalsIgnoreCase("DocumentaryListCircleAdapter")) {
                    Intent intent = new Intent(PromoCodeSuccessActivity.this, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from",fromHome);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else if (PurchaseFrom.equalsIgnoreCase("CircleFragment")) {
                    Intent intent = new Intent(PromoCodeSuccessActivity.this, HomeActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("from",fromHome);
                    intent.putExtras(bundle);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else if (PurchaseFrom.equalsIgnoreCase("DocumentaryDetailActivity")) {
                    Intent intent = new Intent(PromoCodeSuccessActivity.this, DocumentaryDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("documentary_id",documentary_id);
                    bundle.putInt("from",from);
                    intent.putExtras(bundle);
                    // CLEAR_TOP reuses an existing instance lower in the task and removes the
                    // screens stacked above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                } else if (PurchaseFrom.equalsIgnoreCase("CreateCircle")) {
                    // Unlike the other branches, this one sets no CLEAR_TOP flag, so a new
                    // CreateCircleActivity is pushed; "from" is sent as the String "0".
                    Intent intent = new Intent(PromoCodeSuccessActivity.this, CreateCircleActivity.class);
                    intent.putExtra("from","0");
                    startActivity(intent);
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                }

                // If purchaseFrom matches none of the five values, the empty default included, the
                // back tap does nothing and the screen stays.
                break;
            case R.id.btnCreateHive:

                // The button ignores purchaseFrom and always opens CreateCircleActivity with
                // "from" set to the String "0".
                Intent intent = new Intent(PromoCodeSuccessActivity.this, CreateCircleActivity.class);
                intent.putExtra("from","0");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

}
