/*
 * Holds the parsed inbox answer. Its data groups six kinds of entries: five of them come as a list
 * paired with its own total, and the accepted-join notices sit under others, which has no total.
 * Several entries carry a notification_id and a small nested summary of the circle, user, album or
 * story they concern. Each summary is its own nested class even where several share the same
 * fields. Every list is null when its key is absent and every total is 0, so a total and its list
 * are read independently.
 */
package com.app.posterity.responseModel;

import java.util.List;

/**
 * Answer of inbox: the signed-in user's pending circle requests, story requests, invitations,
 * admin invitations, likes and comments, and other notices. Each *_count is the total on the
 * server, which may exceed the number of entries sent.
 */
public class InboxResponse extends CommonResponse {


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
        private List<CircleRequestsBean> circle_requests;
        /**
         * The total that goes with circle_requests, even though its name lacks the circle_ prefix.
         */
        private int request_count;
        private List<StoryRequestsBean> story_requests;
        private int story_request_count;
        private List<InvitationsBean> invitations;
        private int invitations_count;
        private List<AdminInvitationsBean> admin_invitations;
        /**
         * The key uses the singular invitation, unlike invitations_count; the field must keep this
         * spelling to match its key.
         */
        private int admin_invitation_count;
        private List<LikesCommentsBean> likes_comments;
        private int likes_comments_count;
        /**
         * A single object rather than a list, and no total sits beside it.
         */
        private OthersBean others;

        /**
         * Each list getter returns the held list itself, not a copy, so changes made through it
         * alter this response.
         */
        public List<CircleRequestsBean> getCircle_requests() {
            return circle_requests;
        }

        public int getRequest_count() {
            return request_count;
        }

        public List<StoryRequestsBean> getStory_requests() {
            return story_requests;
        }

        public int getStory_request_count() {
            return story_request_count;
        }

        public List<InvitationsBean> getInvitations() {
            return invitations;
        }

        public int getInvitations_count() {
            return invitations_count;
        }

        public List<AdminInvitationsBean> getAdmin_invitations() {
            return admin_invitations;
        }

        public int getAdmin_invitation_count() {
            return admin_invitation_count;
        }

        public List<LikesCommentsBean> getLikes_comments() {
            return likes_comments;
        }

        public int getLikes_comments_count() {
            return likes_comments_count;
        }

        public OthersBean getOthers() {
            return others;
        }

        /**
         * Join requests waiting for the decision of an admin of the circle.
         */
        public static class CircleRequestsBean {
            /**
             * Requests are grouped by circle: one entry wraps one circle holding all of its
             * requested members, so a single entry can stand for several requests.
             */
            private FamilyCircleBean family_circle;

            public FamilyCircleBean getFamily_circle() {
                return family_circle;
            }

            public static class FamilyCircleBean {
                private int family_circle_id;
                private String circle_name;
                /**
                 * The people asking to join. Each person has their own notification_id, so each
                 * request can be handled on its own.
                 */
                private List<RequestedCircleMembersBean> requested_circle_members;

                public int getFamily_circle_id() {
                    return family_circle_id;
                }

                public String getCircle_name() {
                    return circle_name;
                }

                public List<RequestedCircleMembersBean> getRequested_circle_members() {
                    return requested_circle_members;
                }

                public static class RequestedCircleMembersBean {
                    /**
                     * Also the id of the matching status-bar notification.
                     */
                    private int notification_id;
                    private RequestedUserBean requested_user;

                    public int getNotification_id() {
                        return notification_id;
                    }

                    public RequestedUserBean getRequested_user() {
                        return requested_user;
                    }

                    public static class RequestedUserBean {
                        private int user_id;
                        private String first_name;
                        private String last_name;
                        private String profile_pic_url;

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
                    }
                }
            }
        }

        /**
         * A member's request that the user add a story to an album.
         */
        public static class StoryRequestsBean {
            /**
             * Identifies the request itself, apart from notification_id, which identifies its
             * notice.
             */
            private int story_request_id;
            private int notification_id;
            /**
             * Kept on the request itself, not inside documentary.
             */
            private int family_circle_id;
            private String description;
            /**
             * The photo attached to the request, if any.
             */
            private String photo_url;
            private RequesterBean requester;
            private DocumentaryBean documentary;

            public int getStory_request_id() {
                return story_request_id;
            }

            public int getNotification_id() {
                return notification_id;
            }

            public int getFamily_circle_id() {
                return family_circle_id;
            }

            public String getDescription() {
                return description;
            }

            public String getPhoto_url() {
                return photo_url;
            }

            public RequesterBean getRequester() {
                return requester;
            }

            public DocumentaryBean getDocumentary() {
                return documentary;
            }

            /**
             * Only the name and picture are declared, so a requester's id is not kept even if it
             * is sent.
             */
            public static class RequesterBean {
                private String first_name;
                private String profile_pic_url;

                public String getFirst_name() {
                    return first_name;
                }

                public String getProfile_pic_url() {
                    return profile_pic_url;
                }
            }

            /**
             * The album the story is wanted for. Here document_id is an int, while the album list
             * reads it as a string.
             */
            public static class DocumentaryBean {
                private int document_id;
                private String name;
                private String cover_photo_url;

                public int getDocument_id() {
                    return document_id;
                }

                public String getName() {
                    return name;
                }

                public String getCover_photo_url() {
                    return cover_photo_url;
                }
            }
        }

        /**
         * An invitation to join a circle.
         */
        public static class InvitationsBean {
            /**
             * Identifies the invitation itself; notification_id identifies its notice.
             */
            private int invitation_id;
            private int notification_id;
            private FamilyCircleBean family_circle;
            /**
             * Members of the invited circle, with names and pictures only and no ids.
             */
            private List<CircleMembersBean> circle_members;

            public int getInvitation_id() {
                return invitation_id;
            }

            public int getNotification_id() {
                return notification_id;
            }

            public FamilyCircleBean getFamily_circle() {
                return family_circle;
            }

            public List<CircleMembersBean> getCircle_members() {
                return circle_members;
            }

            /**
             * The same fields as the other FamilyCircleBean classes in this file, but a separate
             * type, so a value cannot be passed to code expecting another without copying it.
             */
            public static class FamilyCircleBean {
                private int family_circle_id;
                private String circle_name;

                public int getFamily_circle_id() {
                    return family_circle_id;
                }

                public String getCircle_name() {
                    return circle_name;
                }
            }

            public static class CircleMembersBean {
                private String first_name;
                private String last_name;
                private String profile_pic_url;

                public String getFirst_name() {
                    return first_name;
                }

                public String getLast_name() {
                    return last_name;
                }

                public String getProfile_pic_url() {
                    return profile_pic_url;
                }
            }
        }

        /**
         * An invitation to become an admin of a circle the user belongs to.
         */
        public static class AdminInvitationsBean {
            /**
             * Unlike InvitationsBean, this declares no notification_id, so no notice id is kept
             * for an admin invitation.
             */
            private int invitation_id;
            private FamilyCircleBean family_circle;
            private List<CircleMembersBean> circle_members;

            public int getInvitation_id() {
                return invitation_id;
            }

            public FamilyCircleBean getFamily_circle() {
                return family_circle;
            }

            public List<CircleMembersBean> getCircle_members() {
                return circle_members;
            }

            /**
             * Another separate FamilyCircleBean; it matches the invitation one field for field but
             * is not interchangeable with it.
             */
            public static class FamilyCircleBean {
                private int family_circle_id;
                private String circle_name;

                public int getFamily_circle_id() {
                    return family_circle_id;
                }

                public String getCircle_name() {
                    return circle_name;
                }
            }

            /**
             * A separate type from InvitationsBean.CircleMembersBean despite the identical fields.
             */
            public static class CircleMembersBean {
                private String first_name;
                private String last_name;
                private String profile_pic_url;

                public String getFirst_name() {
                    return first_name;
                }

                public String getLast_name() {
                    return last_name;
                }

                public String getProfile_pic_url() {
                    return profile_pic_url;
                }
            }
        }

        /**
         * A like or a comment on one of the user's stories.
         */
        public static class LikesCommentsBean {
            private int notification_id;
            /**
             * "Comment" for a comment; any other value is shown as a like.
             */
            private String notifiable_type;
            /**
             * Text shown for a comment.
             */
            private String message;
            /**
             * Name and picture of the sender, without an id.
             */
            private UserFromBean user_from;
            private StoryBean story;

            public int getNotification_id() {
                return notification_id;
            }

            public String getNotifiable_type() {
                return notifiable_type;
            }

            public String getMessage() {
                return message;
            }

            public UserFromBean getUser_from() {
                return user_from;
            }

            public StoryBean getStory() {
                return story;
            }

            public static class UserFromBean {
                private String first_name;
                private String profile_pic_url;

                public String getFirst_name() {
                    return first_name;
                }

                public String getProfile_pic_url() {
                    return profile_pic_url;
                }
            }

            /**
             * Summary of the story. Its id is an int, as in the story list.
             */
            public static class StoryBean {
                private int story_id;
                private String title;
                private String image_url;

                public int getStory_id() {
                    return story_id;
                }

                public String getTitle() {
                    return title;
                }

                public String getImage_url() {
                    return image_url;
                }
            }
        }

        public static class OthersBean {
            private List<AcceptedCircleRequestBean> accepted_circle_request;

            /**
             * Null when the key is absent, even if others itself is present.
             */
            public List<AcceptedCircleRequestBean> getAccepted_circle_request() {
                return accepted_circle_request;
            }

            /**
             * Notice that an admin accepted the user's request to join a circle.
             */
            public static class AcceptedCircleRequestBean {
                /**
                 * Id of the notice that tells of the acceptance.
                 */
                private int notification_id;
                /**
                 * Name and picture of the admin who accepted, without an id.
                 */
                private UserFromBean user_from;
                private FamilyCircleBean family_circle;

                public int getNotification_id() {
                    return notification_id;
                }

                public UserFromBean getUser_from() {
                    return user_from;
                }

                public FamilyCircleBean getFamily_circle() {
                    return family_circle;
                }

                public static class UserFromBean {
                    private String first_name;
                    private String profile_pic_url;

                    public String getFirst_name() {
                        return first_name;
                    }

                    public String getProfile_pic_url() {
                        return profile_pic_url;
                    }
                }

                /**
                 * A third copy of the circle summary, again a distinct type with the same two
                 * fields.
                 */
                public static class FamilyCircleBean {
                    private int family_circle_id;
                    private String circle_name;

                    public int getFamily_circle_id() {
                        return family_circle_id;
                    }

                    public String getCircle_name() {
                        return circle_name;
                    }
                }
            }
        }
    }
}
