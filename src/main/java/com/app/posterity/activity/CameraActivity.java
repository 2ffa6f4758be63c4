/*
 * Records one video of up to five minutes with CameraKit and returns its file path to the caller
 * as a RESULT_OK extra named video_path. onCreate prepares a timestamped .mp4 path under the
 * Posterity folder, wires the flip, record and cancel controls, and requests camera and storage
 * permissions. Recording toggles only while system auto-rotate is on; otherwise an orientation
 * dialog appears. The record button's tag holds the state, "0" idle and "1" recording, and
 * clickEvent reads it to choose start or stop, while a CountDownTimer drives the clock. onResume
 * and onPause restart and stop the camera and reset that state.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.PrefKey;
import com.wonderkiln.camerakit.CameraKit;
import com.wonderkiln.camerakit.CameraKitEventCallback;
import com.wonderkiln.camerakit.CameraKitVideo;
import com.wonderkiln.camerakit.CameraView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

public class CameraActivity extends BaseActivity {

    private CameraView cameraView;
    public CountDownTimer timer;
    private TextView tvTimer;
    private TextView txtCancel;

    private ImageView imgFlipCamara;
    private ImageView videoRecord;
    /**
     * Request code that onActivityResult matches before forwarding a result to this activity's
     * caller.
     */
    private static final int REQUEST_POSTING = 100;
    /**
     * Set in onCreate from whether the launching intent carries a PostVideo extra.
     */
    Boolean isPosting = false;
    /**
     * Set true before a deliberate stop (stop press, volume key, onPause) and checked in the stop
     * callback before the path is returned. onResume and the error-alert buttons reset it to
     * false.
     */
    Boolean isStopped = false;
    /**
     * Starts at 300, then each timer tick sets it to the elapsed whole seconds.
     */
    int seconds = 300;
    /**
     * Appended to the external storage root both for the directory created in onCreate and for
     * each video file path.
     */
    public static String folder = "/Posterity";//name of the folder
    int height, width;
    Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView; the flags keep the screen on and
        // the window full screen while filming.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camara);

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // pref must be assigned before findViewById(), which reads the coach-mark flag from it.
        pref = activity.getSharedPreferences("MyPref", MODE_PRIVATE);
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on. Any other value, or the default 0
        // when the setting is absent, shows the orientation dialog.
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) != 1) {
            showDialog();
        }
        findViewById();


        isPosting = getIntent().hasExtra("PostVideo");

        // The folder is created first so the video file's parent directory exists.
        File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder);
        if (!f.exists()) {
            f.mkdirs();
        }

        // For a millis value T this gives <root>/Posterity/Posterity_T.mp4. The name is fixed once
        // per onCreate, so recordings made before the activity is recreated all target the same
        // file.
        File videoPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder + "/Posterity_" + Calendar.getInstance().getTimeInMillis() + ".mp4");
        LogM.e("videopath", videoPath.getAbsolutePath());
        cameraView.setVideoBitRate(2090000);
        cameraView.setFilePath(videoPath);

        imgFlipCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When getFacing() returns 1 the back camera is chosen, otherwise the front one.
                if (cameraView.getFacing() == 1) {
                    cameraView.setFacing(CameraKit.Constants.FACING_BACK);
                } else {
                    cameraView.setFacing(CameraKit.Constants.FACING_FRONT);
                }
            }
        });
        // Lets this activity receive key presses so dispatchKeyEvent can treat volume-up and Enter
        // as record triggers.
        takeKeyEvents(true);
        videoRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Recording is toggled only while auto-rotate is on; otherwise the orientation
                // dialog is shown instead.
                if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {


                    clickEvent();
                } else {
                    showDialog();
                }
            }
        });

        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Blinking animation for StopRecording Button
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

        permissions();
    }

    /**
     * Volume-up and Enter act like the record button on ACTION_DOWN only. Volume-up returns true
     * for every action, so the system never adjusts volume from it. Enter breaks out to
     * super.dispatchKeyEvent, so normal Enter handling still runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN && isPermissionGranted) {
                    Log.i("VOL_UP_pressed", String.valueOf(event.getKeyCode()));
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        clickEvent();
                    } else {
                        showDialog();
                    }

                }
                return true;

            case KeyEvent.KEYCODE_ENTER:
                if (action == KeyEvent.ACTION_DOWN && isPermissionGranted) {
                    Log.i("ENTER_pressed", String.valueOf(event.getKeyCode()));
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        clickEvent();
                    } else {
                        showDialog();
                    }

                }
                break;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shows a non-cancelable, transparent, centred dialog from dialog_orientation_lock. Only its
     * OK button closes it, and it changes no recording state.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_orientation_lock);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        final Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        ((Button) dialog.findViewById(R.id.btnOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //Find ViewId
    private void findViewById() {
        cameraView = findViewById(R.id.camera);
        tvTimer = findViewById(R.id.tv_timer);
        txtCancel = findViewById(R.id.txtCancel);
        imgFlipCamara = findViewById(R.id.img_flip_camara);
        videoRecord = findViewById(R.id.video_record);


        // The flag is written true inside coachMark, so the overlay appears only until the
        // preference is cleared.
        if (!pref.getBoolean(PrefKey.VIDEOCOACHMARK, false)) {

            coachMark();
        }
    }

    private void clickEvent() {


        // The tag is the recording state. "0" means idle, so a new timer is built and capture
        // begins; any other value means recording, so this press stops it.
        if (videoRecord.getTag().equals("0")) {
            // Five-minute countdown ticking each second. It is started from
            // callbackStartRecording, not here, so the clock runs only once recording has begun.
            timer = new CountDownTimer(300000, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Elapsed time is total minus remaining. For example, millisUntilFinished
                    // 235000 gives (300000-235000)/1000 = 65 s, then mins 1 and seconds 5, shown
                    // as 01:05.
                    seconds = (int) ((300000 - millisUntilFinished) / 1000);
                    LogM.e("seconds:::" + seconds, "millisUntilFinished:::" + millisUntilFinished);

                    //conver the millis to people watch TimeDisplay
                    seconds = seconds < 0 ? 0 : seconds;
                    // Within the 300 s run, hours is always 0, so only minutes and seconds are
                    // displayed.
                    int hours = seconds / 3600;
                    seconds = seconds - (hours * 60 * 60);
                    int mins = seconds / 60;
                    tvTimer.setText(String.format("%02d", mins) + ":" + String.format("%02d", seconds - mins * 60));

                    if (seconds >= 300) {

                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        cameraView.stopVideo();
                                                        videoRecord.setImageResource(R.drawable.ic_record_play);
                                                        videoRecord.setTag("0");
                                                        txtCancel.setVisibility(View.VISIBLE);
                                                        imgFlipCamara.setVisibility(View.VISIBLE);
                                                        isStopped = false;

                                                    }
                                                });

                                    }
                                });


                        cancel();
                    }
                }

                public void onFinish() {
                    // When the five minutes run out, the recording is stopped the same way as a
                    // manual stop.
                    stopPlayVideo();
                }
            };


            // captureVideo records into the path set in onCreate; its callbacks keep the button,
            // controls and timer in step with the recorder.
            cameraView.captureVideo(new CameraKitEventCallback<CameraKitVideo>() {
                @Override
                public void callbackStopRecording(CameraKitVideo cameraKitVideo) {
                    // Cancels the timer, restores the idle button and controls, and returns the
                    // file path to the caller with RESULT_OK before finishing.
                    timer.cancel();
                    isStopped = true;
                    videoRecord.setImageResource(R.drawable.ic_record_play);
                    videoRecord.setTag("0");
                    txtCancel.setVisibility(View.VISIBLE);
                    imgFlipCamara.setVisibility(View.VISIBLE);
                    if (isStopped) {
                        final Intent data = new Intent();
                        final String path = cameraKitVideo.getVideoFile().toString();
                        data.putExtra("video_path", path);
                        setResult(Activity.RESULT_OK, data);
                        finish();
                    }

                }

                @Override
                public void callbackStartRecording() {
                    // Timer and button switch to the recording state only here, and cancel and
                    // flip are hidden while recording.
                    timer.start();
                    videoRecord.setImageResource(R.drawable.ic_record_pause);
                    videoRecord.setTag("1");
                    txtCancel.setVisibility(View.GONE);
                    imgFlipCamara.setVisibility(View.GONE);
                }
            });
        } else {

            if (seconds > 300) {

                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                cameraView.stopVideo();
                                                videoRecord.setImageResource(R.drawable.ic_record_play);
                                                videoRecord.setTag("0");
                                                txtCancel.setVisibility(View.VISIBLE);
                                                imgFlipCamara.setVisibility(View.VISIBLE);
                                                isStopped = false;

                                            }
                                        });

                            }
                        });

            } else {


                // Marks the stop as deliberate before stopPlayVideo stops the recording.
                isStopped = true;
                stopPlayVideo();
            }
        }


    }

    /**
     * Pass the videoUri from MediaPlayer class to get the duration of video.
     */
    private int getMediaDuration(Uri videoUri) {
        MediaPlayer mp = MediaPlayer.create(this, videoUri);
        int duration = mp.getDuration();
        return duration;
    }

    /**
     * Kept as a field so mClickListener can hide the overlay built in coachMark.
     */
    FancyShowCaseView fancyShowCaseView;
    SharedPreferences pref;

    //Coach Mark
    private void coachMark() {

        //coach mark event
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                .titleSize(15, 1)
                .customView(R.layout.coachmark_cameraview, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {


                        // Both the background container and the OK button dismiss the overlay,
                        // since closeOnTouch(false) disables touch-to-close.
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListener);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListener);

                    }
                })
                .closeOnTouch(false)
                .build();

        fancyShowCaseView.show();
        // The flag is saved with commit() right after showing, so the coach mark is not shown
        // again even if the user leaves without dismissing it.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(PrefKey.VIDEOCOACHMARK, true);
        editor.commit();
    }

    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.hide();
        }
    };

    /**
     * If stopVideo throws, the stack trace is printed and an alert is shown whose button resets
     * the record button, controls and isStopped to idle.
     */
    private void stopPlayVideo() {
        try {
            cameraView.stopVideo();
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            videoRecord.setImageResource(R.drawable.ic_record_play);
                            videoRecord.setTag("0");
                            txtCancel.setVisibility(View.VISIBLE);
                            imgFlipCamara.setVisibility(View.VISIBLE);
                            isStopped = false;
                        }
                    });
        }

    }


    /**
     * Each resume restarts the camera preview and resets to idle: any running timer is cancelled,
     * the clock shows 00:00, the tag is "0", and cancel and flip are visible again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        cameraView.start();

        if (timer != null) {
            timer.cancel();
        }
        tvTimer.setText("00:00");
        videoRecord.setImageResource(R.drawable.ic_record_play);
        videoRecord.setTag("0");
        txtCancel.setVisibility(View.VISIBLE);
        imgFlipCamara.setVisibility(View.VISIBLE);
        isStopped = false;

    }

    /**
     * True once camera and storage permissions are both held; onPause calls stopVideo only while
     * it is true.
     */
    Boolean isPermissionGranted = false;

    /**
     * Any recording is stopped, with isStopped set true, before cameraView.stop() releases the
     * camera, and both run before super.onPause.
     */
    @Override
    protected void onPause() {

        if (isPermissionGranted) {
            isStopped = true;
            cameraView.stopVideo();
        }
        cameraView.stop();
        super.onPause();

    }

    /**
     * Only a RESULT_OK for REQUEST_POSTING is forwarded to this activity's caller, followed by
     * finish; other results are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == REQUEST_POSTING) {
            setResult(RESULT_OK, data);
            finish();

        }
    }

    /**
     * Enables the record button only when camera and storage access are both held, requesting them
     * through permissionActivity when needed.
     */
    void permissions() {
        int writeExt = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int camera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // checkSelfPermission returns PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1), so the sum
        // is 0 only when both are granted. For example, camera denied gives 0 + -1 = -1 and
        // triggers the request.
        if ((writeExt + camera) != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean isAllGranted, List<Permission> grantPermissionArray) {
                    if (isAllGranted) {
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissionArray, List<Permission> neverAskAgainPermissionArray) {
                    // A denial callback with an empty denied list is treated as a full grant.
                    // Otherwise recording stays disabled, and a settings prompt appears if any
                    // permission is marked never ask again.
                    if (deniedPermissionArray.size() == 0) {
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;
                    } else {
                        videoRecord.setEnabled(false);
                        isPermissionGranted = false;
                        if (neverAskAgainPermissionArray.size() > 0) {
                            AlertUtils.displayNeverAskAgainDialog(activity);
                        }
                    }


                }
            });
        } else {
            // Both permissions are already held, so recording is enabled at once without
            // prompting.
            videoRecord.setEnabled(true);
            isPermissionGranted = true;

        }

    }



}
