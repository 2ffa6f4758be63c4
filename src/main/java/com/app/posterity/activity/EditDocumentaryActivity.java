/*
 * Lets the user edit an existing documentary's title, description and cover photo, then uploads
 * the changes. The launching intent supplies the current values, which fill the form and the cover
 * preview. A new cover comes from the camera or the gallery and always passes through the square
 * crop screen before it is shown. The fields path and image_remove carry that choice to the upload
 * call. Done sends either a plain form request or a multipart request, depending on whether a new
 * cropped file exists.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.ActionBar;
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
import com.squareup.picasso.Picasso;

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

/**
 * Handles every click itself through onClick, which switches on the view id. The shared fields
 * hold the state that links the picker, the crop result and the upload request.
 */
public class EditDocumentaryActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout llUploadCover;
    FrameLayout frameSelectedPhoto, frameImage;
    ImageView imageViewSelect, imageRemove;
    TextView textViewDone;
    EditText editTextTitle,editTextDescription;
    /**
     * Local path of the cropped cover waiting to be uploaded. An empty string means no new cover
     * was picked, or that it was removed, so the upload sends no file part.
     */
    String path = "";
    /**
     * Kept as a field because the camera result is read back from this URI after the camera screen
     * returns, not from the returned intent. The gallery result also overwrites it.
     */
    private Uri mImageCaptureUri;
    /**
     * The three request codes must stay distinct, because onActivityResult tells camera, gallery
     * and crop results apart only by these values.
     */
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;
    final int REQUEST_IMAGE_CROP = 1008;
    /**
     * image_remove is sent as the text "true" or "false". It is "true" whenever no cover is shown:
     * the initial cover was empty, or the remove button was tapped. It is "false" while an initial
     * or newly cropped cover is displayed.
     */
    String family_circle_id,documentary_id,image_remove = "false",coverPhoto,desc,name;
    /**
     * Holds the multipart cover part built in the most recent upload that had a file.
     */
    MultipartBody.Part body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_documentary);
        // Stretches the window to fill the screen in both directions, overriding the size the
        // theme or layout would otherwise give it.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        // If the intent has no extras, the first call throws, the exception is caught, and every
        // value stays null. The form then opens empty with the upload-cover prompt showing.
        try {
            family_circle_id = getIntent().getExtras().getString("family_circle_id");
            documentary_id = getIntent().getExtras().getString("documentary_id");
            desc = getIntent().getExtras().getString("desc");
            name = getIntent().getExtras().getString("name");
            coverPhoto = getIntent().getExtras().getString("coverPhoto");
        } catch (Exception e) {
            e.printStackTrace();
        }

        editTextTitle = findViewById(R.id.editTextTitle);
        editTextDescription = findViewById(R.id.editTextDescription);
        imageViewSelect = findViewById(R.id.imageViewSelect);
        imageRemove = findViewById(R.id.imageRemove);
        imageRemove.setOnClickListener(this);
        frameImage = findViewById(R.id.frameImage);
        frameSelectedPhoto = findViewById(R.id.frameSelectedPhoto);
        frameSelectedPhoto.setOnClickListener(this);
        llUploadCover = findViewById(R.id.llUploadCover);
        llUploadCover.setOnClickListener(this);
        textViewDone = findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);

        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        // Moving the cursor to the end of each prefilled field lets the user keep typing after the
        // existing text. setText with a null value shows an empty field.
        editTextTitle.setText(name);
        editTextTitle.setSelection(editTextTitle.length());
        editTextDescription.setText(desc);
        editTextDescription.setSelection(editTextDescription.length());
        // An empty or missing cover URL shows the upload prompt and marks the image as removed.
        // Saving without picking a photo therefore tells the server there is no cover.
        if (TextUtils.isEmpty(coverPhoto)) {
            llUploadCover.setVisibility(View.VISIBLE);
            frameImage.setVisibility(View.GONE);
            image_remove = "true";
        } else {
            image_remove = "false";
            llUploadCover.setVisibility(View.GONE);
            frameImage.setVisibility(View.VISIBLE);
            // Picasso loads the remote cover asynchronously and shows the launcher icon if the
            // load fails.
            Picasso.with(activity).load(coverPhoto).error(R.drawable.ic_launcher_round).into(imageViewSelect);
        }

        // Done stays visible while either field has text and is hidden only when both are empty.
        // The description watcher mirrors this logic, so the result does not depend on which field
        // changed last.
        editTextTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: clearing the title while the description still reads "abc" keeps Done
                // visible. Tapping it then hits the title check in onClick and shows an alert
                // instead of uploading.
                if (s.length() > 0) {
                    textViewDone.setVisibility(View.VISIBLE);
                } else {
                    if (editTextDescription.getText().length() > 0) {
                        textViewDone.setVisibility(View.VISIBLE);
                    } else {
                        textViewDone.setVisibility(View.GONE);
                    }
                }
            }
        });

        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    textViewDone.setVisibility(View.VISIBLE);
                } else {
                    if (editTextTitle.getText().length() > 0) {
                        textViewDone.setVisibility(View.VISIBLE);
                    } else {
                        textViewDone.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Builds the form fields, picks one of two update_documentary overloads, and sends the request
     * asynchronously. The progress dialog shown here is dismissed in both callbacks.
     */
    public void callEditDocumentaryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        Call<AddDocumentaryResponse> call;
        HashMap<String, String> map = new HashMap<>();
        // If no token or user id is stored, the stored-value lookups fall back to the text "0".
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("documentary_id", documentary_id);
        map.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        map.put("name", editTextTitle.getText().toString());
        map.put("description", editTextDescription.getText().toString());
        map.put("transaction_id", "");
        map.put("family_circle_id", family_circle_id);
        // documentary_id and family_circle_id come unchanged from the launching intent, so they
        // may be null if it lacked them.
        map.put("image_remove", image_remove);

        // With no new file, the map-only overload is used and cover_photo is sent as an empty
        // field. Combined with image_remove, this lets the server tell "keep the old cover" from
        // "remove it".
        if (TextUtils.isEmpty(path)) {
            map.put("cover_photo", "");
            call = ApiClient.getClient().update_documentary(map);
        } else {
            File file = new File(path);
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            // The file is sent under the same form name, cover_photo, with its on-disk file name,
            // and is always labelled image/jpeg.
            body = MultipartBody.Part.createFormData("cover_photo", file.getName(), fileBody);
            call = ApiClient.getClient().update_documentary(body, map);
        }

        call.enqueue(new Callback<AddDocumentaryResponse>() {
            @Override
            public void onResponse(Call<AddDocumentaryResponse> call, Response<AddDocumentaryResponse> response) {
                progressUtils.dismissProgressDialog();
                // isValidResp comes from the base class. Only when it passes are the refresh flags
                // set and the screen closed. Otherwise the form stays open with the user's edits
                // intact.
                if (isValidResp(response, true)) {
                    // These two stored flags are set before finishing, so that the circle list and
                    // documentary detail screens read them and reload the edited data.
                    Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);

                    Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);
                    // The success exit uses the slide-from-right animation, while the close button
                    // uses the opposite direction.
                    finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }

            @Override
            public void onFailure(Call<AddDocumentaryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // Network or parse failures only log and show a generic error. The form and its
                // state stay unchanged, so tapping Done again resends the same request.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored completely. A cancelled pick keeps the previous
        // cover, path and image_remove.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_CAMERA:
                    // Starts empty so that a failed copy, where FileUtil.from throws, falls
                    // through to the error toast instead of opening the crop screen.
                    String sourceUriPhoto = "";
                    try {
                        // FileUtil.from turns the content or file URI that the camera wrote into a
                        // File, and its string form is passed to the crop screen.
                        sourceUriPhoto = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (!TextUtils.isEmpty(sourceUriPhoto)) {
                        Intent intent = new Intent(activity, ImageCropSquareActivity.class);
                        intent.putExtra("fileuri", sourceUriPhoto);
                        startActivityForResult(intent, REQUEST_IMAGE_CROP);
                    } else {
                        Toast.makeText(activity, "Error in image selection!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case REQUEST_IMAGE_CROP:
                    // The crop screen returns the path of the cropped image in the "filepath"
                    // extra. That path becomes the file uploaded by callEditDocumentaryAPI.
                    String filepath = data.getStringExtra("filepath");
                    LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepath);
                    llUploadCover.setVisibility(View.GONE);
                    frameImage.setVisibility(View.VISIBLE);
                    textViewDone.setVisibility(View.VISIBLE);
                    // A fresh crop replaces any earlier removal, so the upload carries the new
                    // file with image_remove set to "false".
                    image_remove = "false";
                    progressUtils.showProgressDialog("Image processing...");
                    path = filepath;
                    try {
                        // The preview load is scheduled 3000 ms later on the main thread's
                        // handler, with the progress dialog shown in the meantime.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Closed within the delay: Glide refuses to load for a destroyed screen.
                                if (isDestroyed()) return;
                                RequestOptions options = new RequestOptions();
                                options.placeholder(R.drawable.ic_launcher);
                                options.error(R.drawable.ic_launcher);
                                Glide.with(activity).setDefaultRequestOptions(options).load(filepath).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        // The progress dialog is closed when the preview is ready.
                                        // Both listener methods return false, so Glide still
                                        // applies the placeholder, error or loaded drawable to the
                                        // view.
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }
                                }).into(imageViewSelect);
                            }
                        }, 3000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case ACTION_REQUEST_GALLERY:
                    LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000);
                    // For a gallery pick, the chosen image arrives as the returned intent's data
                    // URI. It is copied to a local file before cropping so the crop screen gets a
                    // filesystem path.
                    mImageCaptureUri = data.getData();
                    String galleryPath = mImageCaptureUri != null ? getImagePathFromInputStreamUri(mImageCaptureUri) : null;
                    if (galleryPath != null) {
                        Intent intent = new Intent(activity, ImageCropSquareActivity.class);
                        intent.putExtra("fileuri", galleryPath);
                        startActivityForResult(intent, REQUEST_IMAGE_CROP);
                    } else {
                        Toast.makeText(activity, "Error in image selection!", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    }

    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Copies the content behind a URI into the app's external cache and returns that copy's path.
     * It returns null when the URI has no authority or when opening or copying fails, because
     * those exceptions are swallowed.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;
        // A URI with a null authority is never opened, which leaves filePath null.
        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                // The input stream is closed in the finally block whatever the outcome. The output
                // file is closed inside createTemporalFileFrom.
                File photoFile = createTemporalFileFrom(inputStream);
                filePath = photoFile.getPath();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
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
     * Streams the input into the fixed temporary file and returns it, or returns null without
     * creating anything when the stream is null.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;
        if (inputStream != null) {
            int read = -1;
            // Copies in 8 KB chunks. For example, a 20,000-byte image takes reads of 8192, 8192
            // and 3616 bytes, then read returns -1 and the loop ends.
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
        // The name is fixed, so each gallery pick overwrites the previous copy in the external
        // cache directory.
        return new File(getExternalCacheDir(), "tempFile.jpg");
    }

    private void showSelectOptionDialog() {
        final AlertDialog.Builder build = new AlertDialog.Builder(activity);
        build.setIcon(0);
        build.setTitle("Select Image");
        build.setNegativeButton("Cancel", null);
        // The item index decides the source: 0 starts the camera and 1 the gallery, which map
        // directly onto SelectPicture's type argument.
        build.setItems(new CharSequence[]{
                        "Take from camera", "Select from gallery"},
                new DialogInterface.OnClickListener() {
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
        AlertDialog alert = build.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    void SelectPicture(final int type) {
        // Each permission check returns 0 when granted and -1 when denied, so the sum equals
        // PERMISSION_GRANTED only when both camera and storage are granted. Any denial sends the
        // request through the permission flow first.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            Permission permissions[] = new Permission[]{
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE,
            };
            // The pick starts only if every requested permission is granted. A partial grant does
            // nothing, leaving the user at the form.
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions) {
                    if (allPermissionsGranted) {
                        if (type == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // From Nougat on, the camera app is granted read and write access so
                            // it can write into the content URI passed as output.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }
                            String fileName = "";
                            // The photo target is a timestamped file in external storage, so each
                            // capture gets a new name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                                fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            else
                                fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            File photo = new File(fileName);
                            // From Marshmallow on, the file is shared through this FileProvider
                            // authority, which must match the provider declared for the app. Older
                            // versions pass a plain file URI.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mImageCaptureUri = FileProvider.getUriForFile(activity,
                                        "com.app.posterity.fileprovider", photo);
                            } else {
                                mImageCaptureUri = Uri.fromFile(photo);
                            }
                            // With an output URI set, the camera writes the full image there, and
                            // onActivityResult reads it back through mImageCaptureUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                            try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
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
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> foreverDeniedPermissions) {
                    // Only permissions denied with "never ask again" lead to the settings dialog.
                    // An ordinary denial closes the request with no message.
                    if (foreverDeniedPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {
            // When both permissions are already granted, the same camera or gallery launch runs
            // directly, skipping the permission request.
            if (type == 0) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                String fileName = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                else
                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                File photo = new File(fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity,
                            "com.app.posterity.fileprovider", photo);
                } else {
                    mImageCaptureUri = Uri.fromFile(photo);
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, ACTION_REQUEST_CAMERA);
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

    private void afterGetPhoto(Uri sourceUri, boolean isVideoAvailable, boolean isResize, Context context) {
        LogM.e("log_tag", "start:" + System.currentTimeMillis() / 1000);
        Bitmap bitmapResult = null;
        try {
            if (isResize) {
                bitmapResult = BitmapUtility.getResizedBitmap(activity, sourceUri, 1500);
            } else {
                InputStream image_stream = activity.getContentResolver().openInputStream(sourceUri);
                bitmapResult = BitmapFactory.decodeStream(image_stream);
            }

            switch (new ExifInterface(String.valueOf(FileUtil.from(context, sourceUri))).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmapResult = rotateImage(bitmapResult, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmapResult = rotateImage(bitmapResult, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmapResult = rotateImage(bitmapResult, 270);
                    break;
            }
            LogM.e("log_tag", bitmapResult.getWidth() + " result " + bitmapResult.getHeight());

            byte[] imagebyte = BitmapUtility.convertBitmapToByteArray(bitmapResult);
            String filePath = "Image_" + String.valueOf(System.currentTimeMillis()) + ".png";
            String imageuri = SDCardUtils.saveBitmapOnExternalCache(activity, filePath, imagebyte);
            LogM.e("log_tag", "end:" + System.currentTimeMillis() / 1000);
            Intent intent = new Intent(activity, ImageCropSquareActivity.class);
            intent.putExtra("fileuri", imageuri);
            startActivityForResult(intent, REQUEST_IMAGE_CROP);
        } catch (Exception e) {
            LogM.e("log_tag", "Error at get bitmap");
            e.printStackTrace();
        }
    }

    /**
     * Returns a new bitmap rotated clockwise by the given degrees, with filtering enabled. For
     * example, rotating a 400×300 bitmap by 90 gives 300×400, while 180 keeps 400×300.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frameSelectedPhoto:
                showSelectOptionDialog();
                break;

            case R.id.llUploadCover:
                showSelectOptionDialog();
                break;

            // Removing the cover clears any cropped file and marks the cover as removed. The next
            // upload then sends no file part and image_remove set to "true".
            case R.id.imageRemove:
                path = "";
                image_remove = "true";
                llUploadCover.setVisibility(View.VISIBLE);
                frameImage.setVisibility(View.GONE);
                break;

            case R.id.textViewDone:
                // Only the title is required. An empty description is sent as an empty string.
                if (TextUtils.isEmpty(editTextTitle.getText().toString())) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please enter album name");
                } else {
                    callEditDocumentaryAPI();
                }
                break;

            // Closing discards all edits without calling the server and leaves the refresh flags
            // untouched.
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }
}
