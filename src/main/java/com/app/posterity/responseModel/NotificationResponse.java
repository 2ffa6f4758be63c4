/*
 * Wraps notification settings in a nested data object holding nine boolean flags, each with a
 * plain getter and setter and no logic between them. The nested type is also named DataBean, and
 * inside this file that name means the nested class, not the Realm-backed DataBean in the same
 * package.
 */
package com.app.posterity.responseModel;

public class NotificationResponse extends CommonResponse {


    /**
     * Stays null until set; the getter returns it without creating a default.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * A static nested class, so it can be created without an outer response instance. Unlike the
     * package's top-level DataBean, it is neither Parcelable nor a Realm object.
     */
    public static class DataBean {
        /**
         * Every flag is a primitive boolean, so there is no unset state: a flag that is never set
         * reads false.
         */
        private boolean accept_circle_request;
        private boolean notify_circle_admin_invite;
        private boolean notify_circle_member_invite;
        private boolean notify_join_circle_request;
        private boolean notify_comment;
        private boolean notify_story_like;
        private boolean notify_story_creation;
        private boolean notify_story_request;
        private boolean notify_video_transcoded;

        /**
         * The accessors are listed in a different order from the fields; each pair touches only
         * its own flag.
         */
        public boolean isNotify_video_transcoded() {
            return notify_video_transcoded;
        }

        public void setNotify_video_transcoded(boolean notify_video_transcoded) {
            this.notify_video_transcoded = notify_video_transcoded;
        }

        public boolean isNotify_story_request() {
            return notify_story_request;
        }

        public void setNotify_story_request(boolean notify_story_request) {
            this.notify_story_request = notify_story_request;
        }

        public boolean isNotify_story_creation() {
            return notify_story_creation;
        }

        public void setNotify_story_creation(boolean notify_story_creation) {
            this.notify_story_creation = notify_story_creation;
        }

        public boolean isNotify_story_like() {
            return notify_story_like;
        }

        public void setNotify_story_like(boolean notify_story_like) {
            this.notify_story_like = notify_story_like;
        }

        public boolean isNotify_comment() {
            return notify_comment;
        }

        public void setNotify_comment(boolean notify_comment) {
            this.notify_comment = notify_comment;
        }

        public boolean isNotify_join_circle_request() {
            return notify_join_circle_request;
        }

        public void setNotify_join_circle_request(boolean notify_join_circle_request) {
            this.notify_join_circle_request = notify_join_circle_request;
        }

        public boolean isNotify_circle_admin_invite() {
            return notify_circle_admin_invite;
        }

        public void setNotify_circle_admin_invite(boolean notify_circle_admin_invite) {
            this.notify_circle_admin_invite = notify_circle_admin_invite;
        }

        public boolean isNotify_circle_member_invite() {
            return notify_circle_member_invite;
        }

        public void setNotify_circle_member_invite(boolean notify_circle_member_invite) {
            this.notify_circle_member_invite = notify_circle_member_invite;
        }

        public boolean isAccept_circle_request() {
            return accept_circle_request;
        }

        public void setAccept_circle_request(boolean accept_circle_request) {
            this.accept_circle_request = accept_circle_request;
        }
    }
}
