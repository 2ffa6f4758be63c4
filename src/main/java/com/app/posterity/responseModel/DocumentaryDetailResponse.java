/*
 * Holds the parsed documentary_details answer. Under data come the album's name, text and cover,
 * three flags, the circle it belongs to and the creator's first name. All the flags are
 * primitives, so any flag the server omits reads as false.
 */
package com.app.posterity.responseModel;

/**
 * Answer of documentary_details: one album with its circle, creator and the caller's rights.
 */
public class DocumentaryDetailResponse extends CommonResponse {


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
        private String name;
        private String description;
        private String cover_photo_url;
        /**
         * True when the caller created the album.
         */
        private boolean is_owner;
        private boolean is_circle_admin;
        private boolean is_sample;
        private FamilyCircleBean family_circle;
        /**
         * The album's creator.
         */
        private UserBean user;

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public String getCover_photo_url() {
            return cover_photo_url;
        }

        /**
         * Getter names such as isIs_owner follow fields that keep the key's is_ prefix; renaming a
         * field would stop it matching its key.
         */
        public boolean isIs_owner() {
            return is_owner;
        }

        public boolean isIs_circle_admin() {
            return is_circle_admin;
        }

        public boolean isIs_sample() {
            return is_sample;
        }

        public FamilyCircleBean getFamily_circle() {
            return family_circle;
        }

        public UserBean getUser() {
            return user;
        }

        /**
         * Here is_subscribed is a primitive, unlike the boxed flag of the login answer, so an
         * absent key reads as false rather than null.
         */
        public static class FamilyCircleBean {
            private int family_circle_id;
            private boolean is_subscribed;

            public int getFamily_circle_id() {
                return family_circle_id;
            }

            public boolean isIs_subscribed() {
                return is_subscribed;
            }
        }

        /**
         * Only first_name is declared, so any other key in the creator object is dropped when the
         * answer is read.
         */
        public static class UserBean {
            private String first_name;

            public String getFirst_name() {
                return first_name;
            }
        }
    }
}
