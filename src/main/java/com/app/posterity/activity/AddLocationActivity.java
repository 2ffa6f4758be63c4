/*
 * Shows an editable location field, filled in beforehand from the location extra, and hands its
 * text back to the caller. Done returns the text, even when empty, under the Location extra with
 * RESULT_OK. Close finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.app.posterity.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;

/*
This class is used for add location
 */
public class AddLocationActivity extends BaseActivity implements View.OnClickListener {

    EditText edt_search;
    /**
     * The empty default keeps the field blank when no extra is passed.
     */
    String location = "";

    /*On create of activity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_location);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView(); // Initialize views of add location activity
    }

    /*This method is used to initialize the views and set onclick listeners to the views*/
    private void initView() {
        try {
            // A missing extras bundle throws here and is caught, leaving location empty.
            location = getIntent().getExtras().getString("location");
        } catch (Exception e) {
            e.printStackTrace();
        }
        edt_search = findViewById(R.id.edt_search);

        if (!TextUtils.isEmpty(location)) {
            edt_search.setText(location);
        }

        findViewById(R.id.textViewDone).setOnClickListener(this);
        findViewById(R.id.imageViewClose).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.textViewDone:
                Intent returnIntent = new Intent();
                // Callers must read the Location key, which differs in case from the location key
                // read in initView.
                returnIntent.putExtra("Location", edt_search.getText().toString());
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }
}
