/*
 * Public static key strings, all distinct; since Pref keeps every value in one file, two constants
 * with the same string would read and write the same entry.
 */
package com.app.posterity.utils;

/**
 * The fields are not final, so assigning one at runtime changes the key used by every later lookup
 * through it.
 */
public class PrefKey {
	/**
	 * Keys are case-sensitive: "isLogin" and "islogin" would be separate entries, so a string must
	 * match exactly between writer and reader.
	 */
	public static String ISLOGIN = "isLogin";
	public static String AUTHTOKEN = "auth_token";
	public static String USERID = "user_id";
	public static String USERNAME = "user_name";
	public static String USEREMAIL = "user_mail";
	public static String USERPHONE = "user_phone";
	public static String USERFIRSTNAME = "user_first_name";
	public static String USERFIRSTNAMETEMP = "user_first_name_temp";
	public static String USERLASTNAME = "user_last_name";
	public static String USERIMAGE = "user_image";
	public static String USERIMAGECHANGE = "user_image_change";
	public static String USERGENDER = "user_gender";
	public static String USERDOB = "user_dob";
	public static String USERCIRCLECOUNT = "user_circle_count";

	/**
	 * Changing one of these strings leaves any value saved under the old key in the file, where
	 * nothing reading the new key will find it.
	 */
	public static String ISVERIFY = "isVerify";
	public static String ALBUMCOACHMARK = "albumcoachmark";
	public static String VIDEOCOACHMARK = "videocoachmark";
	public static String CIRCLECOACHMARK = "circlecoachmark";
	public static String JOINCIRCLECOACHMARK = "joincirclecoachmark";
	public static String CIRCLEINVITATIONDEEPLINKCOACHMARK = "circleinvitationdeeplinkcoachmark";
	public static String CIRCLEINVITATIONDEEPLINKCOACHMARKJOINCIRCLE = "circleinvitationdeeplinkcoachmarkjoincircle";
	public static String CIRCLEINVITATIONDEEPLINKCOACHMARKTYPE = "circleinvitationdeeplinkcoachmarktype";
	public static String ALBUMFIRSTTIMECOACHMARK = "album_firsttime_coachmark";
	public static String CIRCLEFIRSTTIMECOACHMARK = "circlefirsttimecoachmark";
	public static String ALBUMCREATECOACHMARK = "album_create_coachmark";
	public static String CIRCLECREATECOACHMARK = "circlecreatecoachmark";

	public static String LOGINWITH = "loginwith";
	public static String OTHERCOACHMARK = "othercoachmark";

	/**
	 * Each key names one entry; the type stored under it is fixed by whichever Pref getter and
	 * setter are used, and reading it with a differently typed getter throws.
	 */
	public static String REFRESHCIRCLELIST = "refreshCircleList";
	public static String REFRESHCIRCLELISTREMOVEUSER = "refreshCircleListRemoveUser";
	public static String REFRESHEDITCIRCLELIST = "refreshEditCircleList";
	public static String REFRESHDOCUMENARYDETAIL = "refreshdocumenarydetail";
	public static String INBOXREFRESH = "inbox_refresh";
	public static String REFRESHINBOXDETAIL = "refreshinboxdetail";
	public static String REFRESHPROFILE = "refreshProfile";
	public static String REFRESHECIRCLEMEMBERLIST = "refreshCircleMemberList";
	public static String PLAYERCOACHMARK = "playercoachmark";
	public static String STORYLISTREFRESH = "storylistrefresh";
	public static String INVITATION = "invitation";
	public static String SUBSCRIPTIONS = "subscriptions";
	public static String IS_SUBSCRIBED_CIRCLE_DOC = "is_subscribed_circle_doc";

	/**
	 * Pref.setClear empties the whole file, so entries under any of these keys are removed
	 * together with the rest.
	 */
	public static String SETTING_POPUP_FLAG = "setting_popup_flag";
	public static String ACT_AS_TRUSTEE_REFRESH_FLAG = "act_as_trustee_refresh_flag";
	public static String ACT_TRUSTEE_REFRESH_FLAG = "act_trustee_refresh_flag";
	public static String IS_RE_SUBSCRIBED = "is_re_subscribed";
	public static String IS_REFRESH_LEGACY = "is_refresh_legacy";
	public static String IS_REFRESH_INVITY_FAMILY = "is_refresh_invity_family";
	public static String HOME_REFRESH_FLAG = "home_refresh_flag";
	public static String HOME_FIRST_FLAG = "home_first_flag";
	public static String IS_REFRESH_NOTIFICATION = "is_refresh_notification";
	public static String NOTIFICATION_COUNT = "notification_count";
	public static String IS_SKIPPED = "is_skipped";
	public static String LAST_SELECT_QUE = "last_select_que";
	public static String LAST_CIRCLE_SELECTED_ID = "last_circle_selected_id";
	public static String ACK_QUESTION_SHOWCASE_FLAG = "ack_question_showcase_flag";
	public static String IS_OWNER = "is_owner";
	public static String IS_SUBSCRIBED = "is_subscribed";
	public static String ADMIN_NAME = "admin_name";
	public static String IS_CIRCLE_ADMIN = "is_circle_admin";
}
