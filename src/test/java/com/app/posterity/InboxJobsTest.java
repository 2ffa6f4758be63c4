/*
 * Robolectric tests for the inbox and push notifications. World builds a user whose inbox holds
 * join requests, circle invitations, admin invitations, a story request, and a like with two
 * comments made by five other users; tests then check the Inbox fragment, the detail screens, the
 * badge and read-marking against the server. Other tests feed data messages to
 * MyFirebaseMessagingService and read the posted notifications and their tap intents, watch the
 * device token go out through a recording client put into ApiClient, and route SplashActivity from
 * Branch link data. The static helpers search view trees, drain Robolectric's queues of started
 * services and broadcasts, and run services by hand.
 */
package com.app.posterity;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.app.posterity.API.ApiClient;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.InboxDetailActivity;
import com.app.posterity.activity.LoginSignupActivity;
import com.app.posterity.activity.SplashActivity;
import com.app.posterity.fcm.MyFirebaseInstanceIDService;
import com.app.posterity.fcm.MyFirebaseMessagingService;
import com.app.posterity.fragment.InboxFragment;
import com.app.posterity.services.NotificationCountReadService;
import com.app.posterity.services.NotificationCountService;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.daimajia.swipe.SwipeLayout;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import io.branch.referral.Branch;
import me.toptas.fancyshowcase.FancyShowCaseView;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.app.posterity.Screens.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inbox jobs from the launcher: entries other users' actions made on the server, answering them,
 * the unread badge and marking all read.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

    @Before
    public void setUp() {
        // Empties the local Realm so objects stored by another test do not show.
        io.realm.Realm.getDefaultInstance().deleteAll();
    }

    @After
    public void tearDown() throws Exception {
        // Settling first lets requests still in flight finish before the client that records them
        // is dropped.
        Screens.settle();
        // The API client is built again without the test's request recorder.
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        // Clearing ApiClient's static retrofit field puts back a client built without the
        // recorder. The field is static, so a recorder set by spy() would otherwise stay in later
        // tests.
        field.set(null, null);
    }

    @Test
    public void inboxShowsWhatOthersDidAndBadgeClearsOnceRead() throws Exception {
        World w = new World();
        HomeActivity home = Screens.login(w.me, Backend.PASSWORD);
        // Home asks the server for the unread count and shows it on the Inbox tab.
        runService(NotificationCountService.class);
        Screens.await(() -> HomeActivity.textViewNotificationCount.getVisibility() == View.VISIBLE);
        // The count is 10: two join requests, two invitations, two admin invitations, one story
        // request, and a like with two comments.
        assertEquals("10", HomeActivity.textViewNotificationCount.getText().toString());

        InboxFragment inbox = fragment(home, InboxFragment.class);
        // The latest comment is used as the sign that the inbox lists have loaded.
        Screens.await(() -> Screens.texts(inbox).contains("Dan commented on your story Summer: Again"));
        String shown = Screens.texts(inbox);
        assertTrue(shown, shown.contains("People have asked to join the Lee Hive"));
        assertTrue(shown, shown.contains("Bob Ray") && shown.contains("Cat Fox"));
        assertTrue(shown, shown.contains("You have been invited to join the Ray Hive"));
        assertTrue(shown, shown.contains("You have been invited to join the Fox Hive"));
        assertTrue(shown, shown.contains("Become an Admin for the Hill Hive"));
        assertTrue(shown, shown.contains("Become an Admin for the Moss Hive"));
        assertTrue(shown, shown.contains("Dan has asked you to share a story for the Hill Album album."));
        // Three likes and comments: two shown, the rest behind "see more".
        assertEquals(2, ((RecyclerView) inbox.getView().findViewById(R.id.recyclerView6)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, inbox.getView().findViewById(R.id.see_more6).getVisibility());
        // The section behind see_more3 has too few entries to need one.
        assertEquals(View.GONE, inbox.getView().findViewById(R.id.see_more3).getVisibility());

        // Opening the Inbox tab hides the badge and marks everything read on the server.
        clickTab(1);
        assertEquals(View.GONE, HomeActivity.textViewNotificationCount.getVisibility());
        runService(NotificationCountReadService.class);
        // Polls the server until the unread count becomes 0.
        Screens.await(() -> unread(w.token).equals("0"));

        inbox.getView().findViewById(R.id.see_more6).performClick();
        InboxDetailActivity detail = Screens.next();
        // The detail screen lists all 3 entries: the like and both comments.
        Screens.await(() -> count(detail) == 3);
        String all = Screens.texts(detail.getWindow().getDecorView());
        assertTrue(all, all.contains("Likes/Comments") && all.contains("Dan liked your story: Summer"));
    }

    @Test
    public void answerInvitationsJoinRequestsAndDismissBySwipe() throws Exception {
        World w = new World();
        // A second Hive of mine, listed first, that Gil asks to join.
        String cabin = Backend.circle(w.token, "Lee Cabin");
        String gil = Backend.token(Backend.newUser("Gil", "Orr"));
        Backend.call("join_family_circle", "authentication_token", gil, "family_circle_id", cabin);
        HomeActivity home = Screens.login(w.me, Backend.PASSWORD);
        InboxFragment inbox = fragment(home, InboxFragment.class);
        Screens.await(() -> Screens.texts(inbox).contains("Dan commented on your story Summer: Again"));

        // Gil's request is declined on my other device: the server's answer shows, his row stays.
        Backend.call("accept_reject_join_circle_request", "authentication_token", w.token, "family_circle_id", cabin,
                "user_id", Backend.value(w.inbox("circle_requests"), "user_id"), "is_accepted", "false");
        control(inbox.getView(), "Gil Orr", R.id.imageViewAccept).performClick();
        // Accepting a request that was already answered brings up the server's message, and his
        // row stays.
        Screens.await(() -> Screens.alert().equals("This join request no longer exists."));
        assertTrue(Screens.texts(inbox).contains("Gil Orr"));
        // He asks again and is let in: his Hive's row goes.
        Backend.call("join_family_circle", "authentication_token", gil, "family_circle_id", cabin);
        control(inbox.getView(), "Gil Orr", R.id.imageViewAccept).performClick();
        // Once Gil is let in, Lee Cabin has no requests left, so its whole block goes.
        Screens.await(() -> !Screens.texts(inbox).contains("Lee Cabin"));

        control(inbox.getView(), "Ray Hive", R.id.textViewJoin).performClick();
        Screens.await(() -> !Screens.texts(inbox).contains("Ray Hive"));
        // Joining from an invitation makes Ray Hive one of Ann's circles.
        assertTrue(w.circles().contains("Ray Hive"));
        // Home stays on the first tab after the join.
        assertEquals(0, HomeActivity._viewpager.getCurrentItem());

        control(inbox.getView(), "Hill Hive", R.id.textViewAccept).performClick();
        Screens.await(() -> !Screens.texts(inbox).contains("Hill Hive"));
        // Matched in the raw JSON of the circle list: Hill Hive now shows circle_admin true.
        assertTrue(w.circles().contains("\"circle_admin\":true,\"family_circle\":{\"family_circle_id\":" + w.hives.get("Hill Hive") + ","));

        control(inbox.getView(), "Bob Ray", R.id.imageViewAccept).performClick();
        Screens.await(() -> !Screens.texts(inbox).contains("Bob Ray"));
        control(inbox.getView(), "Cat Fox", R.id.imageViewDecline).performClick();
        // Once Bob and Cat are both answered, the join request block for Lee Hive, rl1, is hidden.
        Screens.await(() -> inbox.getView().findViewById(R.id.rl1).getVisibility() == View.GONE);
        String members = Backend.call("circle_details", "authentication_token", w.token, "family_circle_id", w.hives.get("Lee Hive"));
        assertTrue(members, members.contains("Bob") && !members.contains("Cat"));

        // The row's swipe reveals the remove control.
        View remove = control(inbox.getView(), "Summer: Again", R.id.frameRemove);
        ((SwipeLayout) control(inbox.getView(), "Summer: Again", R.id.swipelayout)).open(false);
        remove.performClick();
        Screens.await(() -> !Screens.texts(inbox).contains("Summer: Again"));
        // Removing the entry on screen also removes it on the server, so the like-and-comments
        // count falls from 3 to 2.
        assertEquals("2", Backend.value(w.inbox("likes_comments"), "likes_comments_count"));
    }

    @Test
    public void pushTapsOpenEachInboxSection() throws Exception {
        World w = new World();
        Screens.login(w.me, Backend.PASSWORD);
        Application app = RuntimeEnvironment.getApplication();
        // Clears the activities the login started, so the queue holds only what the taps start.
        shadowOf(app).clearNextStartedActivities();

        // A story request: the tap opens Home, which opens the story requests.
        InboxDetailActivity detail = tap(push("1", "41", "Dan asked you for a story"), "5");
        assertEquals("story_requests", detail.getIntent().getStringExtra("type"));
        Screens.await(() -> count(detail) == 1);

        // An invitation: dismissed there, the server forgets it and the screen closes.
        InboxDetailActivity invitations = tap(push("8", "42", "Hal invited you"), "1");
        Screens.await(() -> count(invitations) == 2);
        control(invitations.getWindow().getDecorView(), "Fox Hive", R.id.textViewDismiss).performClick();
        Screens.await(invitations::isFinishing);
        // The count of pending invitations drops from 2 to 1, and Ann does not join Fox Hive.
        assertEquals("1", Backend.value(w.inbox("invitations"), "invitations_count"));
        assertFalse(w.circles().contains("Fox Hive"));

        // An admin invitation: declined there.
        InboxDetailActivity admins = tap(push("7", "43", "Eve wants you as admin"), "8");
        Screens.await(() -> count(admins) == 2);
        control(admins.getWindow().getDecorView(), "Moss Hive", R.id.textViewDecline).performClick();
        Screens.await(admins::isFinishing);
        assertEquals("1", Backend.value(w.inbox("admin_invitations"), "admin_invitation_count"));
        // Declining keeps Ann in Moss Hive as a plain member.
        assertTrue(w.circles().contains("\"circle_admin\":false,\"family_circle\":{\"family_circle_id\":" + w.hives.get("Moss Hive") + ","));

        // Join requests, Gil's to a second Hive listed first: answering it drops that row, the
        // rows below still answer, and answering the last one leads back Home.
        String gil = Backend.token(Backend.newUser("Gil", "Orr"));
        // Gil asks to join a new second circle, so the request list has two circle blocks.
        Backend.call("join_family_circle", "authentication_token", gil, "family_circle_id", Backend.circle(w.token, "Lee Cabin"));
        // Type 6 maps to from "6", the join requests. The count of 2 is the number of circle
        // blocks, Lee Cabin and Lee Hive.
        InboxDetailActivity requests = tap(push("6", "44", "Bob asked to join"), "6");
        Screens.await(() -> count(requests) == 2);
        control(requests.getWindow().getDecorView(), "Gil Orr", R.id.imageViewAccept).performClick();
        Screens.await(() -> count(requests) == 1);
        control(requests.getWindow().getDecorView(), "Cat Fox", R.id.imageViewDecline).performClick();
        Screens.await(() -> !Screens.texts(requests.getWindow().getDecorView()).contains("Cat Fox"));
        control(requests.getWindow().getDecorView(), "Bob Ray", R.id.imageViewAccept).performClick();
        // Answering the last request takes the user back to Home with from "0".
        Intent back = Screens.nextIntent();
        assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("0", back.getStringExtra("from"));
        assertEquals("0", Backend.value(w.inbox("circle_requests"), "request_count"));
    }

    @Test
    public void pushTypesWithoutAnInboxSection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Logged out: the count and the broadcast still happen, but no notification is shown.
        deliver("1", "50");
        assertNull(shadowOf(manager()).getNotification(50));
        assertEquals(1, Pref.getIntValue(app, PrefKey.NOTIFICATION_COUNT, 0));
        assertTrue(broadcast("intentNotify"));
        assertTrue(started(NotificationCountService.class));
        // Type 16 logged out: the login screen, shown and opened at once.
        deliver("16", "51");
        // Type 16 posts under the fixed id 204, not the message's own id, and its tap leads to the
        // login screen.
        assertEquals(LoginSignupActivity.class.getName(), tapped(204).getComponent().getClassName());
        assertEquals(LoginSignupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Pref.setValueboolean(app, PrefKey.ISLOGIN, true);
        // Type 0 only refreshes lists and does not ask for the count.
        shadowOf(app).clearStartedServices();
        deliver("0", "52");
        assertTrue(broadcast("refreshList"));
        assertFalse(started(NotificationCountService.class));
        // The one notification present is still the type 16 one, so type 0 posted none.
        assertEquals(1, shadowOf(manager()).getAllNotifications().size());
        // Likes, comments, new stories and answers open the story player.
        for (String type : new String[]{"2", "3", "4", "5"}) {
            // Ids 62 to 65 are built from the type, so each notification is read back under its
            // own id.
            push(type, "6" + type, "story " + type);
            Intent tap = tapped(Integer.parseInt("6" + type));
            assertEquals(AnswerPlayActivity.class.getName(), tap.getComponent().getClassName());
            // The story id comes from the message's story_id field, which deliver fixes at "7".
            assertEquals("7", tap.getStringExtra("story_id"));
            assertEquals(2, tap.getIntExtra("from", -1));
            assertEquals(0, tap.getIntExtra("type", -1));
            assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
        // Type 9 marks the coach mark and opens Home's inbox at once.
        shadowOf(app).clearNextStartedActivities();
        push("9", "70", "welcome");
        // The coach mark flag is an int that type 9 sets to 1 in the "MyPref" file.
        assertEquals(1, app.getSharedPreferences("MyPref", 0).getInt(PrefKey.OTHERCOACHMARK, 0));
        assertEquals("9", shadowOf(app).getNextStartedActivity().getStringExtra("from"));
        // Type 10: removed from a Hive.
        int before = shadowOf(manager()).getAllNotifications().size();
        deliver("10", "71");
        // The message's description travels in the deleteUser broadcast.
        Intent removed = last("deleteUser");
        assertEquals("description 10", removed.getStringExtra("message"));
        assertTrue(Pref.getValueboolean(app, PrefKey.REFRESHCIRCLELISTREMOVEUSER, false));
        assertEquals(before + 1, shadowOf(manager()).getAllNotifications().size());
        // Subscription on and off, without a notification.
        for (String type : new String[]{"11", "13", "12", "14"}) {
            deliver(type, "72");
            // Types 11 and 12 turn the subscription on, and 13 and 14 turn it off. The order 11,
            // 13, 12, 14 makes every message change the value.
            boolean on = type.equals("11") || type.equals("12");
            // The default is the opposite of the expected value, so each assertion reads a value
            // that was actually written.
            assertEquals(on, Pref.getValueboolean(app, PrefKey.IS_SUBSCRIBED, !on));
            assertEquals(on, Pref.getValueboolean(app, PrefKey.IS_SUBSCRIBED_CIRCLE_DOC, !on));
        }
        assertNull(shadowOf(manager()).getNotification(72));
        // Type 16 logged in: Home.
        shadowOf(app).clearNextStartedActivities();
        deliver("16", "73");
        // Logged in, the same fixed notification 204 now leads Home with from "4".
        assertEquals("4", tapped(204).getStringExtra("from"));
        assertEquals(HomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Every message in this test is counted, fourteen in all, including those received logged
        // out or posting nothing.
        assertEquals(14, Pref.getIntValue(app, PrefKey.NOTIFICATION_COUNT, 0));
    }

    @Test
    public void tokenRefreshAndSplashSendTheDeviceToken() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The recorder goes in before anything sends, so the first request is caught.
        List<String> sent = spy();
        String token = FirebaseInstanceId.getInstance().getToken();
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get().onTokenRefresh();
        // The refresh stores the token in the plain "device_token" preference.
        assertEquals(token, Pref.getValue(app, "device_token", ""));
        Screens.await(() -> sent.size() == 1);
        // Each record reads "path body -> answer". The pattern checks the general_notification
        // path, the token in the body, and an rstatus of 1 in the server's answer.
        assertTrue(sent.get(0), sent.get(0).matches(".*general_notification .*\"device_token\":\"" + token + "\".* -> .*\"rstatus\":1.*"));
        // The splash registers the stored token again on every start.
        Screens.introSeen();
        // A later start sends the stored token a second time.
        Screens.launch(SplashActivity.class);
        Screens.await(() -> sent.size() == 2);
        assertTrue(sent.get(1), sent.get(1).matches(".*general_notification .*\"device_token\":\"" + token + "\".* -> .*\"rstatus\":1.*"));
    }

    @Test
    public void deepLinksRouteTheSplash() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Branch's singleton outlives a test's application here (one process runs every test):
        // start it afresh on this one, as a new process would.
        java.lang.reflect.Method shutDown = Branch.class.getDeclaredMethod("shutDown");
        shutDown.setAccessible(true);
        shutDown.invoke(null);
        Branch.getAutoInstance(app);
        Screens.introSeen();
        // No link came in: the plain start, to the login screen.
        Screens.launch(SplashActivity.class);
        Intent plain = Screens.nextIntent();
        assertEquals(LoginSignupActivity.class.getName(), plain.getComponent().getClassName());
        assertEquals(0, plain.getIntExtra("from", -1));
        // Branch hands the link's data in (instant deep linking reads it from the link's intent).
        String newUser = "{\"email\":\"ned@family.test\",\"first_name\":\"Ned\",\"last_name\":\"Roe\",\"already_user\":false}";
        String oldUser = "{\"email\":\"ann@family.test\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"already_user\":true}";
        // A first-session link for a user without an account leads to signup with from 2, and the
        // link's JSON is passed on as branchResponse.
        Intent signUp = link("true", newUser);
        assertEquals(LoginSignupActivity.class.getName(), signUp.getComponent().getClassName());
        assertEquals(2, signUp.getIntExtra("from", -1));
        assertTrue(signUp.getStringExtra("branchResponse").contains("ned@family.test"));
        Intent logIn = link("false", oldUser);
        // A link for an existing user, outside the first session, leads to login with from 3.
        assertEquals(3, logIn.getIntExtra("from", -1));
        assertTrue(logIn.getStringExtra("branchResponse").contains("ann@family.test"));
        // Logged in as the invited user: straight to the invitations.
        Pref.setValueboolean(app, PrefKey.ISLOGIN, true);
        Pref.setValue(app, PrefKey.USEREMAIL, "ann@family.test");
        // When the logged-in email matches the link's user, the link opens Home with from "1".
        Intent home = link("false", oldUser);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("from"));
        // Logged in as someone else: the user chooses; Continue keeps the account.
        Pref.setValue(app, PrefKey.USEREMAIL, "other@family.test");
        linkOnly("false", oldUser);
        // A different logged-in user gets a choice dialog instead of a redirect.
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.btnContinue).performClick();
        assertEquals("2", Screens.nextIntent().getStringExtra("from"));
        // Continue keeps the current account and marks the intro as seen.
        assertTrue(app.getSharedPreferences("MyPref", 0).getBoolean("intro", false));
    }

    @Test
    public void coachMarkOnTheFirstVisitOnly() throws Exception {
        String me = Backend.newUser("Ned", "Roe");
        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        String label = home.getString(R.string.circle_firsttime_coachmark_label);
        // Each failed check moves the main looper on by 200 ms, so a coach mark shown after a
        // delay gets time to appear.
        Screens.await(() -> showCase(home) != null || idleFor(200));
        assertTrue(Screens.texts(showCase(home)).contains(label));
        showCase(home).findViewById(R.id.button_ok).performClick();
        // OK removes the coach mark view from the window.
        assertNull(showCase(home));
        assertTrue(home.getSharedPreferences("MyPref", 0).getBoolean(PrefKey.CIRCLEFIRSTTIMECOACHMARK, false));
        // The next visit to Home shows no coach mark.
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("from", "2")).setup().get();
        Screens.await(() -> again.findViewById(R.id.buttonCreate) != null && again.findViewById(R.id.buttonCreate).isShown());
        // Moves 2 seconds on, which is ten of the 200 ms steps used above, so a delayed coach mark
        // would have appeared by now.
        idleFor(2000);
        assertNull(showCase(again));
    }

    // ---- helpers

    static boolean idleFor(long ms) {
        // Runs main-looper tasks due within the given span of virtual time.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
        // Always returns false, so it can sit in an await condition to advance time without ever
        // ending the wait.
        return false;
    }

    static View showCase(Activity activity) {
        // Searches the whole window, since the coach mark view is not a child of the activity's
        // content.
        return find(activity.getWindow().getDecorView(), FancyShowCaseView.class);
    }

    static View find(View view, Class<?> type) {
        // Depth-first and parent first: the root itself is tested, then children in order. The
        // first match wins, and null means none was found.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Starts the launcher with the link data Branch hands in, and returns where the splash goes. */
    static Intent link(String firstSession, String user) throws Exception {
        linkOnly(firstSession, user);
        // The intent the splash asked to start.
        return Screens.nextIntent();
    }

    static void linkOnly(String firstSession, String user) throws Exception {
        JSONObject data = new JSONObject();
        // Branch's "data" field is itself a JSON string, so the user object is nested and turned
        // into a string before it goes in.
        data.put("data", new JSONObject().put("user", new JSONObject(user)).toString());
        // The first-session flag is sent as a string, as given by the caller.
        data.put("+is_first_session", firstSession);
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://posterity.app.link/invite")).putExtra("branch_data", data.toString());
        // Instant deep linking is turned on here; the note in deepLinksRouteTheSplash says it
        // reads the link's data from the intent.
        Branch.disableInstantDeepLinking(false);
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        Screens.await(() -> true);
    }

    /** Records each request the app's API client sends, with the server's answer. */
    static List<String> spy() throws Exception {
        // A synchronized list, because the interceptor adds to it from OkHttp's threads while the
        // test reads it.
        final List<String> seen = Collections.synchronizedList(new ArrayList<>());
        okhttp3.OkHttpClient client = new okhttp3.OkHttpClient.Builder().addInterceptor(chain -> {
            okio.Buffer body = new okio.Buffer();
            // The request body is copied before the call proceeds. A request without a body is
            // recorded with an empty body.
            if (chain.request().body() != null) chain.request().body().writeTo(body);
            okhttp3.Response response = chain.proceed(chain.request());
            // peekBody reads up to 65536 bytes of the answer without using it up, so the app still
            // gets the full response.
            seen.add(chain.request().url().encodedPath() + " " + body.readUtf8() + " -> " + response.peekBody(65536).string());
            return response;
        }).build();
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        // Uses the same base URL and Gson converter, with the recording client, and puts the
        // result into ApiClient's static retrofit field.
        field.set(null, new retrofit2.Retrofit.Builder().baseUrl(ApiClient.BASE_URL)
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create()).client(client).build());
        return seen;
    }

    static void deliver(String type, String id) {
        // The description defaults to "description " plus the type, which push and the type 10
        // check compare against.
        deliver(type, id, "description " + type);
    }

    static void deliver(String type, String id, String description) {
        Map<String, String> data = new HashMap<>();
        data.put("notification_type", type);
        data.put("notification_id", id);
        data.put("description", description);
        // Every message carries story_id "7", which the story player checks read back.
        data.put("story_id", "7");
        data.put("title", "Posterity");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", data));
    }

    static Intent last(String action) {
        Intent found = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Keeps scanning to the end, so the most recent matching broadcast is returned. null
            // means there was none.
            if (action.equals(i.getAction())) found = i;
        }
        return found;
    }

    static boolean broadcast(String action) {
        return last(action) != null;
    }

    static boolean started(Class<?> type) {
        // Consumes the queue while searching: an intent taken here is gone for a later call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return true;
        }
        return false;
    }

    /** Delivers a data message to the app's messaging service and returns the notification it posted. */
    static Notification push(String type, String id, String description) {
        deliver(type, id, description);
        // The notification is expected under the message's own notification_id.
        Notification n = shadowOf(manager()).getNotification(Integer.parseInt(id));
        assertNotNull("no notification " + id, n);
        assertEquals(description, shadowOf(n).getContentText().toString());
        return n;
    }

    /** Where tapping the notification with this id leads. */
    static Intent tapped(int id) {
        // A PendingIntent's saved intent is where a tap leads. This fails if nothing was posted
        // under that id.
        return shadowOf(shadowOf(manager()).getNotification(id).contentIntent).getSavedIntent();
    }

    static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Taps a notification that leads Home with this "from", and returns the inbox screen Home opens. */
    static InboxDetailActivity tap(Notification n, String from) throws Exception {
        Intent tapped = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tapped.getComponent().getClassName());
        assertEquals(from, tapped.getStringExtra("from"));
        // Building Home from the tap intent lets it act on its from extra, which here opens an
        // inbox detail screen.
        Robolectric.buildActivity(HomeActivity.class, tapped).setup();
        return Screens.next();
    }

    /** The control with this id in the innermost row showing this text. */
    static View control(View root, String text, int id) {
        // Children are searched before the group itself, so the innermost group holding the text
        // is used. For example, when both a list and Gil's row contain "Gil Orr", the row wins,
        // and its own accept button is returned.
        if (!(root instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = control(group.getChildAt(i), text, id);
            if (found != null) return found;
        }
        return Screens.texts(group).contains(text) ? group.findViewById(id) : null;
    }

    /** A user whose inbox holds entries that five other users' actions made. */
    static final class World {
        final String me, token, id;
        final Map<String, String> hives = new HashMap<>();

        World() throws Exception {
            me = Backend.newUser("Ann", "Lee");
            token = Backend.token(me);
            // Ann's user_id comes from her login response and is needed for admin invitations and
            // story requests.
            id = Backend.value(Backend.call("login", "email", me, "password", Backend.PASSWORD), "user_id");
            String own = Backend.circle(token, "Lee Hive");
            hives.put("Lee Hive", own);
            // Two people ask to join my Hive.
            for (String[] n : new String[][]{{"Bob", "Ray"}, {"Cat", "Fox"}}) {
                String t = Backend.token(Backend.newUser(n[0], n[1]));
                // Bob and Cat ask to join Lee Hive, which makes the two join requests.
                Backend.call("join_family_circle", "authentication_token", t, "family_circle_id", own);
            }
            // Two Hives invite me.
            for (String[] n : new String[][]{{"Gus", "Ray"}, {"Hal", "Fox"}}) {
                String t = Backend.token(Backend.newUser(n[0], n[1]));
                hives.put(n[1] + " Hive", Backend.circle(t, n[1] + " Hive"));
                // Gus's Ray Hive and Hal's Fox Hive invite Ann, and she leaves both invitations
                // pending.
                invite(t, hives.get(n[1] + " Hive"));
            }
            // Two Hives I belong to invite me to be an admin; in one of them I am asked for a story
            // and my story there gets a like and two comments.
            for (String[] n : new String[][]{{"Dan", "Hill"}, {"Eve", "Moss"}}) {
                String t = Backend.token(Backend.newUser(n[0], n[1]));
                String hive = Backend.circle(t, n[1] + " Hive");
                hives.put(n[1] + " Hive", hive);
                // Relies on the newest invitation, this circle's, being listed first. Ann accepts
                // it at once, so she is a member before the admin invitation.
                String inv = Backend.value(invite(t, hive), "invitation_id");
                Backend.call("accept_dismiss_circle_invitation", "authentication_token", token, "invitation_id", inv, "is_accepted", "true");
                Backend.call("invite_as_admin", "authentication_token", t, "family_circle_id", hive, "user_id", id);
                if (n[0].equals("Dan")) {
                    String album = Backend.value(Backend.call("create_documentary", "authentication_token", t,
                            "family_circle_id", hive, "name", "Hill Album"), "documentary_id");
                    Backend.call("story_request", "authentication_token", t, "documentary_id", album, "member_ids", id,
                            "description", "Tell us about the lake");
                    String story = Backend.value(Backend.upload("add_new_story", new String[]{"authentication_token", token,
                            "documentary_id", album, "title", "Summer", "contains_video", "false"},
                            "video", "talk.mp3", "sound".getBytes(StandardCharsets.UTF_8)), "story_id");
                    Backend.call("story_like_unlike", "authentication_token", t, "story_id", story);
                    Backend.call("add_comment", "authentication_token", t, "story_id", story, "comment", "Lovely");
                    // The second comment is the newest entry, and tests wait on its text.
                    Backend.call("add_comment", "authentication_token", t, "story_id", story, "comment", "Again");
                }
            }
        }

        String circles() throws Exception {
            return Backend.call("user_circle_list", "authentication_token", token);
        }

        String inbox(String type) throws Exception {
            return Backend.call("inbox", "authentication_token", token, "type", type);
        }

        /** The inbox entry invitations of mine, newest first, as the server lists them. */
        private String invite(String token, String hive) throws Exception {
            // Ann is invited by her email, and the names and gender are fields the call takes.
            Backend.call("invite_circle_member", "authentication_token", token, "family_circle_id", hive,
                    "first_name", "Ann", "last_name", "Lee", "email", me, "gender", "Female");
            return Backend.call("inbox", "authentication_token", this.token, "type", "invitations");
        }
    }

    /** Runs the next started service of this class as the system would, and lets its result land. */
    static void runService(Class<? extends Service> type) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Takes queued services until one of this class is found, dropping those before it, then
        // runs it as the system would. The test fails if none was queued.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildService(type, i).create().startCommand(0, 1);
                return;
            }
        }
        fail(type.getSimpleName() + " was not started");
    }

    /**
     * Checked exceptions are turned into AssertionError so this can be used inside await lambdas.
     */
    static String unread(String token) {
        try {
            return Backend.value(Backend.call("inbox_unread_notifications_count", "authentication_token", token), "count");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void clickTab(int position) {
        TabLayout tabs = HomeActivity.tabBotomNavigationBar;
        ((View) tabs.getTabAt(position).getCustomView().getParent()).performClick();
        Screens.await(() -> HomeActivity._viewpager.getCurrentItem() == position);
    }

    static int count(Activity detail) {
        RecyclerView list = detail.findViewById(R.id.recyclerView);
        // Returns -1 while no adapter is set, so a screen that has not loaded is not confused with
        // an empty list.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

}
