/*
 * Holds one page of the parsed documentary_stories answer: total_page tells how many pages exist,
 * and data lists the stories on this page. Each story carries its title, photo links, counters and
 * like state, its author's first name and an answer holding the narration media. The counters and
 * the like flag have setters, so they can be changed on the held object without fetching the page
 * again.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of documentary_stories: one page of an album's stories and the page count.
 */
public class DocumentaryStoryResponse extends CommonResponse {


    /**
     * Counts pages, not stories; a missing key leaves it at 0.
     */
    private int total_page;
    /**
     * Null when the key is missing, so check it before iterating.
     */
    private List<DataBean> data;

    public int getTotal_page() {
        return total_page;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One story. Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int story_id;
        private String title;
        /**
         * True for a photo-only story, which has no answer media.
         */
        private boolean contains_image;
        /**
         * Full-size photo URL.
         */
        private String image_url;
        private String story_image_thumb_url;
        /**
         * "image" or "media": what the full-screen view shows.
         */
        private String full_screen_type;
        /**
         * The counters are kept as sent, and nothing here ties them to is_liked. A local like must
         * change both together: with likes_count at 4, setIs_liked(true) goes with
         * setLikes_count(5).
         */
        private int likes_count;
        private int comments_count;
        private boolean is_liked;
        private UserBean user;
        private AnswerBean answer;

        public int getStory_id() {
            return story_id;
        }

        public String getTitle() {
            return title;
        }

        public boolean isContains_image() {
            return contains_image;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getStory_image_thumb_url() {
            return story_image_thumb_url;
        }

        public String getFull_screen_type() {
            return full_screen_type;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public void setLikes_count(int likes_count) {
            this.likes_count = likes_count;
        }

        public int getComments_count() {
            return comments_count;
        }

        /**
         * A comment added locally should raise this by one, for example from 2 to 3, so the shown
         * count matches without a reload.
         */
        public void setComments_count(int comments_count) {
            this.comments_count = comments_count;
        }

        public boolean isIs_liked() {
            return is_liked;
        }

        public void setIs_liked(boolean is_liked) {
            this.is_liked = is_liked;
        }

        public UserBean getUser() {
            return user;
        }

        public AnswerBean getAnswer() {
            return answer;
        }

        /**
         * The story's author.
         */
        public static class UserBean {
            private String first_name;

            public String getFirst_name() {
                return first_name;
            }
        }

        /**
         * Distinct from the top-level Realm AnswerBean.
         */
        public static class AnswerBean {
            /**
             * Tells whether s3_url holds video or audio.
             */
            private boolean contains_video;
            /**
             * Playable media; empty while the server is still processing it.
             */
            private String s3_url;
            private String s3_url_thumb;
            /**
             * Full-size and square versions of the story photo, sent inside the answer in addition
             * to the image links on the story itself.
             */
            private String story_image_url;
            private String story_image_square_url;
            private String user_profile_pic_thumb_url;

            public boolean isContains_video() {
                return contains_video;
            }

            public String getS3_url() {
                return s3_url;
            }

            public String getS3_url_thumb() {
                return s3_url_thumb;
            }

            public String getStory_image_url() {
                return story_image_url;
            }

            public String getStory_image_square_url() {
                return story_image_square_url;
            }

            public String getUser_profile_pic_thumb_url() {
                return user_profile_pic_thumb_url;
            }
        }
    }
}
