/*
 * Shows one story at a time and, in Play All, walks a list of story ids. initView reads the
 * extras, wires the views and calls callStoryDetailAPI, which stops the previous narration and, on
 * a valid reply, hands the data to showStory. showStory fills the views and then either prepares
 * the video in the VideoView, prepares audio through playAudio, or, for a photo-only story in Play
 * All, posts playNextRunnable. Both players report completion to onNarrationFinished, which in
 * Play All calls playNext to advance currentIndex and load again. The lifecycle methods share
 * hasMedia, isPaused, isStoryShown, mediaPlayer and the handler to pause, re-arm or release
 * playback.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.responseModel.LikeDisLikeResponse;
import com.app.posterity.responseModel.StoryDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Story player. Loads the story in "story_id" with story_details, shows its photo and plays its
 * narration over it: a video in a VideoView, an audio narration with a MediaPlayer. The user can
 * like the story and open its likes and comments; its owner can open it in the story form to edit.
 * Extras: "from" 2 = opened from a notification, so leaving goes to HomeActivity; "type" 0 = one
 * story, 1 = Play All, which steps through "storyIdArray" (story ids as Strings) starting at
 * "story_id" and moves on when a narration ends. "full_screen_type" ("media" = the video fills the
 * screen, "image" = the photo does) and "contains_image" (photo only, no narration) describe the
 * opening story when the list sends them.
 */
public class AnswerPlayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * In Play All, how long a photo-only story stays before the next one starts.
     */
    private static final long PHOTO_STORY_TIME = 5000;

    /**
     * The story on screen; playNext replaces it, so like, comments, likes and edit always act on
     * the story currently shown.
     */
    String story_id;
    /**
     * Compared only with 2 in onBackPressed.
     */
    int from;
    /**
     * Compared only with 1; any other value gives a single story with no Next button, no photo
     * timer and no advancing on completion.
     */
    int type;
    /**
     * Stays empty unless type is 1 and the extra is present, so for a single story currentIndex +
     * 1 < size is false and playNext does nothing.
     */
    ArrayList<String> storyIdArray = new ArrayList<>();
    int currentIndex;
    /**
     * Extras describing the opening story; null / absent for the other stories.
     */
    String full_screen_type;
    /**
     * Boxed so that null means the extra was absent; showStory then uses the server's flag, and
     * the Edit button stays hidden.
     */
    Boolean contains_image;
    /**
     * story_id as opened; showStory compares against it so the opening extras apply only to the
     * first story, not to those Play All moves on to.
     */
    String openingStoryId;

    ImageView imageStory, imagePlayPause, imageLike;
    FrameLayout frameStoryVideo;
    VideoView videoViewStory;
    ProgressBar progressBarStory;
    TextView textViewTitle, textViewDate, textViewLocation, textViewTagged, textViewNext, like_count, textViewEdit;

    MediaPlayer mediaPlayer;
    boolean isVideo;
    /**
     * True only while the shown story has a narration to play; togglePlayPause and pauseNarration
     * check it, stopNarration clears it.
     */
    boolean hasMedia;
    /**
     * True while a loaded story is on screen (false while the next one loads).
     */
    boolean isStoryShown;
    /**
     * True while the screen is paused (between onPause and onResume).
     */
    boolean isPaused;
    /**
     * Created with the activity on the main thread, so playNextRunnable runs there and may touch
     * views.
     */
    final Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel a pending photo timer before a new one is
     * posted or the story changes.
     */
    final Runnable playNextRunnable = new Runnable() {
        @Override
        public void run() {
            playNext();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_play);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        // A missing extras bundle throws here and is caught, leaving the defaults: story_id null,
        // from and type 0, contains_image null and an empty list.
        try {
            Bundle extras = getIntent().getExtras();
            story_id = extras.getString("story_id");
            from = extras.getInt("from");
            type = extras.getInt("type");
            full_screen_type = extras.getString("full_screen_type");
            // getBoolean would give false for an absent key; checking first keeps "not sent"
            // (null) apart from false.
            if (extras.containsKey("contains_image")) {
                contains_image = extras.getBoolean("contains_image");
            }
            if (type == 1 && extras.getStringArrayList("storyIdArray") != null) {
                storyIdArray = extras.getStringArrayList("storyIdArray");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        openingStoryId = story_id;
        // indexOf gives -1 for an id not in the list (and for the empty single-story list),
        // clamped to 0; for ids [a, b, c] and story_id b, currentIndex is 1.
        currentIndex = Math.max(storyIdArray.indexOf(story_id), 0);

        imageStory = findViewById(R.id.imageStory);
        imagePlayPause = findViewById(R.id.imagePlayPause);
        imageLike = findViewById(R.id.imageLike);
        frameStoryVideo = findViewById(R.id.frameStoryVideo);
        videoViewStory = findViewById(R.id.videoViewStory);
        progressBarStory = findViewById(R.id.progressBarStory);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewDate = findViewById(R.id.textViewDate);
        textViewLocation = findViewById(R.id.textViewLocation);
        textViewTagged = findViewById(R.id.textViewTagged);
        textViewNext = findViewById(R.id.textViewNext);
        like_count = findViewById(R.id.like_count);
        textViewEdit = findViewById(R.id.textViewEdit);

        findViewById(R.id.imageViewClose).setOnClickListener(this);
        findViewById(R.id.llComment).setOnClickListener(this);
        imagePlayPause.setOnClickListener(this);
        frameStoryVideo.setOnClickListener(this);
        imageLike.setOnClickListener(this);
        like_count.setOnClickListener(this);
        textViewNext.setOnClickListener(this);
        textViewEdit.setOnClickListener(this);

        // The video starts as soon as it is prepared; the play/pause icon hides while it plays,
        // and a tap on the frame pauses it via togglePlayPause.
        videoViewStory.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBarStory.setVisibility(View.GONE);
                videoViewStory.start();
                imagePlayPause.setVisibility(View.GONE);
            }
        });
        // Video and audio end on the same path, so Play All advances the same way for both.
        videoViewStory.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onNarrationFinished();
            }
        });
        // Returning true marks the error handled, so the VideoView shows no dialog of its own and
        // the completion listener is not called, so Play All does not advance.
        videoViewStory.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError();
                return true;
            }
        });

        callStoryDetailAPI();
    }

    /**
     * Loads the story in story_id and shows it, stopping whatever the previous story played.
     */
    public void callStoryDetailAPI() {
        // Stopping first cancels a pending photo timer and releases the previous player, so two
        // narrations never overlap while the next story loads.
        stopNarration();
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("story_id", story_id);

        ApiClient.getClient().story_details(hashMap).enqueue(new Callback<StoryDetailResponse>() {
            @Override
            public void onResponse(Call<StoryDetailResponse> call, Response<StoryDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                // The reply can arrive after the user has left; the views are then left untouched.
                if (isFinishing()) {
                    return;
                }
                // On an invalid reply showStory is not called, so isStoryShown stays false and
                // onResume will not re-arm the photo timer.
                if (isValidResp(response, true)) {
                    showStory(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<StoryDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    private void showStory(StoryDetailResponse.DataBean data) {
        // The full_screen_type and contains_image extras describe only the story the list opened;
        // for later Play All stories the server's data decides.
        boolean isOpeningStory = TextUtils.equals(story_id, openingStoryId);
        isStoryShown = true;
        StoryDetailResponse.DataBean.AnswerBean answer = data.getAnswer();

        textViewTitle.setText(data.getTitle());
        textViewDate.setText(TextUtils.isEmpty(data.getPosted_date()) ? "" : data.getPosted_date());
        setOptionalText(textViewLocation, data.getAddress());
        StringBuilder tagged = new StringBuilder();
        if (data.getTagged_users() != null) {
            for (StoryDetailResponse.DataBean.TaggedUsersBean user : data.getTagged_users()) {
                // Two tagged users give "With <first> <last>, <first> <last>"; none gives an empty
                // string, which setOptionalText hides.
                tagged.append(tagged.length() == 0 ? "With " : ", ")
                        .append(user.getFirst_name()).append(" ").append(user.getLast_name());
            }
        }
        setOptionalText(textViewTagged, tagged.toString());
        like_count.setText(data.getLikes_count() + " Likes");
        imageLike.setBackgroundResource(data.isIs_liked() ? R.drawable.ic_like_active : R.drawable.ic_like);
        // Next shows only when a later id exists: with 3 ids it is visible at index 1 (2 < 3) and
        // hidden at index 2.
        textViewNext.setVisibility(type == 1 && currentIndex + 1 < storyIdArray.size() ? View.VISIBLE : View.GONE);
        // Edit: the owner's story as the album list opened it, with the extras the form's edit
        // mode reads.
        textViewEdit.setVisibility(isOpeningStory && contains_image != null && String.valueOf(data.getUser().getUser_id())
                .equals(Pref.getValue(activity, PrefKey.USERID, "0")) ? View.VISIBLE : View.GONE);

        // The photo: the story's own, else the answer's, else the video thumbnail.
        String imageUrl = data.getImage_url();
        // Fallback order: the story's image, then the answer's story image, then (below) the video
        // thumbnail.
        if (TextUtils.isEmpty(imageUrl) && answer != null) {
            imageUrl = answer.getStory_image_url();
        }
        // Taken before the thumbnail fallback, so a thumbnail never counts as a photo; it decides
        // the default full-screen type below.
        boolean hasPhoto = !TextUtils.isEmpty(imageUrl);
        if (!hasPhoto && answer != null && answer.isContains_video()) {
            imageUrl = answer.getS3_url_thumb();
        }
        // Cleared first so a story without any image does not keep showing the previous story's
        // picture.
        imageStory.setImageDrawable(null);
        if (!TextUtils.isEmpty(imageUrl)) {
            Glide.with(activity).load(imageUrl).into(imageStory);
        }

        // For the opening story with the extra, the extra wins over the server's contains_image.
        boolean photoOnly = isOpeningStory && contains_image != null ? contains_image : data.isContains_image();
        // A narration needs an answer with a non-empty S3 url; a photo-only story never plays even
        // if it has one.
        hasMedia = !photoOnly && answer != null && !TextUtils.isEmpty(answer.getS3_url());
        if (!hasMedia) {
            frameStoryVideo.setVisibility(View.GONE);
            imagePlayPause.setVisibility(View.GONE);
            // Only Play All times a photo-only story; a single story just stays on the photo.
            if (type == 1) {
                handler.postDelayed(playNextRunnable, PHOTO_STORY_TIME);
            }
            return;
        }

        isVideo = answer.isContains_video();
        progressBarStory.setVisibility(View.VISIBLE);
        imagePlayPause.setVisibility(View.GONE);
        if (isVideo) {
            // "media": the video fills the screen; "image": the photo does and the video plays in
            // a box above the actions bar. Without the extra, a story without photo is "media".
            String fullScreenType = isOpeningStory && !TextUtils.isEmpty(full_screen_type)
                    ? full_screen_type : (hasPhoto ? "image" : "media");
            FrameLayout.LayoutParams layoutParams;
            // Any value other than "image", in any case, fills the screen; at density 3.0 the box
            // is 600 × 150·3 = 450 px, with 36 px end and 204 px bottom margins.
            if (fullScreenType.equalsIgnoreCase("image")) {
                float density = getResources().getDisplayMetrics().density;
                layoutParams = new FrameLayout.LayoutParams((int) (200 * density), (int) (150 * density),
                        Gravity.BOTTOM | Gravity.END);
                layoutParams.setMargins(0, 0, (int) (12 * density), (int) (68 * density));
            } else {
                layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
            }
            frameStoryVideo.setLayoutParams(layoutParams);
            frameStoryVideo.setVisibility(View.VISIBLE);
            // Preparation is asynchronous; the OnPreparedListener set in initView hides the
            // spinner and starts playback.
            videoViewStory.setVideoPath(answer.getS3_url());
        } else {
            frameStoryVideo.setVisibility(View.GONE);
            playAudio(answer.getS3_url());
        }
    }

    /**
     * Hides the view for null or empty text, so an empty field leaves no blank line.
     */
    private static void setOptionalText(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    private void playAudio(String url) {
        // A new player per audio story; stopNarration releases the previous one before the next
        // load, so only one exists at a time.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBarStory.setVisibility(View.GONE);
                // The screen was left while the audio was preparing, so it is not started; the
                // play icon lets the user start it on return.
                if (isPaused) {
                    imagePlayPause.setImageResource(R.drawable.ic_play);
                    imagePlayPause.setVisibility(View.VISIBLE);
                    return;
                }
                mp.start();
                imagePlayPause.setImageResource(R.drawable.ic_pause);
                imagePlayPause.setVisibility(View.VISIBLE);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onNarrationFinished();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onPlaybackError();
                return true;
            }
        });
        // A bad url or data source throws here and takes the same error path as a playback error;
        // prepareAsync returns at once and OnPrepared fires later.
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            onPlaybackError();
        }
    }

    /**
     * Leaves the story on screen with the play icon and does not advance Play All.
     */
    private void onPlaybackError() {
        progressBarStory.setVisibility(View.GONE);
        imagePlayPause.setImageResource(R.drawable.ic_play);
        imagePlayPause.setVisibility(View.VISIBLE);
        Toast.makeText(activity, "Unable to play this story.", Toast.LENGTH_SHORT).show();
    }

    /**
     * The narration ended: Play All moves on, a single story waits for a replay tap.
     */
    private void onNarrationFinished() {
        // A player at completion restarts from the beginning on start(), so the play icon works as
        // replay.
        imagePlayPause.setImageResource(R.drawable.ic_play);
        imagePlayPause.setVisibility(View.VISIBLE);
        if (type == 1) {
            playNext();
        }
    }

    /**
     * The timer is removed first so a manual Next does not leave a pending skip; on the last story
     * nothing else happens and the screen stays.
     */
    private void playNext() {
        handler.removeCallbacks(playNextRunnable);
        if (currentIndex + 1 < storyIdArray.size()) {
            currentIndex++;
            story_id = storyIdArray.get(currentIndex);
            callStoryDetailAPI();
        }
    }

    /**
     * Video hides the icon while playing, while audio keeps it visible, switching between pause
     * and play images.
     */
    private void togglePlayPause() {
        if (!hasMedia) {
            return;
        }
        if (isVideo) {
            if (videoViewStory.isPlaying()) {
                videoViewStory.pause();
                imagePlayPause.setImageResource(R.drawable.ic_play);
                imagePlayPause.setVisibility(View.VISIBLE);
            } else {
                videoViewStory.start();
                imagePlayPause.setVisibility(View.GONE);
            }
        } else if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                imagePlayPause.setImageResource(R.drawable.ic_play);
            } else {
                mediaPlayer.start();
                imagePlayPause.setImageResource(R.drawable.ic_pause);
            }
            imagePlayPause.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pauses without releasing, so playback can resume from the same position; used by onPause and
     * before opening likes or comments.
     */
    private void pauseNarration() {
        if (videoViewStory.isPlaying()) {
            videoViewStory.pause();
        }
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (hasMedia) {
            imagePlayPause.setImageResource(R.drawable.ic_play);
            imagePlayPause.setVisibility(View.VISIBLE);
        }
    }

    /**
     * stopPlayback releases the VideoView's player; nulling mediaPlayer makes togglePlayPause and
     * pauseNarration skip audio; clearing isStoryShown keeps onResume from re-arming the timer
     * while the next story loads.
     */
    private void stopNarration() {
        handler.removeCallbacks(playNextRunnable);
        videoViewStory.stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        hasMedia = false;
        isStoryShown = false;
        progressBarStory.setVisibility(View.GONE);
    }

    /**
     * Likes or unlikes the story; the reply carries the new state and count.
     */
    public void callLikeDislikeAPI() {
        // Sends the current story_id, so after Play All moves on, the like goes to the story now
        // shown.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("story_id", story_id);
        hashMap.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));

        ApiClient.getClient().story_like_unlike(hashMap).enqueue(new Callback<LikeDisLikeResponse>() {
            @Override
            public void onResponse(Call<LikeDisLikeResponse> call, Response<LikeDisLikeResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The icon and count come from the reply, not from toggling locally, so they
                    // match the server.
                    if (response.body().getData().isIs_liked()) {
                        imageLike.setBackgroundResource(R.drawable.ic_like_active);
                    } else {
                        imageLike.setBackgroundResource(R.drawable.ic_like);
                    }
                    like_count.setText(response.body().getData().getLikes_count() + " Likes");
                }
            }

            @Override
            public void onFailure(Call<LikeDisLikeResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                onBackPressed();
                break;
            case R.id.imagePlayPause:
            case R.id.frameStoryVideo:
                togglePlayPause();
                break;
            case R.id.textViewNext:
                playNext();
                break;
            case R.id.imageLike:
                callLikeDislikeAPI();
                break;
            // Edit shows only when contains_image is non-null (showStory), so booleanValue() has a
            // value to unbox.
            case R.id.textViewEdit: {
                // The form reloads the story; once it is saved or deleted the album shows it anew.
                Intent intent = new Intent(activity, AddStoryDetailNewActivity.class);
                // The form receives "from" as a String, unlike the int this player reads.
                intent.putExtra("from", "2");
                intent.putExtra("story_id", story_id);
                intent.putExtra("full_screen_type", full_screen_type);
                intent.putExtra("contains_image", contains_image.booleanValue());
                startActivity(intent);
                // The player leaves the back stack, so returning from the form does not land on
                // the old story.
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
            case R.id.like_count: {
                pauseNarration();
                Intent intent = new Intent(activity, LikesActivity.class);
                intent.putExtra("story_id", story_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
            case R.id.llComment: {
                pauseNarration();
                // Type 0 / position 0: no list acts on the "updateList" broadcast this sends back.
                Intent intent = new Intent(activity, CommentsActivity.class);
                intent.putExtra("story_id", story_id);
                intent.putExtra("position", 0);
                intent.putExtra("type", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is not restarted here; a paused narration waits for a tap on play.
        isPaused = false;
        // Play All goes on from a photo-only story once the user is back from likes or comments.
        if (type == 1 && isStoryShown && !hasMedia) {
            // Removing before posting keeps at most one timer pending when onResume runs
            // repeatedly.
            handler.removeCallbacks(playNextRunnable);
            handler.postDelayed(playNextRunnable, PHOTO_STORY_TIME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // playAudio's OnPrepared reads this flag so that audio finishing preparation while the
        // screen is away does not start.
        isPaused = true;
        // Cancelling the timer keeps Play All from moving on while likes or comments are open.
        handler.removeCallbacks(playNextRunnable);
        pauseNarration();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and timer so no callback runs against a destroyed screen.
        stopNarration();
    }

    @Override
    public void onBackPressed() {
        // Opened from a notification, the player is alone in its task, so leaving opens home.
        if (from == 2) {
            // CLEAR_TOP removes any activities above an existing HomeActivity in this task;
            // HomeActivity receives "from" as the String "2".
            Intent intent = new Intent(activity, HomeActivity.class);
            intent.putExtra("from", "2");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs in both cases, so the player always closes.
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
