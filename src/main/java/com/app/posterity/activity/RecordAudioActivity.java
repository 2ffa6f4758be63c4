/*
 * Records a voice clip from the microphone to a file on external storage, lets the user play it
 * back, pause and re-record it, and returns its path to the caller. An integer state field drives
 * a cycle of start recording, stop, play, pause and resume, and the volume-up and enter keys
 * advance it. The on-screen audio button does not read that state: its click listener is swapped
 * at each stage. A handler-driven runnable updates the on-screen timer while recording and stops
 * the recording once the cap is reached. An optional image passed in the intent is shown above the
 * controls with Glide.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordAudioActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Non-null from the start of a recording until it is stopped or prepare fails. onBackPressed
     * and the close button test it to know whether the microphone is still held.
     */
    MediaRecorder recorder = null;

    private java.io.File mFileTemp = null;

    /**
     * Set once in initView with a timestamp in its name, so every re-record in this activity
     * writes over the same file. Playback reads this path and Done returns it.
     */
    private String outputFile = null;

    private boolean flag_isPlaying = true;

    /**
     * True while playback is running; the play button listener uses it to choose between pausing
     * and playing.
     */
    Boolean IsPlayingStateTrans = false;

    /**
     * True when no player is ready, so the next play must build one through playTrans. False means
     * myPlayer can simply be resumed with start().
     */
    Boolean isFirstPlayTrans = true;

    private MediaPlayer myPlayer;


    /**
     * Compared against the elapsed whole seconds of the running timer in updateTimerThread.
     */
    int seconds = 599;

    String from, questionImage;
    //TextViews.
    private TextView textViewTimer;

    private TextView textViewDone;

    private TextView textViewTitle;

    //ImageView.
    private ImageView imageViewAudio;

    ImageView imageSelected;

    String imagePath ="";

    String storyTitle;


    /**
     * Uptime at which the current recording began; the timer subtracts it from
     * SystemClock.uptimeMillis(), which does not jump when the wall clock is changed.
     */
    private long startTime = 0L;

    private double finalTime = 0D;

    long timeInMilliseconds = 0L;

    long timeSwapBuff = 0L;

    long updatedTime = 0L;

    /**
     * Created during construction on the main thread, so it runs updateTimerThread on the UI
     * thread where the timer label can be updated.
     */
    private Handler customHandler = new Handler();

    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            // For updatedTime 75,500 ms, secs is 75 and mins is 1, then secs becomes 15, so the
            // label reads 1:15. Minutes are not zero-padded; seconds are.
            int secs = (int) (updatedTime / 1000);
            int mins = secs / 60;
            secs = secs % 60;
            int milliseconds = (int) (updatedTime % 1000);
            textViewTimer.setText("" + mins + ":"
                    + String.format("%02d", secs));
            // Reposting with zero delay reruns the update on every pass of the main looper rather
            // than once a second. The repost happens before the cap check, and stopRecording
            // removes the callbacks, which cancels this pending run.
            customHandler.postDelayed(this, 0);

            // The whole elapsed seconds are compared with the cap.
            if (updatedTime / 1000 >= seconds)
                stopRecording();
        }

    };
    int recoerdState = 0; //0- START , 1-STOP , 2-PLAY ,3-PAUSE , 4-RESUME

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_audio);
        // Stretches the window to fill the screen in both directions.
        getWindow().setLayout(MarginLayoutParams.MATCH_PARENT,
                MarginLayoutParams.MATCH_PARENT);
        // Keeps the display awake while the activity is shown, so the screen does not time out
        // during a recording or playback.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // calling initial methods.
        initView();
    }


    /**
     * Initialising  view and intents
     */
    private void initView() {

        // A missing extras bundle throws here and the exception is swallowed, leaving the fields
        // at their defaults: imagePath stays empty and the others stay null.
        try {
            storyTitle = getIntent().getExtras().getString("storyTitle");
            imagePath = getIntent().getExtras().getString("imagePath");
            from = getIntent().getExtras().getString("from");
            questionImage = getIntent().getExtras().getString("questionImage");
        }catch (Exception e){
            e.printStackTrace();
        }


        ((ImageView)findViewById(R.id.imageViewClose)).setOnClickListener(this);


        imageSelected = (ImageView) findViewById(R.id.imageSelected);
        textViewTimer = (TextView) findViewById(R.id.textViewTimer);

        textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);

        imageViewAudio = (ImageView) findViewById(R.id.imageViewAudio);
        // The activity itself is the first listener, so the first tap goes through onClick to
        // startRecord and its permission check. Later stages replace this listener.
        imageViewAudio.setOnClickListener(this);

        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewTitle.setText(storyTitle);
        // Getting the file path
        mFileTemp = Environment.getExternalStorageDirectory();
        File file = new File(mFileTemp.getAbsolutePath() + "/Posterity/PosterityAudio");

        // The folder tree under the external storage root is created if missing before the
        // recorder is pointed at it.
        if (!file.exists())
            file.mkdirs();
        outputFile = mFileTemp.getAbsolutePath() + "/Posterity/PosterityAudio/"
                + "SampleAudio" + String.valueOf(System.currentTimeMillis() + ".mp3");

        Log.d("filename", outputFile);

        // A local image path takes priority; the question image is loaded only when imagePath is
        // null or empty.
        if (!TextUtils.isEmpty(imagePath)) {

            // The progress dialog appears at once, but the Glide load is posted 3000 ms later.
            progressUtils.showProgressDialog("Image Loading...");
            if (!activity.isFinishing()) {
                try {
                    // load the image after a 3 second delay
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            final RequestOptions options3 = new RequestOptions();
                            options3.placeholder(R.drawable.ic_launcher);
                            options3.error(R.drawable.ic_launcher);
                            // Finishing is checked again because the activity may have closed
                            // during the 3000 ms delay.
                            if (!activity.isFinishing()) {
                                // Both listener methods dismiss the dialog and return false, so
                                // Glide still places the loaded image or the error drawable into
                                // imageSelected.
                                Glide.with(activity).setDefaultRequestOptions(options3).load(imagePath).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();

                                        return false;
                                    }
                                }).into(imageSelected);

                            }
                        }
                    }, 3000);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if  (!TextUtils.isEmpty(questionImage)) {
            final RequestOptions options = new RequestOptions();
            options.placeholder(R.drawable.ic_launcher);
            options.error(R.drawable.ic_launcher);
            progressUtils.showProgressDialog("Image Loading...");
            // Loaded immediately, with the same placeholder, error drawable and dialog handling as
            // the delayed branch.
            Glide.with(activity).setDefaultRequestOptions(options).load(questionImage).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    progressUtils.dismissProgressDialog();
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    progressUtils.dismissProgressDialog();

                    return false;
                }
            }).into(imageSelected);
        }
        // Lets this activity receive key events, so dispatchKeyEvent can drive recording from the
        // volume and enter keys.
        takeKeyEvents(true);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        // Both keys advance the same cycle: state 0 starts recording, 1 stops it, 2 and 4 play,
        // and 3 pauses. Playing builds a player only on first play and otherwise resumes it. Only
        // ACTION_DOWN acts, so one press and release makes one step.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("VOL_UP_pressed", String.valueOf(event.getKeyCode()));
                    // State 0 calls startRecording directly, without the permission request that
                    // startRecord makes for the on-screen button.
                    if (recoerdState == 0) {
                        // rec started here
                        startRecording();
                        textViewTimer.setVisibility(View.VISIBLE);
                    } else if (recoerdState == 1) {
                        stopRecording();
                    } else if (recoerdState == 2) { //playing stats
                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;
                        } else {
                            myPlayer.start();
                        }
                        IsPlayingStateTrans = true;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    } else if (recoerdState == 3) { //pause stqtes
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    } else if (recoerdState == 4) {
                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;
                        } else {
                            myPlayer.start();
                        }
                        IsPlayingStateTrans = true;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    }
                }
                // Returning true consumes volume-up, so the system does not also change the
                // volume.
                return true;

            case KeyEvent.KEYCODE_ENTER:

                if (action == KeyEvent.ACTION_DOWN) {
                    Log.i("ENTER_pressed", String.valueOf(event.getKeyCode()));
                    if (recoerdState == 0) {
                        // rec started here
                        startRecording();
                        textViewTimer.setVisibility(View.VISIBLE);
                    } else if (recoerdState == 1) {
                        stopRecording();
                    } else if (recoerdState == 2) { //playing stats
                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;
                        } else {
                            myPlayer.start();
                        }
                        IsPlayingStateTrans = true;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    } else if (recoerdState == 3) { //pause stqtes
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    } else if (recoerdState == 4) {
                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;
                        } else {
                            myPlayer.start();
                        }
                        IsPlayingStateTrans = true;
                        imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                    }
                }
                // Enter is still passed on to the default dispatch after acting, unlike volume-up.
                return super.dispatchKeyEvent(event);

            default:
                return super.dispatchKeyEvent(event);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }


    /**
     * Mic start recording function.
     */
    private void startRecording() {

        // A leftover recorder is released first, so only one instance holds the microphone.
        if (recorder != null)
            recorder.release();

        flag_isPlaying = false;

        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and output file, all before prepare. Reordering these calls makes the recorder
        // throw.
        recorder = new MediaRecorder();
        // This method sets the audio source to be used for recording. 
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // Set the format of the file produced by the recorder.
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        // Set the Audio Encoder for this recording.
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Requests 320,000 bits per second at 44,100 samples per second.
        recorder.setAudioEncodingBitRate(320000);

        recorder.setAudioSamplingRate(44100);

        //Set output file path
        recorder.setOutputFile(outputFile);

        // The state moves to 1 only after start succeeds. An IOException from prepare releases and
        // nulls the recorder and returns before the timer starts, so the state stays 0 and the
        // next press tries again.
        try {
            if (recorder != null) {
                recorder.prepare();
                recorder.start();
                recoerdState = 1;
            }
        } catch (IOException ioe) {
            Log.e("giftlist", "io problems while preparing [" + outputFile + "]: " + ioe.getMessage());
            recorder.release();
            recorder = null;
            return;
        }
        // The timer fields are reset so each take counts from 0:00.
        startTime = SystemClock.uptimeMillis();
        timeInMilliseconds = 0L;

        timeSwapBuff = 0L;

        updatedTime = 0L;

        customHandler.postDelayed(updateTimerThread, 0);
        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_record));
        // While recording, the audio button only stops the recording.
        imageViewAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stopRecording();
            }
        });

    }

    /**
     * MIC stop recording function.
     */
    private void stopRecording() {

        // Does nothing when no recorder exists, so a second stop, or the cap being reached after
        // the recording was already stopped, has no effect.
        if (null != recorder) {
            try {
                // stop() throws a RuntimeException when no valid audio was captured, for example
                // when it is called right after start. That case is logged and the take is treated
                // as finished.
                recorder.stop();
            } catch (RuntimeException ignored) {
                ignored.printStackTrace();
            } finally {
                // Set whether or not stop succeeded, since the recorder is gone either way.
                recoerdState =2;
                recorder.release();
                recorder = null;
                // Removing the callbacks here also cancels the run the timer posted just before it
                // reached the cap.
                customHandler.removeCallbacks(updateTimerThread);
                // The timer label becomes the re-record control; its click listener is set below.
                textViewTimer.setText("Re-record");
                textViewDone.setVisibility(View.VISIBLE);
                imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                // From here on the audio button toggles playback using IsPlayingStateTrans instead
                // of the state field.
                imageViewAudio.setOnClickListener(new View.OnClickListener() { //play_btn
                    @Override
                    public void onClick(View v) {
                        if (IsPlayingStateTrans) {

                            PauseTrans();
                            IsPlayingStateTrans = false;
                            imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                            imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                        } else {
                            if (isFirstPlayTrans) {
                                playTrans();
                                isFirstPlayTrans = false;
                            } else {
                                myPlayer.start();
                            }
                            IsPlayingStateTrans = true;
                            imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                            imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
                        }
                    }
                });
                // Re-record returns to state 0, hides the timer and Done, and releases any player.
                // It resets both playback flags so the next play builds a fresh player, then makes
                // the audio button start a new take through startRecord. The new take overwrites
                // the same outputFile.
                textViewTimer.setOnClickListener(new View.OnClickListener() { // re_rec_btn
                    @Override
                    public void onClick(View v) {
                        imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_start));
                        recoerdState = 0;
                        textViewTimer.setVisibility(View.GONE);
                        textViewDone.setVisibility(View.GONE);
                        try {
                            if (myPlayer != null) {
                                textViewTimer.setText("00:00");
                                myPlayer.stop();
                                myPlayer.release();
                                myPlayer = null;
                                isFirstPlayTrans = true;
                                IsPlayingStateTrans = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        imageViewAudio.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startRecord();
                            }
                        });
                    }
                });
            }
            LogM.e("audio path:" + outputFile);

        }
    }


    public void playTrans() {

        try {
            // An existing player is stopped if it is active and then released before a new one is
            // made, so only one player holds the file at a time.
            if (myPlayer != null) {
                if (myPlayer.isPlaying() || myPlayer.isLooping()) {
                    myPlayer.stop();
                }
                myPlayer.release();
                myPlayer = null;
            }


            // create a media player
            myPlayer = new MediaPlayer();

            //set audio streaming type to music (Background music)
            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

            // set data for the song
            myPlayer.setDataSource(outputFile);
            myPlayer.prepare();

            // Start playing when prepared
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                    recoerdState=3;
                }
            });

            // Stop playing the song after the playback is complete
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                // When playback ends, the icon returns to play and stopTrans releases the player
                // and sets state 2. isFirstPlayTrans is set again so the next play builds a new
                // player from the start of the file.
                public void onCompletion(MediaPlayer mp) {
                    imageViewAudio.setColorFilter(getResources().getColor(R.color.app_color));
                    imageViewAudio.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
                    stopTrans();
                    IsPlayingStateTrans = false;
                    isFirstPlayTrans = true;

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Stop media player.
    public void stopTrans() {
        try {
            // Releasing the player and setting state 2 makes the next key press replay from the
            // beginning. With no player, nothing changes.
            if (myPlayer != null) {
                myPlayer.stop();
                myPlayer.release();
                myPlayer = null;
                recoerdState =2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Pause the media player
     */
    public void PauseTrans() {
        try {
            if (myPlayer != null) {
                myPlayer.pause();
                // State 4 makes the next key press resume through start(), since isFirstPlayTrans
                // is already false after the first play.
                recoerdState =4;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }


    /**
     * onDestroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps it from posting updates to the views of a destroyed activity,
        // and stopTrans releases any player.
        customHandler.removeCallbacks(updateTimerThread);
        stopTrans();
        Log.i("OnDestroy", "called");
    }


    /**
     * Current activity on back pressed.
     * Release the recorder
     * make the value null
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.i("onBackPressed", "called");
        // A recorder that is not null is still recording, so it is stopped and released to free
        // the microphone. stop() throws when nothing was captured yet, as in stopRecording.
        if (recorder != null) {
            customHandler.removeCallbacks(updateTimerThread);
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            recorder.release();
            recorder = null;
        }
    }

    private void startRecord() {
        // Each check returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum is 0
        // only when all three are granted. For example, one denial gives -1 and triggers the
        // request.
        int permissionCheckWriteExternal = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCheckReadExternal = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        int permissionCheckRecordAudio = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);

        // Do we have permission been granted for each permisiions
        if (permissionCheckWriteExternal + permissionCheckReadExternal + permissionCheckRecordAudio != PackageManager.PERMISSION_GRANTED) {

            Permission[] permissions = new Permission[]{Permission.RECORD_AUDIO,
                    Permission.READ_EXTERNAL_STORAGE,
                    Permission.WRITE_EXTERNAL_STORAGE};

            // Requesting multiple permissions
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean isGranted, List<Permission> permissions) {
                    if (isGranted) {
                        startRecording();
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> neverAskAgainPermissions) {
                    // Permission has been denied or was set to never ask again
                    if (neverAskAgainPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {
            startRecording();
        }
        // The timer label is made visible right away, even while the permission request is still
        // pending.
        textViewTimer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.imageViewAudio:
                startRecord();
                break;
            case R.id.textViewDone:
                // Done hands the recorded path back to the caller under the key audio, with
                // RESULT_OK.
                Intent intent = new Intent();
                intent.putExtra("audio", outputFile);
                setResult(RESULT_OK, intent);
                finish();//finishing activity
                break;

            case R.id.imageViewClose:
                // Close releases an active recorder the same way onBackPressed does. It then
                // finishes without setting a result, so the caller receives RESULT_CANCELED.
                if (recorder != null) {
                    customHandler.removeCallbacks(updateTimerThread);
                    try {
                        recorder.stop();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    recorder.release();
                    recorder = null;
                }
                finish();
                break;

        }

    }

}
