/*
 * Lets the user attach an optional cover image to a documentary entry and then pick how to narrate
 * it: record or choose a video, record audio, skip narration, or open RequestAStoryNewActivity.
 * Images from the camera or gallery pass through ImageCropActivity, and the cropped path is kept
 * in filepath, which every later screen receives as the image. Camera videos go straight to size
 * and length checks. Gallery videos are first copied to a cache file on a background task, then
 * checked, and both kinds then go to VideoTrimmerActivity. Every step reports back through
 * onActivityResult, which moves the flow on by request code. The video, audio and skip branches
 * end by launching AddStoryDetailNewActivity with the chosen paths and finishing this screen.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.posterity.R;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.FileUtil;
import com.app.posterity.utils.FileUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Support;
import com.app.posterity.utils.VideoUtility;
import com.app.posterity.videoTrimmingNew.features.trim.VideoTrimmerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * Screen for adding narration to a documentary. It takes an optional image (passed in or picked
 * here) plus either a video, a recorded audio clip, or nothing. It then hands the choice on to
 * AddStoryDetailNewActivity or RequestAStoryNewActivity. The request codes below are all
 * distinct, so one onActivityResult switch can route every result.
 */
public class AddNarrateActivity extends BaseActivity implements View.OnClickListener {

    /**
     * imageViewSelect shows the chosen image and imageViewDefault is the tap target for picking
     * one. The crop result and the remove icon switch visibility between them.
     */
    private ImageView imageViewSelect, imageViewDefault;
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1013;
    /**
     * filepath is the current image path. It is replaced by the "filepath" extra, then by each
     * crop result, and set to "" by the remove icon. Every hand-off to another screen passes it on
     * as the image.
     */
    private String filepath = "", DocTitle, documentary_id;
    /**
     * Before the camera opens this is set to the file the camera should write to, and
     * ACTION_REQUEST_CAMERA reads the photo back from it. A gallery image pick replaces it with
     * the picked URI.
     */
    private Uri mImageCaptureUri;

    /**
     * Set true after a camera recording or a usable gallery copy, and false after an audio
     * recording.
     */
    private boolean isVideo = false;
    private String audioFile = "", audioFileGellary = "";
    /**
     * selectedVideoPath holds the camera recording. selectedVideoPathGellary holds the cache copy
     * of a gallery video, written on the background task and read again in its onPostExecute.
     */
    private String selectedVideoPath = "", selectedVideoPathGellary = "";
    private static final int REQUEST_RECORD_VIDEO = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 1003;
    private static final int REQUEST_TAKE_GALLERY_AUDIO = 1004;
    private static final int REQUEST_NARRATE = 1005;
    private static final int REQUEST_TRIMMER = 1009;
    private ImageView imageRemove;
    /**
     * Created the first time buildDialog runs and reused by later gallery copies.
     */
    private ProgressDialog mProgressDialog1;
    /**
     * The three folder fields are filled in by the gallery task just before its GeneralUtils
     * calls.
     */
    String demoVideoFolder = null, workFolder = null, vkLogPath = null, SelectedImagepath = "";
    /**
     * Both image sources, camera and gallery, go through the crop screen under this code.
     */
    final int REQUEST_IMAGE_CROP = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_narrate);
        // initView looks views up with findViewById, so it has to run after setContentView.
        initView();
    }

    /**
     * Binds every clickable view to onClick, reads the extras and schedules the first image load.
     */
    private void initView() {
        imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);
        imageViewSelect.setOnClickListener(this);
        imageViewDefault = (ImageView) findViewById(R.id.imageViewDefault);
        imageViewDefault.setOnClickListener(this);
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        // The launching intent must carry extras. DocTitle and documentary_id are forwarded
        // unchanged to the request and detail screens.
        DocTitle = getIntent().getExtras().getString("DocTitle");
        documentary_id = getIntent().getExtras().getString("documentary_id");
        try {
            filepath = getIntent().getExtras().getString("filepath");
            // The dialog opens now and only a Glide callback closes it, so it stays up for at
            // least the 3000 ms delay below.
            progressUtils.showProgressDialog("Image Loading...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closed within the delay: Glide refuses to load for a destroyed screen.
                    if (isDestroyed()) return;
                    // Placeholder and error both use the launcher icon, so a failed or missing
                    // path still shows an image.
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.ic_launcher);
                    requestOptions.error(R.drawable.ic_launcher);

                    Glide.with(activity).setDefaultRequestOptions(requestOptions)
                            .load(filepath)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                                    progressUtils.dismissProgressDialog();

                                    // Returning false lets Glide put the error drawable into
                                    // imageViewSelect itself.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                    progressUtils.dismissProgressDialog();
                                    // Unlike the crop result, a successful load here does not
                                    // change the default or remove icons.
                                    return false;
                                }
                            }).into(imageViewSelect);

                }
            }, 3000);

        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayout llVideo = (LinearLayout) findViewById(R.id.llVideo);
        llVideo.setOnClickListener(this);
        LinearLayout llAudio = (LinearLayout) findViewById(R.id.llAudio);
        llAudio.setOnClickListener(this);
        LinearLayout llRequest = (LinearLayout) findViewById(R.id.llRequest);
        llRequest.setOnClickListener(this);
        LinearLayout llNotAdd = (LinearLayout) findViewById(R.id.llNotAdd);
        llNotAdd.setOnClickListener(this);
        imageRemove = (ImageView) findViewById(R.id.imageRemove);
        imageRemove.setOnClickListener(this);
    }

    /**
     * Camera recording starts with no permission check here. Picking from the gallery needs both
     * storage and camera permissions, and asks for them if either is missing.
     */
    private void showSelectOptionDialogVideo() {

        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select Video");
        builder.setNegativeButton("Cancel", null);
        final CharSequence[] items = new CharSequence[]{"Camera", "Gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();

                if (item == 0) {
                    Intent videoIntent = new Intent(activity, CameraActivity.class);
                    videoIntent.putExtra("PostVideo", "true");
                    startActivityForResult(videoIntent, REQUEST_RECORD_VIDEO);
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (item == 1) {

                    // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both
                    // are held. For example, storage granted and camera denied gives 0 + -1 = -1,
                    // and the permissions are requested.
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                        Permission[] mPermissionsArray = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
                        permissionActivity.requestPermissions(mPermissionsArray, new MultiplePermissionCallback() {
                            @Override
                            public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {

                                // The picker opens only if every requested permission was granted.
                                // A partial grant does nothing.
                                if (allGranted) {

                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("video/*");
                                    startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> neverAskAgainPermissions) {

                                LogM.e("onDenied:", "--onPermissionDenied");
                                // The never-ask-again dialog appears only when at least one
                                // permission was permanently denied. Other denials just log.
                                if (neverAskAgainPermissions.size() > 0) {
                                    AlertUtils.displayNeverAskAgainDialog(activity);
                                }
                            }
                        });
                    } else {
                        // Same picker as the granted callback, run directly when both permissions
                        // are already held.
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("video/*");
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                    }
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    /**
     * Returns the existing dialog when there is one, ignoring the new text. ProgressDialog.show
     * both creates and shows it on the first call.
     */
    private ProgressDialog buildDialog(String loadingText) {
        if (mProgressDialog1 == null) {
            mProgressDialog1 = ProgressDialog.show(activity, "", loadingText);
            mProgressDialog1.setMessage(loadingText);
        }
        return mProgressDialog1;
    }

    /**
     * Splits at the last dot. "1.50/MB" gives {"1", ".50/MB"}, and a string with no dot gives
     * itself and "". The size callers read element 0 as an integer.
     */
    private String[] splitFileName(String fileName) {
        String name = fileName;
        String extension = "";
        int i = fileName.lastIndexOf(".");
        if (i != -1) {
            name = fileName.substring(0, i);
            extension = fileName.substring(i);
        }

        return new String[]{name, extension};
    }

    /**
     * Input is a size in KB. Above 1000 KB it is shown in MB, otherwise in KB, always with two
     * decimals and a unit suffix. For example, 1536 gives "1.50/MB" and 500 gives "500.00/KB". The
     * onActivityResult callers take the integer part via splitFileName.
     */
    public String size(int size) {
        // The threshold is 1000, not 1024. For example, 1010 KB becomes 1010 / 1024 = 0.986,
        // formatted as "0.99/MB", so callers see a whole size of 0.
        String hrSize;

        double m = size / 1024.0;
        // Always use '.' as decimal separator, callers split on it
        DecimalFormat dec = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));

        if (size > 1000) {
            hrSize = dec.format(m).concat("/MB");
        } else {
            hrSize = dec.format(size).concat("/KB");
        }
        return hrSize;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Cancelled or failed results return here without reading the intent. Every case below
        // except ACTION_REQUEST_CAMERA assumes a non-null result intent.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Request codes are routed here: video record, trim and gallery; audio record;
        // request-a-story return; and image camera, gallery and crop.
        switch (requestCode) {
            case REQUEST_RECORD_VIDEO: {
                //record
                isVideo = true;
                // CameraActivity returns the recording path under "video_path".
                selectedVideoPath = imageReturnedIntent.getStringExtra("video_path");
                // Bytes are turned into whole KB by integer division. For example, 5,000,000 bytes
                // gives 4882 KB, then "4.77/MB", then a whole size of 4.
                int file_size = Integer.parseInt(String.valueOf(new File(selectedVideoPath).length() / 1024));
                Log.i("FILE_DOC_SIZE", "++" + file_size + "SIZE " + size(file_size));
                String[] fileDocSize = splitFileName(size(file_size));
                Log.i("FILE_DOC_SIZE", "1 " + fileDocSize[0]);
                // This is whole megabytes (or whole KB for files of 1000 KB and under). A value above
                // 1000 in the MB range means a file of more than about 1 GB.
                int finalFileDocSize = Integer.parseInt(fileDocSize[0]);
                if (finalFileDocSize > 1000) {
                    AlertUtils.showSimpleAlertWithActivityContext(activity, false, "", "Please Select video lower than 1 GB size.");
                } else {
                    // fileType 0 marks the camera as the source, so an empty trimmer result
                    // reopens the camera.
                    startTrimActivity(Uri.fromFile(new File(selectedVideoPath)), 0);
                }

                LogM.e("video path:" + selectedVideoPath);
                break;
            }

            case REQUEST_RECORD_AUDIO: {
                Log.i("GOES", "AUDIO");
                //record audio
                audioFile = imageReturnedIntent.getStringExtra("audio");
                LogM.e("audio:" + audioFile);
                isVideo = false;
                Intent intent = new Intent(activity, AddStoryDetailNewActivity.class);
                intent.putExtra("documentary_id", documentary_id);
                intent.putExtra("from", "0");
                intent.putExtra("create", 1);
                intent.putExtra("videoPath", "");
                intent.putExtra("imagesPath", filepath);
                intent.putExtra("audioPath", audioFile);
                intent.putExtra("full_screen_type", "image");
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                break;
            }
            case REQUEST_TAKE_GALLERY_VIDEO: {

                // The picked video's content URI. Its string form is checked first, before any
                // path lookup.
                Uri selectedImage = imageReturnedIntent.getData();
                selectedImage.getPath();
                String chk = selectedImage.toString();
                Log.i("STRURI", "1++" + chk);
                // URIs whose text contains "mediakey" are rejected with an alert, and nothing more
                // is done with them.
                if (chk.contains("mediakey")) {
                    Log.i("STRURI", "2++TRUE");
                    AlertUtils.showSimpleAlert(activity, false, "", "StoryCombs unable to retrieve video.");
                } else {
                    String realPath;
                    // The URI is turned into a file path, and only paths ending in ".mp4" go on to
                    // the size and duration checks.
                    String uriPath = FileUtils.getPath(this, selectedImage);
                    if (uriPath.endsWith(".mp4")) {
                        realPath = FileUtils.getPath(activity, selectedImage);
                        int file_size = Integer.parseInt(String.valueOf(new File(realPath).length() / 1024));
                        Log.i("FILE_DOC_SIZE", "++" + file_size + "SIZE " + size(file_size));
                        String[] fileDocSize = splitFileName(size(file_size));
                        Log.i("FILE_DOC_SIZE", "1 " + fileDocSize[0]);
                        int finalFileDocSize = Integer.parseInt(fileDocSize[0]);

                        // Duration in milliseconds, used only if the size check passes.
                        long timeInMilliseconds = Support.durationOfVideo(activity, selectedImage);

                        if (finalFileDocSize > 1000) {
                            AlertUtils.showSimpleAlertWithActivityContext(activity, false, "", "Please Select video lower than 1 GB size.");
                        } else {
                            long duration = timeInMilliseconds / 1000;
                            // Integer division truncates, so the window is 3000 to 300999 ms. For
                            // example, 2999 ms gives 2 and is rejected, and 300900 ms gives 300
                            // and is accepted.
                            if (duration <= 300 && duration >= 3) {
                                // Copying the video can be slow, so it runs on the task. The task
                                // repeats the duration and size checks on its result.
                                new GeneratePathGalleryVidewAsyncTask(selectedImage).execute();
                            } else {
                                AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                            }
                        }
                    } else {
                        AlertUtils.showSimpleAlert(activity, false, "", "Please Select .mp4 video.");
                    }
                }
                break;
            }

            case REQUEST_NARRATE: {
                // An OK result from RequestAStoryNewActivity closes this screen too. The
                // isFinishing check stops a second finish call.
                if (!isFinishing()) {
                    finish();
                }

                break;
            }

            case REQUEST_TRIMMER: {
                Log.i("GOES", "TRIMMER");
                // A non-empty "video_path" is the trimmed clip. An empty one means the user should
                // choose again from the source given by "TYPE".
                String videoPath = imageReturnedIntent.getStringExtra("video_path");
                if (!TextUtils.isEmpty(videoPath)) {
                    Intent intent1 = new Intent(activity, AddStoryDetailNewActivity.class);
                    intent1.putExtra("documentary_id", documentary_id);
                    intent1.putExtra("from", "0");
                    intent1.putExtra("create", 1);
                    intent1.putExtra("videoPath", videoPath);
                    intent1.putExtra("imagesPath", filepath);
                    intent1.putExtra("audioPath", "");
                    // Only this hand-off sets contains_image.
                    intent1.putExtra("contains_image", true);
                    intent1.putExtra("full_screen_type", "image");
                    startActivity(intent1);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    int openFrom = imageReturnedIntent.getIntExtra("TYPE", 0);
                    // 0=camera 1=gallery
                    if (openFrom == 0) {
                        Intent videoIntent = new Intent(this, CameraActivity.class);
                        videoIntent.putExtra("PostVideo", "true");
                        startActivityForResult(videoIntent, REQUEST_RECORD_VIDEO);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        // This relaunch uses ACTION_GET_CONTENT rather than ACTION_PICK. Its
                        // result still goes through the same REQUEST_TAKE_GALLERY_VIDEO checks.
                        Intent videoIntent = new Intent();
                        videoIntent.setType("video/*");
                        videoIntent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(videoIntent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                    }
                }
                break;
            }

            case ACTION_REQUEST_CAMERA: {

                // The camera wrote to mImageCaptureUri, so the photo is read from there and not
                // from the result intent. If FileUtil.from throws, the crop screen gets "".
                String strMImageUiri = "";
                try {
                    strMImageUiri = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Camera and gallery images both end up in ImageCropActivity, whose result comes
                // back as REQUEST_IMAGE_CROP.
                Intent intent = new Intent(activity, ImageCropActivity.class);
                intent.putExtra("fileuri", strMImageUiri);
                startActivityForResult(intent, REQUEST_IMAGE_CROP);
                break;
            }
            case ACTION_REQUEST_GALLERY: {

                LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000);
                mImageCaptureUri = imageReturnedIntent.getData();
                Intent intent = new Intent(activity, ImageCropActivity.class);
                // The picked image is copied to tempFile.jpg in the external cache. The path is
                // null if the copy failed.
                intent.putExtra("fileuri", getImagePathFromInputStreamUri(mImageCaptureUri));
                startActivityForResult(intent, REQUEST_IMAGE_CROP);
                break;

            }
            case REQUEST_IMAGE_CROP: {
                // ImageCropActivity returns the cropped image under "filepath".
                String filePath = imageReturnedIntent.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + (Environment.getExternalStorageDirectory() + filepath));
                // From here on the cropped image is the one passed to the audio, request and
                // detail screens.
                filepath = filePath;
                imageViewSelect.setVisibility(View.VISIBLE);
                // The image is loaded 3000 ms after the dialog is shown. Both callbacks dismiss
                // the dialog; only onResourceReady swaps the default and remove icons.
                progressUtils.showProgressDialog("Image processing...");
                try {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Closed within the delay: Glide refuses to load for a destroyed screen.
                            if (isDestroyed()) return;
                            RequestOptions requestOptions = new RequestOptions();
                            requestOptions.placeholder(R.drawable.ic_launcher);
                            requestOptions.error(R.drawable.ic_launcher);

                            Glide.with(activity).setDefaultRequestOptions(requestOptions)
                                    .load(filepath)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                            progressUtils.dismissProgressDialog();
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                            progressUtils.dismissProgressDialog();
                                            imageViewDefault.setVisibility(View.GONE);
                                            imageRemove.setVisibility(View.VISIBLE);
                                            return false;
                                        }
                                    }).into(imageViewSelect);

                        }
                    }, 3000);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns null when the URI has no authority or when opening or copying it throws an
     * IOException, because those are caught and dropped. The stream is closed in finally on every
     * path.
     */
    public String getImagePathFromInputStreamUri(Uri uri, final int fileType) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                // Copies the whole stream into a cache file and returns that file's path, not the
                // original location.
                filePath = createTemporalFileFrom(inputStream, fileType).getPath();

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return filePath;
    }

    /**
     * Copies in 8 KB chunks until read returns -1, then flushes. Returns null when the stream is
     * null. The output is closed even if a write throws, and that IOException then goes to the
     * caller.
     */
    private File createTemporalFileFrom(InputStream inputStream, final int fileType) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile(fileType);
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return targetFile;
    }

    /**
     * fileType 0 gives tempFile.mp4 and any other value gives tempFile.mp3. The name is fixed, so
     * each copy of a type overwrites the one before.
     */
    private File createTemporalFile(final int fileType) {
        return fileType == 0 ? new File(activity.getExternalCacheDir(), "tempFile.mp4") : new File(activity.getExternalCacheDir(), "tempFile.mp3");
    }

    /**
     * Checks the 3 to 300 second window a third time for gallery videos, then opens the trimmer.
     * The trimmer's answer comes back as REQUEST_TRIMMER.
     */
    private void startTrimActivity(@NonNull Uri uri, final int fileType) {

        long timeInMilliseconds = VideoUtility.durationOfVideo(activity, uri);
        Log.i("MEDIA_DURATIOn____2", "NARRATE++++" + timeInMilliseconds);
        long duration = timeInMilliseconds / 1000;
        if (duration <= 300 && duration >= 3) {
            Intent intent = new Intent(this, VideoTrimmerActivity.class);
            // The trimmer gets a file path resolved from the URI, not the URI itself.
            intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(this, uri));
            // Total length in milliseconds from MediaPlayer, or 0 if the media cannot be prepared.
            intent.putExtra("VIDEO_TOTAL_DURATION", getMediaDuration(uri));
            intent.putExtra("FROM", 1);
            //TYPE 0=CAMERA & 1=GALLERY
            intent.putExtra("TYPE", fileType);
            // Image path and documentary id pass through the trimmer unchanged.
            intent.putExtra("IMAGEPATH", filepath);
            intent.putExtra("documentary_id", documentary_id);
            startActivityForResult(intent, REQUEST_TRIMMER);
        } else {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
        }
    }


    /**
     * MediaPlayer.create returns null when the media cannot be prepared, in which case 0 is
     * returned. The player is released after reading the duration.
     */
    private int getMediaDuration(Uri uriOfFile) {
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        if (mp == null) return 0;
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Item 0 maps to SelectPicture(0) for the camera and item 1 to SelectPicture(1) for the
     * gallery.
     */
    private void showSelectOptionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select Image");
        builder.setNegativeButton("Cancel", null);
        CharSequence[] items = new CharSequence[]{"Take from camera", "Select from gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                dialog.dismiss();
                if (item == 0) {
                    SelectPicture(0);
                } else if (item == 1) {
                    SelectPicture(1);
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    /**
     * type 0 takes a photo with the camera app and type 1 picks one from the gallery. Both need
     * storage and camera permissions, and if they are missing the same branch runs in the grant
     * callback.
     */
    void SelectPicture(final int type) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            Permission[] mPermissionsArray = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(mPermissionsArray, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {

                    if (allGranted) {
                        if (type == 0) {
                            Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            // From API 24 the camera app gets read and write access to the content
                            // URI through these flags.
                            if (Build.VERSION.SDK_INT >= 24) {
                                mCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            String path;
                            if (Build.VERSION.SDK_INT >= 19) {
                                // The timestamp in the name gives each capture its own file under
                                // the external storage root.
                                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else path = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";

                            File file = new File(path);

                            if (Build.VERSION.SDK_INT >= 23) {
                                // From API 23 a content URI from FileProvider is used. The
                                // authority has to match a provider declared in the manifest, or
                                // getUriForFile throws.
                                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", file);
                            } else mImageCaptureUri = Uri.fromFile(file);
                            // The camera writes the full image to this URI, and the result handler
                            // reads it back through mImageCaptureUri.
                            mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            try {
                                mCameraIntent.putExtra("return-data", true);
                                startActivityForResult(mCameraIntent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "Complete action using"), ACTION_REQUEST_GALLERY);
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> neverAskAgainPermissions) {

                    if (neverAskAgainPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });

        } else {
            // Same two branches as the grant callback above, run directly when both permissions
            // are already held.
            if (type == 0) {
                Intent mCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (Build.VERSION.SDK_INT >= 24) {
                    mCameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                String path;
                if (Build.VERSION.SDK_INT >= 19) {
                    path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else path = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";

                File file = new File(path);

                if (Build.VERSION.SDK_INT >= 23) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", file);
                } else mImageCaptureUri = Uri.fromFile(file);
                mCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    mCameraIntent.putExtra("return-data", true);
                    startActivityForResult(mCameraIntent, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogM.e("log_tag", "gallary start:" + System.currentTimeMillis() / 1000);
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), ACTION_REQUEST_GALLERY);
            }
        }
    }

    /**
     * Same rules as the fileType overload, but the copy always goes to tempFile.jpg.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                filePath = createTemporalFileFrom(inputStream).getPath();

            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile();
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }

                outputStream.flush();
            } finally {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return targetFile;
    }

    /**
     * Fixed name, so each gallery image copy replaces the previous one.
     */
    private File createTemporalFile() {
        return new File(activity.getExternalCacheDir(), "tempFile.jpg");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageRemove:
                // With filepath set to "", later screens get an empty image path.
                filepath = "";
                imageViewDefault.setVisibility(View.VISIBLE);
                imageRemove.setVisibility(View.GONE);
                imageViewSelect.setVisibility(View.GONE);
                break;
            case R.id.imageViewClose:
                // Closing uses the reverse slide of the forward transitions.
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.imageViewDefault:
                showSelectOptionDialog();
                break;
            case R.id.llVideo:
                showSelectOptionDialogVideo();
                break;
            case R.id.llAudio:
                Intent intent = new Intent(activity, RecordAudioActivity.class);
                intent.putExtra("storyTitle", "");
                intent.putExtra("from", "");
                intent.putExtra("questionImage", "");
                // The recorder gets the current image. Its result arrives as REQUEST_RECORD_AUDIO.
                intent.putExtra("imagePath", filepath);

                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llNotAdd: {
                Log.i("GOES", "llNotAdd");
                // Skipping narration sends empty video and audio paths with the current image.
                Intent intent1 = new Intent(activity, AddStoryDetailNewActivity.class);
                intent1.putExtra("documentary_id", documentary_id);
                intent1.putExtra("from", "0");
                intent1.putExtra("create", 1);
                intent1.putExtra("videoPath", "");
                intent1.putExtra("imagesPath", filepath);
                intent1.putExtra("audioPath", "");
                intent1.putExtra("full_screen_type", "image");
                startActivity(intent1);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.llRequest: {
                Intent intent1 = new Intent(activity, RequestAStoryNewActivity.class);
                intent1.putExtra("DocTitle", DocTitle);
                intent1.putExtra("documentary_id", documentary_id);
                intent1.putExtra("imagePath", filepath);
                // Started for result so that an OK return from RequestAStoryNewActivity also
                // closes this screen through REQUEST_NARRATE.
                startActivityForResult(intent1, REQUEST_NARRATE);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }

        }
    }

    /**
     * Copies a picked gallery video into the cache off the main thread. It then checks duration,
     * copy and size on the main thread and, if all pass, opens the trimmer with gallery as the
     * source.
     */
    private class GeneratePathGalleryVidewAsyncTask extends AsyncTask<String, String, String> {
        Uri newUri;

        public GeneratePathGalleryVidewAsyncTask(Uri newUri) {
            this.newUri = newUri;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // buildDialog may return a dialog from an earlier run that was already dismissed, so
            // it is shown again here.
            mProgressDialog1 = buildDialog("Please wait");
            if (mProgressDialog1 != null) mProgressDialog1.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a worker thread. The result is also kept in the field read in onPostExecute,
            // and is null if the copy failed.
            selectedVideoPathGellary = getImagePathFromInputStreamUri(newUri, 0);
            return selectedVideoPathGellary;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissed only if still showing and the activity is not finishing.
            if (mProgressDialog1 != null && mProgressDialog1.isShowing()) {
                if (!activity.isFinishing()) mProgressDialog1.dismiss();
            }

            LogM.e("video path Gallery:" + selectedVideoPathGellary);

            try {
                // A null copy ends the flow with no alert.
                if (selectedVideoPathGellary != null) {

                    // Duration is measured again on the original URI, not on the cache copy.
                    long timeInMilliseconds = Support.durationOfVideo(activity, newUri);
                    long duration = timeInMilliseconds / 1000;

                    // Same window as before: 3 to 300 whole seconds after truncation.
                    if (duration > 300 || duration < 3) {
                        AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                        return;
                    }

                    // Folder on external storage, created when it does not exist yet.
                    demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myPosterity/";
                    File dir = new File(demoVideoFolder);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // Work folder inside the app's private files directory, ending in "/".
                    workFolder = activity.getFilesDir().getAbsolutePath() + "/";

                    vkLogPath = workFolder + "vk.log";
                    // The two GeneralUtils calls get workFolder and demoVideoFolder.
                    GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);
                    GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(activity, demoVideoFolder);

                    if (selectedVideoPathGellary != null) {
                        // The trimmer opens only if the cache copy exists and is not empty.
                        boolean exist = GeneralUtils.checkIfFileExistAndNotEmpty(selectedVideoPathGellary);
                        if (exist) {
                            isVideo = true;
                            String realPath;
                            realPath = FileUtils.getPath(activity, newUri);
                            // Size is read from the original file's resolved path, not from the
                            // cache copy, and goes through the same KB and MB conversion as the
                            // other branches.
                            int file_size = Integer.parseInt(String.valueOf(new File(realPath).length() / 1024));
                            Log.i("FILE_DOC_SIZE", "++" + file_size + "SIZE " + size(file_size));
                            String[] fileDocSize = splitFileName(size(file_size));
                            Log.i("FILE_DOC_SIZE", "1 " + fileDocSize[0]);
                            int finalFileDocSize = Integer.parseInt(fileDocSize[0]);
                            if (finalFileDocSize > 1000) {
                                AlertUtils.showSimpleAlertWithActivityContext(activity, false, "", "Please Select video lower than 1 GB size.");
                            } else {
                                // fileType 1 marks the gallery as the source, so an empty trimmer
                                // result reopens the gallery chooser.
                                startTrimActivity(newUri, 1);

                            }
                        }
                    }
                }
            } catch (Exception e) {

                // Any exception in the checks above is only logged, and no trimmer is opened.
                e.printStackTrace();
            }
        }
    }
}
