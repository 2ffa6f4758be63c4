package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of user_circle_list: the circles of the signed-in user, plus the user's subscription
 * state.
 */
public class UserCircleListResponse extends CommonResponse {


    private List<DataBean> data;
    /**
     * May be missing from the response, in which case it stays null.
     */
    private UserBean user;

    public List<DataBean> getData() {
        return data;
    }

    public UserBean getUser() {
        return user;
    }

    /**
     * One membership: the circle and whether the user administers it. Distinct from the
     * top-level DataBean class.
     */
    public static class DataBean {
        private boolean circle_admin;
        private FamilyCircleBean family_circle;

        public boolean isCircle_admin() {
            return circle_admin;
        }

        public FamilyCircleBean getFamily_circle() {
            return family_circle;
        }

        public static class FamilyCircleBean {
            private int family_circle_id;
            private String circle_name;
            /**
             * Number of albums in the circle.
             */
            private int documentary_count;

            public int getFamily_circle_id() {
                return family_circle_id;
            }

            public String getCircle_name() {
                return circle_name;
            }

            public int getDocumentary_count() {
                return documentary_count;
            }
        }
    }

    public static class UserBean {
        private boolean is_subscribed;

        public boolean isIs_subscribed() {
            return is_subscribed;
        }
    }
}
