package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of search_circle: the circles matching the search text, each with the caller's
 * membership state and the circle's members.
 */
public class JoinCircleSearchResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One found circle. Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int family_circle_id;
        private String circle_name;
        /**
         * "View" for a circle the user already belongs to, "Requested" while a join request is
         * pending, otherwise "Join". Shown as the button text.
         */
        private String membership_status;
        private List<CircleMembersBean> circle_members;

        public int getFamily_circle_id() {
            return family_circle_id;
        }

        public String getCircle_name() {
            return circle_name;
        }

        public String getMembership_status() {
            return membership_status;
        }

        public List<CircleMembersBean> getCircle_members() {
            return circle_members;
        }

        public static class CircleMembersBean {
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
