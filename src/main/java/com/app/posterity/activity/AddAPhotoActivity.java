/*
 * Drives a two-step pick-then-crop flow. SelectPicture launches the camera or gallery once the
 * storage and camera permissions are granted. onActivityResult turns the returned image into a
 * file path and starts the crop screen, and when the crop result comes back it forwards that path
 * with the video path and documentary_id. The field mImageCaptureUri is set when the camera is
 * launched and read again when its result returns. Choosing no photo skips both steps and forwards
 * an empty image path.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import com.app.posterity.utils.LogM;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Takes a recorded video path and lets the user add a photo from the camera or gallery, cropped in
 * ImageCropActivity, or no photo. It then opens AddStoryDetailNewActivity with the video and
 * image paths.
 */
public class AddAPhotoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Recorded video path from the launching intent, used for the thumbnail, for playback and for
     * forwarding. It stays empty when the intent carries no extras.
     */
    String path = "";
    /**
     * Set to the camera output URI before the camera starts, or to the picked URI when a gallery
     * result arrives. onActivityResult reads it in both branches.
     */
    private Uri mImageCaptureUri;
    String documentary_id = "";
    String SelectedImagepath = "";
    /**
     * The request codes 1010, 1003 and 1008 must stay distinct, because onActivityResult routes on
     * them in a single switch.
     */
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;
    final int REQUEST_IMAGE_CROP = 1008;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_a_photo);
        initView();
    }

    private void initView() {

        // getExtras returns null when no extras were passed, and the catch then leaves both fields
        // at their empty defaults.
        try {
            path = getIntent().getExtras().getString("path");
            documentary_id = getIntent().getExtras().getString("documentary_id");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView imagePlay = (ImageView) findViewById(R.id.imagePlay);
        imagePlay.setOnClickListener(this);

        LinearLayout llGallery = (LinearLayout) findViewById(R.id.llGallery);
        llGallery.setOnClickListener(this);

        LinearLayout llTakePhoto = (LinearLayout) findViewById(R.id.llTakePhoto);
        llTakePhoto.setOnClickListener(this);

        LinearLayout llNoPhoto = (LinearLayout) findViewById(R.id.llNoPhoto);
        llNoPhoto.setOnClickListener(this);

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);


        ImageView imageThumb = (ImageView) findViewById(R.id.imageThumb);
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            // getFrameAtTime takes microseconds, so 1000000 asks for the sync frame closest to the
            // one-second mark. Any failure, such as an empty or unreadable path, is only logged
            // and leaves the thumbnail blank.
            Bitmap frame_bitmap = media.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            imageThumb.setImageBitmap(frame_bitmap);
        } catch (Exception e) {
            Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + e);
        }
    }

    /**
     * A type of 0 opens the camera and any other value opens the gallery. Each permission check
     * returns 0 when granted and -1 when denied, so the sum is 0 only when both are granted.
     * Otherwise the permissions are requested and the same launch code runs inside the callback.
     */
    void SelectPicture(final int type) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != 0) {
            Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean isGranted, List<Permission> permissionsList) {
                    if (isGranted) {

                        if (type == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                // Grants the capture app read and write access to the content URI
                                // it writes into.
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            String strImageCapturePath = "";

                            // The file name is temp_ plus the current time in milliseconds, so
                            // each capture gets a new file, for example temp_1700000000000.png.
                            if (Build.VERSION.SDK_INT >= 19)
                                strImageCapturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            else
                                strImageCapturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            File fileImageCapture = new File(strImageCapturePath);
                            // From API 23 the URI comes from FileProvider under the authority
                            // com.app.posterity.fileprovider. getUriForFile throws if no matching
                            // provider is declared for the app. Earlier versions pass a plain file
                            // URI.
                            if (Build.VERSION.SDK_INT >= 23)
                                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", fileImageCapture);
                            else
                                mImageCaptureUri = Uri.fromFile(fileImageCapture);
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                            try {
                                // The captured image is read back through mImageCaptureUri in
                                // onActivityResult, not from the result intent.
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {

                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            Intent intentForPhoto = Intent.createChooser(intent, "Complete action using");
                            startActivityForResult(intentForPhoto, ACTION_REQUEST_GALLERY);

                        }
                    }

                }

                @Override
                public void onPermissionDenied(List<Permission> listAccepted, List<Permission> listDenied) {
                    // Any denied permission shows the never-ask-again dialog; an empty denied list
                    // does nothing.
                    if (listDenied.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }


            });
        } else {
            // Permissions are already granted here, so this repeats the launch from the callback
            // above directly. Keep the two copies identical when changing either one.
            if (type == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                String strImageCapturePath = "";

                if (Build.VERSION.SDK_INT >= 19)
                    strImageCapturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                else
                    strImageCapturePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                File fileImageCapture = new File(strImageCapturePath);
                if (Build.VERSION.SDK_INT >= 23)
                    mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", fileImageCapture);
                else
                    mImageCaptureUri = Uri.fromFile(fileImageCapture);
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogM.e("log_tag", "gallary start:" + (System.currentTimeMillis() / 1000));

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                Intent intentForPhoto = Intent.createChooser(intent, "Complete action using");
                startActivityForResult(intentForPhoto, ACTION_REQUEST_GALLERY);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed results return here without touching the fields or starting any
        // screen.
        if (resultCode != RESULT_OK)
            return;


        switch (requestCode) {
            case REQUEST_IMAGE_CROP:
                // The crop screen returns the cropped file's path in the filepath extra. That path
                // is forwarded with the video, and this activity finishes so Back skips it.
                String filepathresponse = intent.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepathresponse);
                SelectedImagepath = filepathresponse;
                Intent intentp = new Intent(activity, AddStoryDetailNewActivity.class);
                intentp.putExtra("documentary_id", documentary_id);
                intentp.putExtra("from", "0");
                intentp.putExtra("create", 1);
                intentp.putExtra("videoPath", path);
                intentp.putExtra("imagesPath", SelectedImagepath);
                intentp.putExtra("audioPath", "");
                intentp.putExtra("full_screen_type", "media");
                startActivity(intentp);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                break;



            case ACTION_REQUEST_CAMERA:
                String selectedImagePath = "";
                try {
                    // The path is the String form of what FileUtil.from returns for the capture
                    // URI. If that call throws, an empty path is sent to the crop screen.
                    selectedImagePath = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                Intent intentb = new Intent(activity, ImageCropActivity.class);
                intentb.putExtra("fileuri", selectedImagePath);
                startActivityForResult(intentb, REQUEST_IMAGE_CROP);
                break;

            case ACTION_REQUEST_GALLERY:
                LogM.e("log_tag", "gallary end:" + (System.currentTimeMillis() / 1000));

                // The picked URI is resolved twice. The FileUtil path is used only to reject .gif
                // names, while the crop screen receives a copy made by
                // getImagePathFromInputStreamUri.
                mImageCaptureUri = intent.getData();

                String selectedImagePathGallery = "";
                try {
                    selectedImagePathGallery = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Only names ending in the lowercase .gif suffix are rejected, with an alert, and
                // no crop screen is started for them.
                if (selectedImagePathGallery.endsWith(".gif")) {
                    AlertUtils.showSimpleAlertWithoutTtile(activity, true, "", "You can not select .gif/animated images");
                } else {
                    Intent intenta = new Intent(activity, ImageCropActivity.class);
                    intenta.putExtra("fileuri", getImagePathFromInputStreamUri(mImageCaptureUri));
                    startActivityForResult(intenta, REQUEST_IMAGE_CROP);
                }

                break;
        }
    }

    /**
     * Copies the content behind uri into the cache file and returns that file's path. Returns null
     * when the URI has no authority, or when opening or copying throws, because those exceptions
     * are swallowed before filePath is assigned.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        String filePath = null;
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            try {
                try {
                    inputStream = getContentResolver().openInputStream(uri);

                    File photoFile = createTemporalFileFrom(inputStream);
                    filePath = photoFile.getPath();

                } catch (FileNotFoundException e) {
                } catch (IOException e) {
                }
            } finally {
                // The input stream is closed here rather than in createTemporalFileFrom, which
                // only closes its output.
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
     * Copies the whole stream into the temp file in 8 KB chunks and returns the file. A null
     * stream returns null without creating a file. The output stream is always closed in finally.
     */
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

    private File createTemporalFile() {
        // Always the same name in the external cache directory, so each new copy replaces the
        // previous one.
        return new File(activity.getExternalCacheDir(), "tempFile.jpg"); // context being the Activity pointer
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.imagePlay:

                Intent intent = new Intent(activity, PlayRecordedWatchActivity.class);
                intent.putExtra("path", path);
                // PostVideo is passed as the string true, not as a boolean.
                intent.putExtra("PostVideo", "true");
                startActivity(intent);
                break;

            case R.id.llGallery:
                SelectPicture(1);
                break;
            case R.id.llTakePhoto:

                SelectPicture(0);
                break;
            case R.id.llNoPhoto:

                // Skips the photo step. It sends the same extras as the crop-result branch but
                // with an empty imagesPath, so keep both in step when adding extras.
                Intent intentp = new Intent(activity, AddStoryDetailNewActivity.class);
                intentp.putExtra("documentary_id", documentary_id);
                intentp.putExtra("from", "0");
                intentp.putExtra("create", 1);
                intentp.putExtra("videoPath", path);
                intentp.putExtra("imagesPath", "");
                intentp.putExtra("audioPath", "");
                intentp.putExtra("full_screen_type", "media");
                startActivity(intentp);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.imageViewClose:

                finish();
                // The close animation reverses the forward slide used when moving on to the story
                // details.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }

    }
}
