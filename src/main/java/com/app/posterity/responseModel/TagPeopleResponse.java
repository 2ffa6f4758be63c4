package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of search_circle_members: the members of a circle that can be tagged or asked.
 */
public class TagPeopleResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One member. Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private int user_id;
        private String first_name;
        private String last_name;
        private String profile_pic_url;
        /**
         * Selection state of the list row; set on the device, not sent by the server.
         */
        private boolean checked;

        public int getUser_id() {
            return user_id;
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

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }
}
