package com.app.posterity.responseModel;

/**
 * Answer of add_new_story and update_story. Unlike CommonResponse, rstatus is read as a string
 * ("1" on success); data is the saved story as a top-level Realm DataBean.
 */
public class AddStoryResponse {


    private String rstatus;
    private String message;
    private DataBean data;

    public String getRstatus() {
        return rstatus;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }
}
