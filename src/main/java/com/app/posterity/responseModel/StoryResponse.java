package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of the story list endpoints: the stories as top-level Realm DataBean records.
 */
public class StoryResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }
}
