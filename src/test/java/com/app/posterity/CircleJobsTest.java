/*
 * Robolectric tests that drive the circle ("Hive") screens against a live backend. Each test first
 * seeds users, circles, memberships and subscriptions with Backend calls, then logs in through
 * Screens, clicks through fragments and activities, and checks both the views and what the server
 * now returns. The helpers at the end are shared by the tests: openSettings reaches the settings
 * screen, join and subscribe set up server state, rowTexts reads a list, and Contacts serves the
 * rows held in the static contacts array. The local Realm store is emptied before each test, and
 * the billing store is reset and pending app calls settled after it.
 */
package com.app.posterity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.app.posterity.activity.AddAdminActivity;
import com.app.posterity.activity.AddStoryDetailActivity;
import com.app.posterity.activity.AddStoryUserActivity;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.CircleSettingActivity;
import com.app.posterity.activity.ContactListActivity;
import com.app.posterity.activity.CreateCircleActivity;
import com.app.posterity.activity.EditCircleNameActivity;
import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.InviteMemberActivity;
import com.app.posterity.activity.JoinCircleActivity;
import com.app.posterity.activity.UserViewActivity;
import com.app.posterity.fragment.CircleFragment;
import com.app.posterity.fragment.CirclePeopleFragment;
import com.app.posterity.fragment.InboxFragment;
import com.app.posterity.fragment.YouFragment;
import com.app.posterity.services.UploadStoryService;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.google.android.flexbox.FlexboxLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static com.app.posterity.Screens.fragment;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Circle jobs from the launcher: circles, members, invitations, admins, people.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleJobsTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        Screens.settle();
    }

    @Before
    public void setUp() {
        // Removes every object a previous test stored locally, so only what this test puts on the
        // server can reach the screens.
        io.realm.Realm.getDefaultInstance().deleteAll();
    }

    @After
    public void tearDown() {
        // Undoes a TestStore.pay() made during the test, so the next test starts with an unpaid
        // store.
        TestStore.reset();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void seeAndSwitchCirclesAndHomeTabs() throws Exception {
        // Ann owns Stone Hive and is subscribed, and Otto's Oak Hive takes her in as a plain
        // member, so she has one circle she administers and one she does not.
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String mine = Backend.circle(token, "Stone Hive");
        subscribe(token);
        String oakAdmin = Backend.token(Backend.newUser("Otto", "Oak"));
        String oak = Backend.circle(oakAdmin, "Oak Hive");
        join(oakAdmin, oak, me);

        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CircleFragment circles = fragment(home, CircleFragment.class);
        TextView header = circles.getView().findViewById(R.id.textViewCircle);
        RecyclerView dropdown = circles.getView().findViewById(R.id.llDropdown).findViewById(R.id.recyclerView);
        // The header alone is not enough to go on: the dropdown is read next, so the wait also
        // needs its adapter to be set.
        Screens.await(() -> "Stone Hive".equals(header.getText().toString()) && dropdown.getAdapter() != null);
        assertEquals(mine, pref(PrefKey.LAST_CIRCLE_SELECTED_ID));
        // Rows read top to bottom: the selected circle, the admin-only settings entry, the other
        // circles, then the two fixed actions. rowTexts ends each text with a newline.
        assertEquals("Stone Hive\nHive Settings\nOak Hive\nJoin a Hive\nCreate a Hive\n", rowTexts(dropdown));

        // Opens the dropdown before one of its rows is picked.
        circles.getView().findViewById(R.id.llCircle).performClick();
        Screens.row(dropdown, "Oak Hive").performClick();
        Screens.await(() -> "Oak Hive".equals(header.getText().toString()));
        assertEquals(oak, pref(PrefKey.LAST_CIRCLE_SELECTED_ID));
        // The default of true means this passes only if the switch actually wrote false for the
        // non-admin circle.
        assertFalse(Pref.getValueboolean(home, PrefKey.IS_CIRCLE_ADMIN, true));
        // settings are for admins only: the entry leaves with the admin's circle
        assertEquals("Oak Hive\nStone Hive\nJoin a Hive\nCreate a Hive\n", rowTexts(dropdown));
        // the People tab follows the switch
        CirclePeopleFragment people = fragment(home, CirclePeopleFragment.class);
        // The People fragment's own list, which is separate from the dropdown in CircleFragment.
        RecyclerView members = people.getView().findViewById(R.id.recyclerView);
        Screens.await(() -> rowTexts(members).contains("Otto"));
        // inviting is for admins only
        assertFalse(rowTexts(members).contains("Invite"));

        // Indexed by tab position, so pages[tab] is the fragment expected for that tab.
        Class<?>[] pages = {CircleFragment.class, InboxFragment.class, YouFragment.class};
        // The visit order 1, 2, 0 makes every select a real change. The pager starts on 0, so
        // selecting 0 first would prove nothing.
        for (int tab : new int[]{1, 2, 0}) {
            HomeActivity.tabBotomNavigationBar.getTabAt(tab).select();
            Screens.await(() -> HomeActivity._viewpager.getCurrentItem() == tab);
            // The pager gives the user-visible hint only to its current page, so this checks that
            // the tab shows the right fragment.
            assertTrue(fragment(home, (Class<Fragment>) pages[tab]).getUserVisibleHint());
        }
    }

    @Test
    public void createCircleBehindTheSubscription() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CircleFragment circles = fragment(home, CircleFragment.class);
        View noCircle = circles.getView().findViewById(R.id.llNoCircle);
        // A user with no circle sees the empty-state panel, and its Create button is the one
        // clicked next.
        Screens.await(() -> noCircle.getVisibility() == View.VISIBLE);

        // unpaid: Create leads to the store
        circles.getView().findViewById(R.id.buttonCreate).performClick();
        // The store activity is only requested here. It is started by hand below, because
        // Robolectric does not start activities on its own.
        Intent gate = Screens.nextIntent();
        assertEquals(AppPurchaseActivity.class.getName(), gate.getComponent().getClassName());
        // The PurchaseFrom extra tells the store which flow sent the user there.
        assertEquals("CreateCircle", gate.getStringExtra("PurchaseFrom"));

        // Arranged before the store screen starts, so its purchase button completes a purchase.
        TestStore.pay();
        Activity store = Screens.start(gate);
        Screens.await(() -> true);
        store.findViewById(R.id.btnOnAppPurchase).performClick();
        CreateCircleActivity create = Screens.next();
        EditText name = create.findViewById(R.id.edt_search);
        // The form is prefilled with the user's last name plus " Family".
        assertEquals("Stone Family", name.getText().toString());
        View next = create.findViewById(R.id.textViewNext);

        // an empty name is refused
        name.setText("");
        // With the name empty, the Next button is hidden. The performClick below still fires on a
        // hidden view, which tests the toast guard.
        assertEquals(View.GONE, next.getVisibility());
        next.performClick();
        assertEquals("Please enter Hive Name", ShadowToast.getTextOfLatestToast());

        name.setText("Stone Clan");
        next.performClick();
        Intent invite = Screens.nextIntent();
        assertEquals(InviteMemberActivity.class.getName(), invite.getComponent().getClassName());
        // The id of the circle just created, handed on to the invite screen.
        String id = invite.getStringExtra("circleId");
        // The new circle also becomes the selected one.
        assertEquals(id, pref(PrefKey.LAST_CIRCLE_SELECTED_ID));
        String list = Backend.call("user_circle_list", "authentication_token", Backend.token(me));
        // Both the id and the name are checked in the server's own circle list, not only on
        // screen.
        assertTrue(list.contains("\"family_circle_id\":" + id) && list.contains("Stone Clan"));
    }

    @Test
    public void unpaidAdminIsSentToTheStore() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        // The user owns a circle but has no subscription, which is the case where the admin-only
        // paths must lead to the store.
        Backend.circle(Backend.token(me), unique("Stone"));
        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CircleFragment circles = fragment(home, CircleFragment.class);
        RecyclerView dropdown = circles.getView().findViewById(R.id.llDropdown).findViewById(R.id.recyclerView);
        // Each pair is a dropdown row and the PurchaseFrom value expected when that row is tapped.
        String[][] gates = {{"Hive Settings", "CircleFragment"}, {"Create a Hive", "CreateHive"}};
        for (String[] gate : gates) {
            Screens.row(dropdown, gate[0]).performClick();
            Intent store = Screens.nextIntent();
            assertEquals(AppPurchaseActivity.class.getName(), store.getComponent().getClassName());
            assertEquals(gate[1], store.getStringExtra("PurchaseFrom"));
        }
        CirclePeopleFragment people = fragment(home, CirclePeopleFragment.class);
        // The Invite tile in the People grid is the third place that is blocked without a
        // subscription.
        Screens.row(people.getView().findViewById(R.id.recyclerView), "Invite").performClick();
        Intent store = Screens.nextIntent();
        assertEquals(AppPurchaseActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("CirclePeopleListAdapter", store.getStringExtra("PurchaseFrom"));
    }

    @Test
    public void inviteMembersFromContactsAndByEmail() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String id = Backend.circle(token, "Stone Hive");
        subscribe(token);
        String cousin = Backend.newUser("Cora", "Cole");
        String uncle = Backend.newUser("Ugo", "Urn");
        // Cora's row carries her account email as the contact's e-mail, so picking her fills in an
        // address the server knows. This is set before any query, because Contacts reads the
        // static array each time it is queried.
        contacts = new Object[][]{{1L, "Cora", "Cole", cousin}};
        // Registers Contacts under the system contacts authority, so the app's contact queries
        // land on it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // Granting the permissions up front lets the contact list load without asking for them.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CirclePeopleFragment people = fragment(home, CirclePeopleFragment.class);
        RecyclerView grid = people.getView().findViewById(R.id.recyclerView);
        Screens.row(grid, "Invite").performClick();
        InviteMemberActivity invite = Screens.next();
        // The invite screen knows which circle to invite into only through this extra.
        assertEquals(id, invite.getIntent().getStringExtra("circleId"));

        // empty and wrong inputs are refused before any call
        invite.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Please enter a first name.", String.valueOf(((TextInputLayout) invite.findViewById(R.id.til_firstname)).getError()));
        type(invite, "Ugo", "Urn", "ugo-at-home");
        invite.findViewById(R.id.buttonAdd).performClick();
        assertEquals("Please enter a valid email address.", String.valueOf(((TextInputLayout) invite.findViewById(R.id.til_email)).getError()));
        type(invite, "Ugo", "Urn", uncle);
        invite.findViewById(R.id.buttonAdd).performClick();
        // Gender is the one check reported in a dialog rather than a field error. The dialog is
        // dismissed so later alerts are the latest dialog.
        assertEquals("Please select Gender.", Screens.alert());
        ShadowDialog.getLatestDialog().dismiss();

        // a typed invitation
        ((Spinner) invite.findViewById(R.id.spinnerGender)).setSelection(1);
        invite.findViewById(R.id.buttonAdd).performClick();
        FlexboxLayout chips = invite.findViewById(R.id.flChips);
        // One chip appears for each invitation the server has accepted.
        Screens.await(() -> chips.getFlexItemCount() == 1);
        // Checks that the invitation actually reached Ugo's inbox on the server.
        assertTrue(inbox(uncle).contains("Ann invited you to join Stone Hive."));

        // a contact picked from the device's contacts
        invite.findViewById(R.id.edt_search).performClick();
        // Tapping the search field asks for the contact picker. The test starts that picker itself
        // and feeds its result back.
        Intent pick = Screens.nextIntent();
        ContactListActivity list = Screens.start(pick);
        RecyclerView rows = list.findViewById(R.id.recyclerview);
        Screens.row(rows, "Cora Cole").performClick();
        assertTrue(list.isFinishing());
        // Robolectric does not return results between activities, so the picker's result code and
        // intent are handed to the invite screen by hand.
        shadowOf(invite).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(cousin, ((EditText) invite.findViewById(R.id.edt_email)).getText().toString());
        ((Spinner) invite.findViewById(R.id.spinnerGender)).setSelection(2);
        invite.findViewById(R.id.buttonAdd).performClick();
        Screens.await(() -> chips.getFlexItemCount() == 2);
        // The chip for the later invitation, Cora's, comes before Ugo's.
        assertEquals("Cora Cole\nUgo Urn\n", Screens.texts(chips));
        assertTrue(inbox(cousin).contains("Ann invited you to join Stone Hive."));
    }

    @Test
    public void joinCircleBySearch() throws Exception {
        String oakName = unique("Oak");
        String oakAdmin = Backend.token(Backend.newUser("Otto", "Oak"));
        Backend.circle(oakAdmin, oakName);
        String elmName = unique("Elm");
        String elm = Backend.circle(Backend.token(Backend.newUser("Elle", "Elm")), elmName);
        String me = Backend.newUser("Ann", "Stone");
        // Ann asks to join Elm before her first login, so the empty-state panel has a pending
        // request to list.
        Backend.call("join_family_circle", "authentication_token", Backend.token(me), "family_circle_id", elm);

        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CircleFragment circles = fragment(home, CircleFragment.class);
        // no circle yet: the circles asked for are listed
        Screens.await(() -> Screens.texts(circles).contains("Requested to join " + elmName));

        circles.getView().findViewById(R.id.buttonJoin).performClick();
        JoinCircleActivity join = Screens.next();
        EditText search = join.findViewById(R.id.edt_search);
        // The search button stays hidden until the field has text.
        assertEquals(View.GONE, join.findViewById(R.id.buttonSearch).getVisibility());
        // A lowercase query still finds the circle, whose name starts with a capital letter.
        search.setText(oakName.toLowerCase());
        join.findViewById(R.id.buttonSearch).performClick();
        View row = Screens.row(join.findViewById(R.id.recyclerView), oakName);
        // The row shows the name, a count of 1 (only the admin belongs), the Join button, and the
        // admin's first and last names.
        assertEquals(oakName + "\n1 member\nJoin\nOtto\nOak\n", Screens.texts(row));
        row.findViewById(R.id.buttonJoin).performClick();
        // Waits for a showing dialog that has the label view, so an unrelated dialog shown earlier
        // is not mistaken for the confirmation.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel) != null);
        Dialog sent = ShadowDialog.getLatestDialog();
        assertEquals("Your request to join " + oakName + " has been sent to its admins.",
                ((TextView) sent.findViewById(R.id.textViewLabel)).getText().toString());
        // OK on the confirmation closes the join screen.
        sent.findViewById(R.id.btnOk).performClick();
        assertTrue(join.isFinishing());
        String requests = Backend.call("inbox", "authentication_token", oakAdmin, "type", "circle_requests");
        // The admin's circle_requests inbox now names both the circle and Ann's email.
        assertTrue(requests.contains(oakName) && requests.contains(me));
        // an empty search hides the button again
        search.setText("");
        assertEquals(View.GONE, join.findViewById(R.id.buttonSearch).getVisibility());
    }

    @Test
    public void circleSettingsAndRename() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String id = Backend.circle(token, "Stone Hive");
        subscribe(token);
        // Bea's acceptance makes her a full member, which the settings screen lists.
        join(token, id, Backend.newUser("Bea", "Brook"));
        CircleSettingActivity settings = openSettings(me, id);
        // This lookup only confirms Bea's row exists.
        Screens.row(settings.findViewById(R.id.recyclerViewMember), "Bea Brook");

        settings.findViewById(R.id.llEditName).performClick();
        Intent edit = Screens.nextIntent();
        // The rename screen is started from the captured intent, so its result can be returned to
        // settings later.
        EditCircleNameActivity rename = Screens.start(edit);
        EditText name = rename.findViewById(R.id.edt_search);
        assertEquals("Stone Hive", name.getText().toString());
        name.setText("");
        // An empty name is refused with an alert before any server call, and the alert is
        // dismissed so the next one can be read.
        rename.findViewById(R.id.textViewDone).performClick();
        assertEquals("Please enter Hive name!", Screens.alert());
        ShadowDialog.getLatestDialog().dismiss();

        name.setText("Rock Hive");
        rename.findViewById(R.id.textViewDone).performClick();
        // This alert shows only after the server answers, hence the wait.
        Screens.await(() -> "The Hive name has been updated.".equals(Screens.alert()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(rename.isFinishing());
        // Passing the rename result back is what makes settings update its title to the new name.
        shadowOf(settings).receiveResult(edit, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        assertEquals("Rock Hive Settings", ((TextView) settings.findViewById(R.id.textViewString)).getText().toString());
        assertTrue(Backend.call("user_circle_list", "authentication_token", token).contains("Rock Hive"));
    }

    @Test
    public void makeMembersAdmins() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String id = Backend.circle(token, "Stone Hive");
        subscribe(token);
        String bea = Backend.newUser("Bea", "Brook");
        String carl = Backend.newUser("Carl", "Cane");
        join(token, id, bea);
        join(token, id, carl);
        CircleSettingActivity settings = openSettings(me, id);

        // from a member's sheet
        RecyclerView members = settings.findViewById(R.id.recyclerViewMember);
        // The member row carries an edit control that opens a sheet of actions.
        View row = Screens.row(members, "Bea Brook");
        row.findViewById(R.id.mImageviewEdit).performClick();
        // On the member sheet, the first label is the make-admin action, and btnYes confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The pending mark stays on the row until Bea accepts the admin invitation.
        Screens.await(() -> Screens.row(members, "Bea Brook").findViewById(R.id.textViewPending).getVisibility() == View.VISIBLE);
        assertTrue(inbox(bea).contains("Ann invited you to become an admin of Stone Hive."));

        // from the add-admin screen, which lists accepted members who are not admins
        settings.findViewById(R.id.llAddAdmin).performClick();
        // The add-admin screen offers accepted members who are not admins, so Carl is listed
        // there.
        AddAdminActivity add = Screens.next();
        RecyclerView candidates = add.findViewById(R.id.recyclerView);
        Screens.row(candidates, "Carl Cane").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        // The inbox call throws checked exceptions, which the lambda cannot throw, so they are
        // rethrown as AssertionError.
        Screens.await(() -> {
            try {
                return inbox(carl).contains("Ann invited you to become an admin of Stone Hive.");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // Ann is already an admin, so she is not offered as a candidate.
        assertFalse(rowTexts(candidates).contains("Ann Stone"));
    }

    @Test
    public void removeMember() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String id = Backend.circle(token, "Stone Hive");
        subscribe(token);
        join(token, id, Backend.newUser("Bea", "Brook"));
        CircleSettingActivity settings = openSettings(me, id);
        RecyclerView members = settings.findViewById(R.id.recyclerViewMember);
        Screens.row(members, "Bea Brook").findViewById(R.id.mImageviewEdit).performClick();
        // On the same sheet, the second label is the remove action.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        Screens.await(() -> "Bea Brook has been removed from Stone Hive.".equals(Screens.alert()));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        // Removal also drops Bea's row from the settings list once the OK is tapped.
        Screens.await(() -> !rowTexts(members).contains("Bea Brook"));
        // The server's circle details no longer mention her.
        assertFalse(Backend.call("circle_details", "authentication_token", token, "family_circle_id", id).contains("Bea"));
    }

    @Test
    public void memberProfileAndAskingForAStory() throws Exception {
        String me = Backend.newUser("Ann", "Stone");
        String token = Backend.token(me);
        String id = Backend.circle(token, "Stone Hive");
        String bea = Backend.newUser("Bea", "Brook");
        join(token, id, bea);
        HomeActivity home = Screens.login(me, Backend.PASSWORD);
        CirclePeopleFragment people = fragment(home, CirclePeopleFragment.class);
        // Tapping a member in the People grid opens that member's profile.
        Screens.row(people.getView().findViewById(R.id.recyclerView), "Bea").performClick();
        UserViewActivity profile = Screens.next();
        TextView title = profile.findViewById(R.id.textViewTitle);
        // The title holds the full name and is filled in asynchronously.
        Screens.await(() -> "Bea Brook".equals(title.getText().toString()));

        profile.findViewById(R.id.buttonAddStory).performClick();
        AddStoryUserActivity ask = Screens.next();
        ((EditText) ask.findViewById(R.id.ask_a_question_edittext)).setText("what was school like");
        // Typed text is turned into a question: the first letter is capitalised and a "?" is
        // appended.
        assertEquals("What was school like?", ((EditText) ask.findViewById(R.id.ask_a_question_edittext)).getText().toString());
        ask.findViewById(R.id.textViewNext).performClick();
        AddStoryDetailActivity detail = Screens.next();
        // The question carries over as the story title.
        assertEquals("What was school like?", ((EditText) detail.findViewById(R.id.edtTitle)).getText().toString());
        // A gallery video that cannot be read: an alert, and the form is as it was.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.textViewEditNarration).performClick();
        // The video option opens a chooser, and item 1 in it leads to a gallery pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.llVideo).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The returned URI names a media row the test device does not have, so the video cannot be
        // loaded.
        shadowOf(detail).receiveResult(Screens.nextIntent(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/404")));
        assertEquals("Unable to load the selected video!", Screens.alert());
        // The first label of the narration sheet starts an audio recording. Its result is supplied
        // below as a file path.
        detail.findViewById(R.id.textViewEditNarration).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel1).performClick();
        Intent record = Screens.nextIntent();
        File audio = new File(detail.getCacheDir(), "school.m4a");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            // A 2048-byte file of zeros stands in as the recorded audio. Only its path is passed
            // back.
            out.write(new byte[2048]);
        }
        shadowOf(detail).receiveResult(record, Activity.RESULT_OK, new Intent().putExtra("audio", audio.getPath()));
        // Back with a new narration asks first; No keeps the form open
        detail.onBackPressed();
        // A new narration makes Back ask first instead of closing the form.
        assertEquals(detail.getString(R.string.back_popup_label_addStory), Screens.alert());
        assertFalse(detail.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        detail.findViewById(R.id.textViewUpload).performClick();
        // Upload hands the story to UploadStoryService, whose intent carries the flow code "4" and
        // the title.
        Intent upload = startedService(UploadStoryService.class);
        assertEquals("4", upload.getStringExtra("from"));
        assertEquals("What was school like?", upload.getStringExtra("title"));
        // the service's request must leave the device and get the server's answer (on the service's own thread)
        Robolectric.buildService(UploadStoryService.class, upload).create().startCommand(0, 1);
        // Waits until a log entry under the "Response:1-" tag shows that the server answered.
        Screens.await(() -> !ShadowLog.getLogsForTag("Response:1-").isEmpty());
        // no album: the story is Bea's (user_id is hers), in the circle shared with her
        String beaId = Backend.value(Backend.call("login", "email", bea, "password", Backend.PASSWORD), "user_id");
        String stories = Backend.call("story_and_questions", "authentication_token", Backend.token(bea), "user_id", beaId);
        assertTrue(stories, stories.contains("\"title\":\"What was school like?\""));
        // The story is not listed under Ann's user id, which shows it was filed for Bea.
        assertFalse(Backend.call("story_and_questions", "authentication_token", Backend.token(bea),
                "user_id", Pref.getValue(home, PrefKey.USERID, "")).contains("What was school like?"));
    }

    // ---- helpers

    private static Object[][] contacts = {};

    /** The device's contacts provider: rows of {id, given name, family name, e-mail}. */
    public static class Contacts extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The columns are whatever projection the caller asked for, so the cursor matches its
            // request.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] c : contacts) {
                // Each contact gives two data rows with the same contact id and display name. The
                // name row holds the given and family names in the fourth and fifth values.
                cursor.addRow(row(projection, c[0], ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, c[1] + " " + c[2], c[1], c[2], null, null));
                // The email row leaves the name values null and puts the address sixth.
                cursor.addRow(row(projection, c[0], ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, c[1] + " " + c[2], null, null, c[3], null));
            }
            return cursor;
        }

        /**
         * Arrays.copyOf cuts the seven values down or pads them with nulls to the projection's
         * length. For example, 5 columns keep the first five values, and 9 columns add two nulls.
         */
        private static Object[] row(String[] projection, Object... values) {
            // values follow the projection ContactsProvider asks for
            return java.util.Arrays.copyOf(values, projection.length);
        }

        @Override
        public String getType(Uri uri) {
            // The provider is read-only: it reports no type, inserts nothing, and changes no rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Works only for a subscribed admin of the circle. Without a subscription, the settings row
     * leads to the store instead, as unpaidAdminIsSentToTheStore shows.
     */
    private static CircleSettingActivity openSettings(String email, String circleId) throws Exception {
        HomeActivity home = Screens.login(email, Backend.PASSWORD);
        CircleFragment circles = fragment(home, CircleFragment.class);
        RecyclerView dropdown = circles.getView().findViewById(R.id.llDropdown).findViewById(R.id.recyclerView);
        Screens.row(dropdown, "Hive Settings").performClick();
        CircleSettingActivity settings = Screens.next();
        // Settings learns which circle to show only from this extra.
        assertEquals(circleId, settings.getIntent().getStringExtra("selectedCircleId"));
        // The title gets its " Settings" suffix once the details have loaded, so returning earlier
        // would give a half-filled screen.
        Screens.await(() -> ((TextView) settings.findViewById(R.id.textViewString)).getText().toString().endsWith(" Settings"));
        return settings;
    }

    private static void type(Activity invite, String first, String last, String email) {
        ((EditText) invite.findViewById(R.id.edt_firstname)).setText(first);
        ((EditText) invite.findViewById(R.id.edt_lastname)).setText(last);
        ((EditText) invite.findViewById(R.id.edt_email)).setText(email);
    }

    /**
     * Takes started-service intents off the shared queue until one names the given class. Earlier
     * intents for other services are dropped, and the test fails if no match is found.
     */
    private static Intent startedService(Class<?> type) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    /**
     * Adds nanoTime modulo 1,000,000 written in base 36, so the name changes from run to run. For
     * example, 123456 gives "2n9c", which makes "Oak 2n9c Hive".
     */
    private static String unique(String name) {
        return name + " " + Long.toString(System.nanoTime() % 1000000, 36) + " Hive";
    }

    private static String pref(String key) {
        // An empty string is returned when the key was never written.
        return Pref.getValue(RuntimeEnvironment.getApplication(), key, "");
    }

    /** Records a store purchase for the user, as a purchase on another device does. */
    private static void subscribe(String token) throws Exception {
        // The receipt holds only the product id.
        Backend.call("subscriptions", "authentication_token", token, "receipt_dump", "{\"productId\":\"com.app.story_comb.create_hives\"}");
    }

    /** The admin invites the user, who accepts on their own device. */
    private static void join(String adminToken, String circleId, String email) throws Exception {
        // The invitee is passed by email. The name and gender fields are filled because the call
        // takes them.
        Backend.call("invite_circle_member", "authentication_token", adminToken, "family_circle_id", circleId,
                "email", email, "first_name", "x", "last_name", "x", "gender", "Female");
        String token = Backend.token(email);
        // Reads the invitation_id from the invitee's invitations inbox, so the invitee should have
        // no other pending invitation.
        String invitation = Backend.value(Backend.call("inbox", "authentication_token", token, "type", "invitations"), "invitation_id");
        // Accepting on the invitee's token makes them a member without any UI.
        Backend.call("accept_dismiss_circle_invitation", "authentication_token", token, "invitation_id", invitation, "is_accepted", "true");
    }

    private static String inbox(String email) throws Exception {
        // Called with no type, so every inbox section comes back in one response.
        return Backend.call("inbox", "authentication_token", Backend.token(email));
    }

    private static String rowTexts(RecyclerView list) {
        // Lays the list out first so its rows exist as child views. Only rows that are laid out,
        // and so visible, are read.
        Screens.layOut(list);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) out.append(Screens.texts(list.getChildAt(i)));
        return out.toString();
    }

}
