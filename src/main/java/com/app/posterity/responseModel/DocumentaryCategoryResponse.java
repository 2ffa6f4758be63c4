package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of list_documentary_categories: the album templates offered when creating an album.
 */
public class DocumentaryCategoryResponse extends CommonResponse {


    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One category. Also built locally as the leading "New Album" tile, with category_id "A".
     * Distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private String category_id;
        private String title;
        /**
         * Image URL of the category's icon.
         */
        private String icon;
        private String description;
        /**
         * Hint text for the title field of an album made from this category.
         */
        private String title_placeholder;

        public String getCategory_id() {
            return category_id;
        }

        public void setCategory_id(String category_id) {
            this.category_id = category_id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getDescription() {
            return description;
        }

        public String getTitle_placeholder() {
            return title_placeholder;
        }
    }
}
