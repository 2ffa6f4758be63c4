/*
 * Holds the parsed likes_list reply as three nested levels: data holds the likes list, each like
 * wraps one user, and that user holds only name parts and a picture URL. The class has no setters
 * and never assigns its fields, so each getter returns whatever the reply filled in.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of likes_list: the users who liked a story.
 */
public class LikesResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private List<LikesBean> likes;

        public List<LikesBean> getLikes() {
            return likes;
        }

        public static class LikesBean {
            /**
             * Each like holds its user under user, so a name is read as getUser().getFirst_name().
             */
            private UserBean user;

            public UserBean getUser() {
                return user;
            }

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
}
