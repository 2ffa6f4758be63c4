package com.app.posterity.responseModel;

/**
 * Answer of get_legacy_profiles. Nothing in the app reads its payload, so it declares none.
 */
public class LegacyProfileListResponse extends CommonResponse {

}
