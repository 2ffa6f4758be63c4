/*
 * Holds the parsed comment_list answer. Its data wraps a single comments list, and each comment
 * pairs its text with its author's name and picture. The comment and user classes have setters, so
 * a comment can be built by hand in the same shape as one read from the answer.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of comment_list: the comments on a story.
 */
public class CommentsResponse extends CommonResponse {


    /**
     * Null when the answer has no data key, and comments can still be null inside it when that key
     * is absent, so check both before iterating.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private List<CommentsBean> comments;

        public List<CommentsBean> getComments() {
            return comments;
        }

        /**
         * Also built locally from an AddComment answer, to show a new comment without reloading.
         */
        public static class CommentsBean {
            private String comment;
            private UserBean user;

            public String getComment() {
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
            }

            public UserBean getUser() {
                return user;
            }

            public void setUser(UserBean user) {
                this.user = user;
            }

            /**
             * Author of a comment. last_name has a setter but no getter, so it can be written but
             * never read through this class.
             */
            public static class UserBean {
                private String first_name;
                private String last_name;
                private String profile_pic_url;

                public String getFirst_name() {
                    return first_name;
                }

                public void setFirst_name(String first_name) {
                    this.first_name = first_name;
                }

                public void setLast_name(String last_name) {
                    this.last_name = last_name;
                }

                public String getProfile_pic_url() {
                    return profile_pic_url;
                }

                public void setProfile_pic_url(String profile_pic_url) {
                    this.profile_pic_url = profile_pic_url;
                }
            }
        }
    }
}
