package com.app.posterity.responseModel;

/**
 * Answer of edit_profile_pic; only the common status and message are read.
 */
public class UpdateProfileResponse extends CommonResponse {

}
