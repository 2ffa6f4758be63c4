package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of family_circle_unanswered_questions: questions that circle members asked the user
 * and that are still unanswered.
 */
public class AskedQuestionListResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One question; a plain subset of the top-level Realm DataBean.
     */
    public static class DataBean {
        private int question_id;
        private String title;
        private String image_url;
        private AskedFromBean asked_from;

        public int getQuestion_id() {
            return question_id;
        }

        public String getTitle() {
            return title;
        }

        public String getImage_url() {
            return image_url;
        }

        public AskedFromBean getAsked_from() {
            return asked_from;
        }

        /**
         * The member who asked. Distinct from the top-level Realm AskedFromBean.
         */
        public static class AskedFromBean {
            private String first_name;
            private String profile_pic_url;

            public String getFirst_name() {
                return first_name;
            }

            public String getProfile_pic_url() {
                return profile_pic_url;
            }
        }
    }
}
