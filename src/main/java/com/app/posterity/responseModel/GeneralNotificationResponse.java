/*
 * Adds no fields, so it carries only what CommonResponse defines.
 */
package com.app.posterity.responseModel;

public class GeneralNotificationResponse extends CommonResponse {

}
