/*
 * Mirrors the get_profile JSON as read-only beans: data carries the profile's name, gender, birth
 * date, email and picture address as plain strings, with no parsing or checks applied.
 */
package com.app.posterity.responseModel;

/**
 * Answer of get_profile: one user's profile under data.
 */
public class UserDetailResponse extends CommonResponse {


    /**
     * Stays null when the response has no data object; the getter then returns null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String first_name;
        private String last_name;
        /**
         * Raw server text; no allowed values are checked.
         */
        private String gender;
        /**
         * Display text such as "Jan 5, 1980", shown as received.
         */
        private String birth_date;
        private String email;
        private String profile_pic_url;

        public String getFirst_name() {
            return first_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getGender() {
            return gender;
        }

        public String getBirth_date() {
            return birth_date;
        }

        public String getEmail() {
            return email;
        }

        public String getProfile_pic_url() {
            return profile_pic_url;
        }
    }
}
