package com.app.posterity.responseModel;

/**
 * Answer of current_circle_hash_tags. Nothing in the app reads its payload, so it declares none.
 */
public class CircleTagsListResponse extends CommonResponse {

}
