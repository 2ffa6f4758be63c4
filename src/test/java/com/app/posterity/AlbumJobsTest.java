/*
 * Runs the app's album screens under Robolectric against a live backend reached over HTTP, with
 * each test building its own admin, circle, albums and stories through Backend before logging in.
 * A test then taps views and waits on `await`, because lists fill from network answers that arrive
 * later. Most tests also check the server's own record through `Backend.call`, so both the screen
 * and the stored data are covered. The helpers at the bottom play the gallery app and the crop
 * screen: they write a picture file, register it under a content URI and feed results back with
 * `receiveResult`. Tests share only the server, and every user gets a fresh e-mail from
 * `Backend.newEmail`, so data from one test does not show up in another.
 */
package com.app.posterity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.activity.AddDocumentaryActivity;
import com.app.posterity.activity.AddStoryDetailNewActivity;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.DocumentaryDetailActivity;
import com.app.posterity.fragment.CircleDocumentaryFragment;
import com.lyft.android.scissors2.CropView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.app.posterity.Screens.type;
import static com.app.posterity.Screens.await;
import static com.app.posterity.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Albums and what is done with their stories: browsing, creating, editing and deleting albums,
 * the album screen with Play All, playing, liking, commenting, and requesting a story.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumJobsTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        // Runs after every test, so an answer arriving late cannot change the views or dialogs
        // that the next test checks.
        Screens.settle();
    }

    @Test
    public void browseAlbumsAndRemoveTheSample() throws Exception {
        // The hive array holds the admin's e-mail at 0, the auth token at 1 and the circle id at
        // 2; every test below uses this order.
        String[] hive = hive(true);
        // The album is created on the server before login, so it is already in the grid's first
        // load.
        album(hive[1], hive[2], "Summer 1975");
        RecyclerView grid = albums(home(hive[0]));
        await(() -> texts(grid).contains("Summer 1975"));
        assertTrue(texts(grid).contains("New album"));
        // The sample album's row is matched by its whole label, line break included; its remove
        // icon opens a confirm dialog whose OK button does the deletion.
        Screens.row(grid, "SAMPLE:\nOur Family Stories").findViewById(R.id.imageViewRemove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> !texts(grid).contains("SAMPLE"));
        // The server's list is read after the row disappears, so it shows whether the removal
        // reached the server and not just the grid.
        String left = Backend.call("list_documentaries", "authentication_token", hive[1], "family_circle_id", hive[2]);
        assertFalse(left.contains("Our Family Stories"));
        assertTrue(left.contains("Summer 1975"));
    }

    @Test
    public void createEditAndDeleteAnAlbumWithACover() throws Exception {
        String[] hive = hive(true);
        RecyclerView grid = albums(home(hive[0]));
        Screens.row(grid, "New album").performClick();
        AddDocumentaryActivity add = Screens.next();
        type(add, R.id.editTextTitle, "Grandma's kitchen");
        type(add, R.id.editTextDescription, "Recipes and the people who cooked them");
        add.findViewById(R.id.llUploadCover).performClick();
        // The order matters: the gallery result lands on the add screen, which then opens the crop
        // screen that `cropSquare` takes over.
        pickFromGallery(add);
        cropSquare(add);
        add.findViewById(R.id.textViewDone).performClick();
        DocumentaryDetailActivity detail = Screens.next();
        TextView title = detail.findViewById(R.id.textViewTitle);
        await(() -> title.getText().toString().equals("Grandma's kitchen"));
        String list = Backend.call("list_documentaries", "authentication_token", hive[1], "family_circle_id", hive[2]);
        assertTrue(list.contains("Recipes and the people who cooked them"));
        // The list is cut from "Grandma" first because `Backend.value` returns the first match;
        // without the cut it could read the sample album's `cover_photo` instead.
        assertTrue(Backend.value(list.substring(list.indexOf("Grandma")), "cover_photo").startsWith("http"));

        // Edit through the album's sheet.
        detail.findViewById(R.id.imageViewEdit).performClick();
        // The first label on the album's sheet leads to the edit form, and the second (used below)
        // to deletion.
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel1).performClick();
        Activity edit = Screens.next();
        EditText name = edit.findViewById(R.id.editTextTitle);
        assertEquals("Grandma's kitchen", name.getText().toString());
        name.setText("Grandma's recipes");
        edit.findViewById(R.id.textViewDone).performClick();
        // Waiting for the edit screen to finish means the save answer has come back before the
        // server list is checked.
        await(edit::isFinishing);
        assertTrue(Backend.call("list_documentaries", "authentication_token", hive[1], "family_circle_id", hive[2])
                .contains("Grandma's recipes"));

        // Delete: sheet, confirm, the server's message, back to the grid.
        detail.findViewById(R.id.imageViewEdit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textViewLabel2).performClick();
        // The first OK confirms the deletion; the second, after the server's "Album deleted"
        // message, closes the album screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        await(() -> Screens.alert().contains("Album deleted"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(detail.isFinishing());
        assertFalse(Backend.call("list_documentaries", "authentication_token", hive[1], "family_circle_id", hive[2])
                .contains("Grandma"));
    }

    @Test
    public void anAlbumNeedsAName() throws Exception {
        String[] hive = hive(true);
        RecyclerView grid = albums(home(hive[0]));
        Screens.row(grid, "New album").performClick();
        // The add screen is built from the started intent with a controller so that the test can
        // later pause, stop and destroy it itself.
        ActivityController<AddDocumentaryActivity> screen =
                Robolectric.buildActivity(AddDocumentaryActivity.class, Screens.nextIntent()).setup();
        AddDocumentaryActivity add = screen.get();
        add.findViewById(R.id.textViewDone).performClick();
        assertTrue(Screens.alert().contains("Please enter album name"));
        assertFalse(add.isFinishing());
        // A picked file that is no picture: the crop saves nothing and hands back no result.
        add.findViewById(R.id.llUploadCover).performClick();
        // With `false` the picked file holds 100 zero bytes, so decoding yields no picture.
        pickFromGallery(add, false);
        Activity crop = Screens.next();
        // The tap comes once the screen has tried to show the file.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(50);
        }
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        // A picked photo that cannot be read: the crop screen closes at once without a result.
        add.findViewById(R.id.llUploadCover).performClick();
        // Item 1 of the chooser is "Select from gallery"; no stream is registered for the URI
        // below, so reading it fails.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(add).receiveResult(Screens.nextIntent(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/404")));
        assertTrue(Screens.next().isFinishing());
        // Closed before the cropped cover's delayed load runs: nothing may throw.
        add.findViewById(R.id.llUploadCover).performClick();
        pickFromGallery(add);
        cropSquare(add);
        // Destroying the add screen before idling four seconds lets any delayed cover load run
        // against a finished activity; the test passes if nothing throws.
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    @Test
    public void withoutSubscriptionTheAdminIsSentToPurchaseAndAMemberToTheAdmin() throws Exception {
        // `hive(false)` skips the subscription call, so the circle's admin has no subscription.
        String[] hive = hive(false);
        album(hive[1], hive[2], "Road trips");
        String member = join(hive[1], hive[2], "Ben");
        RecyclerView grid = albums(home(member));
        Screens.row(grid, "New album").performClick();
        // A member who taps New album gets an alert naming the admin instead of a purchase screen.
        assertTrue(Screens.alert().contains("your Admin, Ann Admin, must resubscribe"));
        Screens.row(grid, "Road trips").performClick();
        DocumentaryDetailActivity detail = Screens.next();
        // The created-by text shows that the album's details have loaded; the dialog showing is
        // then dismissed before Add is tapped.
        await(() -> ((TextView) detail.findViewById(R.id.textViewCreatedby)).getText().length() > 0);
        ShadowDialog.getLatestDialog().dismiss();
        detail.findViewById(R.id.imageViewAdd).performClick();
        assertTrue(Screens.alert().contains("must resubscribe"));
    }

    @Test
    public void unsubscribedAdminIsSentToPurchase() throws Exception {
        String[] hive = hive(false);
        RecyclerView grid = albums(home(hive[0]));
        Screens.row(grid, "New album").performClick();
        // For an unsubscribed admin the tap starts the purchase screen, and the `PurchaseFrom`
        // extra names the screen it came from.
        Intent next = Screens.nextIntent();
        assertEquals(AppPurchaseActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("DocumentaryListCircleAdapter", next.getStringExtra("PurchaseFrom"));
    }

    @Test
    public void albumShowsItsStoriesAndPlaysThemAll() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "Weddings");
        // Stories are posted in the order first dance, then cake; below, playback starts with the
        // cake.
        story(hive[1], album, "The first dance");
        story(hive[1], album, "Cutting the cake");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "Weddings");
        String shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Created by: Ann") && shown.contains("Ann's story"));
        detail.findViewById(R.id.textViewPlayAll).performClick();
        Intent play = Screens.nextIntent();
        // Play All hands the player the ids of both stories in `storyIdArray`.
        assertEquals(2, play.getStringArrayListExtra("storyIdArray").size());
        AnswerPlayActivity player = Screens.start(play);
        TextView title = player.findViewById(R.id.textViewTitle);
        // The player starts on the later-posted story ("Cutting the cake"), and Next moves to "The
        // first dance".
        await(() -> title.getText().toString().equals("Cutting the cake"));
        player.findViewById(R.id.textViewNext).performClick();
        await(() -> title.getText().toString().equals("The first dance"));
    }

    @Test
    public void playAStoryFromTheAlbum() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "Holidays");
        String id = story(hive[1], album, "Snow in April");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "Holidays");
        Screens.row(detail.findViewById(R.id.recyclerView), "Snow in April").performClick();
        AnswerPlayActivity player = Screens.next();
        // The row passes the player the same `story_id` the server returned when the story was
        // posted.
        assertEquals(id, player.getIntent().getStringExtra("story_id"));
        await(() -> ((TextView) player.findViewById(R.id.textViewTitle)).getText().toString().equals("Snow in April"));
        // The story was posted with `contains_video` true, so the player shows its video frame.
        assertEquals(View.VISIBLE, player.findViewById(R.id.frameStoryVideo).getVisibility());
    }

    @Test
    public void likeUnlikeAndSeeWhoLiked() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "School days");
        String id = story(hive[1], album, "First day");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "School days");
        RecyclerView stories = detail.findViewById(R.id.recyclerView);
        Screens.row(stories, "First day").findViewById(R.id.imageLike).performClick();
        // The row is looked up again on each poll because the adapter can rebind rows when the
        // like answer arrives; the count goes from 0 to 1.
        await(() -> ((TextView) Screens.row(stories, "First day").findViewById(R.id.like_count)).getText().toString().equals("1"));
        // Tapping the count, not the heart, opens the list of who liked the story.
        Screens.row(stories, "First day").findViewById(R.id.like_count).performClick();
        Activity likes = Screens.next();
        await(() -> texts(likes.getWindow().getDecorView()).contains("Ann Admin"));
        Screens.row(stories, "First day").findViewById(R.id.imageLike).performClick();
        await(() -> ((TextView) Screens.row(stories, "First day").findViewById(R.id.like_count)).getText().toString().equals("0"));
        // After the second tap the server also reports a count of 0, so the unlike was stored and
        // not only drawn.
        assertTrue(Backend.call("likes_list", "authentication_token", hive[1], "story_id", id).contains("\"likes_count\":0"));
    }

    @Test
    public void commentOnAStoryAndTheCountComesBack() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "Pets");
        String id = story(hive[1], album, "Our first dog");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "Pets");
        RecyclerView stories = detail.findViewById(R.id.recyclerView);
        Screens.row(stories, "Our first dog").findViewById(R.id.llComment).performClick();
        Activity comments = Screens.next();
        type(comments, R.id.edtComment, "He stole the Sunday roast");
        comments.findViewById(R.id.textViewPost).performClick();
        // The box empties when the server took the comment; the list then shows it.
        await(() -> ((TextView) comments.findViewById(R.id.edtComment)).getText().length() == 0
                && texts(comments.getWindow().getDecorView()).contains("He stole the Sunday roast"));
        // The server's comment list is checked with the admin's token to confirm the comment was
        // stored.
        assertTrue(Backend.call("comment_list", "authentication_token", hive[1], "story_id", id).contains("Sunday roast"));
        comments.findViewById(R.id.imageViewClose).performClick();
        // Closing the comment screen returns to the album, whose row then shows a count of 1.
        await(() -> ((TextView) Screens.row(stories, "Our first dog").findViewById(R.id.comment_count)).getText().toString().equals("1"));
    }

    @Test
    public void requestAStoryWithAPhoto() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "War years");
        String member = join(hive[1], hive[2], "Ben");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "War years");
        detail.findViewById(R.id.imageViewRequest).performClick();
        Activity request = Screens.next();
        // Done checks the member choice before the description, so the empty form gives the member
        // alert first.
        request.findViewById(R.id.textViewDone).performClick();
        assertTrue(Screens.alert().contains("Please select atleast a circle member"));
        chooseMembers(request, "Ben");
        request.findViewById(R.id.textViewDone).performClick();
        assertTrue(Screens.alert().contains("Please enter documentary detail"));
        type(request, R.id.editTextDescription, "Tell us about the letters from the front");
        request.findViewById(R.id.llAddPhoto).performClick();
        pickFromGallery(request);
        cropSquare(request);
        request.findViewById(R.id.textViewDone).performClick();
        await(() -> Screens.alert().contains("Your story request has been sent to Ben"));
        // Ben's inbox is read with his own token and filtered to story requests.
        String inbox = Backend.call("inbox", "authentication_token", Backend.token(member), "type", "story_requests");
        assertTrue(inbox.contains("Tell us about the letters from the front"));
        assertTrue(Backend.value(inbox, "photo_url").startsWith("http"));
        // The request carries the album's id as `document_id`, tying the answer to this album.
        assertEquals(album, Backend.value(inbox, "document_id"));
    }

    @Test
    public void requestGoesOnlyToTheMembersStillChosen() throws Exception {
        String[] hive = hive(true);
        album(hive[1], hive[2], "War years");
        String ben = join(hive[1], hive[2], "Ben");
        String cal = join(hive[1], hive[2], "Cal");
        DocumentaryDetailActivity detail = openAlbum(hive[0], "War years");
        detail.findViewById(R.id.imageViewRequest).performClick();
        Activity request = Screens.next();
        chooseMembers(request, "Ben", "Cal");
        // Cal's cross in the chosen list.
        Screens.row(request.findViewById(R.id.recyclerViewTags), "Cal").findViewById(R.id.mImageviewCancel).performClick();
        type(request, R.id.editTextDescription, "Where did you grow up?");
        request.findViewById(R.id.textViewDone).performClick();
        // The message names only Ben, since Cal was removed from the chosen list.
        await(() -> Screens.alert().contains("Your story request has been sent to Ben Member."));
        assertTrue(Backend.call("inbox", "authentication_token", Backend.token(ben), "type", "story_requests").contains("Where did you grow up?"));
        // Cal's inbox is checked to show that removing him from the list kept the request from
        // reaching him.
        assertFalse(Backend.call("inbox", "authentication_token", Backend.token(cal), "type", "story_requests").contains("Where did you grow up?"));
    }

    /** The request form's member picker: taps the names, Done hands them back. */
    static void chooseMembers(Activity request, String... names) throws Exception {
        // The picker's list loads after it opens, so each name is awaited before its row is
        // tapped.
        request.findViewById(R.id.llChooseCircleMember).performClick();
        Activity choose = Screens.next();
        RecyclerView people = choose.findViewById(R.id.recyclerView);
        for (String name : names) {
            await(() -> texts(people).contains(name));
            Screens.row(people, name).performClick();
        }
        choose.findViewById(R.id.textViewDone).performClick();
        // Robolectric does not deliver the picker's result on its own, so it is passed to the
        // request form by hand, with the picker's intent standing as the request that launched it.
        shadowOf(request).receiveResult(choose.getIntent(), Activity.RESULT_OK, shadowOf(choose).getResultIntent());
    }

    @Test
    public void answerAStoryRequestFromTheInbox() throws Exception {
        String[] hive = hive(true);
        String album = album(hive[1], hive[2], "War years");
        String member = join(hive[1], hive[2], "Ben");
        // The admin sends the request directly; `member_ids` is Ben's user id from his login
        // answer, and the photo is left empty.
        Backend.call("story_request", "authentication_token", hive[1], "documentary_id", album,
                "member_ids", Backend.value(Backend.call("login", "email", member, "password", Backend.PASSWORD), "user_id"),
                "description", "What was the house like?", "photo", "");
        // Ben's inbox is read without a type filter; `value` takes the first `story_request_id`,
        // which is this one because Ben is new.
        String request = Backend.value(Backend.call("inbox", "authentication_token", Backend.token(member)), "story_request_id");
        Activity home = home(member);
        ((TabLayout) home.findViewById(R.id.tab_bottom_navigation)).getTabAt(1).select();
        await(() -> texts(home.getWindow().getDecorView()).contains("War years"));
        View row = null;
        // Every list row in the window is scanned, and the last one that mentions the album and
        // has an `item_view` is kept.
        for (View v : rows(home.getWindow().getDecorView())) {
            if (texts(v).contains("War years") && v.findViewById(R.id.item_view) != null) row = v;
        }
        row.findViewById(R.id.item_view).performClick();
        Activity answer = Screens.next();
        assertTrue(texts(answer.getWindow().getDecorView()).contains("What was the house like?"));
        answer.findViewById(R.id.buttonAddStory).performClick();
        Intent form = Screens.nextIntent();
        assertEquals(AddStoryDetailNewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(request, form.getStringExtra("story_request_id"));
        assertEquals(album, form.getStringExtra("documentary_id"));
        // The form receives the request id, the album id and `from` set to "1".
        assertEquals("1", form.getStringExtra("from"));
    }

    // ------------------------------------------------------------------------------------------

    /** The rows of every list under a view. */
    private static java.util.List<View> rows(View view) {
        // Recursion stops at a RecyclerView and takes only its laid-out children; for example, two
        // lists showing 3 and 2 rows give 5 views, and a view that is not a group gives none.
        java.util.List<View> out = new java.util.ArrayList<>();
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) out.add(((RecyclerView) view).getChildAt(i));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) out.addAll(rows(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A new admin with a circle, subscribed or not: {email, token, circle id}. */
    private static String[] hive(boolean subscribed) throws Exception {
        // Each call makes a new admin named Ann Admin, because `newUser` gives every user a fresh
        // e-mail.
        String email = Backend.newUser("Ann", "Admin");
        String token = Backend.token(email);
        String circle = Backend.value(Backend.call("create_circle", "authentication_token", token, "circle_name", "Smiths"), "family_circle_id");
        if (subscribed) {
            // The subscription is recorded by posting a receipt whose `productId` the server
            // reads; without it the account has no subscription.
            Backend.call("subscriptions", "authentication_token", token, "receipt_dump", "{\"productId\":\"com.app.story_comb.create_hives\"}");
        }
        return new String[]{email, token, circle};
    }

    /** A new user invited into the circle who accepts, as their device would; returns the e-mail. */
    private static String join(String adminToken, String circle, String first) throws Exception {
        // The member is made and signed up first, so the invitation can be sent to an existing
        // account.
        String email = Backend.newUser(first, "Member");
        Backend.call("invite_circle_member", "authentication_token", adminToken, "family_circle_id", circle,
                "email", email, "first_name", first, "last_name", "Member");
        String token = Backend.token(email);
        // The first `invitation_id` in the new user's inbox is the one just sent, since the
        // account has received nothing else.
        String invitation = Backend.value(Backend.call("inbox", "authentication_token", token), "invitation_id");
        Backend.call("accept_dismiss_circle_invitation", "authentication_token", token, "invitation_id", invitation, "is_accepted", "true");
        return email;
    }

    /**
     * Creates the album on the server with an empty description and returns its `document_id`.
     */
    private static String album(String token, String circle, String name) throws Exception {
        return Backend.value(Backend.call("create_documentary", "authentication_token", token,
                "family_circle_id", circle, "name", name, "description", ""), "document_id");
    }

    /** A video story posted as another device does, the file as a multipart part; returns its id. */
    private static String story(String token, String album, String title) throws Exception {
        // The story goes out as an OkHttp multipart form, with a tiny eight-byte body as the video
        // part and the text fields as plain parts.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("authentication_token", token).addFormDataPart("documentary_id", album)
                .addFormDataPart("title", title).addFormDataPart("contains_video", "true")
                .addFormDataPart("contains_image", "false").addFormDataPart("full_screen_type", "media")
                .addFormDataPart("video", "story.mp4", RequestBody.create(MediaType.parse("video/mp4"), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}))
                .build();
        Request request = new Request.Builder().url(ApiClient.BASE_URL + "add_new_story").post(body).build();
        // The call runs on the test thread and blocks until the server answers.
        String json = new OkHttpClient().newCall(request).execute().body().string();
        return Backend.value(json, "story_id");
    }

    /** Logs in from the launcher and waits for the circle's album grid. */
    private static Activity home(String email) throws Exception {
        // `Screens.login` goes from the launcher through sign-in and returns the home screen.
        Activity home = Screens.login(email, Backend.PASSWORD);
        RecyclerView grid = albums(home);
        // The New album tile is shown both with and without a subscription, so it marks the grid's
        // first load in every test.
        await(() -> grid.getAdapter() != null && texts(grid).contains("New album"));
        return home;
    }

    private static RecyclerView albums(Activity home) {
        // Reads the grid straight from the circle fragment's `recyclerView` field.
        return Screens.fragment(home, CircleDocumentaryFragment.class).recyclerView;
    }

    /** From the launcher to an album's screen, its stories loaded. */
    private static DocumentaryDetailActivity openAlbum(String email, String name) throws Exception {
        RecyclerView grid = albums(home(email));
        await(() -> texts(grid).contains(name));
        Screens.row(grid, name).performClick();
        DocumentaryDetailActivity detail = Screens.next();
        RecyclerView stories = detail.findViewById(R.id.recyclerView);
        // A non-empty created-by line shows that the album's details have arrived, and a set
        // adapter shows that its story list exists.
        await(() -> stories.getAdapter() != null && !texts(detail.findViewById(R.id.textViewCreatedby)).isEmpty());
        return detail;
    }

    /** Chooses "Select from gallery" and hands back a photo as the gallery app does. */
    private static void pickFromGallery(Activity screen) throws Exception {
        // Passing true hands back a real PNG.
        pickFromGallery(screen, true);
    }

    /** As above, handing back a photo or, without one, a file of zeros. */
    private static void pickFromGallery(Activity screen, boolean photo) throws Exception {
        // The permissions are granted first so that the app goes straight to its chooser dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(chooser).clickOnItem(1);
        Intent pick = Screens.nextIntent();
        // The file name carries `nanoTime`, so picks in the same test never overwrite each other.
        File png = new File(screen.getCacheDir(), "picked" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 400 by 300 bitmap filled with one colour is written as a PNG when `photo` is set;
            // otherwise 100 zero bytes are written.
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(0xff336699);
            if (photo) bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            else out.write(new byte[100]);
        }
        Uri uri = Uri.parse("content://media/external/images/media/" + System.nanoTime());
        // Registering the stream makes the content resolver serve the file for this URI, as a
        // gallery's content provider would.
        shadowOf(screen.getContentResolver()).registerInputStream(uri, new FileInputStream(png));
        // The gallery's answer is delivered to the screen, which then opens its crop screen.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
    }

    /** Crops on the square crop screen the app opens and hands the result back. */
    private static void cropSquare(Activity screen) throws Exception {
        // The crop screen is the activity the gallery result started.
        Activity crop = Screens.next();
        CropView view = crop.findViewById(R.id.crop_view_oval);
        // Picasso hands its bitmap over with a delayed post: let the clock run.
        long end = System.currentTimeMillis() + 20000;
        // The loop runs until the crop view has a drawable or 20 seconds of real time pass, moving
        // the looper 250 ms per round so the delayed post can run.
        while (view.getDrawable() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            Thread.sleep(20);
        }
        crop.findViewById(R.id.btn_crop).performClick();
        Intent result = shadowOf(crop).getResultIntent();
        assertNotNull(result);
        // A cropped result must name a non-empty file in its `filepath` extra before it is handed
        // back to the screen.
        assertTrue(new File(result.getStringExtra("filepath")).length() > 0);
        shadowOf(screen).receiveResult(crop.getIntent(), Activity.RESULT_OK, result);
    }
}
