/*
 * Records a video of at most five minutes with CameraKit into a timestamped .mp4 under a folder on
 * external storage, showing the elapsed time as mm:ss while it records. The record button's tag
 * holds the state: "0" means idle and "1" means recording, and the camera's start and stop
 * callbacks switch it and show or hide the cancel and flip controls. When a recording stops, the
 * file path goes to PlayRecordedActivity, and an OK result from that screen is passed back to this
 * activity's caller. Storage and camera permissions are checked at the end of onCreate; the result
 * enables the record button and sets isPermissionGranted, which onPause reads to decide whether to
 * stop a recording.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.NonNull;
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
import com.app.posterity.utils.Pref;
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

public class CameraActivityTemp2 extends BaseActivity {
    /**
     * Appended to the external storage root both when the folder is created and when the video
     * path is built, so it needs its leading slash.
     */
    public static String folder = "/Posterity";
    private CameraView cameraView;
    private TextView tvTimer ;
    private TextView txtCancel;
    private ImageView imgFlipCamara;
    private ImageView videoRecord;
    /**
     * True whenever the launching intent has a "PostVideo" extra, whatever its value.
     */
    Boolean isPosting = false;
    private static final int REQUEST_POSTING = 100;
    /**
     * Set true when a stop is requested or reported; the stop-recording callback checks it before
     * opening the playback screen.
     */
    Boolean isStopped = false;
    /**
     * Created again on each record tap and started only once the camera reports that recording has
     * begun; onResume and the stop callback cancel it.
     */
    public CountDownTimer timer;
    Animation animation;
    /**
     * Starts at 300, and each tick overwrites it with the seconds part of the displayed time, so
     * after the first tick it stays in 0–59.
     */
    int seconds = 300;
    Boolean isPermissionGranted = false;
    FancyShowCaseView fancyShowCaseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display awake so a long recording is not cut short by the screen timing out.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_camara);
        findViewById();

        isPosting = getIntent().hasExtra("PostVideo");

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();

        File myDir = new File(root + folder);

        // mkdirs also creates any missing parent directories; it runs before storage permission
        // has been checked.
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        // The name carries the current epoch milliseconds, so each creation of the activity gets
        // its own file name.
        File path = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder +"/Posterity_" + Calendar.getInstance().getTimeInMillis() + ".mp4");

        LogM.e("videopath", path.getAbsolutePath());

        // About 2.09 Mbit/s, which keeps a five-minute clip near 78 MB.
        cameraView.setVideoBitRate(2090000);
        cameraView.setFilePath(path);

        imgFlipCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggles between the front and back cameras; any facing other than front switches
                // to front.
                if(cameraView.getFacing()== CameraKit.Constants.FACING_FRONT) {
                    cameraView.setFacing(CameraKit.Constants.FACING_BACK);
                }else
                {
                    cameraView.setFacing(CameraKit.Constants.FACING_FRONT);
                }
            }
        });
        videoRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Tag "0" means no recording is running, so a tap starts a new one; any other tag
                // falls through to the stop branches below.
                if (videoRecord.getTag().equals("0")) {
                    // Total 300000 ms (five minutes) with a tick every 1000 ms; onFinish stops the
                    // recording at the limit.
                    timer = new CountDownTimer(300000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            // Converts remaining time to elapsed seconds. For example, 234500 ms
                            // remaining gives (300000 − 234500) / 1000 = 65.
                            seconds = (int) ((300000 - millisUntilFinished) / 1000);
                            LogM.e("seconds:::" + seconds, "millisUntilFinished:::" + millisUntilFinished);
                                seconds = seconds < 0 ? 0 : seconds;
                                // With elapsed time under 300 s, hours is always 0. For 65 s,
                                // minutes = 1 and seconds = 5, so the display reads "01:05".
                                int hours = seconds / 3600;
                                int minutes = (seconds - (hours * 60 * 60)) / 60;
                                seconds = (seconds - (hours * 60 * 60)) - minutes * 60;
                                tvTimer.setText(String.format("%02d", minutes) + ":" + String.format("%02d", seconds));
                            if(seconds > 300)
                            {

                                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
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

                           // Reached at the five-minute mark. Stopping triggers
                           // callbackStopRecording, which then opens the playback screen.
                           stopPlayVideo();

                        }
                    };

                    // The timer is started from callbackStartRecording and not here, so the count
                    // lines up with when the camera actually begins recording.
                    cameraView.captureVideo(new CameraKitEventCallback<CameraKitVideo>() {
                        @Override
                        public void callbackStopRecording(CameraKitVideo cameraKitVideo) {
                            // Stops further ticks so the displayed time freezes at the stop point.
                            timer.cancel();
                            // isStopped is set just before the check below, so every reported stop
                            // opens the playback screen.
                            isStopped =true;
                            videoRecord.setImageResource(R.drawable.ic_record_play);
                            videoRecord.setTag("0");
                            txtCancel.setVisibility(View.VISIBLE);
                            imgFlipCamara.setVisibility(View.VISIBLE);

                            if(isStopped) {
                                // The path is sent as a string with a "PostVideo" extra, and
                                // REQUEST_POSTING lets onActivityResult recognise the reply.
                                startActivityForResult(new Intent(CameraActivityTemp2.this, PlayRecordedActivity.class)
                                        .putExtra("path", "" + cameraKitVideo.getVideoFile().toString()).putExtra("PostVideo", "true"), REQUEST_POSTING);
                            }
                        }

                        @Override
                        public void callbackStartRecording() {
                            timer.start();
                            videoRecord.setImageResource(R.drawable.ic_record_pause);
                            videoRecord.setTag("1");
                            // Hides cancel and flip while recording, so the user can neither leave
                            // nor switch cameras in the middle of a clip.
                            txtCancel.setVisibility(View.GONE);
                            imgFlipCamara.setVisibility(View.GONE);
                        }
                    });

                } else if (seconds > 300) {
                    {

                        AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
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
                    }

                } else {
                    // Tag is "1", meaning a recording is running, so this tap stops it;
                    // callbackStopRecording then resets the UI and opens playback.
                    isStopped = true;
                    stopPlayVideo();

                }
            }

        });
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraActivityTemp2.this.finish();
            }
        });
        animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the Button fades back in


        // Runs after every listener is attached, because the permission callbacks enable or
        // disable the record button.
        permissions();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation ==
                Configuration.ORIENTATION_LANDSCAPE){
            // Rotating to landscape marks the coach mark as seen and hides it if it is showing in
            // this session.
            Pref.setValueboolean(activity, PrefKey.VIDEOCOACHMARK,true);
            // The coach mark only exists when it was shown in this session
            if (fancyShowCaseView != null) {
                fancyShowCaseView.hide();
            }
        }
    }


    private void findViewById() {
        cameraView = (CameraView)findViewById(R.id.camera);
        tvTimer = (TextView) findViewById(R.id.tv_timer);
        txtCancel = (TextView) findViewById(R.id.txtCancel);
        imgFlipCamara = (ImageView) findViewById(R.id.img_flip_camara);
        videoRecord = (ImageView) findViewById(R.id.video_record);

        // Shows the coach mark only while the preference is false; coachMark sets it true right
        // after showing it.
        if(!Pref.getValueboolean(activity,PrefKey.VIDEOCOACHMARK,false)) {
            coachMark();
        }

    }



    private void coachMark() {

         // closeOnTouch(false) means only the click listener on the custom layout's llMain view
         // dismisses the overlay.
         fancyShowCaseView = new FancyShowCaseView.Builder(CameraActivityTemp2.this)
                .title("")
                .focusShape(FocusShape.RECTANGLE)
                 .titleSize(15,1)
                 .customView(R.layout.coachmark_cameraview,new OnViewInflateListener() {
                     @Override
                     public void onViewInflated(@NonNull View view) {
                         view.findViewById(R.id.llMain).setOnClickListener(mClickListener);
                     }
                 } )
                 .closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
        Pref.setValueboolean(activity,PrefKey.VIDEOCOACHMARK,true);

    }
    /**
     * As a field initializer, this exists before onCreate runs, so it is ready when coachMark
     * attaches it.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.hide();

        }
    };
    /**
     * Stops recording. If stopVideo throws, an alert is shown, and its OK button returns the
     * button, tag and controls to the idle state.
     */
    private void stopPlayVideo() {
        try {
            cameraView.stopVideo();
        }catch (Exception e){
            e.printStackTrace();
            AlertUtils.showSimpleAlert(activity, getString(R.string.camera_dialog_header), getString(R.string.camera_dialog_msg), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    videoRecord.setImageResource(R.drawable.ic_record_play);
                    videoRecord.setTag("0");
                    txtCancel.setVisibility(View.VISIBLE);
                    imgFlipCamara.setVisibility(View.VISIBLE);
                    isStopped = false;
                }
            });        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the camera preview on every resume, pairing with cameraView.stop() in onPause.
        cameraView.start();
        // Cancels any leftover timer and resets the display to "00:00" and the controls to idle,
        // since onPause ends any recording.
        if(timer != null){
            timer.cancel();
        }
        tvTimer.setText("00:00");
        videoRecord.setImageResource(R.drawable.ic_record_play);
        videoRecord.setTag("0");
        txtCancel.setVisibility(View.VISIBLE);
        imgFlipCamara.setVisibility(View.VISIBLE);
        isStopped = false;


    }

    @Override
    protected void onPause() {
        // A running recording is stopped only when permissions were granted. stopVideo runs before
        // stop() so the recording ends before the camera is released.
        if(isPermissionGranted) {
            isStopped = true;
            cameraView.stopVideo();
        }
        cameraView.stop();
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the playback screen closes this activity and passes its data on;
        // any other result leaves the camera open for another take.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_POSTING) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    void permissions() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is −1, so the sum equals 0 only when both
        // storage and camera are already granted.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions=new Permission[]{Permission.CAMERA,Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermission) {
                    if(allGranted){
                        // Creates the folder again now that storage permission is known to be
                        // granted.
                        new File(Environment.getExternalStorageDirectory().getAbsolutePath() + folder).mkdirs();
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> grantedPermission, List<Permission> deniedPermission) {
                    // An empty granted list enables recording; a mix of granted and denied
                    // permissions disables it.
                    if(grantedPermission.size()==0)
                    {
                        videoRecord.setEnabled(true);
                        isPermissionGranted = true;

                    }else{
                        isPermissionGranted = false;
                        videoRecord.setEnabled(false);
                    }
                }
            });
        } else {
            // Both permissions were already held, so recording is enabled with no prompt.
            videoRecord.setEnabled(true);
            isPermissionGranted = true;

        }
    }
}
