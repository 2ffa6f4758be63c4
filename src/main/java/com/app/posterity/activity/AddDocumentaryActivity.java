/*
 * Collects a title, description and optional cover image for a new documentary album in a family
 * circle, then posts them to the server. Intent extras supply the circle id, prompt text, heading
 * and title hint. Tapping the cover area opens a camera or gallery chooser. The chosen image is
 * copied to a local file and sent to the square cropper, and the cropped file path it returns is
 * stored in path and previewed. Done sends the form, as multipart when path is set, and on success
 * opens the detail screen for the new documentary and closes this one.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.ImageCropSquareActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.AddDocumentaryResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.BitmapUtility;
import com.app.posterity.utils.FileUtil;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.SDCardUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
This class is used for add documentary
 */
public class AddDocumentaryActivity extends BaseActivity implements View.OnClickListener {

    EditText editTextTitle, editTextDescription;
    TextView textViewPrompt;
    ImageView imageViewSelect, imageCancel;
    FrameLayout frameImage, frameSelectedPhoto;
    LinearLayout llUploadCover;
    /**
     * Filled from intent extras in initView; they stay null when the intent carries no extras.
     */
    String family_circle_id, desc, name, place_holder;
    /**
     * Request codes that onActivityResult uses, with REQUEST_IMAGE_CROP, to tell camera, gallery
     * and cropper results apart, so all three must stay distinct.
     */
    private final int ACTION_REQUEST_CAMERA = 1010, ACTION_REQUEST_GALLERY = 1003;
    /**
     * Shared between SelectPicture and onActivityResult: it holds the camera output URI while the
     * camera runs, and a gallery result overwrites it with the picked URI.
     */
    private Uri mImageCaptureUri;
    /**
     * path is the cropped cover file, and empty means no cover, in which case
     * callAddDocumentaryAPI sends the form without an image; imageFilePath is the target file of
     * the latest camera capture.
     */
    String path = "", imageFilePath = "";
    final int REQUEST_IMAGE_CROP = 1008;
    /**
     * Rebuilt from path on each submit that has a cover.
     */
    MultipartBody.Part body;

    /*On create of activity*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_documentary);
        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView(); // Initialize views of add documentary activity
    }

    /*This method is used to initialize the views and set onclick listeners to the views*/
    private void initView() {
        // All four reads share one try, so a missing extras bundle throws on the first read and is
        // caught, leaving every field null.
        try {
            family_circle_id = getIntent().getExtras().getString("family_circle_id");
            desc = getIntent().getExtras().getString("desc");
            name = getIntent().getExtras().getString("name");
            place_holder = getIntent().getExtras().getString("place_holder");
        } catch (Exception e) {
            e.printStackTrace();
        }

        editTextTitle = findViewById(R.id.editTextTitle); // Album name edittext
        editTextDescription = findViewById(R.id.editTextDescription); // Edittext of Describe your documentary
        textViewPrompt = findViewById(R.id.textViewPrompt); // Textview of give us a prompt
        imageViewSelect = findViewById(R.id.imageViewSelect); // Imageview to select image and show in imageview
        imageCancel = findViewById(R.id.imageCancel); // Image to close the imageview and upload the cover image of album
        imageCancel.setOnClickListener(this);
        frameImage = findViewById(R.id.frameImage);
        frameSelectedPhoto = findViewById(R.id.frameSelectedPhoto);
        frameSelectedPhoto.setOnClickListener(this);
        llUploadCover = findViewById(R.id.llUploadCover);
        llUploadCover.setOnClickListener(this);
        final TextView textViewDone = findViewById(R.id.textViewDone); // Done textview
        textViewDone.setOnClickListener(this);
        findViewById(R.id.imageViewClose).setOnClickListener(this);
        ((TextView) findViewById(R.id.textViewString)).setText(name);

        // Condition to check if place holder is empty or not
        if (!TextUtils.isEmpty(place_holder)) {
            // The newline puts the placeholder on a second line of the hint, e.g. a placeholder of
            // X gives "Name the album" with "X" beneath it.
            editTextTitle.setHint("Name the album\n" + place_holder);
        } else {
            editTextTitle.setHint("Name the album");
        }

        // Condition to check if description is empty or not
        if (TextUtils.isEmpty(desc)) {
            // The prompt line is shown only when a description extra was passed.
            textViewPrompt.setVisibility(View.GONE);
        } else {
            textViewPrompt.setVisibility(View.VISIBLE);
            textViewPrompt.setText(desc);
        }

        // Text watcher to set done button visibility of album name edit text
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Done is shown only while the title has at least one character; onClick still
                // checks the title again before sending.
                if (s.length() > 0) {
                    textViewDone.setVisibility(View.VISIBLE);
                } else {
                    textViewDone.setVisibility(View.GONE);
                }
            }
        });
    }

    /*
    This api call is used to add documentary of single family circle.
    */
    public void callAddDocumentaryAPI() {
        // Both onResponse and onFailure dismiss this dialog, so every outcome of the call closes
        // it.
        progressUtils.showProgressDialog("Please wait...");
        final HashMap<String, String> params = new HashMap<>();
        // Missing preference values fall back to "0" for both the token and the user id.
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        params.put("name", editTextTitle.getText().toString());
        params.put("description", editTextDescription.getText().toString());
        params.put("family_circle_id", family_circle_id);

        /*Here request depends upon the condition that path is found or not*/
        Call<AddDocumentaryResponse> call;
        // Only a cropper result sets path and only imageCancel clears it, so this choice follows
        // what the preview shows.
        if (TextUtils.isEmpty(path)) {
            // Without a cover the key is still sent, with an empty value, through the params-only
            // overload.
            params.put("cover_photo", "");
            call = ApiClient.getClient().create_documentary(params); // If path is not found then call add documentary api without image.
        } else {
            File file = new File(path);
            // The file is sent as image/jpeg under the form field cover_photo with its own file
            // name, and the text fields travel in params alongside it.
            RequestBody fileRequestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            body = MultipartBody.Part.createFormData("cover_photo", file.getName(), fileRequestBody);
            call = ApiClient.getClient().create_documentary(body, params); // If path is found then call add documentary api with image.
        }
        call.enqueue(new Callback<AddDocumentaryResponse>() {
            @Override
            public void onResponse(Call<AddDocumentaryResponse> call, Response<AddDocumentaryResponse> response) {
                progressUtils.dismissProgressDialog();

                /*Here response validation is checked*/
                if (isValidResp(response, true)) {
                    // Stores REFRESHCIRCLELIST as true in preferences for screens that read it.
                    Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);
                    Intent intentDocument = new Intent(activity, DocumentaryDetailActivity.class);
                    intentDocument.putExtra("from", 2);
                    // The id becomes a string through concatenation with an empty string, e.g. 42
                    // becomes "42".
                    intentDocument.putExtra("documentary_id", "" + response.body().getData().getDocument_id());
                    activity.startActivity(intentDocument);
                    // Finishing here takes the form out of the back stack, so pressing back on the
                    // detail screen does not return to it.
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }

            @Override
            public void onFailure(Call<AddDocumentaryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // Network or parse failures only show an alert; the form stays filled, so Done can
                // be tapped again.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    /*This method is used to show alert dialog to select the image from camera or gallery*/
    private void showSelectOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select Image");
        builder.setNegativeButton("Cancel", null);
        // The item index maps to SelectPicture's type: 0 opens the camera, 1 opens the gallery.
        builder.setItems(new CharSequence[]{"Take from camera", "Select from gallery"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        switch (which) {
                            case 0:
                                SelectPicture(0);
                                break;
                            case 1:
                                SelectPicture(1);
                                break;
                        }
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
        AlertUtils.changeDefaultColor(dialog);
    }

    /*
    This method is used to get image using gallery and camera
    and store permission is granted or not.
    */
    void SelectPicture(final int type) {
        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both are granted;
        // e.g. storage granted and camera denied gives -1, which leads to a request.
        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // Both permissions are requested together, and the picker starts only if all are
            // granted; a permission denied forever shows the never-ask-again dialog instead.
            final Permission[] permissions = {Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allPermissionClear, List<Permission> permissionGranted) {
                    if (allPermissionClear) {
                        if (type == 0) {
                            // This granted branch repeats the already-granted branch below, so the
                            // two must be kept in step.
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            if (Build.VERSION.SDK_INT >= 24) {
                                // Lets the camera app read and write the URI passed as
                                // EXTRA_OUTPUT.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            if (Build.VERSION.SDK_INT >= 19) {
                                // Each capture gets a new file in the external storage root, named
                                // with the current time in milliseconds.
                                imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                                        + "temp" + "_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else {
                                imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                        "temp" + "_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }
                            final File newFile = new File(imageFilePath);
                            if (Build.VERSION.SDK_INT >= 23) {
                                // From API 23 the camera gets a content URI from FileProvider,
                                // whose authority string must match the provider declared for the
                                // app; older versions get a plain file URI.
                                mImageCaptureUri = FileProvider.getUriForFile(activity,
                                        "com.app.posterity.fileprovider", newFile);
                            } else {
                                mImageCaptureUri = Uri.fromFile(newFile);
                            }
                            // The camera writes the full image to this URI, and onActivityResult
                            // reads it back through mImageCaptureUri, not from the result intent.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // The chooser lists every app that can pick from the external image
                            // store.
                            Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pickPhoto.setType("image/*");
                            startActivityForResult(Intent.createChooser(pickPhoto, "Complete action using"), ACTION_REQUEST_GALLERY);
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> permissionDenied, List<Permission> permissionDeniedForever) {
                    if (permissionDeniedForever.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {

            // When both permissions are already held, the camera or gallery starts at once, using
            // the same steps as the granted callback above.
            if (type == 0) {
                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= 19) {
                    imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                            + "temp" + "_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    imageFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "temp" + "_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }
                final File newFile = new File(imageFilePath);
                if (Build.VERSION.SDK_INT >= 23) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity,
                            "com.app.posterity.fileprovider", newFile);
                } else {
                    mImageCaptureUri = Uri.fromFile(newFile);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                LogM.e("log_tag", "gallary start:" + System.currentTimeMillis() / 1000L);
                Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickPhoto.setType("image/*");
                startActivityForResult(Intent.createChooser(pickPhoto, "Complete action using"), ACTION_REQUEST_GALLERY);
            }
        }
    }

    /*onActivityResultMethod*/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of any request are ignored, which leaves the current cover
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTION_REQUEST_GALLERY) {
                LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000L);
                // Overwrites the camera URI held in the field with the picked one.
                mImageCaptureUri = data.getData();
                LogM.e("mImageCaptureUri:" + mImageCaptureUri);
                if (null != mImageCaptureUri) {
                    /*Copy the selected image to a temporary file and open the cropper with it*/
                    Intent intent = new Intent(activity, ImageCropSquareActivity.class);
                    // The picked image is first copied to a cache file so the cropper gets a plain
                    // path; if the copy fails, the null path is passed on and the cropper closes.
                    intent.putExtra("fileuri", getImagePathFromInputStreamUri(mImageCaptureUri));
                    startActivityForResult(intent, REQUEST_IMAGE_CROP);
                } else {
                    Toast.makeText(activity, "Error in image selection!", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == ACTION_REQUEST_CAMERA) {
                String imagePath = "";
                try {
                    // FileUtil.from turns the capture URI into a file whose string form becomes
                    // the cropper input; an IOException leaves the path empty, so the toast is
                    // shown.
                    imagePath = String.valueOf(com.app.posterity.utils.FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(imagePath)) {
                    Intent intent = new Intent(activity, ImageCropSquareActivity.class);
                    intent.putExtra("fileuri", imagePath);
                    startActivityForResult(intent, REQUEST_IMAGE_CROP);
                } else {
                    Toast.makeText(activity, "Error in image selection!", Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == REQUEST_IMAGE_CROP) {
                // The cropper returns its output file under the filepath extra, and that file
                // becomes the cover sent by callAddDocumentaryAPI.
                final String filepath = data.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepath);
                // Swaps the upload prompt for the preview frame before the image is loaded.
                llUploadCover.setVisibility(View.GONE);
                frameImage.setVisibility(View.VISIBLE);
                progressUtils.showProgressDialog("Image processing...");
                path = filepath;
                try {
                    // Loading starts 3000 ms later on the main thread, and the progress dialog
                    // opened above is dismissed when the image is ready or fails to load.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Closed within the delay: Glide refuses to load for a destroyed screen.
                            if (isDestroyed()) return;
                            RequestOptions options = new RequestOptions();
                            options.placeholder(R.drawable.ic_launcher);
                            options.error(R.drawable.ic_launcher);
                            // Glide shows the launcher icon both while loading and when loading
                            // fails.
                            Glide.with(activity).setDefaultRequestOptions(options)
                                    .load(filepath)
                                    .listener(new RequestListener<Drawable>() {
                                        @Override
                                        public boolean onLoadFailed(@Nullable GlideException e,
                                                                    Object o, Target<Drawable> target,
                                                                    boolean b) {
                                            progressUtils.dismissProgressDialog();
                                            // Returning false in both callbacks lets Glide put the
                                            // placeholder, error or loaded image into the view as
                                            // usual.
                                            return false;
                                        }

                                        @Override
                                        public boolean onResourceReady(Drawable drawable, Object o,
                                                                       Target<Drawable> target,
                                                                       DataSource dataSource,
                                                                       boolean b) {
                                            progressUtils.dismissProgressDialog();
                                            return false;
                                        }
                                    })
                                    .into(imageViewSelect);
                        }
                    }, 3000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /*
    This method is used to query the data column of the given uri
    and return its value from the first row.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            // Asks the content resolver for only the DATA column; getColumnIndexOrThrow throws
            // when the provider has no such column, and the finally block still closes the cursor.
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            // Reads the first row only.
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /*
   This method is used to get real path of image
   using gallery.
    */
    public String getPath(Uri uri, Activity activity) {
        Cursor cursor = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA};

            cursor = activity.getContentResolver().query(uri, projection, null, null, null);
            // An empty result returns "" rather than null, and any exception inside the try also
            // yields "".
            if (!cursor.moveToFirst()) {
                return "";
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            return cursor.getString(column_index);
        } catch (Exception e) {
            return "";
        } finally {
            cursor.close();
        }
    }

    /*
    This method is used to copy the image of the uri into a temporary file and return its path.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        // Only URIs with an authority, such as content URIs, are copied; any other URI returns
        // null.
        if (uri.getAuthority() != null) {
            InputStream inputStream = null;
            String filePath = null;
            try {
                inputStream = this.getContentResolver().openInputStream(uri);
                // Copies the whole stream into the cache file; a FileNotFoundException or
                // IOException is swallowed, and null is returned.
                File photoFile = this.createTemporalFileFrom(inputStream);

                filePath = photoFile.getPath();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null) {
                        // The input stream is closed on every path, including when the copy
                        // failed.
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return filePath;
        }
        return null;
    }

    /*This method is used to create temporary file from imput stream*/
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        // A null stream makes this return null without creating a file.
        if (inputStream != null) {
            int read;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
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

    /*This method is used to create temporary file for temp images.*/
    private File createTemporalFile() {
        // Always the same name in the external cache directory, so each gallery pick overwrites
        // the previous copy.
        return new File(getExternalCacheDir(), "tempFile.jpg");
    }

    /**
     * Decodes the image at uri, turns it upright from its EXIF orientation, saves it to the
     * external cache and opens the cropper with the saved file; imageFix passes 1500 to
     * BitmapUtility.getResizedBitmap instead of decoding at full size.
     */
    private void afterGetPhoto(final Uri uri, final boolean finishActivity, final boolean imageFix, final Context context) {
        LogM.e("log_tag", "start:" + System.currentTimeMillis() / 1000L);
        try {
            Bitmap result;
            if (imageFix) {
                result = BitmapUtility.getResizedBitmap(activity, uri, 1500);
            } else {
                result = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));
            }
            ExifInterface exif = new ExifInterface("" + FileUtil.from(context, uri));
            // A missing tag reads as 0, which matches none of the cases, so the bitmap is kept as
            // decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                // e.g. a 4000x3000 bitmap tagged ROTATE_90 becomes 3000x4000 after rotateImage.
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = rotateImage(result, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = rotateImage(result, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = rotateImage(result, 270);
                    break;
            }
            LogM.e("log_tag", result.getWidth() + " result " + result.getHeight());
            byte[] byteArrayImage = BitmapUtility.convertBitmapToByteArray(result);
            // The file name carries the current time in milliseconds, so each call writes a new
            // file.
            String filename = SDCardUtils.saveBitmapOnExternalCache(activity,
                    "Image_" + String.valueOf(System.currentTimeMillis()) + ".png", byteArrayImage);
            LogM.e("log_tag", "end:" + System.currentTimeMillis() / 1000L);
            Intent intent = new Intent(activity, ImageCropSquareActivity.class);
            intent.putExtra("fileuri", filename);
            startActivityForResult(intent, REQUEST_IMAGE_CROP);
        } catch (Exception e) {
            // Any decode, EXIF or save failure is only logged, and the cropper is not opened.
            LogM.e("log_tag", "Error at get bitmap");
            e.printStackTrace();
        }
    }

    /**
     * Builds a new bitmap turned clockwise by angle degrees with filtering, so for 90 or 270 the
     * width and height swap; the source bitmap is not recycled here.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return bitmap;
    }

    @Override
    public void onClick(View view) {

        // Both cover views open the same chooser, so a cover can be replaced after one is shown.
        switch (view.getId()) {
            case R.id.llUploadCover:
                showSelectOptionDialog();
                break;

            case R.id.frameSelectedPhoto:
                showSelectOptionDialog();
                break;

            case R.id.imageCancel:
                llUploadCover.setVisibility(View.VISIBLE);
                frameImage.setVisibility(View.GONE);
                // Clearing path makes the next submit go without a cover; the preview image stays
                // loaded but hidden.
                path = "";
                break;

            case R.id.textViewDone:
                // An empty title is rejected here as well, on top of the rule that hides Done.
                if (TextUtils.isEmpty(editTextTitle.getText().toString())) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please enter album name");
                } else {
                    callAddDocumentaryAPI();
                }
                break;

            case R.id.imageViewClose:
                finish();
                // Closing uses the reverse slide, the same as onBackPressed.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }

    /*This method is used to set animation of close activity*/
    @Override
    public void onBackPressed() {
        // finish is called again after super, and the next call applies the closing slide
        // animation.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
