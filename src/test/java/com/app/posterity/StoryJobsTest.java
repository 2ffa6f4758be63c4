/*
 * Drives the story flows end to end through Robolectric: each test logs a user in from the
 * launcher, opens an album, walks the photo, narration, trimmer and details screens, and runs the
 * upload service by hand. The Backend helper sets up server-side users, circles, albums and
 * stories, and the test reads them back afterwards. Screens hand results to their callers through
 * returned(), which also fills the shared lastResult, and cropNow() fills the shared cropped path
 * that later assertions compare with the served image. Every video's length comes from videoMillis
 * through the VideoLength shadow and the media player provider, so a test that changes it changes
 * what the app measures next.
 */
package com.app.posterity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.posterity.activity.AddAPhotoActivity;
import com.app.posterity.activity.AddNarrateActivity;
import com.app.posterity.activity.AddStoryDetailNewActivity;
import com.app.posterity.activity.AnswerPlayActivity;
import com.app.posterity.activity.AppPurchaseActivity;
import com.app.posterity.activity.CameraActivity;
import com.app.posterity.activity.DocumentaryDetailActivity;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.activity.PlayRecordedWatchActivity;
import com.app.posterity.activity.PlayRecordedWatchWeglinkActivity;
import com.app.posterity.activity.RecordAudioActivity;
import com.app.posterity.adapter.DocumentaryListCircleAdapter;
import com.app.posterity.fragment.CircleDocumentaryFragment;
import com.app.posterity.responseModel.DocumentaryListResponse;
import com.app.posterity.services.UploadStoryService;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.videoTrimmingNew.features.trim.VideoTrimmerActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.app.posterity.Screens.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a story to an album from the launcher: photo, narration (recorded video, gallery video,
 * recorded audio or none), the details form, the upload service and the album showing the story
 * with its media served back; video first; previews; editing and deleting from the player; the checks these rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StoryJobsTest.VideoLength.class)
public class StoryJobsTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        // Waits on both API clients' dispatchers until no call is running, so a late answer cannot
        // reach the next test's screens.
        Screens.settle();
    }

    /** How long every video on the device lasts (copies last as long as their source). */
    static long videoMillis;

    /** The device's media metadata: videos nobody described last videoMillis. */
    @Implements(MediaMetadataRetriever.class)
    public static class VideoLength extends ShadowMediaMetadataRetriever {
        /**
         * Registered through the class's Config annotation, so it replaces metadata reads for
         * every test in this class.
         */
        @Implementation
        protected String extractMetadata(int key) {
            // The parent shadow answers only for data that was set up for a source; nothing is set
            // up here, so files made by file() give null.
            String value = super.extractMetadata(key);
            // Only a missing duration is filled in; other keys and any described duration pass
            // through. With the default, an unknown video reports "12000".
            return value == null && key == MediaMetadataRetriever.METADATA_KEY_DURATION ? String.valueOf(videoMillis) : value;
        }
    }

    /**
     * Each test starts from the defaults below; a test that changes videoMillis affects only
     * itself.
     */
    @Before
    public void setUp() {
        // Clears what the default Realm holds, so stored data from an earlier test is not seen.
        io.realm.Realm.getDefaultInstance().deleteAll();
        videoMillis = 12000;
        // The lambda reads videoMillis each time a source is prepared, so a later change to it
        // reaches players made after that change; 0 is the preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo((int) videoMillis, 0));
        Application app = RuntimeEnvironment.getApplication();
        // Granted up front so the camera, gallery and microphone screens go straight to their work
        // with no permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
    }

    @Test
    public void photoWithRecordedVideoTaggedDatedAndPlacedReachesTheAlbum() throws Exception {
        // A subscribed world: the owner, a circle, the album and one more invited member, who is
        // the one tagged below.
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        AddNarrateActivity narrate = photoFromGallery(album, png("porch.png"));
        String photo = cropped;

        click(narrate, R.id.llVideo);
        // Item 0 of the narration chooser records with the camera; item 1, used by other tests,
        // picks from the gallery.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent recordIntent = Screens.nextIntent();
        CameraActivity camera = Screens.start(recordIntent);
        click(camera, R.id.video_record);
        // The record button's tag turns "1" only once recording has started, which is why the test
        // waits for it before ticking the timer.
        Screens.await(() -> "1".equals(camera.findViewById(R.id.video_record).getTag()));
        // The timer counts down from five minutes: 300000 − 295000 = 5000 ms gone, shown as 00:05.
        shadowOf(camera.timer).invokeTick(295000);
        assertEquals("00:05", text(camera, R.id.tv_timer));
        click(camera, R.id.video_record);
        // lastResult now holds the camera's result intent, whose video_path is the file the server
        // must serve back.
        returned(narrate, recordIntent, camera);
        String video = lastResult.getStringExtra("video_path");
        // The recorded video still goes through the trimmer, which keeps all of it before the form
        // opens.
        AddStoryDetailNewActivity form = trimmed(narrate);

        type(form, R.id.edtTitle, "Grandpa's boat");
        click(form, R.id.llTagPeople);
        Intent tagIntent = Screens.nextIntent();
        Activity tag = Screens.start(tagIntent);
        RecyclerView people = tag.findViewById(R.id.recyclerView);
        // Exactly one person can be tagged: the member the world invited.
        Screens.await(() -> people.getAdapter() != null && people.getAdapter().getItemCount() == 1);
        row(people, 0).performClick();
        click(tag, R.id.textViewDone);
        returned(form, tagIntent, tag);
        click(form, R.id.llDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero, so 6 is July; the story later reads "Jul 4, 1987".
        date.updateDate(1987, 6, 4);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.llLocation);
        Intent placeIntent = Screens.nextIntent();
        Activity place = Screens.start(placeIntent);
        type(place, R.id.edt_search, "Lake Tahoe");
        click(place, R.id.textViewDone);
        returned(form, placeIntent, place);

        // Returns the album's story list as JSON, so the checks below search it for keys and
        // values.
        String story = upload(form, album, "Grandpa's boat");
        assertEquals("Lake Tahoe", Backend.value(story, "address"));
        assertTrue(story, story.contains("\"posted_date\":\"Jul 4, 1987\""));
        assertTrue(story, story.contains("\"first_name\":\"Tom\""));
        assertEquals("true", Backend.value(story, "contains_video"));
        // The served video must match the recorded file byte for byte, and the served image must
        // match the cropped photo.
        assertArrayEquals(Files.readAllBytes(new File(video).toPath()), served(Backend.value(story, "s3_url")));
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), served(Backend.value(story, "story_image_url")));
    }

    @Test
    public void photoWithRecordedAudioReachesTheAlbum() throws Exception {
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        AddNarrateActivity narrate = photoFromGallery(album, png("cradle.png"));

        click(narrate, R.id.llAudio);
        Intent recordIntent = Screens.nextIntent();
        RecordAudioActivity recorder = Screens.start(recordIntent);
        // The timer runnable reposts itself at once: the looper is not idled while recording.
        recorder.findViewById(R.id.imageViewAudio).performClick();
        // The second tap stops recording; the label then offers re-recording.
        click(recorder, R.id.imageViewAudio);
        assertEquals("Re-record", text(recorder, R.id.textViewTimer));
        click(recorder, R.id.textViewDone);
        // The microphone stand-in: the recording holds these bytes.
        byte[] voice = "a grandmother's voice".getBytes(StandardCharsets.UTF_8);
        // Written to the path the result names before the result is handed back, so these exact
        // bytes are uploaded and must be served later.
        Files.write(new File(shadowOf(recorder).getResultIntent().getStringExtra("audio")).toPath(), voice);
        returned(narrate, recordIntent, recorder);
        // Audio skips the trimmer and leads straight to the form.
        AddStoryDetailNewActivity form = Screens.next();

        type(form, R.id.edtTitle, "Lullaby");
        String story = upload(form, album, "Lullaby");
        // An audio narration posts contains_video as "false", and the audio itself is served at
        // s3_url.
        assertEquals("false", Backend.value(story, "contains_video"));
        assertArrayEquals(voice, served(Backend.value(story, "s3_url")));
    }

    @Test
    public void photoWithGalleryVideoThroughTheTrimmerReachesTheAlbum() throws Exception {
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        AddNarrateActivity narrate = photoFromGallery(album, png("dock.png"));
        click(narrate, R.id.llVideo);
        // Item 1 picks a video from the gallery, whose result is fed in by hand below.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // 3000 bytes of patterned data; its length comes from videoMillis (12000), inside the
        // accepted range, so the trimmer opens.
        File clip = file("harbour.mp4", 3000);
        shadowOf(narrate).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        AddStoryDetailNewActivity form = trimmed(narrate);
        type(form, R.id.edtTitle, "Harbour");
        String story = upload(form, album, "Harbour");
        assertArrayEquals(Files.readAllBytes(clip.toPath()), served(Backend.value(story, "s3_url")));
    }

    @Test
    public void photoWithoutNarrationNeedsATitleThenReachesTheAlbum() throws Exception {
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        // A picked file that is no picture: the crop saves nothing and hands back no path.
        click(album, R.id.imageViewAdd);
        // textViewLabel1 in the add dialog chooses a photo from the gallery.
        click(ShadowDialog.getLatestDialog(), R.id.textViewLabel1);
        // Named .png but holding 100 patterned bytes, so it does not decode as a picture.
        shadowOf(album).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.png", 100))));
        ImageCropActivity crop = Screens.next();
        click(crop, R.id.btn_crop);
        assertTrue(crop.isFinishing());
        // With nothing saved, the crop screen closes cancelled, and the album stays where it was.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        AddNarrateActivity narrate = photoFromGallery(album, png("garden.png"));
        String photo = cropped;
        click(narrate, R.id.llNotAdd);
        Intent formIntent = Screens.nextIntent();
        // First a copy of the form is opened and closed at once to prove its delayed work survives
        // that; then a fresh one is started from the same intent.
        closedAtOnce(formIntent);
        AddStoryDetailNewActivity form = Screens.start(formIntent);
        // A video the gallery hands over that cannot be read: an alert, and the form is as it was.
        click(form, R.id.textViewEditNarration);
        click(ShadowDialog.getLatestDialog(), R.id.llVideo);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(form).receiveResult(Screens.nextIntent(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/video/media/404")));
        assertEquals("Unable to load the selected video!", Screens.alert());

        click(form, R.id.textViewUpload);
        // Without a title the upload stops at an alert.
        assertEquals("Please add a title", Screens.alert());
        // Drains the queued service starts; none of them is the upload service.
        assertNull(uploadService());

        type(form, R.id.edtTitle, "The garden");
        String story = upload(form, album, "The garden");
        // A story without narration still marks contains_image as "true", and its photo is the
        // cropped file.
        assertEquals("true", Backend.value(story, "contains_image"));
        assertArrayEquals(Files.readAllBytes(new File(photo).toPath()), served(Backend.value(story, "story_image_url")));
        // No date was chosen: the form's "Add date" label is not a date.
        assertEquals("", text(play(album, "The garden"), R.id.textViewDate));
    }

    @Test
    public void requestFromTheNarrationScreenGoesOnlyToTheMembersStillChosen() throws Exception {
        World w = new World(true);
        String amy = Backend.newUser("Amy", "Lane");
        // A second member joins, so two people can be chosen and one removed.
        w.invite(amy);
        DocumentaryDetailActivity album = openAlbum(w);
        AddNarrateActivity narrate = photoFromGallery(album, png("attic.png"));
        click(narrate, R.id.llRequest);
        Intent requestIntent = Screens.nextIntent();
        closedAtOnce(requestIntent);
        Activity request = Screens.start(requestIntent);
        // Selects both members by name on the request screen, using a helper another test class
        // shares.
        AlbumJobsTest.chooseMembers(request, "Tom", "Amy");
        // Amy's cross in the chosen list.
        Screens.row(request.findViewById(R.id.recyclerViewTags), "Amy").findViewById(R.id.mImageviewCancel).performClick();
        // The question text that the removed member's inbox must not contain.
        type(request, R.id.editTextDescription, "What was in the attic?");
        click(request, R.id.textViewDone);
        // The alert names only the member left chosen.
        Screens.await(() -> Screens.alert().contains("Your story request has been sent to Tom Lane."));
        // The removed member's story requests hold nothing about the attic.
        assertFalse(Backend.call("inbox", "authentication_token", Backend.token(amy), "type", "story_requests").contains("attic"));
    }

    @Test
    public void videoFirstThenPhotoReachesTheAlbum() throws Exception {
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        File clip = file("wedding.mp4", 4000);
        // A video picked straight from the album's add dialog opens the trimmer before any photo
        // is chosen.
        pickVideo(album, clip);
        Intent trimIntent = Screens.nextIntent();
        VideoTrimmerActivity trimmer = Screens.start(trimIntent);
        click(trimmer, R.id.textViewTrimSave);
        returned(album, trimIntent, trimmer);
        AddAPhotoActivity addPhoto = Screens.next();
        click(addPhoto, R.id.imagePlay);
        // The add-photo screen's play button previews the trimmed file named by its own path
        // extra.
        previews(PlayRecordedWatchActivity.class, addPhoto.getIntent().getStringExtra("path"));
        click(addPhoto, R.id.llGallery);
        File photoFile = png("bride.png");
        shadowOf(addPhoto).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photoFile)));
        Intent cropIntent = Screens.nextIntent();
        ImageCropActivity crop = Screens.start(cropIntent);
        cropNow(crop);
        returned(addPhoto, cropIntent, crop);
        AddStoryDetailNewActivity form = Screens.next();
        type(form, R.id.edtTitle, "Wedding day");
        String story = upload(form, album, "Wedding day");
        // A story that began with its video is posted with full_screen_type "media".
        assertEquals("media", Backend.value(story, "full_screen_type"));
        assertArrayEquals(Files.readAllBytes(clip.toPath()), served(Backend.value(story, "s3_url")));
        assertArrayEquals(Files.readAllBytes(new File(cropped).toPath()), served(Backend.value(story, "story_image_url")));
    }

    @Test
    public void playerShowsTheLikesAndATapUnlikes() throws Exception {
        World w = new World(true);
        // The owner posts a video story from outside the app, so the album already holds it at
        // login.
        String id = Backend.value(w.videoStory("Picnic"), "story_id");
        String member = Backend.newUser("Amy", "Lane");
        w.invite(member);
        // The owner likes the story, then the member likes it too, giving two likes.
        w.call("story_like_unlike", "story_id", id);
        Backend.call("story_like_unlike", "authentication_token", Backend.token(member), "story_id", id);
        // The member's view of the owner's album, with the member's own token.
        AnswerPlayActivity player = play(openAlbum(new World(member, w)), "Picnic");
        assertEquals("2 Likes", text(player, R.id.like_count));
        // The heart is active because the viewer, the member, is one of the two who liked.
        assertEquals(R.drawable.ic_like_active, heart(player));
        click(player, R.id.imageLike);
        // The tap is sent to the server; the count drops from 2 to 1 once the answer comes back.
        Screens.await(() -> "1 Likes".equals(text(player, R.id.like_count)));
        assertEquals(R.drawable.ic_like, heart(player));
    }

    @Test
    public void ownerEditsAStoryFromThePlayerThenDeletesIt() throws Exception {
        World w = new World(true);
        String id = Backend.value(w.videoStory("Old title"), "story_id");
        String member = Backend.newUser("Amy", "Lane");
        w.invite(member);
        AnswerPlayActivity player = play(openAlbum(new World(member, w)), "Old title");
        // Edit is hidden from a member who is not the story's owner.
        assertEquals(View.GONE, player.findViewById(R.id.textViewEdit).getVisibility());

        // Logged out: the owner logs in.
        RuntimeEnvironment.getApplication().getSharedPreferences("ProjectName", 0).edit().clear().commit();
        // The owner logs back in and opens the same album.
        DocumentaryDetailActivity album = openAlbum(w);
        AddStoryDetailNewActivity form = edit(album, "Old title");
        // The uploaded narration previews from the server.
        click(form, R.id.frameAudioVideo);
        // Editing an uploaded story previews its narration from the server's s3_url, not from a
        // local file.
        previews(PlayRecordedWatchWeglinkActivity.class, Backend.value(w.call("story_details", "story_id", id), "s3_url"));
        type(form, R.id.edtTitle, "New title");
        click(form, R.id.textViewUpload);
        // The save runs on the network, so the test waits for the result dialog that carries
        // buttonOK.
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.buttonOK) != null);
        click(ShadowDialog.getLatestDialog(), R.id.buttonOK);
        assertTrue(form.isFinishing());
        // The new title is read back from the server, not from the screen.
        assertEquals("New title", Backend.value(w.call("story_details", "story_id", id), "title"));

        AddStoryDetailNewActivity again = edit(album, "New title");
        click(again, R.id.textViewDeleteStory);
        click(ShadowDialog.getLatestDialog(), R.id.btnOk);
        Screens.await(again::isFinishing);
        // After a delete the server still returns the story, with rstatus "0".
        assertEquals("0", Backend.value(w.call("story_details", "story_id", id), "rstatus"));
    }

    @Test
    public void albumRefusesGifsOtherVideoTypesAndVideosOutsideThreeSecondsToFiveMinutes() throws Exception {
        World w = new World(true);
        DocumentaryDetailActivity album = openAlbum(w);
        click(album, R.id.imageViewAdd);
        click(ShadowDialog.getLatestDialog(), R.id.textViewLabel1);
        // GIFs are refused before any crop screen starts.
        shadowOf(album).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("dance.gif", 500))));
        assertEquals("You can not select .gif/animated images", Screens.alert());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // Only .mp4 passes the type check, whatever its length.
        pickVideo(album, file("clip.mov", 3000));
        assertEquals("Please Select .mp4 video.", Screens.alert());
        // 2000 ms is under the 3-second floor and 301000 ms is over the 300000 ms ceiling; both
        // give the same duration message.
        videoMillis = 2000;
        pickVideo(album, file("short.mp4", 3000));
        assertEquals(album.getString(R.string.err_msg_video_duration), Screens.alert());
        videoMillis = 301000;
        pickVideo(album, file("long.mp4", 3000));
        assertEquals(album.getString(R.string.err_msg_video_duration), Screens.alert());
        // Confirms that no screen started for any of the refused files.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Exactly five minutes is still accepted, so the upper bound is inclusive.
        videoMillis = 300000;
        pickVideo(album, file("five.mp4", 3000));
        assertEquals(VideoTrimmerActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        // about 1 MB is not taken for more than 1 GB, here or on the narration screen
        pickVideo(album, file("near.mp4", 1010 * 1024));
        assertEquals(VideoTrimmerActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
        AddNarrateActivity narrate = photoFromGallery(album, png("pier.png"));
        click(narrate, R.id.llVideo);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The same check on the narration screen: a file of 1010 × 1024 = 1034240 bytes opens the
        // trimmer there too.
        shadowOf(narrate).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("pier.mp4", 1010 * 1024))));
        assertEquals(VideoTrimmerActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());
    }

    @Test
    public void addingNeedsTheHiveSubscription() throws Exception {
        // An unsubscribed world: no purchase receipt and no other member.
        World owner = new World(false);
        DocumentaryDetailActivity album = openAlbum(owner);
        click(album, R.id.imageViewAdd);
        // The owner without a subscription is sent to the purchase screen.
        assertEquals(AppPurchaseActivity.class.getName(), Screens.nextIntent().getComponent().getClassName());

        // Logged out: the next start shows the login screen again.
        RuntimeEnvironment.getApplication().getSharedPreferences("ProjectName", 0).edit().clear().commit();
        String member = Backend.newUser("Amy", "Lane");
        // A member of the unsubscribed owner's circle is told instead, by an alert naming the
        // admin, and no screen starts.
        owner.invite(member);
        album = openAlbum(new World(member, owner));
        click(album, R.id.imageViewAdd);
        assertTrue(Screens.alert(), Screens.alert().startsWith("Your Hive subscription has expired and your Admin, Rose"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void cameraStopsTheRecordingAtFiveMinutes() throws Exception {
        // Started directly, not from the app; the PostVideo extra gives it the values this flow
        // needs.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                new Intent().putExtra("PostVideo", "true")).setup().get();
        click(camera, R.id.video_record);
        Screens.await(() -> "1".equals(camera.findViewById(R.id.video_record).getTag()));
        // With 1000 ms left of 300000, 299000 ms have passed: 04:59, and no alert yet.
        shadowOf(camera.timer).invokeTick(1000);
        assertEquals("04:59", text(camera, R.id.tv_timer));
        noAlert();
        // The final tick at 0 ms stops the recording and shows the cap message.
        shadowOf(camera.timer).invokeTick(0);
        assertEquals(camera.getString(R.string.camera_dialog_msg), Screens.alert());
        // Two dialogs with btnOk appear in turn; both must be confirmed before the camera
        // finishes.
        click(ShadowDialog.getLatestDialog(), R.id.btnOk);
        click(ShadowDialog.getLatestDialog(), R.id.btnOk);
        Screens.await(camera::isFinishing);
        // The recording reaches the caller as a file that exists.
        assertTrue(new File(shadowOf(camera).getResultIntent().getStringExtra("video_path")).exists());
    }

    @Test
    public void audioRecordingStopsAtItsCap() throws Exception {
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class,
                new Intent().putExtra("storyTitle", "").putExtra("from", "").putExtra("questionImage", "")
                        .putExtra("imagePath", "")).setup().get();
        // Start-up tasks run first, so the tap below meets a ready screen.
        shadowOf(Looper.getMainLooper()).idle();
        recorder.findViewById(R.id.imageViewAudio).performClick();
        // The timer reposts itself at once, so the clock is moved and the timer run step by step.
        timerAt(recorder, 120, "2:00");
        timerAt(recorder, 479, "Re-record");
        // Reaching the cap leaves Done visible, as a manual stop does.
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.textViewDone).getVisibility());
    }

    /** Moves the clock on and runs the recorder's timer until it shows the text. */
    private static void timerAt(RecordAudioActivity recorder, int seconds, String shown) {
        // The shadow clock moves at once; the timer reads it on its next run.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        // Each pass runs one queued main-looper task, at most 50 of them, stopping as soon as the
        // label shows the expected text.
        for (int i = 0; i < 50 && !text(recorder, R.id.textViewTimer).equals(shown); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Fails with the last text shown if 50 tasks did not bring the label there.
        assertEquals(shown, text(recorder, R.id.textViewTimer));
    }

    // ---- the world: a user with a Hive, an album and another member

    static final class World {
        /**
         * me is the user's email; token is theirs; adminToken is the circle owner's, equal to
         * token when this is the owner.
         */
        final String me, token, circle, album, adminToken;

        /**
         * Each world makes a fresh user, so tests share no accounts; the circle and album are made
         * with that user's token through call().
         */
        World(boolean subscribed) throws Exception {
            me = Backend.newUser("Rose", "Lane");
            token = Backend.token(me);
            adminToken = token;
            circle = Backend.value(call("create_circle", "circle_name", "Lane Hive"), "family_circle_id");
            album = Backend.value(call("create_documentary", "family_circle_id", circle, "name", "Summer Days"), "documentary_id");
            if (subscribed) {
                // A purchase receipt for the yearly plan makes the circle subscribed; a second
                // member is invited only then.
                call("subscriptions", "receipt_dump", "{\"productId\":\"hive_yearly\",\"purchaseToken\":\"t1\"}");
                invite(Backend.newUser("Tom", "Lane"));
            }
        }

        /** Another member of the owner's Hive. */
        World(String member, World owner) throws Exception {
            // Shares the owner's circle and album but logs in and calls as the member.
            me = member;
            token = Backend.token(member);
            adminToken = owner.token;
            circle = owner.circle;
            album = owner.album;
        }

        /**
         * Invitations go out with the admin's token; the invited user then reads their inbox for
         * the invitation id and accepts it.
         */
        void invite(String email) throws Exception {
            Backend.call("invite_circle_member", "authentication_token", adminToken, "family_circle_id", circle, "email", email,
                    "first_name", "X", "last_name", "Y");
            String t = Backend.token(email);
            String inv = Backend.value(Backend.call("inbox", "authentication_token", t), "invitation_id");
            Backend.call("accept_dismiss_circle_invitation", "authentication_token", t, "invitation_id", inv, "is_accepted", "true");
        }

        /**
         * Puts this user's token first, so two key-value arguments become an array of four:
         * authentication_token, token, then the pair.
         */
        String call(String endpoint, String... keysAndValues) throws Exception {
            String[] all = new String[keysAndValues.length + 2];
            all[0] = "authentication_token";
            all[1] = token;
            System.arraycopy(keysAndValues, 0, all, 2, keysAndValues.length);
            return Backend.call(endpoint, all);
        }

        /** A story with a photo and a video posted from this user's other device. */
        String videoStory(String title) throws Exception {
            // Posted through the server's multipart upload, so the story exists before the app is
            // opened; the video bytes are 3000 patterned bytes.
            return Backend.upload("add_new_story", new String[]{"authentication_token", token, "documentary_id", album,
                            "title", title, "contains_image", "false", "contains_video", "true", "full_screen_type", "image"},
                    "story_image", "p.png", Files.readAllBytes(png("other.png").toPath()),
                    "video", "v.mp4", Files.readAllBytes(file("other.mp4", 3000).toPath()));
        }
    }

    // ---- steps

    /** From the launcher: logs in and opens the album from the Hive's album grid. */
    private static DocumentaryDetailActivity openAlbum(World w) throws Exception {
        // Logs in from the launcher on every call, so the same test can switch users by opening an
        // album again.
        Activity home = Screens.login(w.me, Backend.PASSWORD);
        CircleDocumentaryFragment albums = Screens.fragment(home, CircleDocumentaryFragment.class);
        RecyclerView grid = albums.recyclerView;
        // Holds the grid position of the album, or -1 until it shows.
        final int[] at = {-1};
        // Waits until the adapter is the album adapter and lists the album by name.
        Screens.await(() -> {
            if (!(grid.getAdapter() instanceof DocumentaryListCircleAdapter)) return false;
            List<DocumentaryListResponse.DataBean> list =
                    ((DocumentaryListCircleAdapter) grid.getAdapter()).getStoryList();
            // Null entries are skipped; if several albums share the name, the last one wins.
            for (int i = 0; i < list.size(); i++) if (list.get(i) != null && "Summer Days".equals(list.get(i).getName())) at[0] = i;
            return at[0] >= 0;
        });
        // The row is laid out at 1080 × 6000 before its view is read.
        row(grid, at[0]).performClick();
        DocumentaryDetailActivity album = Screens.next();
        // Waits for the album's title, since the screen fills it in after its load.
        Screens.await(() -> "Summer Days".equals(text(album, R.id.textViewTitle)));
        return album;
    }

    /** "+" → photo from the gallery → crop → the narration screen. */
    private static AddNarrateActivity photoFromGallery(DocumentaryDetailActivity album, File photo) throws Exception {
        click(album, R.id.imageViewAdd);
        // textViewLabel1 in the add dialog picks a photo from the gallery, whose result is fed in
        // by hand below.
        click(ShadowDialog.getLatestDialog(), R.id.textViewLabel1);
        shadowOf(album).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent cropIntent = Screens.nextIntent();
        ImageCropActivity crop = Screens.start(cropIntent);
        cropNow(crop);
        // The crop result goes back to the album, which then starts the narration screen.
        returned(album, cropIntent, crop);
        return Screens.next();
    }

    /** The cropped photo's file. */
    static String cropped;

    /**
     * Sets cropped to the saved file and checks it is not empty.
     */
    private static void cropNow(ImageCropActivity crop) {
        // Picasso hands its bitmap over with a delayed post: the clock runs on.
        ImageView view = crop.findViewById(R.id.crop_view_oval);
        Screens.await(() -> {
            // Each round moves the looper clock 250 ms on top of the 20 ms that await() idles.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return view.getDrawable() != null;
        });
        click(crop, R.id.btn_crop);
        // The path callers later compare, byte for byte, with the image the server serves.
        cropped = shadowOf(crop).getResultIntent().getStringExtra("filepath");
        assertTrue(new File(cropped).length() > 0);
    }

    /** "+" → upload video → the gallery hands back the file. */
    private static void pickVideo(DocumentaryDetailActivity album, File clip) {
        click(album, R.id.imageViewAdd);
        // textViewUploadVideo in the add dialog picks a video; the album checks its type, length
        // and size before opening the trimmer.
        click(ShadowDialog.getLatestDialog(), R.id.textViewUploadVideo);
        shadowOf(album).receiveResult(Screens.nextIntent(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
    }

    /** The trimmer the narration screen opened keeps the whole video; the form opens. */
    private static AddStoryDetailNewActivity trimmed(AddNarrateActivity narrate) throws Exception {
        Intent trimIntent = Screens.nextIntent();
        VideoTrimmerActivity trimmer = Screens.start(trimIntent);
        // Saving without moving the handles keeps the whole video.
        click(trimmer, R.id.textViewTrimSave);
        // The trimmer's result goes to the narration screen, which then starts the form.
        returned(narrate, trimIntent, trimmer);
        return Screens.next();
    }

    /**
     * Upload → the service the form starts runs → the album (which was not resumed) lists the
     * story; returns the story as the server has it.
     */
    private static String upload(AddStoryDetailNewActivity form, DocumentaryDetailActivity album, String title) throws Exception {
        // Tapping upload queues the upload service; Robolectric only records the start and does
        // not run it.
        click(form, R.id.textViewUpload);
        final Intent[] service = new Intent[1];
        Screens.await(() -> (service[0] = uploadService()) != null);
        // Builds and runs the recorded start by hand, with flags 0 and start id 1, so the upload
        // happens inside this test.
        Robolectric.buildService(UploadStoryService.class, service[0]).create().startCommand(0, 1);
        // Read after the service runs, so the latest dialog is the form's thank-you dialog.
        Dialog done = ShadowDialog.getLatestDialog();
        Screens.await(() -> "Thank you!".equals(text(done, R.id.textViewTitleDialog)));
        RecyclerView stories = album.findViewById(R.id.recyclerView);
        // The album was never resumed, so its list showing the title proves the upload reached it
        // by another route.
        Screens.await(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() > 0
                && Screens.texts(row(stories, 0)).contains(title));
        // Confirming the dialog closes the form.
        click(done, R.id.buttonOK);
        assertTrue(form.isFinishing());
        // Fetched with the token and album id the album screen itself holds, so the result is what
        // that user's album contains.
        return Backend.call("documentary_stories", "authentication_token", Pref.getValue(album, PrefKey.AUTHTOKEN, ""), "documentary_id", album.getIntent().getStringExtra("documentary_id"));
    }

    /** The next start of the upload service, if any (Home starts its own services too). */
    private static Intent uploadService() {
        Application app = RuntimeEnvironment.getApplication();
        // Each read takes the start off the queue; non-upload starts are thrown away, so a second
        // call sees only later starts.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && UploadStoryService.class.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    /** The album's first story → the player, once it shows the story. */
    private static AnswerPlayActivity play(DocumentaryDetailActivity album, String title) throws Exception {
        RecyclerView stories = album.findViewById(R.id.recyclerView);
        // Always opens the first row; the title check below confirms it is the right story.
        Screens.await(() -> stories.getAdapter() != null && stories.getAdapter().getItemCount() > 0);
        row(stories, 0).performClick();
        AnswerPlayActivity player = Screens.next();
        Screens.await(() -> title.equals(text(player, R.id.textViewTitle)));
        return player;
    }

    /** Album → story → player → Edit → the form in edit mode, once it shows the story. */
    private static AddStoryDetailNewActivity edit(DocumentaryDetailActivity album, String title) throws Exception {
        AnswerPlayActivity player = play(album, title);
        // Edit must be visible here, since only the owner edits.
        assertEquals(View.VISIBLE, player.findViewById(R.id.textViewEdit).getVisibility());
        click(player, R.id.textViewEdit);
        // Edit closes the player before the form opens.
        assertTrue(player.isFinishing());
        AddStoryDetailNewActivity form = Screens.next();
        // Edit mode is ready once the form shows the stored title.
        Screens.await(() -> title.equals(text(form, R.id.edtTitle)));
        return form;
    }

    /** The preview the tap started plays the video at path. */
    private static void previews(Class<? extends Activity> preview, String path) throws Exception {
        Intent intent = Screens.nextIntent();
        assertEquals(preview.getName(), intent.getComponent().getClassName());
        // The preview activity is started so its video view exists before the path is read.
        VideoView video = Screens.start(intent).findViewById(R.id.videoViewRecorded);
        assertEquals(path, shadowOf(video).getVideoPath());
        // The shadow never prepares on its own, so the prepared callback is invoked by hand, with
        // no player; the screen then starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertTrue(video.isPlaying());
    }

    // ---- small helpers

    static Intent lastResult;

    /** Hands what a finished screen returned to the screen that started it. */
    private static void returned(Activity caller, Intent asked, Activity callee) {
        // The callee must finish before its result is read.
        Screens.await(callee::isFinishing);
        // Saved for tests that need a value from the result, such as video_path.
        lastResult = shadowOf(callee).getResultIntent();
        // Delivered with the original intent, so the caller matches it to its own request.
        shadowOf(caller).receiveResult(asked, shadowOf(callee).getResultCode(), lastResult);
    }

    /** Opens the screen and closes it before its delayed photo load runs; nothing may throw. */
    private static void closedAtOnce(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Dialogs shown before this screen are left alone below.
        List<Dialog> before = new ArrayList<>(ShadowDialog.getShownDialogs());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screen.get().finish();
        // finish() alone does not run the lifecycle in Robolectric, so pause, stop and destroy are
        // driven by hand.
        screen.pause().stop().destroy();
        // The system drops a closed screen's windows.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (!before.contains(d)) d.dismiss();
        // Four seconds of looper time lets the delayed load fire after the screen is gone; any
        // exception it throws fails the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs what the click posted, such as dialogs and screen starts, before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Dialog d, int id) {
        // The same for a view inside a dialog.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** The drawable the player's heart shows. */
    private static int heart(AnswerPlayActivity player) {
        // The resource id the background drawable was inflated from, compared with the like icons.
        return shadowOf(player.findViewById(R.id.imageLike).getBackground()).getCreatedFromResId();
    }

    private static void noAlert() {
        // alert() gives "" when no dialog with a message is showing.
        assertEquals("", Screens.alert());
    }

    /** The row's view, the list laid out as on a phone screen. */
    private static View row(RecyclerView list, int position) {
        // A fixed 1080 × 6000 layout; the position must fall among the rows that fit, or no holder
        // exists for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A photo in the device's gallery. */
    private static File png(String name) throws Exception {
        // A 64 × 48 picture filled with one colour; its red part is name length × 20 mod 256, so
        // "porch.png" (9 characters) gives 180.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(name.length() * 20 % 256, 120, 40));
        // Same name, same file: a later call overwrites it.
        File file = new File(gallery(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** A media file in the device's gallery. */
    private static File file(String name, int size) throws Exception {
        byte[] data = new byte[size];
        // Each byte is i × 7 plus the name's length, kept to its low 8 bits, so files of different
        // name lengths differ.
        for (int i = 0; i < size; i++) data[i] = (byte) (i * 7 + name.length());
        File file = new File(gallery(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static File gallery() {
        // The public DCIM folder of Robolectric's external storage, created if missing.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return dir;
    }

    /** The bytes the server serves at a media URL. */
    private static byte[] served(String url) throws Exception {
        // A missing or non-http URL fails here with the URL as the message.
        assertTrue(url, url != null && url.startsWith("http"));
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read, so tests can compare it byte for byte with the local file.
            return Backend.readAll(in);
        }
    }

}
