/*
 * Robolectric tests that take a new user from login through the Hives tab's Create button to the
 * purchase screen. They then check how store and promo-code outcomes change the next screen, the
 * latest toast and the server's is_subscribed value. The helper gate logs in, finds the
 * CircleFragment on the home screen and clicks Create. It then starts the purchase activity from
 * the captured intent and waits for the price. tearDown settles screens and then resets TestStore
 * after every test.
 */
package com.app.posterity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.TestStore;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.CreateCircleActivity;
import com.app.posterity.activity.PromoCodeActivity;
import com.app.posterity.activity.PromoCodeFailureActivity;
import com.app.posterity.fragment.CircleFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Subscribing through the store and redeeming a promo code, from the gate a new user meets.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {

    @After
    public void tearDown() throws Exception {
        // Settling comes first so work still queued from the test can finish before the store is
        // reset.
        Screens.settle();
        TestStore.reset();
    }

    @Test
    public void paidSubscriptionOpensTheGate() throws Exception {
        String me = Backend.newUser("Ann", "Lee");
        AppPurchaseActivity purchase = gate(me);
        // Payment is set on the fake store before the click; the second test skips this call and
        // gets the unpaid answer.
        TestStore.pay();
        purchase.findViewById(R.id.btnOnAppPurchase).performClick();
        Intent next = Screens.nextIntent();
        // The screen that sent the user goes on: creating the first Hive.
        assertEquals(CreateCircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0", next.getStringExtra("from"));
        assertEquals("Thank you, your subscription is active.", ShadowToast.getTextOfLatestToast());
        // The subscription flag comes back from user_circle_list as the string "true", not a
        // boolean.
        assertEquals("true", Backend.value(circles(me), "is_subscribed"));
    }

    @Test
    public void unpaidCancelledAndPromoCodeKeepTheGateClosed() throws Exception {
        String me = Backend.newUser("Ann", "Lee");
        AppPurchaseActivity purchase = gate(me);
        // The store answers unpaid.
        purchase.findViewById(R.id.btnOnAppPurchase).performClick();
        // The failure toast can arrive after the click returns, so the test waits until a toast
        // exists before comparing its text.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Something went wrong. Please Try Again Later..", ShadowToast.getTextOfLatestToast());
        // The user closes the store's sheet.
        Constructor<BillingResult> result = BillingResult.class.getDeclaredConstructor(int.class);
        result.setAccessible(true);
        purchase.onPurchasesUpdated(result.newInstance(BillingClient.BillingResponseCode.USER_CANCELED), null);
        assertEquals("You have cancelled retrieving list.", ShadowToast.getTextOfLatestToast());
        // The condition is already met; it only gives queued work a turn before checking that no
        // activity was started.
        Screens.await(() -> true);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("false", Backend.value(circles(me), "is_subscribed"));

        // A promo code: the server refuses it.
        purchase.findViewById(R.id.txtPromoCode).performClick();
        PromoCodeActivity promo = Screens.next();
        // Next with an empty field only shows a toast and starts nothing.
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals("Please Enter Gift Code", ShadowToast.getTextOfLatestToast());
        ((EditText) promo.findViewById(R.id.edtPromoCode)).setText("GIFT-2024");
        promo.findViewById(R.id.btnNext).performClick();
        assertEquals(PromoCodeFailureActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        assertEquals("false", Backend.value(circles(me), "is_subscribed"));
    }

    /** From the launcher to the purchase screen that a new user's "Create" opens. */
    private static AppPurchaseActivity gate(String me) throws Exception {
        Activity home = Screens.login(me, Backend.PASSWORD);
        CircleFragment circles = null;
        for (Fragment f : ((AppCompatActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof CircleFragment) circles = (CircleFragment) f;
        }
        // The lambda below needs an effectively final variable, and circles is reassigned inside
        // the loop.
        final CircleFragment tab = circles;
        Screens.await(() -> tab.getView().findViewById(R.id.buttonCreate).isShown());
        tab.getView().findViewById(R.id.buttonCreate).performClick();
        Intent intent = Screens.nextIntent();
        assertEquals("CreateCircle", intent.getStringExtra("PurchaseFrom"));
        AppPurchaseActivity purchase = Screens.start(intent);
        // Waiting for "$4.99" ensures the product price has loaded before a test clicks purchase.
        Screens.await(() -> ((TextView) purchase.findViewById(R.id.appPurchasePrice)).getText().toString().contains("$4.99"));
        return purchase;
    }

    private static String circles(String me) throws Exception {
        // Returns the raw list response for the user's token; Backend.value reads fields out of
        // it.
        return Backend.call("user_circle_list", "authentication_token", Backend.token(me));
    }
}
