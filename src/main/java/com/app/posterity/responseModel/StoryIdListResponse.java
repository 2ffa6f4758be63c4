package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of documentary_story_ids: the ids of all stories in an album, in play order.
 */
public class StoryIdListResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int story_id;

        public int getStory_id() {
            return story_id;
        }
    }
}
