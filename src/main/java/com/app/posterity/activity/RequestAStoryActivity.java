/*
 * Collects a story request for a documentary: the chosen circle members, a description and an
 * optional photo, and sends it to the server. A photo goes through one path: the option dialog,
 * then `SelectPicture` after a permission check, then the camera or gallery, then
 * `onActivityResult`, which turns the result into a file path for `ImageCropActivity`; the cropped
 * file's path is kept in `path` and shown as a preview. Member selection goes through
 * `ChoosePeopleActivity`, which returns parallel id and name lists; the ids are joined into a
 * comma-separated string. The Done button checks the input and calls `callRequestStoryAPI`, which
 * sends a multipart request only when `path` is set and closes the screen after the success alert.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.SelectedPeopleListAdapter;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.CommonResponse;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Relies on `activity`, `progressUtils`, `permissionActivity` and `isValidResp` inherited from
 * `BaseActivity`, and handles all of its clicks through the single `onClick` switch at the end.
 */
public class RequestAStoryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept as a field so the success alert's own click listener can dismiss it; the listener reads
     * the field at click time, after `showAlertWithAction` has returned and assigned it.
     */
    Dialog dialog;
    /**
     * Holds the cropped photo's file path, or an empty string when no photo is attached; it is set
     * by the crop result, cleared by the remove button, and decides which upload
     * `callRequestStoryAPI` uses.
     */
    String path = "";
    /**
     * Passes the camera's output URI from `SelectPicture` to `onActivityResult`, because the
     * camera result is read from this URI and not from the returned intent; a gallery pick
     * overwrites it with the picked item's URI.
     */
    private Uri mImageCaptureUri;
    //camera
    private final int ACTION_REQUEST_CAMERA = 1010;
    /**
     * `onActivityResult` routes on these request codes (1010, 1003, 1008, 1004), so each must stay
     * distinct from the others.
     */
    private final int ACTION_REQUEST_GALLERY = 1003;
    final int REQUEST_IMAGE_CROP = 1008;
    LinearLayout llAddPhoto;
    ImageView imageViewSelect, imageRemove;
    FrameLayout frameImage, frameSelectedPhoto;
    EditText editTextDescription;
    MultipartBody.Part body;
    private static final int REQUEST_CODE_TAGPEOPLE = 1004;
    RecyclerView recyclerViewTags;
    /**
     * `tagged_user_ids` starts empty and is built as a comma-separated id string when the
     * request is sent; `DocTitle` and `documentary_id` come from the launching intent's
     * extras.
     */
    String tagged_user_ids = "", DocTitle, documentary_id;
    /**
     * Parallel lists of member ids and names in the order the picker returned them; the id list is
     * sent back to `ChoosePeopleActivity` each time it is reopened.
     */
    ArrayList<String> tagSelectedPeople = new ArrayList<>(), tagSelectedPeopleName = new ArrayList<>();
    SelectedPeopleListAdapter selectedPeopleListAdapter;
    TextView textViewPrompt;
    String family_circle_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_a_story);
        // -1 is `MATCH_PARENT`, so the window fills the screen in both width and height.
        getWindow().setLayout(-1, -1);
        initView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // When the intent has no extras, `getExtras()` returns null and the resulting exception is
        // caught, leaving both fields null; a null title is then formatted into the prompt as the
        // text "null".
        try {
            DocTitle = getIntent().getExtras().getString("DocTitle");
            documentary_id = getIntent().getExtras().getString("documentary_id");

        } catch (Exception e) {
            e.printStackTrace();
        }
        LinearLayout llTagPeople = (LinearLayout) findViewById(R.id.llChooseCircleMember);
        llTagPeople.setOnClickListener(this);
        recyclerViewTags = (RecyclerView) findViewById(R.id.recyclerViewTags);
        imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);


        textViewPrompt = (TextView) findViewById(R.id.textViewPrompt);
        // The documentary title is inserted into the prompt resource, so the length of the prompt
        // depends on the title.
        final SpannableString s = new SpannableString(activity.getResources().getString(R.string.request_story_prompt, DocTitle));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                super.updateDrawState(ds);
                ds.setUnderlineText(false); // set to false to remove underline
            }

            @Override
            public void onClick(View widget) {

            }
        };
        // The bold, black, clickable range runs from index 47 to seven characters before the end,
        // so the formatted prompt must be at least 54 characters long or `setSpan` throws; a
        // change to the prompt resource moves what this range covers.
        s.setSpan(clickableSpan, 47, s.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        s.setSpan(new StyleSpan(Typeface.BOLD), 47, s.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.BLACK);
        s.setSpan(foregroundColorSpan, 47, s.length() - 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textViewPrompt.setText(s);
        // A `ClickableSpan` only receives taps once a `LinkMovementMethod` is set, and the
        // transparent highlight keeps a tap from tinting the text.
        textViewPrompt.setMovementMethod(LinkMovementMethod.getInstance());
        textViewPrompt.setHighlightColor(activity.getResources().getColor(android.R.color.transparent));

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);


        llAddPhoto = (LinearLayout) findViewById(R.id.llAddPhoto);
        llAddPhoto.setOnClickListener(this);
        imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);
        imageRemove = (ImageView) findViewById(R.id.imageRemove);
        imageRemove.setOnClickListener(this);
        frameImage = (FrameLayout) findViewById(R.id.frameImage);
        frameSelectedPhoto = (FrameLayout) findViewById(R.id.frameSelectedPhoto);
        frameSelectedPhoto.setOnClickListener(this);
        editTextDescription = (EditText) findViewById(R.id.editTextDescription);
        final TextView textViewDone = findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);

        // The Done button is shown only while the description has text; `onClick` still checks for
        // empty text before sending.
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    textViewDone.setVisibility(View.VISIBLE);
                else
                    textViewDone.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Item index 0 maps to the camera and index 1 to the gallery, and both go through
     * `SelectPicture`, which handles permissions first.
     */
    private void showSelectOptionDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setIcon(0);
        alertDialog.setTitle("Select Image");
        alertDialog.setNegativeButton("Cancel", null);
        String[] strings = {"Take from camera", "Select from gallery"};
        alertDialog.setItems(strings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    SelectPicture(0);

                } else if (which == 1) {
                    SelectPicture(1);
                }
            }
        });
        final AlertDialog alert = alertDialog.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    void SelectPicture(final int type) {

        // `PERMISSION_GRANTED` is 0 and `PERMISSION_DENIED` is -1, so the sum is 0 only when both
        // permissions are granted; for example, 0 + (-1) = -1 sends the code into the request
        // branch.
        int result = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        if (result != PackageManager.PERMISSION_GRANTED) {
            final Permission[] permissions = {Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            // The work continues only in the callback: an image source is launched only when every
            // requested permission is granted.
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allPermissionsGranted, List<Permission> grantedPermissions) {
                    if (allPermissionsGranted) {
                        if (type == 0) {
                            final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // On API 24 and above, these flags let the camera app read and write
                            // the content URI passed in `EXTRA_OUTPUT`.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            String imagePath;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // The timestamp in milliseconds gives each capture its own file
                                // name.
                                imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else {
                                imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }
                            final File file = new File(imagePath);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mImageCaptureUri = FileProvider.getUriForFile(activity,
                                        "com.app.posterity.fileprovider", file);
                            } else {
                                mImageCaptureUri = Uri.fromFile(file);
                            }
                            // The camera writes the full image to this URI, and `onActivityResult`
                            // reads it back from `mImageCaptureUri`.
                            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                                    mImageCaptureUri);
                            try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // `ACTION_PICK` on the external images collection returns a content
                            // URI in the result intent's data, which `onActivityResult` reads.
                            final Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent,
                                    "Complete action using"), ACTION_REQUEST_GALLERY);
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> grantedPermissions, List<Permission> deniedPermissions) {

                    // Shows the never-ask-again dialog whenever at least one permission is
                    // refused.
                    if (deniedPermissions.size() > 0)
                        AlertUtils.displayNeverAskAgainDialog(activity);
                }
            });
        } else {
            // Permissions are already held here, so the same camera or gallery launch runs
            // directly without the callback.
            if (type == 0) {
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                String imagePath;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    imagePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";

                }
                final File file = new File(imagePath);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity,
                            "com.app.posterity.fileprovider", file);
                } else {
                    mImageCaptureUri = Uri.fromFile(file);
                }
                intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT,
                        mImageCaptureUri);
                try {
                    intent.putExtra("return-data", true);
                    startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {

                LogM.e("log_tag", "gallary start:" + System.currentTimeMillis() / 1000L);

                final Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent,
                        "Complete action using"), ACTION_REQUEST_GALLERY);
            }
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A result that is not `RESULT_OK`, such as a cancelled camera, crop or picker, is
        // ignored, and `path`, the preview and the tag lists stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case ACTION_REQUEST_GALLERY:
                    LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000L);
                    // The picked content URI cannot be handed to the crop screen directly, so
                    // `getImagePathFromInputStreamUri` copies it into a cache file and passes that
                    // file's path; if the copy fails, an alert is shown and no crop screen starts.
                    mImageCaptureUri = intent.getData();
                    String galleryPath = getImagePathFromInputStreamUri(mImageCaptureUri);
                    if (galleryPath == null) {
                        AlertUtils.showSimpleAlert(activity, false, "", "Unable to load the selected image!");
                        break;
                    }
                    Intent i = new Intent(activity, ImageCropActivity.class);
                    i.putExtra("fileuri", galleryPath);
                    startActivityForResult(i, REQUEST_IMAGE_CROP);
                    break;


                //if any image taken from camera
                case ACTION_REQUEST_CAMERA:
                    // If `FileUtil.from` throws, an alert is shown and the crop screen is not
                    // started.
                    String filepath = "";
                    try {
                        filepath = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        AlertUtils.showSimpleAlert(activity, false, "", "Unable to load the captured image!");
                        break;
                    }
                    Intent intent1 = new Intent(activity, ImageCropActivity.class);
                    intent1.putExtra("fileuri", filepath);
                    startActivityForResult(intent1, REQUEST_IMAGE_CROP);
                    break;

                case REQUEST_IMAGE_CROP:
                    final String filepath2;
                    // The crop screen returns the path of the cropped file in the `filepath`
                    // extra, and that path becomes `path`, the file that gets uploaded.
                    filepath2 = intent.getStringExtra("filepath");
                    LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepath2);
                    // The progress dialog appears at once, but Glide starts loading only after a
                    // 3000 ms delay on the main thread; the dialog is dismissed when the image is
                    // ready or fails to load.
                    progressUtils.showProgressDialog("Image processing...");
                    llAddPhoto.setVisibility(View.GONE);
                    frameImage.setVisibility(View.VISIBLE);
                    path = filepath2;
                    try {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                // Closed within the delay: Glide refuses to load for a destroyed screen.
                                if (isDestroyed()) return;
                                RequestOptions requestOptions = new RequestOptions();
                                requestOptions.placeholder(R.drawable.ic_launcher);
                                requestOptions.error(R.drawable.ic_launcher);
                                Glide.with(activity).setDefaultRequestOptions(requestOptions)
                                        .load(filepath2).listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // Returning false from both listener methods lets Glide
                                        // carry on with its normal handling, so a failed load
                                        // shows the error drawable.
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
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
                case REQUEST_CODE_TAGPEOPLE:

                    // The picker returns ids and names as two lists in the same order; the name
                    // list drives the adapter and the Done check.
                    tagSelectedPeople = intent.getStringArrayListExtra("tagsArray");
                    tagSelectedPeopleName = intent.getStringArrayListExtra("tagsArrayName");
                    recyclerViewTags.setVisibility(View.VISIBLE);
                    recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                    selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(String item, int position) {
                            // Removing a row drops the id at that position from
                            // `tagSelectedPeople`.
                            tagSelectedPeople.remove(position);
                        }
                    });

                    recyclerViewTags.setAdapter(selectedPeopleListAdapter);
                    LogM.e("tagSelectedPeople:" + tagSelectedPeople);
                    break;
            }
        }
    }

    /**
     * Queries the single `DATA` column for the URI and returns its value from the first row,
     * closing the cursor in `finally` even when the query or read throws.
     */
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
     * Returns the path of a cache copy of the URI's content, or null when the URI has no authority
     * or when opening or copying fails, because both I/O exceptions are caught here.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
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
     * Returns null when the stream is null; otherwise it copies the whole stream into the cache
     * file and returns that file.
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            // Every copy goes to the same file name in the external cache directory, so each new
            // gallery pick overwrites the previous copy.
            targetFile = createTemporalFile();
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                // `read` returns -1 at end of stream, and only the `read` bytes of each 8 KB buffer
                // are written, so the last, shorter chunk is copied exactly.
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
        return new File(getExternalCacheDir(), "tempFile.jpg"); //change extension if you want other file type
    }

    /**
     * Decodes the image, either resized with a limit of 1500 or decoded as is depending on
     * `purpleUri`, rotates it to match its EXIF orientation, saves it as a PNG in external cache
     * storage and sends that path to the crop screen; any exception is logged and nothing is
     * launched.
     */
    private void afterGetPhoto(Uri uri, boolean type, boolean purpleUri, Context context) {
        Bitmap bitmap = null;
        byte[] bytes1 = null;
        LogM.e("log_tag", "start:" + System.currentTimeMillis() / 1000L);
        try {
            if (purpleUri) {
                bitmap = BitmapUtility.getResizedBitmap(activity, uri, 1500);
            } else {
                bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(uri));

            }
            // The EXIF orientation is read from a file copy of the same URI; any tag other than
            // 90, 180 or 270 leaves the bitmap as decoded.
            ExifInterface ei = new ExifInterface(String.valueOf(FileUtil.from(context, uri)));
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;

                default:
                    break;
            }

            LogM.e("log_tag", bitmap.getWidth() + " result " + bitmap.getHeight());
            bytes1 = BitmapUtility.convertBitmapToByteArray(bitmap);
            String imageName = "Image_" + String.valueOf(System.currentTimeMillis()) + ".png";
            String filePath = SDCardUtils.saveBitmapOnExternalCache(activity, imageName, bytes1);
            LogM.e("log_tag", "end:" + System.currentTimeMillis() / 1000L);
            Intent i = new Intent(activity, ImageCropActivity.class);
            i.putExtra("fileuri", filePath);
            startActivityForResult(i, REQUEST_IMAGE_CROP);
        } catch (Exception e) {
            LogM.e("log_tag", "Error at get bitmap");
            e.printStackTrace();
        }
    }

    /**
     * Builds a new bitmap rotated by `angle` with filtering on; a 90 or 270 degree turn swaps the
     * dimensions, so 400x300 becomes 300x400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Sends the request asynchronously: the progress dialog shows until the response or failure
     * callback runs, and both callbacks dismiss it.
     */
    public void callRequestStoryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> properties = new HashMap<>();
        // When no token or user id is stored, the string "0" is sent instead.
        properties.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        properties.put("documentary_id", documentary_id);
        properties.put("requester_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        // Built from the current ids, so members removed by their cross are left out.
        // `ArrayList.toString()` gives "[a, b, c]"; the substring strips the brackets
        // and the replace turns ", " into ",", giving "a,b,c", while an empty list
        // "[]" gives "".
        tagged_user_ids = tagSelectedPeople.toString();
        tagged_user_ids = tagged_user_ids.substring(1, tagged_user_ids.length() - 1).replace(", ", ",");  // some-csv-string is : "a,b,c"
        LogM.e("csv:" + tagged_user_ids);
        properties.put("member_ids", tagged_user_ids);
        properties.put("description", editTextDescription.getText().toString());

        Call<CommonResponse> responseCall;
        // With no photo, the form goes out with an empty `photo` value; otherwise the file at
        // `path` is attached as a multipart part named `photo` through the other `story_request`
        // overload.
        if (TextUtils.isEmpty(path)) {
            properties.put("photo", "");
            responseCall = ApiClient.getClient().story_request(properties);
        } else {
            File file = new File(path);
            // The part is always labelled `image/jpeg`, whatever format the cropped file has.
            RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            body = MultipartBody.Part.createFormData("photo", file.getName(), requestBody);
            responseCall = ApiClient.getClient().story_request(body, properties);
        }
        responseCall.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The success alert appears only when `isValidResp` accepts the response; its
                // button dismisses the alert and closes the screen with the slide-out animation.
                if (isValidResp(response, true)) {
                    dialog = AlertUtils.showAlertWithAction(activity, response.body().getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.slide_from_left,
                                    R.anim.slide_to_right);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                // A network or parsing failure logs the throwable and shows the generic error
                // alert, and the screen stays open.
                LogM.e("errrrrrr"+t.toString());
                progressUtils.dismissProgressDialog();
               AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatches every click registered in `initView` by view id.
        switch (v.getId()) {

            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left,
                        R.anim.slide_to_right);
                break;
            case R.id.imageRemove:
                // Clearing `path` means the next send carries no photo, even though the earlier
                // crop file is left where it is.
                path = "";
                llAddPhoto.setVisibility(View.VISIBLE);
                frameImage.setVisibility(View.GONE);
                break;
            case R.id.llChooseCircleMember: {
                Intent intent = new Intent(activity, ChoosePeopleActivity.class);
                intent.putExtra("from", "1");
                // Sends the current id list and the title so the picker can open with the existing
                // selection; its result comes back under `REQUEST_CODE_TAGPEOPLE`.
                intent.putExtra("tagSelectedPeople", tagSelectedPeople);
                intent.putExtra("DocTitle", DocTitle);
                startActivityForResult(intent, REQUEST_CODE_TAGPEOPLE);
                overridePendingTransition(R.anim.slide_from_right,
                        R.anim.slide_to_left);
                break;
            }

            case R.id.textViewDone:
                // Checks for at least one selected member by the size of the name list, then
                // checks for a non-empty description; the request is sent only when both pass.
                if (tagSelectedPeopleName.size() < 1) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please select atleast a circle member !");
                } else if (TextUtils.isEmpty(editTextDescription.getText().toString())) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please enter documentary detail!");
                } else {
                    callRequestStoryAPI();
                }


                break;
            case R.id.llAddPhoto:
                showSelectOptionDialog();
                break;

        }
    }
}
