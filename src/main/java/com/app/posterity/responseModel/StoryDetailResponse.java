/*
 * Holds one parsed story_details reply under data: the story's own fields plus three nested
 * records for the answer's media, the tagged users and the author. The class has no setters and
 * never assigns its fields, so each getter returns what the reply filled in. Absent object fields
 * stay null, and absent primitives read as false or 0.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of story_details: one story with its answer media, tagged users and author.
 */
public class StoryDetailResponse extends CommonResponse {


    private DataBean data;

    public DataBean getData() {
        return data;
    }

    /**
     * Nested payload type. It is distinct from the top-level DataBean class.
     */
    public static class DataBean {
        private String title;
        /**
         * The story's photo.
         */
        private String image_url;
        private String address;
        private String posted_date;
        /**
         * True for a photo-only story.
         */
        private boolean contains_image;
        /**
         * is_liked and likes_count give the story's like state at load time, the same pair that a
         * like toggle returns in LikeDisLikeResponse.
         */
        private boolean is_liked;
        private int likes_count;
        private List<TaggedUsersBean> tagged_users;
        /**
         * Null when the reply carries no answer object, so fields reached through getAnswer() need
         * that check first.
         */
        private AnswerBean answer;
        private UserBean user;

        public String getTitle() {
            return title;
        }

        public String getImage_url() {
            return image_url;
        }

        public String getAddress() {
            return address;
        }

        public String getPosted_date() {
            return posted_date;
        }

        public boolean isContains_image() {
            return contains_image;
        }

        public boolean isIs_liked() {
            return is_liked;
        }

        public int getLikes_count() {
            return likes_count;
        }

        public List<TaggedUsersBean> getTagged_users() {
            return tagged_users;
        }

        public AnswerBean getAnswer() {
            return answer;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Keyed by user_id, unlike the top-level Realm TaggedUsersBean.
         */
        public static class TaggedUsersBean {
            /**
             * Tagged users carry an id and name parts but no picture URL, unlike the users in
             * LikesResponse.
             */
            private int user_id;
            private String first_name;
            private String last_name;

            public int getUser_id() {
                return user_id;
            }

            public String getFirst_name() {
                return first_name;
            }

            public String getLast_name() {
                return last_name;
            }
        }

        /**
         * Distinct from the top-level Realm AnswerBean.
         */
        public static class AnswerBean {
            private boolean contains_video;
            /**
             * s3_url and s3_url_thumb are separate strings for the media and its thumbnail, and
             * story_image_url is a separate field from the parent's image_url.
             */
            private String s3_url;
            private String s3_url_thumb;
            private String story_image_url;

            public boolean isContains_video() {
                return contains_video;
            }

            public String getS3_url() {
                return s3_url;
            }

            public String getS3_url_thumb() {
                return s3_url_thumb;
            }

            public String getStory_image_url() {
                return story_image_url;
            }
        }

        /**
         * The story's author.
         */
        public static class UserBean {
            /**
             * Only the author's id is carried, with no name or picture.
             */
            private int user_id;

            public int getUser_id() {
                return user_id;
            }
        }
    }
}
