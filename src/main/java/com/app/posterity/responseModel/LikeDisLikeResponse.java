package com.app.posterity.responseModel;

/**
 * Answer of story_like_unlike: the story's like state and count after the toggle.
 */
public class LikeDisLikeResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private boolean is_liked;
        private int likes_count;

        public boolean isIs_liked() {
            return is_liked;
        }

        public int getLikes_count() {
            return likes_count;
        }
    }
}
