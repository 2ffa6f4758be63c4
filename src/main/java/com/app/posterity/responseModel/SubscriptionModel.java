package com.app.posterity.responseModel;

/**
 * Answer of the subscriptions purchase call; only the common status and message are read.
 */
public class SubscriptionModel extends CommonResponse {

}
