/*
 * Mirrors the category_list JSON: data holds a count and a list of categories, each an id with its
 * name; no bean has setters, so its values come only from the parsed response.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of category_list: the story idea categories, and how many questions from the user's
 * circles are waiting.
 */
public class StoryIdeaCategoryResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays 0 when the response omits the field, the same as no waiting questions.
         */
        private int circle_question_count;
        private List<CategoryListBean> category_list;

        public int getCircle_question_count() {
            return circle_question_count;
        }

        public List<CategoryListBean> getCategory_list() {
            return category_list;
        }

        public static class CategoryListBean {
            private int id;
            private String name;

            public int getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
