/*
 * Holds the parsed circle_details answer: CommonResponse supplies rstatus and message, and data
 * carries the circle's name and two lists of people. Admins appear both in circle_admins and in
 * circle_members, so one person can be described twice with overlapping fields. Only the member
 * entries carry a picture, a gender and setters. Each field takes the JSON key of the same name,
 * so a missing key leaves a number at 0, a flag false and a list or object null.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of circle_details: the circle's name, its admins and all of its members.
 */
public class CircleDetailResponse extends CommonResponse {


    /**
     * Null when the answer has no data key; read it only after getRstatus() returns 1.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private String circle_name;
        /**
         * Only the circle's admins.
         */
        private List<CircleAdminsBean> circle_admins;
        /**
         * Everyone in the circle, admins and pending invitees included.
         */
        private List<CircleMembersBean> circle_members;

        public String getCircle_name() {
            return circle_name;
        }

        /**
         * Returns the held list itself, not a copy, so changes made through it alter this
         * response.
         */
        public List<CircleAdminsBean> getCircle_admins() {
            return circle_admins;
        }

        public List<CircleMembersBean> getCircle_members() {
            return circle_members;
        }

        /**
         * An admin entry. It lacks the picture and gender that CircleMembersBean has, and it has
         * no setters, so it is only ever filled from the answer.
         */
        public static class CircleAdminsBean {
            private int user_id;
            private String first_name;
            private String last_name;
            /**
             * Raw text as sent; no set of values is checked here.
             */
            private String status;
            private boolean circle_admin;
            private boolean is_legacy_profile;

            public int getUser_id() {
                return user_id;
            }

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }

            public String getStatus() {
                return status;
            }

            public boolean isCircle_admin() {
                return circle_admin;
            }

            /**
             * The getter reads isIs_legacy_profile because the field keeps the key's is_ prefix;
             * renaming the field would stop it matching its key.
             */
            public boolean isIs_legacy_profile() {
                return is_legacy_profile;
            }
        }

        /**
         * Also built locally, with user_id 0, for the "Invite" tile of the people list.
         */
        public static class CircleMembersBean {
            private int user_id;
            private String first_name;
            private String last_name;
            private String profile_pic_url;
            /**
             * Read-only: there is no setter, so a member built by hand keeps this null.
             */
            private String gender;
            /**
             * "Accepted" or "Pending" as sent by the server.
             */
            private String status;
            private boolean circle_admin;
            private boolean is_legacy_profile;

            public int getUser_id() {
                return user_id;
            }

            /**
             * The setters let a member be filled by hand with the same shape as one read from the
             * answer.
             */
            public void setUser_id(int user_id) {
                this.user_id = user_id;
            }

            public String getFirst_name() {
                return first_name;
            }

            public void setFirst_name(String first_name) {
                this.first_name = first_name;
            }

            public String getLast_name() {
                return last_name;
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

            public String getGender() {
                return gender;
            }

            public String getStatus() {
                return status;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public boolean isCircle_admin() {
                return circle_admin;
            }

            public void setCircle_admin(boolean circle_admin) {
                this.circle_admin = circle_admin;
            }

            /**
             * No setter, so a member built by hand always reports false here.
             */
            public boolean isIs_legacy_profile() {
                return is_legacy_profile;
            }
        }
    }
}
