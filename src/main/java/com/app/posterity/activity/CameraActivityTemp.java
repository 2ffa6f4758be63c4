/*
 * Records a video of up to five minutes into a timestamped MP4 file under a folder on external
 * storage, then hands the file to PlayRecordedActivity for review and posting. The record button's
 * tag holds the recording state: "0" means idle and "1" means recording, and the camera's start
 * and stop callbacks switch the icon, timer, blinking dot and cancel/flip controls between these
 * two states. A CountDownTimer drives the on-screen elapsed time and stops capture when it runs
 * out. onResume restarts the camera and resets the controls to idle, and onPause stops any capture
 * and the camera. A successful result from the playback screen is passed back to this activity's
 * caller.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class CameraActivityTemp extends BaseActivity {

    /**
     * Request code that lets onActivityResult recognise the result coming back from
     * PlayRecordedActivity.
     */
    private static final int REQUEST_POSTING = 100;

    private CameraView cameraView;

    private TextView tvTimer;
    private TextView txtCancel;
    Animation animation;
    Boolean isPosting = false, isStopped = false;
    private ImageView imgDot;
    private ImageView imgFlipCamara, videoRecord;
    public static String folder = "/Posterity";
    /**
     * Starts at 300, but each timer tick overwrites it with only the seconds part of the elapsed
     * time (0 to 59), and the record button's click handler reads that value.
     */
    int seconds = 300;
    public CountDownTimer timer;
    Boolean isPermissionGranted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws an
        // exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_camara);
        findViewById();

        isPosting = getIntent().hasExtra("PostVideo");

        // Creates the output folder before the file path below is given to the camera; mkdirs'
        // return value is not checked.
        String SubFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + folder;
        File path = new File(SubFolder);
        if (!path.exists()) {
            path.mkdirs();
        }

        // The timestamp is taken once here and setFilePath is called only here, so every recording
        // made while this activity instance lives uses this one path.
        File OutputFileSubPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder + "/Posterity_" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        LogM.e("videopath", OutputFileSubPath.getAbsolutePath());

        // Passed to the camera as its video bit rate in bits per second.
        cameraView.setVideoBitRate(2090000);
        cameraView.setFilePath(OutputFileSubPath);

        // Toggles the camera facing between the two values named in the comment below; the button
        // is hidden while recording.
        imgFlipCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 1 = front camera, 0 = back camera
                if (cameraView.getFacing() == 1)
                    cameraView.setFacing(0);
                else
                    cameraView.setFacing(1);
            }
        });
        videoRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag is set to "0" in onResume before the user can tap, so the first tap
                // always starts a new recording.
                if (videoRecord.getTag().equals("0")) {
                    // Runs for 300000 ms (five minutes) with a tick every 1000 ms; it is created
                    // here but only started in callbackStartRecording, once capture has actually
                    // begun.
                    timer = new CountDownTimer(300000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Elapsed time is the total minus what remains, e.g. 300000 - 120500 =
                            // 179500 ms gives 179 s, which splits into 0 h, 2 min, 59 s and shows
                            // "00:02:59".
                            long millis = (300000 - millisUntilFinished);
                            seconds = (int) (millis / 1000);
                            LogM.e("seconds:::" + seconds, "millisUntilFinished:::" + millisUntilFinished);
                            seconds = seconds < 0 ? 0 : seconds;
                            int hours = seconds / 3600;
                            int minutes = (seconds - (hours * 60 * 60)) / 60;
                            seconds = (seconds - (hours * 60 * 60) - (minutes * 60));
                            tvTimer.setText(String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds));

                            if (seconds > 300) {
                                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                cameraView.stopVideo();
                                                videoRecord.setImageResource(R.drawable.ic_record_play);
                                                videoRecord.setTag("0");
                                                txtCancel.setVisibility(View.VISIBLE);
                                                imgFlipCamara.setVisibility(View.VISIBLE);
                                                imgDot.clearAnimation();
                                                imgDot.setVisibility(View.GONE);
                                                isStopped = false;
                                            }
                                        });
                                    }
                                });
                                this.cancel();
                            }
                        }

                        // When the full five minutes pass, capture is stopped the same way as a
                        // manual stop.
                        public void onFinish() {
                            stopPlayVideo();
                        }
                    };

                    // The start and stop callbacks keep the controls in step with the real
                    // recording state instead of switching them as soon as the button is tapped.
                    cameraView.captureVideo(new CameraKitEventCallback<CameraKitVideo>() {
                        @Override
                        public void callbackStopRecording(CameraKitVideo cameraKitVideo) {
                            // Cancels the timer so onFinish does not call stopPlayVideo again
                            // after this stop has already been handled.
                            timer.cancel();
                            isStopped = true;
                            videoRecord.setImageResource(R.drawable.ic_record_play);
                            videoRecord.setTag("0");
                            txtCancel.setVisibility(View.VISIBLE);
                            imgFlipCamara.setVisibility(View.VISIBLE);
                            imgDot.clearAnimation();
                            imgDot.setVisibility(View.GONE);
                            // Opens the playback screen with the recorded file's path and a
                            // PostVideo flag; its result comes back through onActivityResult with
                            // REQUEST_POSTING.
                            if (isStopped)
                                startActivityForResult(new Intent(CameraActivityTemp.this, PlayRecordedActivity.class).
                                        putExtra("path", "" + cameraKitVideo.getVideoFile().toString()).putExtra("PostVideo", "true"), REQUEST_POSTING);
                        }

                        @Override
                        public void callbackStartRecording() {
                            // Starts the timer and shows the recording controls: pause icon, tag
                            // "1", cancel and flip hidden, and the dot blinking.
                            timer.start();
                            videoRecord.setImageResource(R.drawable.ic_record_pause);
                            videoRecord.setTag("1");
                            txtCancel.setVisibility(View.GONE);
                            imgFlipCamara.setVisibility(View.GONE);
                            imgDot.setVisibility(View.VISIBLE);
                            imgDot.startAnimation(animation);
                        }
                    });
                } else {
                    if (seconds > 300) {
                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        cameraView.stopVideo();
                                        videoRecord.setImageResource(R.drawable.ic_record_play);
                                        videoRecord.setTag("0");
                                        txtCancel.setVisibility(View.VISIBLE);
                                        imgFlipCamara.setVisibility(View.VISIBLE);
                                        imgDot.clearAnimation();
                                        imgDot.setVisibility(View.GONE);
                                        isStopped = false;
                                    }
                                });
                            }
                        });
                    } else {
                        // Tapping while recording (tag "1") stops capture through stopPlayVideo,
                        // which also handles a failure to stop.
                        isStopped = true;
                        stopPlayVideo();
                    }
                }
            }
        });
        // Cancel is hidden while recording, so this only closes the screen when idle, without
        // returning a result.
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The animation is built here in onCreate, before the user can start a recording, so
        // callbackStartRecording always has a non-null animation to apply to the dot.
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in


        // Permissions are checked last, after the views and listeners are ready, because the
        // callbacks enable or disable the record button.
        permissions();
    }


    /**
     * Binds the view fields; it must run before any listener or lifecycle method touches them.
     */
    private void findViewById() {
        cameraView = findViewById(R.id.camera);

        tvTimer = findViewById(R.id.tv_timer);
        txtCancel = findViewById(R.id.txtCancel);
        imgDot = findViewById(R.id.imgDot);
        imgFlipCamara = findViewById(R.id.img_flip_camara);
        videoRecord = findViewById(R.id.video_record);
    }

    /**
     * If stopping the camera throws, the error is shown in an alert, and the controls go back to
     * idle only after the user dismisses it.
     */
    private void stopPlayVideo() {
        try {
            cameraView.stopVideo();
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    videoRecord.setImageResource(R.drawable.ic_record_play);
                    videoRecord.setTag("0");
                    txtCancel.setVisibility(View.VISIBLE);
                    imgFlipCamara.setVisibility(View.VISIBLE);
                    imgDot.clearAnimation();
                    imgDot.setVisibility(View.GONE);
                    isStopped = false;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is started on every resume, including when returning from the playback screen
        // without a result.
        cameraView.start();
        // Cancels a timer left over from an earlier recording so it cannot keep ticking or fire
        // onFinish after the reset below.
        if (timer != null) {
            timer.cancel();
        }
        // Resets the elapsed time and the controls to the same idle state that the stop callback
        // sets.
        tvTimer.setText("00:00:00");
        videoRecord.setImageResource(R.drawable.ic_record_play);
        videoRecord.setTag("0");
        txtCancel.setVisibility(View.VISIBLE);
        imgFlipCamara.setVisibility(View.VISIBLE);
        imgDot.clearAnimation();
        imgDot.setVisibility(View.GONE);
        isStopped = false;
    }

    @Override
    protected void onPause() {
        // stopVideo is only called when permissions were granted; the camera itself is stopped in
        // every case before super.onPause.
        if (isPermissionGranted) {
            isStopped = true;
            cameraView.stopVideo();
        }
        cameraView.stop();
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only an OK result for REQUEST_POSTING is forwarded to this activity's caller, after
        // which this screen closes; any other result leaves it open in the state onResume reset it
        // to.
        if (resultCode == RESULT_OK && requestCode == REQUEST_POSTING) {
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Enables recording at once if both permissions are already held; otherwise it asks for them
     * and sets the record button and isPermissionGranted from the callback.
     */
    void permissions() {
        Permission[] storagepermission;
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when both are
        // granted; e.g. camera granted and storage denied gives 0 + -1 = -1 and triggers the
        // request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            storagepermission = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(storagepermission, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions) {
                    // The button is enabled and the flag set only when every requested permission
                    // was granted.
                    if (allPermissionsGranted) {
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> permissionsGranted, List<Permission> permissionsDenied) {
                    if (permissionsGranted.size() == 0) {
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;
                    } else {
                        videoRecord.setEnabled(false);
                        isPermissionGranted = false;
                    }
                }
            });
        } else {
            videoRecord.setEnabled(true);
            isPermissionGranted = true;
        }
    }

}
