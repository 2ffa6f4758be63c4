package com.app.posterity.responseModel;

/**
 * Answer of the subscriptions status call: whether the user is subscribed and whether an
 * earlier subscription was renewed.
 */
public class ResubscriptionModel extends CommonResponse {


    private boolean is_resubscribe;
    private boolean is_subscribed;

    public boolean isIs_resubscribe() {
        return is_resubscribe;
    }

    public boolean isIs_subscribed() {
        return is_subscribed;
    }
}
