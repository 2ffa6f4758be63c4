/*
 * Collects a gift code, sends it with the stored auth token through ApiClient's giftCards_post
 * request, and routes the user by the reply. onCreate inflates the layout, then initViews caches
 * the views, makes this activity the click listener and copies the optional purchaseFrom,
 * documentary_id, from and fromHome extras into fields. A Next tap with non-empty text starts the
 * request. The asynchronous callback dismisses the progress dialog and branches on rstatus and
 * status_code: 1 with "2" forwards the four caller values plus year to PromoCodeSuccessActivity, 0
 * with "0" opens PromoCodeFailureActivity, and 0 with "1" shows the server message in an alert.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.GiftCardResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ProgressUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromoCodeActivity extends BaseActivity implements View.OnClickListener {
    public ProgressUtils progressUtils;
    /**
     * Set to this instance in initViews and used as the Context for the progress helper, keyboard
     * hiding, toasts and alerts.
     */
    protected AppCompatActivity activity;
    private EditText edtPromoCode;
    private ImageView imageViewBack;
    private Button btnNext;
    /**
     * These defaults stand whenever the launching intent lacks the matching extra, so the success
     * screen then receives "" or 0.
     */
    private String fromHome = "";
    private String PurchaseFrom = "";
    private String documentary_id = "";
    private int from = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code);
        // Must run after setContentView, because findViewById only searches the layout that is
        // already inflated.
        initViews();
    }

    private void initViews() {
        activity = PromoCodeActivity.this;
        // activity is assigned on the line above first, since the helper is built with it.
        progressUtils = new ProgressUtils(activity);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        edtPromoCode = (EditText) findViewById(R.id.edtPromoCode);
        btnNext = (Button) findViewById(R.id.btnNext);

        imageViewBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        Intent intent = getIntent();
        // Each extra is read only when present, so a missing key keeps the field's default.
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
                // getIntExtra returns the fallback 0 if the stored value is not an int.
                from = intent.getIntExtra("from", 0);
                Log.i("from", "PROMO" + from);
            }
            if (intent.hasExtra("fromHome")) {
                fromHome = intent.getStringExtra("fromHome");
                Log.i("fromHome", "PROMO" + fromHome);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewBack:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.btnNext:
                KeyboardUtils.hideKeyboard(activity);
                // Only the exact empty string is rejected; whitespace such as "  " is sent as
                // typed.
                if (!edtPromoCode.getText().toString().equals("")){
                    callGiftCardsAPI(edtPromoCode.getText().toString());
                }else {
                    Toast.makeText(activity, "Please Enter Gift Code", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    public void callGiftCardsAPI(String giftCard) {
        // The dialog is skipped while the activity is finishing, since a window cannot be shown
        // for an activity that is going away.
        if (!activity.isFinishing())
            progressUtils.showProgressDialog("Please wait...");
        String token = Pref.getValue(activity, PrefKey.AUTHTOKEN, "");
        // enqueue sends the request in the background, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the UI calls below are allowed.
        ApiClient.getClient().giftCards_post(token, giftCard).enqueue(new Callback<GiftCardResponse>() {
            @Override
            public void onResponse(Call<GiftCardResponse> call, Response<GiftCardResponse> response) {

                // Dismissed before any branching so that every reply path, including the ones that
                // show nothing, clears the dialog.
                progressUtils.dismissProgressDialog();

                // With rstatus 1, status_code "2" leads to the success screen, a null code gives a
                // toast, and any other code gives no feedback at all.
                if (response.body().getRstatus() == 1) {
                    if (response.body().getStatus_code() != null) {
                        if (response.body().getStatus_code().equals("2")) {
                            Intent intent = new Intent(PromoCodeActivity.this, PromoCodeSuccessActivity.class);
                            intent.putExtra("purchaseFrom", PurchaseFrom);
                            intent.putExtra("fromHome", fromHome);
                            intent.putExtra("documentary_id", documentary_id);
                            intent.putExtra("from", from);
                            // The year from the reply fills the success screen's header text.
                            intent.putExtra("year", response.body().getYears());
                            // CLEAR_TOP removes any activities stacked above an existing
                            // PromoCodeSuccessActivity in the task instead of adding a second one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finishing means Back from the success screen does not return to code
                            // entry.
                            finish();
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }

                    } else {
                        Toast.makeText(PromoCodeActivity.this, "Something went wrong. Please try again!!", Toast.LENGTH_SHORT).show();
                    }
                }
                // This is a separate if rather than an else; rstatus values other than 0 and 1
                // match neither block and the user sees nothing.
                if (response.body().getRstatus() == 0) {
                    if (response.body().getStatus_code() != null) {
                        if (response.body().getStatus_code().equals("0")) {
                            Intent intent = new Intent(PromoCodeActivity.this, PromoCodeFailureActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        }
                        // "0" leaves for the failure screen, while "1" keeps the user here with
                        // the server's message so they can correct the code.
                        if (response.body().getStatus_code().equals("1")) {
                            AlertUtils.showSimpleAlertWithoutTtile(PromoCodeActivity.this.activity, true, "",
                                    response.body().getMessage());
                        }
                    } else {
                        Toast.makeText(PromoCodeActivity.this, "Something went wrong. Please try again!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GiftCardResponse> call, Throwable t) {
                // A transport failure only clears the dialog; no message is shown.
                progressUtils.dismissProgressDialog();
            }
        });
    }
}
