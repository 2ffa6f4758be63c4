package com.app.posterity.responseModel;

/**
 * Answer of sign_up, login and social_login: the session token and the signed-in user.
 */
public class GetLoginResponse extends CommonResponse {


    /**
     * Sent by social_login; false means the account was created by this call.
     */
    private boolean is_exists;
    private DataBean data;

    public boolean isIs_exists() {
        return is_exists;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private String auth_token;
        private UserBean user;

        public String getAuth_token() {
            return auth_token;
        }

        public UserBean getUser() {
            return user;
        }

        public static class UserBean {
            private int user_id;
            private String email;
            private String first_name;
            private String last_name;
            private String profile_pic_url;
            private int circle_count;
            /**
             * Boxed, so a response without this key leaves it null.
             */
            private Boolean is_subscribed;

            public int getUser_id() {
                return user_id;
            }

            public String getEmail() {
                return email;
            }

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getProfile_pic_url() {
                return profile_pic_url;
            }

            public int getCircle_count() {
                return circle_count;
            }

            public Boolean getIs_subscribed() {
                return is_subscribed;
            }
        }
    }
}
