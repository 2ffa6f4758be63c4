/*
 * Carries the server's answer after a comment is posted: the CommonResponse status and message,
 * plus the stored comment text and its author's first name, last name and profile picture, all
 * read only through getters.
 */
package com.app.posterity.responseModel;

/**
 * Answer of add_comment: the stored comment and its author, shaped like one
 * CommentsResponse.DataBean.CommentsBean.
 */
public class AddComment extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String comment;
        private UserBean user;

        public String getComment() {
            return comment;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Author of the comment; only the name and picture keys are mapped, so any other key is
         * ignored.
         */
        public static class UserBean {
            private String first_name;
            private String last_name;
            private String profile_pic_url;

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getProfile_pic_url() {
                return profile_pic_url;
            }
        }
    }
}
