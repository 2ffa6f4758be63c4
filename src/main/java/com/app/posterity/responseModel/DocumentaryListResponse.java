package com.app.posterity.responseModel;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of list_documentaries: one page of a circle's albums, the page count, the circle's
 * subscription state and its admin's name. The camelCase members read snake_case keys.
 */
public class DocumentaryListResponse extends CommonResponse {


    private int total_page;
    @SerializedName("is_subscribed")
    private Boolean isSubscribed;
    private Admin admin;
    private List<DataBean> data;

    public int getTotal_page() {
        return total_page;
    }

    public Boolean getIsSubscribed() {
        return isSubscribed;
    }

    public Admin getAdmin() {
        return admin;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * The circle's admin, whose name the app keeps for display.
     */
    public static class Admin {
        @SerializedName("first_name")
        private String firstName;
        @SerializedName("last_name")
        private String lastName;

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }
    }

    /**
     * One album. Also built locally as the leading "New album" tile, with document_id "A".
     * Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private String document_id;
        private String name;
        private String description;
        /**
         * Sample albums can be removed but not opened.
         */
        private boolean is_sample;
        /**
         * Full-size cover URL.
         */
        private String cover_photo;
        private String cover_photo_square_url;

        public String getDocument_id() {
            return document_id;
        }

        public void setDocument_id(String document_id) {
            this.document_id = document_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public boolean isIs_sample() {
            return is_sample;
        }

        public void setIs_sample(boolean is_sample) {
            this.is_sample = is_sample;
        }

        public String getCover_photo() {
            return cover_photo;
        }

        public void setCover_photo(String cover_photo) {
            this.cover_photo = cover_photo;
        }

        public String getCover_photo_square_url() {
            return cover_photo_square_url;
        }
    }
}
