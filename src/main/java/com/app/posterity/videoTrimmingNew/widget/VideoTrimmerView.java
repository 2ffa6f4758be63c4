package com.app.posterity.videoTrimmingNew.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.app.posterity.R;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.FileUtils;
import com.app.posterity.utils.LogM;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

import java.io.File;
import java.util.Locale;

/**
 * Trimming panel of the trim screen. It previews the picked video and lets the user choose a
 * start and an end point with two seek bars. Save cuts that part into a new file with ffmpeg off
 * the main thread and reports the new file's path; Cancel reports that the user backed out.
 */
public class VideoTrimmerView extends FrameLayout implements View.OnClickListener {

    /**
     * Shortest and longest part that may be kept, in milliseconds: the same 3 to 300 second window
     * the callers check before they open the trimmer.
     */
    private static final long MIN_TRIM_DURATION = 3000;
    private static final long MAX_TRIM_DURATION = 300000;

    /**
     * Told when trimming starts, when the trimmed file is ready, and when the user cancels.
     */
    public interface VideoTrimListener {
        void onStartTrim();

        void onFinishTrim(String outputPath);

        void onCancel();
    }

    private VideoView videoView;
    private ImageView imagePlay;
    private TextView textViewRange;
    private SeekBar seekBarStart;
    private SeekBar seekBarEnd;
    private VideoTrimListener trimListener;
    private String sourcePath;
    /**
     * Length of the source video in milliseconds.
     */
    private long duration;
    private boolean isTrimming;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * While the preview plays, stops it once it reaches the chosen end point.
     */
    private final Runnable endWatcher = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying() && videoView.getCurrentPosition() >= seekBarEnd.getProgress()) {
                pausePreview();
                videoView.seekTo(seekBarStart.getProgress());
            } else if (videoView.isPlaying()) {
                handler.postDelayed(this, 100);
            }
        }
    };

    public VideoTrimmerView(Context context) {
        this(context, null);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_trimmer, this, true);
        videoView = findViewById(R.id.videoViewTrim);
        imagePlay = findViewById(R.id.imageTrimPlay);
        textViewRange = findViewById(R.id.textViewTrimRange);
        seekBarStart = findViewById(R.id.seekBarTrimStart);
        seekBarEnd = findViewById(R.id.seekBarTrimEnd);
        imagePlay.setOnClickListener(this);
        videoView.setOnClickListener(this);
        findViewById(R.id.frameTrimVideo).setOnClickListener(this);
        findViewById(R.id.textViewTrimSave).setOnClickListener(this);
        findViewById(R.id.textViewTrimCancel).setOnClickListener(this);

        seekBarStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start point may not pass the end point.
                if (progress > seekBarEnd.getProgress()) {
                    seekBar.setProgress(seekBarEnd.getProgress());
                    return;
                }
                onRangeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBarEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The end point may not come before the start point.
                if (progress < seekBarStart.getProgress()) {
                    seekBar.setProgress(seekBarStart.getProgress());
                    return;
                }
                onRangeChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pausePreview();
                videoView.seekTo(seekBarStart.getProgress());
            }
        });
    }

    public void setOnTrimVideoListener(VideoTrimListener trimListener) {
        this.trimListener = trimListener;
    }

    /**
     * Loads the video at path. totalDuration is its length in milliseconds; when it is not known
     * (0 or less) the length the player reports is used once the video is prepared. The whole
     * video is selected at first.
     */
    public void initVideoByPath(String path, long totalDuration) {
        sourcePath = path;
        setDuration(totalDuration);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (duration <= 0) {
                    setDuration(mp.getDuration());
                }
                videoView.seekTo(seekBarStart.getProgress());
            }
        });
        if (path != null) {
            videoView.setVideoPath(path);
        }
    }

    private void setDuration(long totalDuration) {
        duration = Math.max(totalDuration, 0);
        seekBarStart.setMax((int) duration);
        seekBarEnd.setMax((int) duration);
        seekBarStart.setProgress(0);
        seekBarEnd.setProgress((int) duration);
        updateRangeText();
    }

    private void onRangeChanged(int position) {
        pausePreview();
        videoView.seekTo(position);
        updateRangeText();
    }

    private void updateRangeText() {
        int start = seekBarStart.getProgress();
        int end = seekBarEnd.getProgress();
        textViewRange.setText("Start " + formatTime(start) + "   End " + formatTime(end)
                + "   Length " + formatTime(end - start));
    }

    private static String formatTime(long millis) {
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewTrimSave:
                onSaveClicked();
                break;
            case R.id.textViewTrimCancel:
                onVideoPause();
                if (trimListener != null) {
                    trimListener.onCancel();
                }
                break;
            default:
                // A tap on the preview plays the chosen part or pauses it.
                if (videoView.isPlaying()) {
                    pausePreview();
                } else {
                    playPreview();
                }
                break;
        }
    }

    private void playPreview() {
        int start = seekBarStart.getProgress();
        int position = videoView.getCurrentPosition();
        if (position < start || position >= seekBarEnd.getProgress()) {
            videoView.seekTo(start);
        }
        videoView.start();
        imagePlay.setVisibility(View.GONE);
        handler.removeCallbacks(endWatcher);
        handler.postDelayed(endWatcher, 100);
    }

    private void pausePreview() {
        handler.removeCallbacks(endWatcher);
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        imagePlay.setVisibility(View.VISIBLE);
    }

    /**
     * Checks the chosen length against the 3 to 300 second window, then trims.
     */
    private void onSaveClicked() {
        if (isTrimming) {
            return;
        }
        long start = seekBarStart.getProgress();
        long length = seekBarEnd.getProgress() - start;
        if (length < MIN_TRIM_DURATION || length > MAX_TRIM_DURATION) {
            AlertUtils.showSimpleAlert(getContext(), false, "", getContext().getString(R.string.err_msg_video_duration));
            return;
        }
        pausePreview();
        isTrimming = true;
        if (trimListener != null) {
            trimListener.onStartTrim();
        }
        new TrimTask(start, length).execute();
    }

    /**
     * Cuts [start, start + length] out of the source with ffmpeg into a new file in the cache
     * folder. As the app's compression does, a failed run falls back to a plain copy of the
     * source, so the flow can go on with the whole video.
     */
    private class TrimTask extends AsyncTask<Void, Void, String> {
        private final long start;
        private final long length;
        private final Context appContext;

        TrimTask(long start, long length) {
            this.start = start;
            this.length = length;
            this.appContext = getContext().getApplicationContext();
        }

        @Override
        protected String doInBackground(Void... voids) {
            String workFolder = appContext.getFilesDir().getAbsolutePath() + "/";
            String vkLogPath = workFolder + "vk.log";
            File outputFolder = appContext.getExternalCacheDir();
            if (outputFolder == null) {
                outputFolder = appContext.getCacheDir();
            }
            String outputPath = new File(outputFolder, "Trimmed_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(appContext, workFolder);
            GeneralUtils.deleteFileUtil(vkLogPath);
            // The arguments are passed as an array, so paths with spaces stay whole.
            String[] command = {"ffmpeg", "-y",
                    "-ss", toSeconds(start),
                    "-t", toSeconds(length),
                    "-i", sourcePath,
                    "-strict", "experimental", "-vcodec", "mpeg4", "-b", "3000k",
                    outputPath};
            boolean succeeded = false;
            try {
                new LoadJNI().run(command, workFolder, appContext);
                succeeded = "Transcoding Status: Ok".equals(GeneralUtils.getReturnCodeFromLog(vkLogPath));
            } catch (CommandValidationException e) {
                LogM.e("vk run exeption.", e.getMessage());
            } catch (Throwable e) {
                LogM.e("vk run exeption.", "" + e.getMessage());
            }
            if (!succeeded || !GeneralUtils.checkIfFileExistAndNotEmpty(outputPath)) {
                FileUtils.copyFileanotherFolderFolder(sourcePath, outputPath);
            }
            return outputPath;
        }

        @Override
        protected void onPostExecute(String outputPath) {
            isTrimming = false;
            if (trimListener != null) {
                trimListener.onFinishTrim(outputPath);
            }
        }
    }

    private static String toSeconds(long millis) {
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    public void onVideoPause() {
        pausePreview();
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        videoView.stopPlayback();
    }
}
