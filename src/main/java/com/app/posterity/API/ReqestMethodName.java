/*
 * Holds request name strings as public static final constants, with no behaviour or instance
 * state. Each value is its field name in lower case, except RE_SUBSCRIPTIONS and EDIT_STORY, and
 * two fields share the value subscriptions.
 */
package com.app.posterity.API;

/**
 * Every field is a compile-time constant String, so the Java compiler copies each value into the
 * classes that read it. After changing a value, recompile those classes as well, or they keep the
 * old string.
 */
public class ReqestMethodName {

    /**
     * The value is subscriptions, not re_subscriptions, which is the same as SUBSCRIPTIONS below.
     * Both are constant literals, so they are the same interned String instance, and comparing
     * either one gives the same result.
     */
    public static final String RE_SUBSCRIPTIONS = "subscriptions";
    public static final String SOCIAL_LOGIN = "social_login";
    public static final String SIGN_UP = "sign_up";
    public static final String LIKES_LIST = "likes_list";
    public static final String DOCUMENTARY_STORIES = "documentary_stories";
    public static final String CIRCLE_STORIES = "circle_stories";
    public static final String INVITE_CIRCLE_MEMBER = "invite_circle_member";
    public static final String CURRENT_CIRCLE_HASH_TAGS = "current_circle_hash_tags";
    public static final String FAMILY_CIRCLES_HASH_TAGS = "family_circles_hash_tags";
    public static final String USER_TAGGED_IN_QUESTIONS = "user_tagged_in_questions";
    public static final String FORGOT_PASSWORD = "forgot_password";
    public static final String LOGIN = "login";
    public static final String LOGOUT = "logout";
    public static final String GET_PROFILE = "get_profile";
    public static final String LIST_DOCUMENTARIES = "list_documentaries";
    public static final String LIST_DOCUMENTARY_CATEGORIES = "list_documentary_categories";
    public static final String CREATE_LEGACY_PROFILE = "create_legacy_profile";
    public static final String REQUESTED_CIRCLES = "requested_circles";
    public static final String USER_CIRCLE_LIST = "user_circle_list";
    public static final String DESTROY_DOCUMENTARY = "destroy_documentary";
    public static final String STORY_LIKE_UNLIKE = "story_like_unlike";
    public static final String STORY_DETAILS = "story_details";
    public static final String UPDATE_DOCUMENTARY = "update_documentary";
    public static final String SEARCH_CIRCLE = "search_circle";
    public static final String CREATE_DOCUMENTARY = "create_documentary";
    public static final String SEARCH_CIRCLE_MEMBERS = "search_circle_members";
    public static final String GENERAL_NOTIFICATION = "general_notification";
    public static final String VERIFY_CONFIRMATION = "verify_confirmation";
    public static final String SEND_CONFIRMATION = "send_confirmation";
    public static final String INVITE_AS_ADMIN = "invite_as_admin";
    public static final String CREATE_CIRCLE = "create_circle";
    public static final String DOCUMENTARY_DETAILS = "documentary_details";
    public static final String CIRCLE_DETAILS = "circle_details";
    public static final String GET_LEGACY_PROFILES = "get_legacy_profiles";
    public static final String HASH_TAGS_QUESTIONS = "hash_tags_questions";
    public static final String CATEGORY_LIST = "category_list";
    public static final String REMOVE_CIRCLE_MEMBER = "remove_circle_member";
    public static final String ADD_CIRCLE_ADMIN = "add_circle_admin";
    public static final String EDIT_PROFILE = "edit_profile";
    public static final String EDIT_PROFILE_PIC = "edit_profile_pic";
    public static final String CHANGE_PASSWORD = "change_password";
    /**
     * Same value as RE_SUBSCRIPTIONS. A switch over these strings cannot use both as case labels,
     * because equal constant case labels are a compile error.
     */
    public static final String SUBSCRIPTIONS = "subscriptions";
    public static final String NOTIFICATION_SETTINGS = "notification_settings";
    public static final String UPDATE_NOTIFICATION_SETTINGS = "update_notification_settings";
    public static final String JOIN_FAMILY_CIRCLE = "join_family_circle";
    public static final String ACCEPT_DISMISS_CIRCLE_INVITATION = "accept_dismiss_circle_invitation";
    public static final String ACCEPT_REJECT_JOIN_CIRCLE_REQUEST = "accept_reject_join_circle_request";
    /**
     * The name and value differ here: EDIT_STORY yields update_story. Searching the code for the
     * string edit_story finds no match; search for update_story instead.
     */
    public static final String EDIT_STORY = "update_story";
    public static final String REMOVE_STORY = "remove_story";
    public static final String ADD_NEW_STORY = "add_new_story";
    public static final String UPDATE_FAMILY_CIRCLE = "update_family_circle";
    public static final String ASK_QUESTION = "ask_question";
    public static final String STORY_AND_QUESTIONS = "story_and_questions";
    public static final String SEND_TOKEN = "send_token";
    public static final String REDEEM_GIFT_CARDS = "redeem_gift_cards";
    public static final String GIFT_CARDS = "gift_cards";
    public static final String INBOX = "inbox";
    public static final String INBOX_UNREAD_NOTIFICATIONS_COUNT = "inbox_unread_notifications_count";
    public static final String REMOVE_NOTIFICATION = "remove_notification";
    public static final String ADD_COMMENT = "add_comment";
    public static final String COMMENT_LIST = "comment_list";
    public static final String ALL_NOTIFICATION_READ = "all_notification_read";
    public static final String STORY_IDEA_LIST = "story_idea_list";
    public static final String STORY_REQUEST = "story_request";
    public static final String FAMILY_CIRCLE_UNANSWERED_QUESTIONS = "family_circle_unanswered_questions";
    /**
     * This field and the next follow the same lowercase naming rule as the rest; only their
     * spacing around the equals sign differs.
     */
    public static final String DOCUMENTARY_STORY_IDS="documentary_story_ids";
    public static final String REMOVE_SAMPLE_DOCUMENTARY="remove_sample_documentary";

}
