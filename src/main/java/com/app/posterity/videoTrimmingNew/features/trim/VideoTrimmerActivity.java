package com.app.posterity.videoTrimmingNew.features.trim;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;

import com.app.posterity.R;
import com.app.posterity.activity.BaseActivity;
import com.app.posterity.databinding.ActivityVideoTrimBinding;
import com.app.posterity.videoTrimmingNew.widget.VideoTrimmerView;

/**
 * Lets the user keep part of a picked or recorded video. In: "EXTRA_VIDEO_PATH" (file path),
 * "VIDEO_TOTAL_DURATION" (milliseconds, sent as int by some callers and as long by others) and
 * "TYPE" (0 camera, 1 gallery). Out, always RESULT_OK: "video_path" = the trimmed file, or "" when
 * the user backs out so the caller reopens the source that "TYPE" (echoed) names.
 */
public class VideoTrimmerActivity extends BaseActivity implements VideoTrimmerView.VideoTrimListener {

    ActivityVideoTrimBinding binding;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_video_trim);

        String path = "";
        long totalDuration = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("EXTRA_VIDEO_PATH");
            type = extras.getInt("TYPE");
            Object durationExtra = extras.get("VIDEO_TOTAL_DURATION");
            if (durationExtra instanceof Number) {
                totalDuration = ((Number) durationExtra).longValue();
            }
        }
        binding.trimmerView.setOnTrimVideoListener(this);
        binding.trimmerView.initVideoByPath(path, totalDuration);
    }

    @Override
    protected void onPause() {
        super.onPause();
        binding.trimmerView.onVideoPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        binding.trimmerView.onDestroy();
    }

    @Override
    public void onStartTrim() {
        progressUtils.showProgressDialog("Please wait...");
    }

    @Override
    public void onFinishTrim(String outputPath) {
        progressUtils.dismissProgressDialog();
        finishWithResult(outputPath);
    }

    @Override
    public void onCancel() {
        finishWithResult("");
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * The callers ignore any result other than RESULT_OK, so backing out is RESULT_OK too, with
     * an empty path.
     */
    private void finishWithResult(String videoPath) {
        Intent intent = new Intent();
        intent.putExtra("video_path", videoPath);
        intent.putExtra("TYPE", type);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
