/*
 * A retry screen shown after a gift code is rejected, with a support mail link in its bottom
 * label. initViews turns part of the label's string resource into a coloured, underlined link that
 * calls mailTo, and makes this activity the click listener for back and Next. Next sends the same
 * giftCards_post request as the entry screen, but a success opens PromoCodeSuccessActivity with no
 * extras, and status codes "0" and "1" both show the server's message in an alert instead of
 * leaving. The user therefore stays here after each rejected retry.
 */
package com.app.posterity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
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

public class PromoCodeFailureActivity extends BaseActivity implements View.OnClickListener {
    public ProgressUtils progressUtils;
    protected AppCompatActivity activity;
    private EditText edtPromoCode;
    private ImageView imageViewBack;
    private Button btnNext;
    private TextView tvLabelBottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promo_code_failure);
        initViews();
    }

    private void initViews() {
        activity = PromoCodeFailureActivity.this;
        // Built after activity is assigned, because the helper is constructed with it.
        progressUtils = new ProgressUtils(activity);
        imageViewBack = (ImageView) findViewById(R.id.imageViewBack);
        edtPromoCode = (EditText) findViewById(R.id.edtPromoCode);
        btnNext = (Button) findViewById(R.id.btnNext);
        tvLabelBottom = (TextView) findViewById(R.id.tvLabelBottom);

        // Characters 37..57 of the label act as a mail link
        SpannableString ss = new SpannableString(getResources().getString(R.string.promo_code_not_working));
        // This span receives taps only because LinkMovementMethod is installed on the TextView
        // below.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mailTo();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Turns off the underline ClickableSpan draws by default; the UnderlineSpan added
                // below is a separate span over the same range.
                ds.setUnderlineText(false);
            }
        };
        // Both offsets must lie inside the resource string or setSpan throws
        // IndexOutOfBoundsException; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge
        // outside the span.
        ss.setSpan(clickableSpan, 37, 57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lint_color)), 37,
                57, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new UnderlineSpan(), 37, 57, 0);

        tvLabelBottom.setText(ss);
        // Without a movement method, taps on the TextView are not routed to the ClickableSpan.
        tvLabelBottom.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops a coloured box from flashing over the link when it is
        // pressed.
        tvLabelBottom.setHighlightColor(getResources().getColor(android.R.color.transparent));



        imageViewBack.setOnClickListener(this);
        btnNext.setOnClickListener(this);

    }


    /**
     * Opens a mailto URI with ACTION_VIEW and a preset subject; if no installed app can handle it,
     * ActivityNotFoundException is caught and the tap does nothing.
     */
    public void mailTo() {
        try {
            Intent sendMail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "help@giftdesk.example"));
            sendMail.putExtra(Intent.EXTRA_SUBJECT, "Promo code not working");
            startActivity(sendMail);
        } catch (ActivityNotFoundException anfe) {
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
                // Only the exact empty string is rejected; text made of spaces is still sent.
                if (!edtPromoCode.getText().toString().equals("")){
                    callGiftCardsAPI(edtPromoCode.getText().toString());
                }else {
                    Toast.makeText(activity, "Please Enter Gift Code", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    public void callGiftCardsAPI(String giftCard) {
        // The dialog is skipped while the activity is finishing.
        if (!activity.isFinishing())
            progressUtils.showProgressDialog("Please wait...");
        // Preferences fall back to an empty string when no token is stored.
        String token = Pref.getValue(activity, PrefKey.AUTHTOKEN, "");
        ApiClient.getClient().giftCards_post(token, giftCard).enqueue(new Callback<GiftCardResponse>() {
            @Override
            public void onResponse(Call<GiftCardResponse> call, Response<GiftCardResponse> response) {

                // Cleared first so every reply path, including silent ones, removes the dialog.
                progressUtils.dismissProgressDialog();

                // rstatus 1 with status_code "2" opens the success screen; a null code gives a
                // toast, and any other code shows nothing.
                if (response.body().getRstatus() == 1) {
                    if (response.body().getStatus_code() != null) {
                        if (response.body().getStatus_code().equals("2")) {
                            // No extras are added, so the success screen keeps its defaults: its
                            // header text is not replaced and its purchaseFrom stays "".
                            Intent intent = new Intent(PromoCodeFailureActivity.this, PromoCodeSuccessActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            // Finishing means Back from the success screen skips this retry
                            // screen.
                            finish();
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                        }

                    } else {
                        Toast.makeText(PromoCodeFailureActivity.this, "Something went wrong. Please try again!!", Toast.LENGTH_SHORT).show();
                    }
                }
                // A separate if: rstatus values other than 0 and 1 fall through both blocks
                // silently.
                if (response.body().getRstatus() == 0) {
                    if (response.body().getStatus_code() != null) {
                        // Unlike the entry screen, "0" does not navigate here, because this
                        // already is the failure screen; both "0" and "1" just show the server's
                        // message.
                        if (response.body().getStatus_code().equals("0")) {

                            AlertUtils.showSimpleAlertWithoutTtile(PromoCodeFailureActivity.this.activity, true, "",
                                    response.body().getMessage());

                        }
                        if (response.body().getStatus_code().equals("1")) {
                            AlertUtils.showSimpleAlertWithoutTtile(PromoCodeFailureActivity.this.activity, true, "",
                                    response.body().getMessage());
                        }
                    } else {
                        Toast.makeText(PromoCodeFailureActivity.this, "Something went wrong. Please try again!!", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GiftCardResponse> call, Throwable t) {
                // Network failures only dismiss the dialog, with no message to the user.
                progressUtils.dismissProgressDialog();
            }
        });
    }
}
