package com.app.posterity.responseModel;

/**
 * Answer of family_circles_hash_tags. Nothing in the app reads its payload, so it declares none.
 */
public class FamilyCircleHashTagResponse extends CommonResponse {

}
