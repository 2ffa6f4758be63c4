package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of story_idea_list: the story ideas of one category.
 */
public class StoryIdeaCategoryListResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private List<StoryIdeasBean> story_ideas;

        public List<StoryIdeasBean> getStory_ideas() {
            return story_ideas;
        }

        public static class StoryIdeasBean {
            /**
             * The idea's text, offered as the question of a new story.
             */
            private String description;

            public String getDescription() {
                return description;
            }
        }
    }
}
