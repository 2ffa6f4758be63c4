/*
 * Sells a single auto-renewing subscription through Google Play Billing and reports the resulting
 * purchase to the app's server. onCreate opens a billing connection. Once setup succeeds, the
 * product's price is fetched and shown, and the Subscribe button re-queries the product and
 * launches the Play purchase sheet. Play delivers the outcome to onPurchasesUpdated, which posts
 * the purchase JSON to the subscriptions endpoint. A valid server reply then sends the user to a
 * screen chosen by the PurchaseFrom extra. The isConnected flag, set and cleared by the connection
 * callbacks, gates the Subscribe action.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.SubscriptionModel;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for purchase updates and billing connection state, and as the click
 * handler for the close, subscribe and promo-code views.
 */
public class AppPurchaseActivity extends BaseActivity implements PurchasesUpdatedListener, BillingClientStateListener, View.OnClickListener  {

    /**
     * Tag for the purchase-history log lines written by checkPurchased.
     */
    public static final String LOG_TAG = "InAppPurchase: ";
    private static final String TAG = "AppPurchaseActivity";

    private ImageView mIvClose;
    private Button mBtnSubscribe;
    private TextView textView,txtPromoCode;


    private BillingClient mBillingClient;
    /**
     * Latest product details from either details query; overwritten each time a query succeeds.
     */
    private SkuDetails skuDetails;

    /**
     * Product id that onPurchasesUpdated compares, ignoring case, against the first purchase; the
     * same literal is used in both details queries.
     */
    String sku1 = "com.app.story_comb.create_hives";
    /**
     * Equal to the value of BillingClient.SkuType.SUBS.
     */
    String skuType = "subs";
    /**
     * True only after a successful setup and until the service disconnects; getAvailItems does
     * nothing while it is false.
     */
    private boolean isConnected = false;
    private TextView appPurchaseContent, appPurchasePrice;
    /**
     * Name of the calling screen; after a valid server reply it selects the destination, and the
     * empty default matches no branch, so the activity stays open.
     */
    private String PurchaseFrom = "";
    /**
     * These values are carried on unchanged: to PromoCodeActivity and, depending on PurchaseFrom,
     * to DocumentaryDetailActivity (documentary_id, from) or HomeActivity (fromHome).
     */
    String documentary_id = "";
    private int from = 0;
    private String fromHome = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_purchase);
        initView();
    }

    private void initView()
    {



        // Pending purchases are enabled and this activity receives every purchase update. The
        // connection starts at once, and its result arrives later through onBillingSetupFinished
        // or onBillingServiceDisconnected.
        mBillingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(this);



        mIvClose = findViewById(R.id.imageViewClose);
        mBtnSubscribe = findViewById(R.id.btnOnAppPurchase);
        textView = findViewById(R.id.textView);
        txtPromoCode = findViewById(R.id.txtPromoCode);
        appPurchaseContent = findViewById(R.id.appPurchaseContent);
        appPurchasePrice = findViewById(R.id.appPurchasePrice);

        // Titles change only for users not yet subscribed: a former subscriber (IS_RE_SUBSCRIBED
        // true) gets the resubscription wording, a new user the standard wording. Subscribed users
        // keep the layout's text.
        if (!Pref.getValueboolean(activity, PrefKey.IS_SUBSCRIBED, false)) {
            if (!Pref.getValueboolean(activity, PrefKey.IS_RE_SUBSCRIBED, false)) {
                textView.setText(getResources().getString(R.string.purchase_title));
                appPurchaseContent.setText(getResources().getString(R.string.appPurchaseContent));
            }
            else
            {
                textView.setText(getResources().getString(R.string.purchase_title_resubscription));
                appPurchaseContent.setText(getResources().getString(R.string.appPurchaseContentResub));
            }
        }


        mIvClose.setOnClickListener(this);
        mBtnSubscribe.setOnClickListener(this);
        txtPromoCode.setOnClickListener(this);


        // Each extra is read only if present, so missing ones keep their field defaults (empty
        // strings, from = 0).
        Intent i = getIntent();
        if (i != null)
        {
            if (i.hasExtra("PurchaseFrom"))
            {
                PurchaseFrom = i.getStringExtra("PurchaseFrom");
                Log.i("PurchaseFrom", "+" + PurchaseFrom);
            }
            if (i.hasExtra("documentary_id"))
            {
                documentary_id = i.getStringExtra("documentary_id");
                Log.i("documentary_id", "+" + documentary_id);
            }
            if (i.hasExtra("from"))
            {
                from = i.getIntExtra("from",0);
                Log.i("from", "+" + from);
            }
            if (i.hasExtra("fromHome"))
            {
                fromHome = i.getStringExtra("fromHome");
                Log.i("from", "+" + fromHome);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            // Passes the caller extras on to the promo-code screen, clears activities above an
            // existing instance of it with FLAG_ACTIVITY_CLEAR_TOP, and closes this screen.
            case R.id.txtPromoCode:
                Intent intent = new Intent(AppPurchaseActivity.this, PromoCodeActivity.class);
                intent.putExtra("purchaseFrom", PurchaseFrom);
                intent.putExtra("fromHome",fromHome);
                intent.putExtra("documentary_id",documentary_id);
                intent.putExtra("from",from);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            // Starts the purchase path: a fresh details query, then the Play purchase sheet.
            case R.id.btnOnAppPurchase:
                getAvailItems();
                break;
        }
    }

    /**
     * Queries Play for the one subscription product and, on an OK result, launches the purchase
     * with the first returned details. When not connected the tap is ignored, and a non-OK query
     * result shows nothing.
     */
    private void getAvailItems() {
        if (isConnected) {
            List<String> skuList = new ArrayList<> ();
            skuList.add("com.app.story_comb.create_hives");
            SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
            params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

            mBillingClient.querySkuDetailsAsync(params.build(),
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult,
                                                         List<SkuDetails> skuDetailsList) {
                            if (billingResult.getResponseCode() ==
                                    BillingClient.BillingResponseCode.OK)
                            {
                                skuDetails = skuDetailsList.get(0);
                                purchase(skuDetails, skuType);
                            } else {
                                billingResult.getResponseCode();
                            }
                        }
                    });
        }
    }

    /**
     * Opens the Play purchase sheet for the given product. An OK result here only means the sheet
     * was launched; whether the user bought is reported separately to onPurchasesUpdated.
     * ITEM_ALREADY_OWNED and every other code show a toast instead.
     */
    private void purchase(SkuDetails skuDetails, String SubscriptionType) {
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build();
        BillingResult responseCode = mBillingClient.launchBillingFlow(this, flowParams);
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            checkPurchased();
        } else if (responseCode.getResponseCode() ==
                BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Toast.makeText(this, "You have already purchased this item.",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Cannot Purchase Item. Please Try Again.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the account's subscription purchase history and only logs each record's product id;
     * it changes no state and makes no server call.
     */
    private void checkPurchased() {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult responseCode, List<PurchaseHistoryRecord> purchases) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (PurchaseHistoryRecord purchase : purchases) {
                        Log.v(LOG_TAG, "new purchased item" + purchase.getSku());
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i("onResume","Called");
    }

    /**
     * On a successful setup, marks the client usable and fetches the product at once, so its
     * original price shows in the appPurchasePriceNew text before the user taps Subscribe. The
     * same details are cached in skuDetails. A failed setup leaves isConnected as it was, which is
     * false unless an earlier setup succeeded.
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            Log.i("onResume_onBilling","Called");
            isConnected = true;

            if (isConnected) {
                List<String> skuList = new ArrayList<> ();
                skuList.add("com.app.story_comb.create_hives");

                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

                mBillingClient.querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                if (billingResult.getResponseCode() ==
                                        BillingClient.BillingResponseCode.OK)
                                {
                                    skuDetails = skuDetailsList.get(0);
                                    String price = skuDetailsList.get(0).getOriginalPrice();
                                    appPurchasePrice.setText(getResources().getString(R.string.appPurchasePriceNew,price));

                                } else {
                                    billingResult.getResponseCode();
                                }
                            }
                        });
            }
        }
    }

    /**
     * startConnection is only called from initView, so after a disconnect the Subscribe button
     * does nothing until the activity is created again.
     */
    @Override
    public void onBillingServiceDisconnected() {
        isConnected = false;
        Toast.makeText(this, "Connection could not Established. Please Try Again Later..", Toast.LENGTH_LONG).show();
    }

    /**
     * Receives the outcome of the Play purchase sheet. Only the first purchase in the list is
     * examined. If its product id matches sku1 and its original JSON is not empty, that JSON goes
     * to the server as the receipt. A matching purchase with empty JSON, or a different product,
     * is only logged. USER_CANCELED and all other codes show toasts.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null) {

                if (purchases.get(0).getSku().equalsIgnoreCase(sku1)) {
                    Log.i(TAG, "Get Data");
                    if (!TextUtils.isEmpty(purchases.get(0).getOriginalJson())) {
                        callSubscriptionAPI(purchases.get(0).getOriginalJson());
                    }
                } else {
                    Log.i(TAG, "Something wrong");
                }

            } else {
                Toast.makeText(this, "You have not purchased any thing yet.",
                        Toast.LENGTH_SHORT).show();
            }

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "You have cancelled retrieving list.",
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Something went wrong. Please Try Again Later..",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the receipt JSON to the subscriptions endpoint with the stored auth token, or an empty
     * string if none is stored. The progress dialog is shown only while the activity is not
     * finishing, but both callbacks dismiss it.
     */
    public void callSubscriptionAPI(String strReceipt) {

        if (!activity.isFinishing()) {
            progressUtils.showProgressDialog("Please wait...");
        }
        String AUTH = Pref.getValue(activity, PrefKey.AUTHTOKEN, "");
        HashMap<String, String> m = new HashMap<>();
        m.put("device_type", "Android");
        m.put("receipt_dump", strReceipt);

        Call<SubscriptionModel> callApi = ApiClient.getClient().subscriptions(AUTH, m);
        callApi.enqueue(new Callback<SubscriptionModel>() {
            @Override
            public void onResponse(Call<SubscriptionModel> call, Response<SubscriptionModel> response) {
                progressUtils.dismissProgressDialog();
                // isValidResp shows its own alerts on failure. On success the server's message is
                // toasted and PurchaseFrom picks the next screen.
                if (isValidResp(response, true)) {
                    Log.i("Response", "::" + response.body().getRstatus() + " " + response.body().getMessage());
                    Toast.makeText(AppPurchaseActivity.this, "" + response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    // The three list and home callers all return to HomeActivity, carrying
                    // fromHome as the from extra and clearing activities above it.
                    if (PurchaseFrom.equalsIgnoreCase("CirclePeopleListAdapter")) {
                        Intent intent = new Intent(AppPurchaseActivity.this, HomeActivity.class);
                        Bundle data = new Bundle();
                        data.putString("from", fromHome);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else if (PurchaseFrom.equalsIgnoreCase("DocumentaryListCircleAdapter")) {
                        Intent intent = new Intent(AppPurchaseActivity.this,HomeActivity.class);
                        Bundle data = new Bundle();
                        data.putString("from", fromHome);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else if (PurchaseFrom.equalsIgnoreCase("CircleFragment")) {
                        Intent intent = new Intent(AppPurchaseActivity.this,HomeActivity.class);
                        Bundle data = new Bundle();
                        data.putString("from", fromHome);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else if (PurchaseFrom.equalsIgnoreCase("DocumentaryDetailActivity")) {
                        Intent intent = new Intent(AppPurchaseActivity.this,DocumentaryDetailActivity.class);
                        Bundle data = new Bundle();
                        data.putString("documentary_id", documentary_id);
                        data.putInt("from", from);
                        intent.putExtras(data);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }else if (PurchaseFrom.equalsIgnoreCase("CreateCircle")) {
                        Intent intent = new Intent(AppPurchaseActivity.this,CreateCircleActivity.class);
                        intent.putExtra("from", "0");
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }else if (PurchaseFrom.equalsIgnoreCase("CreateHive")) {
                        Intent intent = new Intent(AppPurchaseActivity.this,CreateCircleActivity.class);
                        intent.putExtra("from", "1");
                        startActivity(intent);
                        finish();
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }

                   // Logged for every valid reply, including one where PurchaseFrom matched no
                   // branch and the screen stays open.
                   Log.i("SD:","Success:");


                }

            }

            @Override
            public void onFailure(Call<SubscriptionModel> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }
}
