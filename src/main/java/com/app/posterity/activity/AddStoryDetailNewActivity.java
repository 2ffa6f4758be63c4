/*
 * Lets the user build a new story or edit an existing one: a title, an optional photo, a narration
 * that is a video or an audio clip, tagged people, a date and a location. The camera, pickers,
 * audio recorder, trimmer and crop screen all report back through onActivityResult. That method
 * updates shared fields such as imagePath, selectedVideosPath, audioFile, full_screen_type and
 * contains_image, and it arranges the preview frames. uploadStory then compresses a video in
 * TranscdingBackground, hands audio straight to UploadStoryService, or, when editing without new
 * media, posts only the metadata through callEditStoryAPI. Upload progress comes back as
 * broadcasts, and the receiver shows them in the dialog built by showUploadDialog.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.SelectedPeopleListAdapter;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.AddStoryResponse;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.DataBean;
import com.app.posterity.responseModel.StoryDetailResponse;
import com.app.posterity.services.UploadStoryService;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.FileUtil;
import com.app.posterity.utils.FileUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.MyDatePickerDialog;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.VideoUtility;
import com.app.posterity.videoTrimmingNew.features.trim.VideoTrimmerActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;
import com.squareup.picasso.Picasso;

import io.realm.Realm;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * activity, progressUtils, permissionActivity and isValidResp are not declared in this class, so
 * they come from the BaseActivity hierarchy. The class is its own click listener: every view given
 * setOnClickListener(this) is handled by the single switch in onClick, keyed on the view id.
 */
public class AddStoryDetailNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Screen size in pixels, read from the default display in onCreate before initView runs.
     */
    int width, height;
    /**
     * Entry mode, read from the "from" extra. "2" loads an existing story through callGetDetailAPI
     * and shows the delete action. "1" reads a story request id and a photo url. "0" uses only the
     * media paths from the extras. Many handlers call from.equals, so it must hold a value before
     * the user can click anything.
     */
    String from;
    TextView textViewDeleteStory, textViewString, textViewEditNarration, textViewEditPhoto;
    ImageView imageViewDefault, imageVideoThumb;
    ImageView imageVideoThumbBack;

    /**
     * Preview box for the narration. In image mode it sits as a small overlay at the bottom left.
     * In media mode it is hidden and frameAudioVideoBack takes its place.
     */
    FrameLayout frameAudioVideo;
    /**
     * Full-width background preview of the video thumbnail, shown only when full_screen_type is
     * "media". In that mode the photo is laid over it as a small box.
     */
    private FrameLayout frameAudioVideoBack;
    LinearLayout llUploadVideoAudio;
    TextView textViewDate, textViewTaggedPeople, textViewLocation, textViewMessage, textViewPercentage, textViewUpload, textViewTitleDialog;
    RecyclerView recyclerViewTags;
    SelectedPeopleListAdapter selectedPeopleListAdapter;
    /**
     * llUploadThumb is the FrameLayout that holds the photo and narration previews. Its child
     * order decides which one draws on top, which is why the code calls bringChildToFront and
     * removes and re-adds children.
     */
    FrameLayout frameSelectedPhoto, llUploadThumb;
    /**
     * Set by SelectPicture just before the camera or gallery opens, and read again when
     * ACTION_REQUEST_CAMERA or ACTION_REQUEST_GALLERY returns. It is the only link between
     * starting the camera and reading the file it wrote.
     */
    private Uri mImageCaptureUri;
    ProgressBar progress_upload;
    MyDatePickerDialog myDatePickerDialog;
    /**
     * Request codes for startActivityForResult. Every code here must stay distinct from the
     * others, because onActivityResult picks its branch by this value alone.
     */
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 1006;
    private static final int REQUEST_RECORD_VIDEO = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_TAKE_GALLERY_AUDIO = 1007;
    private static final int REQUEST_CODE_TAGPEOPLE = 1004;
    private static final int REQUEST_CODE_ADDLOCATION = 1005;
    private static final int REQUEST_TRIMMER = 1009;
    /**
     * Code for ImageCropActivity. Both the camera and gallery image flows end here, and the
     * cropped file path comes back in the "filepath" extra.
     */
    final int REQUEST_IMAGE_CROP = 1008;
    EditText edtTitle;
    BottomSheetDialog bottomSheetDialog;
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;
    /**
     * selectedVideoPath is a different field from selectedVideosPath. uploadStory sets it to the
     * resolved file path, and videoComrpessing and TranscdingBackground read it as the ffmpeg
     * input and as the fallback upload path. imagePath holds the local photo file that is sent to
     * the upload service or to callEditStoryAPI.
     */
    public String selectedVideoPath = "", imagePath = "";
    ImageView imageSelected, imageRemove;
    /**
     * Pixel sizes of the photo and of the video thumbnail, written in Glide callbacks. The layout
     * code divides one by the other to keep aspect ratios, so they stay 0 until the matching
     * bitmap has loaded.
     */
    private int imageSelectedWidth, imageSelectedHeight;
    private int imageVideoThumbWidth, imageVideoThumbHeight;
    /**
     * Ids and display names of tagged people. They are filled in the same order, so index i of one
     * matches index i of the other. The ids are joined into tagged_user_ids before any upload.
     */
    ArrayList<String> tagSelectedPeople = new ArrayList<>();
    ArrayList<String> tagSelectedPeopleName = new ArrayList<>();
    private LinearLayout lledtTitle;
    ImageView imageVideoAudioPlay, imageVideoAudioPlayAudioOnly;
    Button buttonOK;
    /**
     * Passed through unchanged to UploadStoryService. The default of 1 is overwritten in initView,
     * and Bundle.getInt returns 0 when the "create" extra is missing.
     */
    int create = 1;
    /**
     * Confirmation dialog from checkIsValidate. Its buttons dismiss it through this field.
     */
    Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story_detail_new);
        // Stretches the activity window to fill the screen regardless of its theme, before any
        // layout code measures views.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // get the screen height &width
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;
        // initView reads the intent extras and sets up every preview, so it must run after
        // setContentView has inflated the views it looks up.
        initView();
    }

    /**
     * Binds the views, reads the extras to decide which narration and photo to preview, wires the
     * title watcher, then branches on from. It ends by building the upload dialog, which the
     * receiver and the upload code expect to exist.
     */
    private void initView() {

        textViewDeleteStory = (TextView) findViewById(R.id.textViewDeleteStory);
        textViewDeleteStory.setOnClickListener(this);

        textViewString = (TextView) findViewById(R.id.textViewString);
        textViewString.setText("Add details");

        textViewEditNarration = (TextView) findViewById(R.id.textViewEditNarration);
        textViewEditNarration.setOnClickListener(this);

        textViewEditPhoto = (TextView) findViewById(R.id.textViewEditPhoto);
        textViewEditPhoto.setOnClickListener(this);

        textViewUpload = (TextView) findViewById(R.id.textViewUpload);
        // imageViewUpload is declared near the other fields lower down. The title watcher swaps
        // its drawable between the enabled and disabled done button.
        imageViewUpload = (ImageView) findViewById(R.id.imageViewUpload);
        textViewUpload.setOnClickListener(this);

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        LinearLayout llTagPeople = (LinearLayout) findViewById(R.id.llTagPeople);
        llTagPeople.setOnClickListener(this);

        LinearLayout llDate = (LinearLayout) findViewById(R.id.llDate);
        llDate.setOnClickListener(this);

        LinearLayout llLocation = (LinearLayout) findViewById(R.id.llLocation);
        llLocation.setOnClickListener(this);

        recyclerViewTags = (RecyclerView) findViewById(R.id.recyclerViewTags);
        llUploadVideoAudio = (LinearLayout) findViewById(R.id.llUploadVideoAudio);
        imageViewDefault = (ImageView) findViewById(R.id.imageViewDefault);
        imageVideoThumb = (ImageView) findViewById(R.id.imageVideoThumb);
        imageVideoThumbBack = (ImageView) findViewById(R.id.imageVideoThumbBack);
        imageVideoAudioPlay = (ImageView) findViewById(R.id.imageVideoAudioPlay);
        imageVideoAudioPlayAudioOnly = (ImageView) findViewById(R.id.imageVideoAudioPlayAudioOnly);
        edtTitle = (EditText) findViewById(R.id.edtTitle);
        textViewDate = (TextView) findViewById(R.id.textViewDate);
        textViewTaggedPeople = (TextView) findViewById(R.id.textViewTaggedPeople);
        textViewLocation = (TextView) findViewById(R.id.textViewLocation);
        imageSelected = (ImageView) findViewById(R.id.imageThumb);
        imageRemove = (ImageView) findViewById(R.id.imageRemove);
        imageRemove.setOnClickListener(this);
        llUploadThumb = (FrameLayout) findViewById(R.id.llUploadThumb);
        frameSelectedPhoto = (FrameLayout) findViewById(R.id.frameSelectedPhoto);
        frameAudioVideo = (FrameLayout) findViewById(R.id.frameAudioVideo);
        frameAudioVideoBack = (FrameLayout) findViewById(R.id.frameAudioVideoBack);
        imageVideoAudioPlayAudioOnly.setOnClickListener(this);
        frameAudioVideo.setOnClickListener(this);
        frameAudioVideoBack.setOnClickListener(this);
        lledtTitle = (LinearLayout) findViewById(R.id.lledtTitle);
        // Every extras read sits inside this try. If getExtras() returns null, for example, the
        // exception is printed and the rest of this block is skipped, but the watcher and the from
        // switch below still run.
        try {
            from = getIntent().getExtras().getString("from");
            create = getIntent().getExtras().getInt("create");
            documentary_id = getIntent().getExtras().getString("documentary_id");
            selectedVideosPath = getIntent().getExtras().getString("videoPath");
            imagePath = getIntent().getExtras().getString("imagesPath");
            audioFile = getIntent().getExtras().getString("audioPath");
            full_screen_type = getIntent().getExtras().getString("full_screen_type");
            // Set as soon as the extras are read, so closing the screen normally triggers the
            // discard confirmation in checkIsValidate even before the user edits anything.
            isChanges = true;
            LogM.e("from:" + from);
            LogM.e("create:" + create);
            LogM.e("documentary_id:" + documentary_id);
            LogM.e("videoPath:" + videoPath);
            LogM.e("imagesPath:" + imagesPath);
            LogM.e("audioPath:" + audioPath);

            // A video path takes priority over an audio path. If neither is present, the story is
            // treated as photo only and contains_image becomes true.
            if (!TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Edit narration");
                isVideo = true;
                isVideoPlay = true;
                frameAudioVideo.setVisibility(View.VISIBLE);

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                try {
                    retriever.setDataSource(selectedVideosPath);
                    // getFrameAtTime takes microseconds, so 3000000 asks for the frame near 3 s.
                    // OPTION_CLOSEST_SYNC returns the nearest key frame rather than decoding an
                    // exact frame.
                    Bitmap frame2 = retriever.getFrameAtTime(3000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    Glide.with(activity).asBitmap().load(frame2)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                    // The thumbnail size is stored here so that the delayed photo
                                    // layout below can compute the narration box height from it.
                                    imageVideoThumbWidth = resource.getWidth();
                                    imageVideoThumbHeight = resource.getHeight();
                                    Log.d("SD:","imageVideoThumbWidth: "+imageVideoThumbWidth +" :: "+imageVideoThumbHeight);
                                    imageVideoThumb.setImageBitmap(resource);
                                    imageVideoThumbBack.setImageBitmap(resource);
                                    // In media mode the background preview takes the thumbnail. A
                                    // landscape frame (width greater than height, for example
                                    // 1280x720) gets the fixed upload_video_height. A portrait
                                    // frame wraps its content.
                                    if (full_screen_type.equalsIgnoreCase("media")) {
                                        if (imageVideoThumbWidth > imageVideoThumbHeight) {
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                            imageVideoThumbBack.setLayoutParams(layoutParams);
                                        } else {
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                            imageVideoThumbBack.setLayoutParams(layoutParams);
                                        }
                                        frameAudioVideo.setVisibility(View.GONE);
                                        frameAudioVideoBack.setVisibility(View.VISIBLE);
                                    } else {
                                        frameAudioVideo.setVisibility(View.VISIBLE);
                                        frameAudioVideoBack.setVisibility(View.GONE);
                                    }
                                    imageViewDefault.setVisibility(View.GONE);
                                }
                            });
                } catch (Exception ex) {
                    Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + ex);
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                contains_image = false;
            } else if (!TextUtils.isEmpty(audioFile)) {
                textViewEditNarration.setText("Edit narration");
                isVideo = false;
                isVideoPlay = false;
                frameAudioVideo.setVisibility(View.VISIBLE);
                imageVideoThumb.setVisibility(View.GONE);
                contains_image = false;
                llUploadThumb.bringChildToFront(frameAudioVideo);
                imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);
            } else {
                textViewEditNarration.setText("Add narration");
                isVideo = false;
                isVideoPlay = false;
                contains_image = true;
            }

            if (!TextUtils.isEmpty(imagePath)) {
                textViewEditPhoto.setText("Edit photo");
                frameSelectedPhoto.setVisibility(View.VISIBLE);
                imageViewDefault.setVisibility(View.GONE);
                // The progress dialog opened here is dismissed inside the Glide callback below,
                // after the bitmap arrives.
                progressUtils.showProgressDialog("Image Loading...");
                // The layout below reads imageVideoThumbWidth and imageVideoThumbHeight, which
                // only the thumbnail callback above sets. The 3000 ms delay orders the two by time
                // only; it does not wait for that callback to finish.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closed within the delay: Glide refuses to load for a destroyed screen.
                        if (isDestroyed()) return;
                        RequestOptions requestOptions = new RequestOptions();
                        requestOptions.placeholder(R.drawable.ic_launcher);
                        requestOptions.error(R.drawable.ic_launcher);
                        Glide.with(activity).applyDefaultRequestOptions(requestOptions).asBitmap().load(imagePath)
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        progressUtils.dismissProgressDialog();
                                        imageSelectedWidth  = resource.getWidth();
                                        imageSelectedHeight = resource.getHeight();
                                        Log.d("SD:","imageSelectedWidth: "+imageSelectedWidth +"::"+imageSelectedHeight);
                                        imageSelected.setImageBitmap(resource);
                                        if (!TextUtils.isEmpty(full_screen_type)) {
                                            // Media mode: the background frame fills the parent,
                                            // and the photo becomes a 480-pixel-wide box at the
                                            // bottom left whose height keeps the photo's aspect. A
                                            // 1080x1920 photo gives 480 / 0.5625 = 853 pixels of
                                            // height. Both orientation branches produce the same
                                            // box.
                                            if (full_screen_type.equalsIgnoreCase("media")) {
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                                                layoutParams.setMargins(0, 0, 0, 0);
                                                frameAudioVideoBack.setLayoutParams(layoutParams);
                                                if (imageVideoThumbHeight > imageVideoThumbWidth) {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(480,
                                                            (int) (480 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                } else {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(480,
                                                            (int) (480 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                }
                                                imageViewDefault.setVisibility(View.GONE);
                                                frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                frameAudioVideo.setVisibility(View.GONE);
                                                frameAudioVideoBack.setVisibility(View.VISIBLE);
                                                // Moves the photo box to the end of the child list
                                                // so it draws above the full-width video background.
                                                llUploadThumb.bringChildToFront(frameSelectedPhoto);

                                            } else {
                                                // Image mode. A photo narrower than 200 pixels is
                                                // stretched to the parent width at the fixed
                                                // upload_video_height. Any wider photo is given the
                                                // view's max width and wraps its height.
                                                if (imageSelectedWidth < 200) {
                                                    imageSelectedWidth = imageSelected.getMaxWidth();
                                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                                                    layoutParams.setMargins(0, 0, 0, 0);
                                                    imageSelected.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                                    imageSelected.setLayoutParams(layoutParams);
                                                } else {
                                                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSelected.getMaxWidth(), FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                                    layoutParams.setMargins(0, 0, 0, 0);
                                                    imageSelected.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                                    imageSelected.setLayoutParams(layoutParams);
                                                }
                                                // Sizes the narration overlay from the thumbnail
                                                // aspect: 480 wide for a portrait photo, 380
                                                // otherwise. A 1280x720 thumbnail in the 380 case
                                                // gives 380 / 1.777 = 213 pixels of height. If no
                                                // thumbnail loaded, both fields are 0, 0 / 0.0 is
                                                // NaN, and the int cast yields 0.
                                                if (imageSelectedHeight > imageSelectedWidth) {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(480,
                                                            (int) (480 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameAudioVideo.setLayoutParams(layoutParams0);
                                                } else {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                            (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameAudioVideo.setLayoutParams(layoutParams0);
                                                }
                                                imageViewDefault.setVisibility(View.GONE);
                                                frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                imageSelected.setVisibility(View.VISIBLE);
                                                frameAudioVideo.setVisibility(View.VISIBLE);
                                                frameAudioVideoBack.setVisibility(View.GONE);
                                                // FrameLayout draws later children on top. Removing
                                                // both frames and adding the photo first and the
                                                // narration box last guarantees the small video box
                                                // draws over the large photo.
                                                llUploadThumb.removeView(frameAudioVideo);
                                                llUploadThumb.removeView(frameSelectedPhoto);
                                                llUploadThumb.addView(frameSelectedPhoto);
                                                llUploadThumb.addView(frameAudioVideo);
                                            }
                                        }
                                    }
                                });
                    }
                }, 3000);
            } else if (TextUtils.isEmpty(videoPath) && TextUtils.isEmpty(imagePath)) {
                frameSelectedPhoto.setVisibility(View.GONE);
                imageViewDefault.setVisibility(View.VISIBLE);
                textViewEditPhoto.setText("Add photo");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any title change counts as an unsaved change. The drawable only signals whether
                // the trimmed title is empty; uploadStory runs its own title check.
                isChanges = true;
                if (TextUtils.isEmpty(edtTitle.getText().toString().trim()))
                    imageViewUpload.setImageDrawable(getResources().getDrawable(R.drawable.bg_flotting_button_done_disable));
                else
                    imageViewUpload.setImageDrawable(getResources().getDrawable(R.drawable.bg_flotting_button_done));
            }
        };
        edtTitle.addTextChangedListener(watcher);

        // New story mode: the narration label and thumbnail visibility follow which of the audio
        // or video paths arrived in the extras.
        if (from.equals("0")) {
            if (TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Add narration");
            } else if (TextUtils.isEmpty(audioFile) && !TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Edit narration");
                imageVideoThumb.setVisibility(View.VISIBLE);
            } else if (!TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Edit narration");
                imageVideoThumb.setVisibility(View.GONE);
            }
        } else if (from.equals("1")) {
            // Request mode reads the request id and the photo url. The request id later goes to
            // UploadStoryService.
            story_request_id = getIntent().getExtras().getString("story_request_id");
            cover_photo_url = getIntent().getExtras().getString("cover_photo_url");
            photo_url = getIntent().getExtras().getString("photo_url");
            LogM.e("photo:" + cover_photo_url + "," + imagePath);

            if (!TextUtils.isEmpty(photo_url)) {
                frameSelectedPhoto.setVisibility(View.VISIBLE);
                imageViewDefault.setVisibility(View.GONE);
                // questionImage is set to the remote photo so that the recorded-audio branch of
                // onActivityResult treats the story as having a photo and keeps it visible.
                questionImage = photo_url;
                // Picasso loads the remote photo straight into the view, so imageSelectedWidth and
                // imageSelectedHeight are not updated on this path.
                Picasso.with(activity).load(photo_url).error(R.drawable.ic_launcher_round).into(imageSelected);
                textViewEditPhoto.setText("Edit photo");
            } else {
                frameSelectedPhoto.setVisibility(View.GONE);
                imageViewDefault.setVisibility(View.VISIBLE);
                textViewEditPhoto.setText("Add photo");
            }
            if (TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Add narration");
            } else if (TextUtils.isEmpty(audioFile) && !TextUtils.isEmpty(selectedVideosPath)) {
                textViewEditNarration.setText("Edit narration");
                frameAudioVideo.setVisibility(View.VISIBLE);
                frameAudioVideoBack.setVisibility(View.GONE);
                llUploadThumb.bringChildToFront(frameAudioVideo);
            } else if (!TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                frameAudioVideo.setVisibility(View.VISIBLE);
                frameAudioVideoBack.setVisibility(View.GONE);
                llUploadThumb.bringChildToFront(frameAudioVideo);
            }
        } else if (from.equals("2")) {
            // Edit mode. The story content arrives asynchronously from callGetDetailAPI.
            // contains_image from the extras decides whether that response's answer url is read as
            // narration.
            textViewString.setText("Edit story");
            story_id = getIntent().getExtras().getString("story_id");
            full_screen_type = getIntent().getExtras().getString("full_screen_type");
            contains_image = getIntent().getExtras().getBoolean("contains_image");
            textViewDeleteStory.setVisibility(View.VISIBLE);
            textViewUpload.setVisibility(View.VISIBLE);
            callGetDetailAPI();
        }

        // Builds dialogUpload and binds textViewMessage, textViewPercentage, progress_upload,
        // llRetry and buttonOK. The receiver, TranscdingBackground and uploadStory all use these
        // fields, so this must run before any of them.
        showUploadDialog();
    }

    /**
     * Reflects the state of UploadStoryService in the upload dialog. It only receives while
     * registered, which is between onResume and onPause.
     */
    private BroadcastReceiver uploadbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UploadStoryService.NOTIFY_ADDPOST)) {
                LogM.e("Call:", "--NOTIFY_ADDPOST");
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_UPDATE_PROCESS)) {
                // The postId extra defaults to 0 when missing. That id is used to look up the
                // upload record in Realm.
                updateProgressofRecordinExistingList(intent.getIntExtra("postId", 0));
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_FAILED)) {
                LogM.e("ProfileId_fail:", "-" + intent.getIntExtra("postId", 0));
                // Failure state: the percentage and spinner are hidden and the retry row appears.
                // Its retry button calls uploadStory again.
                textViewMessage.setText("Your story has \nfailed to upload.");
                textViewPercentage.setVisibility(View.GONE);
                progress_upload.setVisibility(View.GONE);
                llRetry.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_COMPLETED)) {
                LogM.d("dopple--------------", "onComplte broadcast:" + intent.getIntExtra("postId", 0));
                // Completion state puts the trimmed title into the thank-you message and shows the
                // OK button. Pressing OK leaves the screen.
                textViewMessage.setText("Your story \"" + edtTitle.getText().toString().trim() + "\" has been shared with\nyour Hive!");
                textViewPercentage.setVisibility(View.GONE);
                progress_upload.setVisibility(View.GONE);
                textViewTitleDialog.setText("Thank you!");
                buttonOK.setVisibility(View.VISIBLE);
                llRetry.setVisibility(View.GONE);
            } else if (intent.getAction().equals("RefreshList")) {
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Lists the service actions to listen for. The plain "RefreshList" action is accepted but
        // ignored by the receiver.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UploadStoryService.NOTIFY_ADDPOST);
        intentFilter.addAction(UploadStoryService.NOTIFY_FAILED);
        intentFilter.addAction(UploadStoryService.NOTIFY_UPDATE_PROCESS);
        intentFilter.addAction(UploadStoryService.NOTIFY_COMPLETED);
        intentFilter.addAction("RefreshList");
        registerReceiver(uploadbroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (uploadbroadcastReceiver != null) {
            try {
                // Paired with the registration in onResume, so progress broadcasts sent while this
                // screen is paused are not delivered here.
                activity.unregisterReceiver(uploadbroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Usually the receiver was already unregistered in onPause. Unregistering it again throws
        // IllegalArgumentException, which this catch absorbs.
        if (uploadbroadcastReceiver != null) {
            try {
                activity.unregisterReceiver(uploadbroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * IsPlayingStateTrans is true while the audio narration plays. isFirstPlayTrans is true when
     * the next tap must build a new player through playTrans rather than resume the paused one.
     */
    Boolean IsPlayingStateTrans = false;
    Boolean isFirstPlayTrans = true;

    // Playing from path using MEdiaPlayer. For Transcription
    public void playTrans() {
        // Any earlier player is stopped and released first, so only one MediaPlayer is ever tied
        // to audioFile.
        try {
            if (myPlayer != null) {
                if (myPlayer.isPlaying() || myPlayer.isLooping()) {
                    myPlayer.stop();

                }
                myPlayer.release();
                myPlayer = null;
            }
            myPlayer = new MediaPlayer();
            myPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // audioFile may be a local file or the remote url set by callGetDetailAPI.
            // setDataSource(String) accepts either a file path or a network url.
            myPlayer.setDataSource(audioFile);
            LogM.e("file auido:", "--" + audioFile);
            // prepare() is synchronous and blocks the calling thread until the source is ready. A
            // remote url can therefore stall the UI here.
            myPlayer.prepare();
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                }
            });

            // When playback ends, both icons go back to play and the player is released. The flags
            // are reset so that the next tap goes through playTrans again instead of calling start
            // on a released player.
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                    imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                    stopTrans();
                    IsPlayingStateTrans = false;
                    isFirstPlayTrans = true;
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and releases the player, then nulls the field so that playTrans and the null checks
     * see that no player exists.
     */
    public void stopTrans() {

        try {
            if (myPlayer != null) {
                myPlayer.stop();
                myPlayer.release();
                myPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Pauses but keeps the player. onClick resumes it later with myPlayer.start() while
     * isFirstPlayTrans is false.
     */
    public void PauseTrans() {

        try {
            if (myPlayer != null) {
                myPlayer.pause();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity returns early, so none of the fields or layouts
        // below change.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_TAGPEOPLE:
                isChanges = true;
                // The tag screen returns the full selection as parallel id and name lists. These
                // replace the old lists rather than merging with them.
                tagSelectedPeople = data.getStringArrayListExtra("tagsArray");
                tagSelectedPeopleName = data.getStringArrayListExtra("tagsArrayName");
                LogM.e("tagSelectedPeople:" + tagSelectedPeople);
                recyclerViewTags.setVisibility(View.VISIBLE);
                recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                // The adapter reports the position of an unchecked name, and the id at the same
                // position is removed, which keeps the ids parallel to the names.
                selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(String mName, int pos) {
                        tagSelectedPeople.remove(pos);
                    }
                });
                recyclerViewTags.setAdapter(selectedPeopleListAdapter);
                // ArrayList.toString gives "[12, 34]". Cutting the brackets and the ", "
                // separators yields "12,34". An empty list gives "[]", which becomes "".
                String currentString = tagSelectedPeople.toString();
                String cvsSplitBy = currentString.substring(1, currentString.length() - 1);
                tagged_user_ids = cvsSplitBy.replace(", ", ",");
                LogM.e("csv:" + tagged_user_ids);
                break;

            case REQUEST_CODE_ADDLOCATION:
                isChanges = true;
                String locationReceive = data.getStringExtra("Location");
                textViewLocation.setText(locationReceive);
                // locationSend is what the upload and edit calls send as the address. The TextView
                // only displays it.
                locationSend = locationReceive;
                textViewLocation.setTextColor(getResources().getColor(R.color.text_default));
                break;

            case REQUEST_RECORD_VIDEO:
                // Recording a video marks the media as edited, so uploadStory uploads media even
                // in edit mode. The recorded file then goes through the trimmer, which performs
                // the duration check.
                isVideoPlay = true;
                isMediaEdit = true;
                isVideo = true;
                isChanges = true;
                textViewUpload.setVisibility(View.VISIBLE);
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                String selectedPath = data.getStringExtra("video_path");
                startTrimActivity(Uri.fromFile(new File(selectedPath)), 0);
                break;

            case REQUEST_RECORD_AUDIO:

                isVideoPlay = false;
                isMediaEdit = true;
                isChanges = true;
                textViewEditNarration.setText("Edit narration");
                audioFile = data.getStringExtra("audio");
                LogM.e("audio:" + audioFile);
                isVideo = false;
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                frameAudioVideo.setVisibility(View.VISIBLE);
                textViewUpload.setVisibility(View.VISIBLE);
                imageVideoThumb.setVisibility(View.GONE);
                // With no photo from any source, the audio play bar is drawn black at full width
                // and the story is marked as media. Otherwise the photo fills the width, the play
                // icon sits above it, and the story is marked as image.
                if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(questionImage) && TextUtils.isEmpty(photo_url)) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                    layoutParams.setMargins(0, 0, 0, 0);
                    imageVideoAudioPlayAudioOnly.setBackgroundColor(getResources().getColor(R.color.black));
                    imageVideoAudioPlayAudioOnly.setLayoutParams(layoutParams);
                    contains_image = false;
                    full_screen_type = "media";
                } else {
                    imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);
                    llUploadThumb.bringChildToFront(imageVideoAudioPlayAudioOnly);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    layoutParams.setMargins(0, 0, 0, 0);
                    frameSelectedPhoto.setLayoutParams(layoutParams);
                    frameSelectedPhoto.setVisibility(View.VISIBLE);
                    frameAudioVideo.setVisibility(View.GONE);
                    contains_image = false;
                    full_screen_type = "image";
                }
                // Whichever branch ran, both video frames end hidden and only the audio play icon
                // stays visible, because this narration has no picture.
                frameAudioVideoBack.setVisibility(View.GONE);
                frameAudioVideo.setVisibility(View.GONE);
                imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);

                break;

            case REQUEST_TAKE_GALLERY_VIDEO:
                // A content uri from the picker cannot be opened as a file path, so the stream is
                // first copied into a tempFile.mp4 in the cache. The trimmer then opens that copy;
                // a video that cannot be copied leaves the form as it was.
                String selectedImagePath = getImagePathFromInputStreamUri(data.getData(), 0);
                if (selectedImagePath == null) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Unable to load the selected video!");
                    break;
                }
                isVideoPlay = true;
                isMediaEdit = true;
                isVideo = true;
                isChanges = true;
                textViewUpload.setVisibility(View.VISIBLE);
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                Uri selectedImageUri = data.getData();
                startTrimActivity(Uri.fromFile(new File(selectedImagePath)), 0);
                break;
            case REQUEST_TAKE_GALLERY_AUDIO:
                isVideoPlay = false;
                isMediaEdit = true;
                isChanges = true;
                selectedImageUri = data.getData();
                // The picked audio is copied to tempFile.mp3 in the cache. A later pick overwrites
                // it. Unlike the recorded-audio branch, this one leaves full_screen_type as it
                // was.
                audioFile = getImagePathFromInputStreamUri(selectedImageUri, 1);
                LogM.e("audio:" + audioFile);
                isVideo = false;
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                textViewUpload.setVisibility(View.VISIBLE);
                imageVideoThumb.setVisibility(View.GONE);
                contains_image = false;
                if (TextUtils.isEmpty(imagePath) && TextUtils.isEmpty(questionImage)) {
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                    layoutParams.setMargins(0, 0, 0, 0);
                    imageVideoAudioPlayAudioOnly.setBackgroundColor(getResources().getColor(R.color.black));
                    imageVideoAudioPlayAudioOnly.setLayoutParams(layoutParams);
                } else {
                    imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);
                    llUploadThumb.bringChildToFront(imageVideoAudioPlayAudioOnly);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                    layoutParams.setMargins(0, 0, 0, 0);
                    frameSelectedPhoto.setLayoutParams(layoutParams);
                    frameSelectedPhoto.setVisibility(View.VISIBLE);
                    frameAudioVideo.setVisibility(View.GONE);
                }
                frameAudioVideoBack.setVisibility(View.GONE);
                frameAudioVideo.setVisibility(View.GONE);
                imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);
                break;

            case REQUEST_TRIMMER:
                // The trimmer's output path. A non-empty path becomes the narration video. An
                // empty one means the user asked to pick again, which the else branch handles.
                selectedVideosPath = data.getStringExtra("video_path");
                if (!TextUtils.isEmpty(selectedVideosPath)) {
                    frameAudioVideo.setVisibility(View.VISIBLE);
                    textViewEditNarration.setText("Edit narration");
                    imageVideoThumb.setVisibility(View.VISIBLE);
                    contains_image = false;
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();

                    try {
                        retriever.setDataSource(selectedVideosPath);
                        // 1000000 microseconds is the frame near 1 s, snapped to the nearest key
                        // frame.
                        Bitmap frame2 = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        Glide.with(activity).asBitmap().load(frame2)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                        imageVideoThumb.setImageBitmap(resource);
                                        imageVideoThumbBack.setImageBitmap(resource);
                                        imageVideoThumb.setVisibility(View.VISIBLE);

                                        // These are the on-screen sizes of the photo view, not of
                                        // a bitmap. getWidth and getHeight return 0 when the view
                                        // has not been laid out or is gone.
                                        imageSelectedHeight = imageSelected.getHeight();
                                        imageSelectedWidth = imageSelected.getWidth();

                                        imageVideoThumbHeight = resource.getHeight();
                                        imageVideoThumbWidth = resource.getWidth();
                                        Log.d("SD:","imageVideoThumbWidth: "+imageVideoThumbWidth +" :: "+imageVideoThumbHeight);
                                        if (imageVideoThumbWidth > imageVideoThumbHeight) {
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                            imageVideoThumbBack.setLayoutParams(layoutParams);
                                        } else {
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                            imageVideoThumbBack.setLayoutParams(layoutParams);
                                        }

                                        if (!TextUtils.isEmpty(full_screen_type)) {
                                            // Media mode after trimming: the photo becomes a
                                            // 340-wide box for a portrait thumbnail, otherwise
                                            // 480-wide, and keeps the photo aspect. A 600x400 view
                                            // in the 480 case gives 480 / 1.5 = 320 pixels of
                                            // height.
                                            if (full_screen_type.equalsIgnoreCase("media")) {
                                                if (imageVideoThumbHeight > imageVideoThumbWidth) {

                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(340,
                                                            (int) (340 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                } else {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(480,
                                                            (int) (480 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                }
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                layoutParams.setMargins(0, 0, 0, 0);
                                                frameAudioVideoBack.setLayoutParams(layoutParams);
                                                imageViewDefault.setVisibility(View.GONE);
                                                frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                frameAudioVideo.setVisibility(View.GONE);
                                                frameAudioVideoBack.setVisibility(View.VISIBLE);
                                                llUploadThumb.bringChildToFront(frameSelectedPhoto);

                                            } else {
                                                // Image mode after trimming: the photo gets the
                                                // view's max width at the fixed height. The video
                                                // box is 380 wide with the thumbnail's aspect in
                                                // both branches, then re-added last so it draws on
                                                // top.
                                                imageSelectedWidth = imageSelected.getMaxWidth();
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSelected.getMaxWidth(), getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                                                layoutParams.setMargins(0, 0, 0, 0);
                                                imageSelected.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                                imageSelected.setLayoutParams(layoutParams);
                                                if (imageSelectedHeight > imageSelectedWidth) {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                            (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameAudioVideo.setLayoutParams(layoutParams0);
                                                } else {
                                                    FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                            (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                    layoutParams0.setMargins(0, 0, 0, 0);
                                                    frameAudioVideo.setLayoutParams(layoutParams0);
                                                }
                                                imageViewDefault.setVisibility(View.GONE);
                                                frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                imageSelected.setVisibility(View.VISIBLE);
                                                frameAudioVideo.setVisibility(View.VISIBLE);
                                                frameAudioVideoBack.setVisibility(View.GONE);
                                                llUploadThumb.removeView(frameAudioVideo);
                                                llUploadThumb.removeView(frameSelectedPhoto);
                                                llUploadThumb.addView(frameSelectedPhoto);
                                                llUploadThumb.addView(frameAudioVideo);
                                            }
                                        }
                                    }
                                });
                    } catch (Exception ex) {
                        Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + ex);
                    } finally {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // An empty trimmer result restarts capture. A TYPE of 0 reopens the camera
                    // recorder, and any other value opens the system video picker.
                    if (data.getIntExtra("TYPE", 0) == 0) {
                        Intent i = new Intent(this, CameraActivity.class);
                        i.putExtra("PostVideo", "true");
                        startActivityForResult(i, REQUEST_RECORD_VIDEO);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                    }
                }
                break;

            case ACTION_REQUEST_GALLERY:
                LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000);
                mImageCaptureUri = data.getData();
                Intent intent = new Intent(activity, ImageCropActivity.class);
                // The picked image is copied into tempFile.jpg in the cache, and that path is
                // handed to the crop screen, whose result returns under REQUEST_IMAGE_CROP.
                intent.putExtra("fileuri", getImagePathFromInputStreamUri(mImageCaptureUri));
                startActivityForResult(intent, REQUEST_IMAGE_CROP);
                break;

            case REQUEST_IMAGE_CROP:
                String path = data.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + path);
                LogM.e("log_tag", "onActivity:" + System.currentTimeMillis() / 1000);
                progressUtils.showProgressDialog("Image processing...");
                // imagePath now points at the cropped file. It is what uploadStory and
                // callEditStoryAPI send as the story photo.
                imagePath = path;
                frameSelectedPhoto.setVisibility(View.VISIBLE);
                imageViewDefault.setVisibility(View.GONE);
                textViewEditPhoto.setText("Edit photo");
                LogM.e("path::-" + imagePath + ":" + path);
                Glide.with(activity).asBitmap().load(imagePath)
                        .into(new SimpleTarget<Bitmap>() {

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                progressUtils.dismissProgressDialog();
                                imageSelectedWidth = resource.getWidth();
                                imageSelectedHeight = resource.getHeight();
                                Log.d("SD:","imageSelectedWidth: "+imageSelectedWidth +"::"+imageSelectedHeight);
                                imageSelected.setImageBitmap(resource);
                                if (!TextUtils.isEmpty(full_screen_type)) {
                                    // Media mode: the photo box is 340 wide over a portrait
                                    // thumbnail and 60 wide otherwise, with height from the photo
                                    // aspect. A 600x400 photo at 60 wide gives 60 / 1.5 = 40
                                    // pixels.
                                    if (full_screen_type.equalsIgnoreCase("media")) {
                                        if (imageVideoThumbHeight > imageVideoThumbWidth) {
                                            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(340,
                                                    (int) (340 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                            layoutParams0.setMargins(0, 0, 0, 0);
                                            frameSelectedPhoto.setLayoutParams(layoutParams0);
                                        } else {
                                            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(60,
                                                    (int) (60 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                            layoutParams0.setMargins(0, 0, 0, 0);
                                            frameSelectedPhoto.setLayoutParams(layoutParams0);
                                        }
                                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.setMargins(0, 0, 0, 0);
                                        frameAudioVideoBack.setLayoutParams(layoutParams);
                                        imageViewDefault.setVisibility(View.GONE);
                                        frameSelectedPhoto.setVisibility(View.VISIBLE);
                                        frameAudioVideo.setVisibility(View.GONE);
                                        frameAudioVideoBack.setVisibility(View.VISIBLE);
                                        llUploadThumb.bringChildToFront(frameSelectedPhoto);
                                    } else {
                                        // Both branches overwrite imageSelectedWidth with the
                                        // view's max width. The orientation test below therefore
                                        // compares the bitmap height with that max width, not with
                                        // the bitmap width.
                                        if (imageSelectedWidth < 200) {
                                            Log.d("imageSelected", "imageSelected < 200");
                                            imageSelectedWidth = imageSelected.getMaxWidth();
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSelected.getMaxWidth(), getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                                            layoutParams.setMargins(0, 0, 0, 0);
                                            imageSelected.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                            imageSelected.setLayoutParams(layoutParams);
                                        } else {
                                            imageSelectedWidth = imageSelected.getMaxWidth();
                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSelectedWidth, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                            Log.d("imageSelected", "imageSelected > 200");
                                            layoutParams.setMargins(0, 0, 0, 0);
                                            imageSelected.setLayoutParams(layoutParams);
                                            frameSelectedPhoto.setLayoutParams(layoutParams);
                                        }
                                        if (imageSelectedHeight > imageSelectedWidth) {
                                            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                    (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                            layoutParams0.setMargins(0, 0, 0, 0);
                                            frameAudioVideo.setLayoutParams(layoutParams0);
                                        } else {
                                            FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                    (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                            layoutParams0.setMargins(0, 0, 0, 0);
                                            frameAudioVideo.setLayoutParams(layoutParams0);
                                        }
                                        imageViewDefault.setVisibility(View.GONE);
                                        frameSelectedPhoto.setVisibility(View.VISIBLE);
                                        imageSelected.setVisibility(View.VISIBLE);
                                        frameAudioVideo.setVisibility(View.VISIBLE);
                                        frameAudioVideoBack.setVisibility(View.GONE);
                                        llUploadThumb.removeView(frameAudioVideo);
                                        llUploadThumb.removeView(frameSelectedPhoto);
                                        llUploadThumb.addView(frameSelectedPhoto);
                                        llUploadThumb.addView(frameAudioVideo);
                                    }
                                }
                            }
                        });
                break;

            case ACTION_REQUEST_CAMERA:
                String picturePath = "";
                try {
                    // FileUtil.from turns the camera's output uri into a file. If it throws
                    // IOException, picturePath stays "" and the crop screen is still started with
                    // that empty path.
                    picturePath = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Intent intent2 = new Intent(activity, ImageCropActivity.class);
                intent2.putExtra("fileuri", picturePath);
                startActivityForResult(intent2, REQUEST_IMAGE_CROP);
                break;
        }
    }

    /**
     * Looks up the file path stored in the media provider's DATA column, reading only the first
     * row. An empty result makes getString throw. The finally block closes the cursor on every
     * path.
     */
    public String getRealPathFromURI(Context mContext, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = mContext.getContentResolver().query(contentUri, proj, null, null, null);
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
     * Copies the content behind the uri (e.g. from another app) into a temporary file.
     * @return the path of the temporary file, or null if it could not be created
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        String filePath = null;

        // Only a uri with an authority is opened. Any other uri returns null without reading.
        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = getContentResolver().openInputStream(uri); // context needed
                // The whole stream is copied to the fixed cache file, and its path is returned so
                // that file-based code such as the crop screen can open it.
                filePath = createTemporalFileFrom(is).getPath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The input stream is closed in finally, so it is released whether or not the copy
                // succeeded.
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * @inputStream InputStream of a file from othe App like google photos, dropbox, local files
     * @return the temporary file holding the stream's content, or null if the stream is null
     * @throws IOException
     */
    private File createTemporalFileFrom(InputStream inputStream) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            // Copies in 8 KB chunks and writes only the bytes each read returned, so the last
            // chunk is not padded. A 20000-byte stream is written as 8192, 8192 and 3616 bytes.
            // read returns -1 at the end.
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
     * Always the same name in the cache directory, so each image copy replaces the previous one.
     */
    private File createTemporalFile() {
        return new File(getExternalCacheDir(), "tempFile.jpg"); // context needed
    }

    /**
     * Copies the content behind the uri (e.g. from another app) into a temporary video (type 0) or audio file.
     * @return the path of the temporary file, or null if it could not be created
     */
    public String getImagePathFromInputStreamUri(Uri uri, int type) {
        String filePath = null;

        if (uri.getAuthority() != null) {
            InputStream is = null;
            try {
                is = getContentResolver().openInputStream(uri); // context needed
                // The type passes through to choose the file extension: 0 for video, anything else
                // for audio.
                filePath = createTemporalFileFrom(is, type).getPath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return filePath;
    }

    /**
     * @inputStream InputStream of a file from othe App like google photos, dropbox, local files
     * @return the temporary file holding the stream's content, or null if the stream is null
     * @throws IOException
     */
    private File createTemporalFileFrom(InputStream inputStream, int type) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile(type);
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

    private File createTemporalFile(int type) {
        // Type 0 gives tempFile.mp4 and any other type gives tempFile.mp3. Both names are fixed,
        // so a new pick overwrites the copy the previous pick left there.
        if (type == 0) {
            return new File(getExternalCacheDir(), "tempFile.mp4"); // context needed
        } else {
            return new File(getExternalCacheDir(), "tempFile.mp3");
        }
    }

    /**
     * Opens the trimmer if the video is between 3 and 300 seconds long.
     */
    private void startTrimActivity(@NonNull Uri uri, int type) {
        long mediaDuration1 = VideoUtility.durationOfVideo(activity, uri);
        Log.i("MEDIA_DURATIOn____2", "ADD++++" + mediaDuration1);
        // The duration is divided by 1000 with integer division before the limits are checked.
        // 2999 becomes 2 and is rejected, 300999 becomes 300 and passes, and 301000 becomes 301
        // and is rejected.
        long temp_mediaDuration1 = (mediaDuration1 / 1000);
        if (temp_mediaDuration1 > 300 || temp_mediaDuration1 < 3) {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
            return;
        }
        Intent intent = new Intent(this, VideoTrimmerActivity.class);
        intent.putExtra("EXTRA_VIDEO_PATH", FileUtils.getPath(this, uri));
        // The trimmer receives a file path, the total duration from MediaPlayer, a FROM of 2 and
        // the documentary id. Its answer comes back under REQUEST_TRIMMER.
        intent.putExtra("VIDEO_TOTAL_DURATION", getMediaDuration(uri));
        intent.putExtra("FROM", 2);
        intent.putExtra("TYPE", type);
        intent.putExtra("IMAGEPATH", "");
        intent.putExtra("documentary_id", documentary_id);
        startActivityForResult(intent, REQUEST_TRIMMER);
    }

    /**
     * method get media duration
     */
    private int getMediaDuration(Uri uri) {
        // MediaPlayer.create prepares a player just to read the length. getDuration reports it in
        // milliseconds.
        MediaPlayer mp = MediaPlayer.create(this, uri);
        if (mp == null) return 0;
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Rotates by angle degrees with filtering. createBitmap sizes the result to the rotated
     * bounds, so rotating a 400x300 bitmap by 90 gives 300x400.
     */
    public static Bitmap rotateImage(final Bitmap source, final float angle) {
        final Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * State shared between videoComrpessing and TranscdingBackground: the output folder, the
     * output file, the library work folder and the path of its log.
     */
    String demoVideoFolder = null;
    public String demoVideoPath;
    /**
     * True from onPreExecute until onPostExecute of the transcoding task.
     */
    private boolean isCompressionRunning;
    private boolean commandValidationFailedFlag;
    private String mFilePath, workFolder, vkLogPath;
    /**
     * Local path or url of the audio narration. Empty means there is no audio.
     */
    private String audioFile = "";
    /**
     * Path of the narration video: from the extras, the trimmer, or the remote url from
     * callGetDetailAPI.
     */
    private String selectedVideosPath = "";

    /**
     * Checks only the upper duration limit here; uploadStory checks the lower limit before
     * calling. Prepares the folders and library files, then starts the background transcode.
     */
    private void videoComrpessing(Uri selectedImageUri) {
        long mediaDuration1 = VideoUtility.durationOfVideo(activity, selectedImageUri);
        long temp_mediaDuration = mediaDuration1 / 1000;
        if (temp_mediaDuration > 300) {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
            return;
        }
        LogM.e("path:" + selectedImageUri.getPath());
        LogM.e("uri:" + selectedImageUri);
        try {
            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity";
            File f = new File(demoVideoFolder);
            if (!f.exists())
                f.mkdirs();
            // The transcode input is selectedVideoPath, so uploadStory must set it before calling
            // this method.
            demoVideoPath = selectedVideoPath;
            // The ffmpeg library works in the app's private files directory, which holds its
            // license copy and the vk.log that onPostExecute reads.
            workFolder = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
            vkLogPath = workFolder + "vk.log";
            try {
                // Asks the media scanner to index the output folder so its files show up to other
                // apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(demoVideoFolder)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
            GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);
            // The transcode starts only if the input file exists and is non-empty. Otherwise
            // nothing is uploaded and no dialog appears.
            if (demoVideoPath != null && GeneralUtils.checkIfFileExistAndNotEmpty(demoVideoPath)) {

                /**
                 * running transcoding
                 */
                TranscdingBackground trans = new TranscdingBackground(this);
                trans.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs ffmpeg off the UI thread, then starts UploadStoryService with the compressed file, or
     * with the original if compression produced nothing. The dialog moves from compressing to
     * uploading.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
        String commandStr;

        /**
         * Supplies the power service for the wake lock. It takes the enclosing activity field; the
         * constructor stores nothing.
         */
        Activity _act = activity;

        public TranscdingBackground(Activity act) {
        }

        @Override
        protected void onPreExecute() {
            // Puts the shared upload dialog into its compressing state before the background work
            // starts.
            dialogUpload.show();
            textViewTitleDialog.setText("Please wait");
            textViewMessage.setText("Video is compressing...");
            textViewPercentage.setVisibility(View.GONE);
            progress_upload.setVisibility(View.VISIBLE);
            llRetry.setVisibility(View.GONE);
            buttonOK.setVisibility(View.GONE);
            isCompressionRunning = true;
            String root = Environment.getExternalStorageDirectory().getAbsolutePath();

            String pathToVideo = root + "/Posterity";
            File videoDirectory = new File(pathToVideo);
            if (!videoDirectory.exists())
                videoDirectory.mkdirs();
            // The millisecond timestamp gives each run its own output file, so one run cannot
            // overwrite another's result.
            mFilePath = Environment.getExternalStorageDirectory() + "/Posterity/Posterity_" + Calendar.getInstance().getTimeInMillis() + ".mp4";
            LogM.e("mFilePath:", "--" + mFilePath);
        }

        @Override
        protected Integer doInBackground(String... paths) {
            LogM.i("ffmpeg4android", "doInBackground started...");

            // delete previous log
            boolean deleted = GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
            // onPostExecute reads its status from vk.log, so removing the old log makes sure that
            // status comes from this run.
            LogM.i("ffmpeg4android", "vk deleted: " + deleted);

            PowerManager mgr = (PowerManager) _act.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running if the screen turns off during a long
            // transcode. It is released in the finally block below.
            PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            LogM.d("ffmpeg4android", "Acquire wake lock");
            wakeLock.acquire();
            // -y overwrites the output, -s 1280x720 scales the frames, -vcodec mpeg4 with -b 3000k
            // sets the codec and bitrate, and -strict experimental allows encoders the library
            // marks experimental.
            commandStr = "ffmpeg -y -i " + selectedVideoPath + " -strict experimental -s 1280x720 -vcodec mpeg4 -b 3000k " + mFilePath;

            /* running command */
            LoadJNI vk = new LoadJNI();
            try {
                vk.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
            } catch (CommandValidationException e) {
                LogM.e("vk run exeption.", e.getMessage());
                commandValidationFailedFlag = true;
                FileUtils.copyFileanotherFolderFolder(selectedVideoPath, mFilePath);
            } catch (Throwable e) {
                LogM.e("vk run exeption.", e.getMessage());
                FileUtils.copyFileanotherFolderFolder(selectedVideoPath, mFilePath);
            } finally {
                if (wakeLock.isHeld())
                    wakeLock.release();
                else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }

            Log.i("ffmpeg4android", "doInBackground finished");
            return 0;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg4android", "onCancelled");
            super.onCancelled();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Log.i("ffmpeg4android", "onPostExecute");

            isCompressionRunning = false;
            String status = "";
            if (commandValidationFailedFlag) {
                status = "Command Vaidation Failed";  // no post execution indication from jni in this case
            } else {
                // Without a validation failure, the status line is read from this run's vk.log.
                // Only the exact "Ok" and "Failed" strings below get a toast.
                status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
            }
            LogM.e("ffmpeg error", "" + status);
            if (status.equals("Transcoding Status: Failed")) {
                Toast.makeText(activity,
                        "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
            } else if (status.equals("Transcoding Status: Ok")) {
                Toast.makeText(activity,
                        "Compressing success", Toast.LENGTH_LONG).show();
            }
            LogM.e("mFilePath::::", "--" + mFilePath);
            // upload the compressed file if it is not empty, otherwise the original one
            long length = new File(mFilePath).length() / 1024;
            // The size is in whole KB. An 800-byte output gives 0 and falls back to the original
            // video, while a 1536-byte output gives 1 and is uploaded.
            int len = Integer.parseInt(String.valueOf(length));
            if (len > 0) {
                // The duration is checked again on the output file, using the same 300 s limit as
                // uploadStory.
                long mediaDuration1 = VideoUtility.durationOfVideo(activity, Uri.parse(mFilePath));
                long temp_mediaDuration = mediaDuration1 / 1000;
                if (temp_mediaDuration > 300) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                } else {
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent intent1 = new Intent(activity, UploadStoryService.class);
                        // This task only starts from the video branch of uploadStory, where
                        // isVideo is true, so the compressed file goes up as type 0.
                        if (isVideo) {
                            intent1.putExtra("type", 0);
                            intent1.putExtra("path", mFilePath);
                        } else {
                            intent1.putExtra("type", 1);
                            intent1.putExtra("path", audioFile);
                        }
                        intent1.putExtra("create", create);
                        intent1.putExtra("imagePath", imagePath);
                        intent1.putExtra("title", edtTitle.getText().toString());
                        intent1.putExtra("tagged_user_ids", tagged_user_ids);
                        intent1.putExtra("documentary_id", documentary_id);
                        intent1.putExtra("address", locationSend);
                        intent1.putExtra("latitude", "23.56236");
                        intent1.putExtra("longitude", "72.23589");
                        intent1.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        intent1.putExtra("posted_date", textViewDate.getText().toString());
                        intent1.putExtra("from", from);
                        intent1.putExtra("story_request_id", story_request_id);
                        intent1.putExtra("story_id", story_id);
                        intent1.putExtra("notiId", VideoUtility.getNotificationID());
                        intent1.putExtra("full_screen_type", full_screen_type);
                        intent1.putExtra("contains_image", contains_image);
                        // From API 26 a service started while the app may be in the background
                        // must use startForegroundService.
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.startForegroundService(intent1);
                        } else {
                            activity.startService(intent1);
                        }
                    }

                }
            } else {
                // Fallback when the output is empty: the original selectedVideoPath is checked and
                // uploaded with the same extras.
                long mediaDuration1 = VideoUtility.durationOfVideo(activity, Uri.parse(selectedVideoPath));
                long temp_mediaDuration = mediaDuration1 / 1000;
                if (temp_mediaDuration > 300) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                } else {
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent intent1 = new Intent(activity, UploadStoryService.class);
                        if (isVideo) {
                            intent1.putExtra("type", 0);
                            intent1.putExtra("path", selectedVideoPath);
                        } else {
                            intent1.putExtra("type", 1);
                            intent1.putExtra("path", audioFile);
                        }
                        intent1.putExtra("create", create);
                        intent1.putExtra("imagePath", imagePath);
                        intent1.putExtra("title", edtTitle.getText().toString());
                        intent1.putExtra("tagged_user_ids", tagged_user_ids);
                        intent1.putExtra("documentary_id", documentary_id);
                        intent1.putExtra("address", locationSend);
                        intent1.putExtra("latitude", "23.56236");
                        intent1.putExtra("longitude", "72.23589");
                        intent1.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        intent1.putExtra("posted_date", textViewDate.getText().toString());
                        intent1.putExtra("from", from);
                        intent1.putExtra("story_request_id", story_request_id);
                        intent1.putExtra("story_id", story_id);
                        intent1.putExtra("notiId", VideoUtility.getNotificationID());
                        intent1.putExtra("full_screen_type", full_screen_type);
                        intent1.putExtra("contains_image", contains_image);
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.startForegroundService(intent1);
                        } else {
                            activity.startService(intent1);
                        }
                    }
                }
            }
            // Leaves the dialog in its upload state. From here on the receiver updates the
            // percentage, the failure row and the completion text.
            textViewMessage.setText(getResources().getString(R.string.upload_message));
            buttonOK.setVisibility(View.GONE);
            textViewPercentage.setVisibility(View.VISIBLE);
            progress_upload.setVisibility(View.GONE);
        }
    }

    private void updateProgressofRecordinExistingList(int id) {
        LogM.i("update progress at. . .", id + "");
        // Reads the upload record whose question_id equals the broadcast's postId. The percentage
        // shown is whatever the service last stored in Realm.
        Realm realm = Realm.getDefaultInstance();
        DataBean dataBean = realm.where(DataBean.class).equalTo("question_id", id).findFirst();
        try {
            llRetry.setVisibility(View.GONE);
            textViewPercentage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getResources().getString(R.string.upload_message));
            progress_upload.setVisibility(View.GONE);
            buttonOK.setVisibility(View.GONE);
            // If no record matches, dataBean is null and this line throws. The catch keeps the
            // visibility changes made above, and the Realm is still closed afterwards.
            textViewPercentage.setText(dataBean.getProgress() + "%");
            // At 100 percent the bytes are sent, so the percentage is swapped for the processing
            // message and the spinner.
            if (dataBean.getProgress() == 100) {
                textViewPercentage.setVisibility(View.GONE);
                textViewMessage.setText(getResources().getString(R.string.upload_message_process));
                progress_upload.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        realm.close();
    }

    /**
     * Opens the date picker seeded with the date already shown, or today if the label still reads
     * "Add date". The earliest selectable day is the fixed lower bound parsed below.
     */
    private void selectDate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
        String currentDate = sdf1.format(c.getTime());
        Date minimumDate = null, maximumDate = null, selectedDate = null;
        String selectedStringDate = "";
        // "Add date" is the label's unset value. Any other text is parsed with the "MMM dd,yyyy"
        // pattern.
        if (!textViewDate.getText().toString().equals("Add date")) {
            selectedStringDate = textViewDate.getText().toString();
            try {
                selectedDate = sdf2.parse(selectedStringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            selectedStringDate = sdf1.format(c.getTime());
            try {
                selectedDate = sdf1.parse(selectedStringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        try {
            minimumDate = sdf1.parse("01/01/1900");
            maximumDate = sdf1.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long minDate = minimumDate.getTime();
        long maxDate = maximumDate.getTime();
        long givenDate = selectedDate.getTime();
        // The picker is built once and reused. givenDate therefore seeds only the first opening,
        // and later openings show whatever the dialog last held.
        if (myDatePickerDialog == null) {
            myDatePickerDialog = new MyDatePickerDialog(activity, minDate, -1, givenDate, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    SimpleDateFormat format = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                    Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    Date date = calendar.getTime();
                    String dayOfTheWeek = new SimpleDateFormat("MMM", Locale.getDefault()).format(calendar.getTime());
                    String stringDate = format.format(date);
                    // The label is assembled as the short month name, a space, the unpadded day, a
                    // comma, a space and the year. This is the string sent as posted_date.
                    textViewDate.setText(String.valueOf(dayOfTheWeek + " " + dayOfMonth + ", " + year));
                    textViewDate.setTextColor(getResources().getColor(R.color.text_default));
                    isChanges = true;
                }
            });
        }
        myDatePickerDialog.show();
    }

    /**
     * Bottom sheet for choosing the narration kind. The audio rows open the recorder, the video
     * rows open the camera or gallery chooser, and the last row only closes the sheet.
     */
    private void openBottomDialog() {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_bottomshit_upload_option, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(view);

        LinearLayout ll1 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll3);

        TextView textViewLabel1 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel1);
        TextView textViewLabel2 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView textViewLabel = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel);
        TextView textViewLabel3 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel3);

        LinearLayout llAudio = (LinearLayout) bottomSheetDialog.findViewById(R.id.llAudio);
        LinearLayout llVideo = (LinearLayout) bottomSheetDialog.findViewById(R.id.llVideo);

        textViewLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(AddStoryDetailNewActivity.this, RecordAudioActivity.class);
                intent.putExtra("storyTitle", edtTitle.getText().toString());
                intent.putExtra("from", from);
                intent.putExtra("questionImage", questionImage);
                // In request mode the recorder receives an empty imagePath, and the photo reaches
                // it only through questionImage.
                if (from.equals("1"))
                    intent.putExtra("imagePath", "");
                else
                    intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        llAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(AddStoryDetailNewActivity.this, RecordAudioActivity.class);
                intent.putExtra("storyTitle", edtTitle.getText().toString());
                intent.putExtra("from", from);
                intent.putExtra("questionImage", questionImage);
                if (from.equals("1"))
                    intent.putExtra("imagePath", "");
                else
                    intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // The sheet is dismissed before the next dialog opens, so the two are never shown
                // together.
                showSelectOptionDialogVideo();
            }
        });
        textViewLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showSelectOptionDialogVideo();
            }
        });
        llVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showSelectOptionDialogVideo();

            }
        });
        textViewLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
        bottomSheetDialog.show();
    }

    /**
     * A two-item chooser. Index 0 records with CameraActivity, index 1 picks from the gallery
     * after a permission check. Both results end in the trimmer.
     */
    private void showSelectOptionDialogVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int res = 0;
        builder.setIcon(res);
        builder.setTitle("Select Video");
        builder.setNegativeButton("Cancel", null);
        CharSequence[] items = {"Camera", "Gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent i = new Intent(AddStoryDetailNewActivity.this, CameraActivity.class);
                    i.putExtra("PostVideo", "true");
                    startActivityForResult(i, REQUEST_RECORD_VIDEO);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (which == 1) {
                    int PermissionCheckRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int PermissionCheckCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
                    // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is non-zero
                    // exactly when either permission is missing.
                    if (PermissionCheckRead + PermissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
                        Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};

                        permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                            @Override
                            public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                                if (allGranted) {
                                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    intent.setType("video/*");
                                    startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanentlyDeniedPermissions) {
                                LogM.e("onDenied:", "--onPermissionDenied");
                                // Only a permanent denial shows the settings dialog. An ordinary
                                // denial leaves the screen unchanged.
                                if (permanentlyDeniedPermissions.size() > 0) {
                                    AlertUtils.displayNeverAskAgainDialog(activity);
                                }
                            }
                        });
                    } else {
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
     * Audio chooser. Index 0 opens the recorder, and index 1 opens the system audio picker once
     * storage write permission is granted.
     */
    private void showSelectOptionDialogAudio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int res = 0;
        builder.setIcon(res);
        builder.setTitle("Select");
        builder.setNegativeButton("Cancel", null);
        CharSequence[] items = {"Record", "Select from gallery"};
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    Intent intent = new Intent(AddStoryDetailNewActivity.this, RecordAudioActivity.class);
                    intent.putExtra("storyTitle", edtTitle.getText().toString());
                    intent.putExtra("from", from);
                    intent.putExtra("questionImage", questionImage);
                    intent.putExtra("imagePath", imagePath);
                    startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else if (which == 1) {
                    int PermissionCheckRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (PermissionCheckRead != PackageManager.PERMISSION_GRANTED) {
                        Permission[] permissions = new Permission[]{Permission.WRITE_EXTERNAL_STORAGE};

                        permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                            @Override
                            public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                                if (allGranted) {
                                    Intent intent = new Intent();
                                    intent.setType("audio/*");
                                    intent.setAction(Intent.ACTION_GET_CONTENT);
                                    startActivityForResult(Intent.createChooser(intent, "Select Audio"), REQUEST_TAKE_GALLERY_AUDIO);
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanentlyDeniedPermissions) {
                                LogM.e("onDenied:", "--onPermissionDenied");
                                if (permanentlyDeniedPermissions.size() > 0) {
                                    AlertUtils.displayNeverAskAgainDialog(activity);
                                }
                            }
                        });
                    } else {
                        Intent intent = new Intent();
                        intent.setType("audio/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, "Select Audio"), REQUEST_TAKE_GALLERY_AUDIO);
                    }
                }
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    /**
     * Builds the dialog once and binds its views to fields shared with the receiver and the
     * transcode task. It cannot be cancelled with back, so it closes only through its buttons.
     */
    public void showUploadDialog() {
        dialogUpload = new Dialog(activity, R.style.Theme_Dialog);
        dialogUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpload.setCancelable(false);
        dialogUpload.setContentView(R.layout.dailog_upload_progress);
        dialogUpload.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        textViewPercentage = (TextView) dialogUpload.findViewById(R.id.textViewPercentage);
        textViewMessage = (TextView) dialogUpload.findViewById(R.id.textViewMessage);
        textViewTitleDialog = (TextView) dialogUpload.findViewById(R.id.textViewTitleDialog);
        progress_upload = (ProgressBar) dialogUpload.findViewById(R.id.progress_upload);
        llRetry = (LinearLayout) dialogUpload.findViewById(R.id.llRetry);

        Button buttonRetry = (Button) dialogUpload.findViewById(R.id.buttonRetry);
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry runs the whole uploadStory again, including the title check and a new
                // compression for videos.
                if (InternetUtils.checkAndShowAlert(activity)) {
                    uploadStory();
                }
            }
        });
        Button buttonCancel = (Button) dialogUpload.findViewById(R.id.buttonCancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpload.dismiss();
            }
        });

        buttonOK = (Button) dialogUpload.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogUpload.dismiss();
                // Sets a preference flag telling the documentary detail screen to reload. In
                // request mode the inbox flag is set too, and the detail screen is opened before
                // this one finishes.
                Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);
                if (from.equals("1")) {
                    Pref.setValueboolean(activity, PrefKey.REFRESHINBOXDETAIL, true);
                    Intent intent = new Intent(activity, DocumentaryDetailActivity.class);
                    intent.putExtra("from", 1);
                    intent.putExtra("documentary_id", documentary_id);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shown after a successful metadata edit. It reassigns the shared buttonOK field to this
     * dialog's button, so later visibility changes touch this button instead.
     */
    public void showEditDialog() {
        dialogEdit = new Dialog(activity, R.style.Theme_Dialog);
        dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEdit.setCancelable(false);
        dialogEdit.setContentView(R.layout.dailog_edit);
        dialogEdit.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        buttonOK = (Button) dialogEdit.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogEdit.dismiss();
                Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);
                finish();
            }
        });
        dialogEdit.show();
    }

    public void checkIsValidate() {
        // With unsaved changes the user must confirm before leaving. Otherwise the screen closes
        // at once with the reverse slide.
        if (isChanges) {
            dialog = AlertUtils.showAlertWithAction(this, getResources().getString(R.string.back_popup_label_addStory), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) dialog.dismiss();
                        }
                    }
            );
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }
    }

    @Override
    public void onClick(View v) {
        // Click dispatcher for every view registered with this listener. The three preview cases
        // behave the same way.
        switch (v.getId()) {
            case R.id.textViewEditNarration:
                openBottomDialog();
                break;

            case R.id.imageRemove:
                // Clears only the local photo. questionImage and photo_url keep any remote photo,
                // and layouts that read them may still count it.
                imagePath = "";
                frameSelectedPhoto.setVisibility(View.GONE);
                imageViewDefault.setVisibility(View.VISIBLE);
                textViewEditPhoto.setText("Add photo");
                break;

            case R.id.imageViewClose:
                checkIsValidate();
                break;

            case R.id.llTagPeople:
                Intent intent1 = new Intent(this, TagPeopleActivity.class);
                intent1.putExtra("from", "0");
                intent1.putExtra("family_circle_id", Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, "0"));
                // Sends the current ids so the tag screen starts from the existing selection. Its
                // result returns under REQUEST_CODE_TAGPEOPLE.
                intent1.putExtra("tagSelectedPeople", tagSelectedPeople);
                intent1.putExtra("userId", "");
                startActivityForResult(intent1, REQUEST_CODE_TAGPEOPLE);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.llDate:
                selectDate();
                break;

            case R.id.llLocation:
                startActivityForResult(new Intent(this, AddLocationActivity.class), REQUEST_CODE_ADDLOCATION);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            case R.id.textViewEditPhoto:
                showSelectOptionDialog();
                break;

            case R.id.frameSelectedPhoto:
                showSelectOptionDialog();
                break;

            case R.id.textViewDeleteStory:
                showRemoveDialog();
                break;

            case R.id.frameAudioVideoBack:
                // Hides the keyboard and moves focus off the title before starting playback.
                KeyboardUtils.hideKeyboard(activity);
                lledtTitle.requestFocus();
                // Video narration opens a player screen. Unedited media, such as an url from the
                // details API, goes to the Weglink player; newly picked or recorded media goes to
                // the other player.
                if (isVideoPlay) {
                    if (!isMediaEdit) {
                        Intent intent = new Intent(this, PlayRecordedWatchWeglinkActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PlayRecordedWatchActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    }
                } else {
                    // A three-way audio toggle: pause if playing, build a new player on the first
                    // tap or after completion, otherwise resume the paused one. The icons flip to
                    // match.
                    if (IsPlayingStateTrans) {
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                    } else {
                        if (isFirstPlayTrans) { // First Time play the record recording
                            playTrans();
                            isFirstPlayTrans = false;
                        } else { // Begin record recording from pause
                            // Resuming relies on the player kept from the earlier playTrans call.
                            // isFirstPlayTrans is false only after such a call.
                            myPlayer.start();

                        }
                        IsPlayingStateTrans = true;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                    }
                }
                break;
            case R.id.frameAudioVideo:
                KeyboardUtils.hideKeyboard(activity);
                lledtTitle.requestFocus();
                if (isVideoPlay) {
                    if (!isMediaEdit) {
                        Intent intent = new Intent(this, PlayRecordedWatchWeglinkActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PlayRecordedWatchActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    }
                } else {
                    if (IsPlayingStateTrans) {
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                    } else {
                        if (isFirstPlayTrans) { // First Time play the record recording
                            playTrans();
                            isFirstPlayTrans = false;
                        } else { // Begin record recording from pause
                            myPlayer.start();

                        }
                        IsPlayingStateTrans = true;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                    }
                }
                break;
            case R.id.imageVideoAudioPlayAudioOnly:
                KeyboardUtils.hideKeyboard(activity);
                lledtTitle.requestFocus();
                if (isVideoPlay) {
                    if (!isMediaEdit) {
                        Intent intent = new Intent(this, PlayRecordedWatchWeglinkActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(this, PlayRecordedWatchActivity.class);
                        intent.putExtra("path", selectedVideosPath);
                        intent.putExtra("PostVideo", "true");
                        startActivity(intent);
                    }
                } else {
                    if (IsPlayingStateTrans) {
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.ic_play_circle_outline));
                    } else {
                        if (isFirstPlayTrans) { // First Time play the record recording
                            playTrans();
                            isFirstPlayTrans = false;
                        } else { // Begin record recording from pause
                            myPlayer.start();

                        }
                        IsPlayingStateTrans = true;
                        imageVideoAudioPlay.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                        imageVideoAudioPlayAudioOnly.setImageDrawable(getResources().getDrawable(R.drawable.pause_button));
                    }
                }
                break;
            case R.id.textViewUpload:
                uploadStory();
                break;

        }
    }

    /**
     * Validates the title, then picks an upload path. A video is compressed first, audio or
     * photo-only goes straight to the service, and an edit without new media is saved through
     * callEditStoryAPI.
     */
    private void uploadStory() {

        if (!TextUtils.isEmpty(edtTitle.getText().toString())) {
            String currentString = tagSelectedPeople.toString();
            // Rebuilds the CSV from the current ids, so removals made through the tag list after
            // the last tag result are included.
            String cvsSplitBy = currentString.substring(1, currentString.length() - 1);
            tagged_user_ids = cvsSplitBy.replace(", ", ",");
            LogM.e("csv:" + tagged_user_ids);
            // New stories always upload media. In edit mode ("2") media is uploaded only if
            // isMediaEdit shows it was replaced.
            if (isMediaEdit || !from.equals("2")) {
                if (isVideo) {
                /* create demo video folder */
                    demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity/" + "Posterity";
                    File f = new File(demoVideoFolder);
                    if (!f.exists())
                        f.mkdirs();

                    Uri video_uri = Uri.fromFile(new File(selectedVideosPath));
                    long mediaDuration1 = VideoUtility.durationOfVideo(activity, video_uri);
                    long temp_mediaDuration = mediaDuration1 / 1000;
                    // The same 3 to 300 s window as startTrimActivity. A remote url from the
                    // details API reaches this check only when isMediaEdit or a non-edit mode
                    // sends it here.
                    if (temp_mediaDuration > 300 || temp_mediaDuration < 3) {
                        AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                    } else {
                        // Resolves the file uri to a plain path that ffmpeg can open, and stores
                        // it in the field the transcode task reads.
                        selectedVideoPath = FileUtils.getPath(activity, video_uri);
                        LogM.e("selectedVideoPath:" + selectedVideoPath);
                        videoComrpessing(video_uri);
                    }
                } else {
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent intent = new Intent(activity, UploadStoryService.class);
                        // This branch runs only when isVideo is false, so the service always
                        // receives type 1 with audioFile here.
                        if (isVideo) {
                            intent.putExtra("type", 0);
                            intent.putExtra("path", selectedVideoPath);
                        } else {
                            intent.putExtra("type", 1);
                            intent.putExtra("path", audioFile);
                        }
                        intent.putExtra("create", create);
                        intent.putExtra("imagePath", imagePath);
                        intent.putExtra("title", edtTitle.getText().toString());
                        intent.putExtra("tagged_user_ids", tagged_user_ids);
                        intent.putExtra("documentary_id", documentary_id);
                        intent.putExtra("address", locationSend);
                        intent.putExtra("latitude", "23.56894");
                        intent.putExtra("longitude", "72.56985");
                        intent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        intent.putExtra("posted_date", textViewDate.getText().toString());
                        intent.putExtra("from", from);
                        intent.putExtra("story_request_id", story_request_id);
                        intent.putExtra("story_id", story_id);
                        intent.putExtra("notiId", VideoUtility.getNotificationID());
                        intent.putExtra("full_screen_type", full_screen_type);
                        intent.putExtra("contains_image", contains_image);
                        if (Build.VERSION.SDK_INT >= 26) {
                            activity.startForegroundService(intent);
                        } else {
                            activity.startService(intent);
                        }
                    }
                    // The progress dialog opens even without a network connection. It then stays
                    // on the upload message until a broadcast changes it.
                    dialogUpload.show();
                    textViewMessage.setText(getResources().getString(R.string.upload_message));
                    textViewPercentage.setVisibility(View.VISIBLE);
                    progress_upload.setVisibility(View.GONE);
                    buttonOK.setVisibility(View.GONE);
                }
            } else {
                // Edit mode without new media: only title, tags, place, date, layout type and an
                // optional new photo are sent.
                callEditStoryAPI();
            }
        } else {
            AlertUtils.showSimpleAlert(activity, false, "", "Please add a title");
        }
    }

    /**
     * Loads an existing story into the form. The title, tags, place, date and narration url are
     * copied into the same fields a new story uses, so the later save paths work unchanged.
     */
    public void callGetDetailAPI() {
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("story_id", story_id);
        ApiClient.getClient().story_details(map).enqueue(new Callback<StoryDetailResponse>() {
            @Override
            public void onResponse(Call<StoryDetailResponse> call, Response<StoryDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, false)) {
                    LogM.e("Question:" + response.body().getData().getTitle());
                    // Tagged users are appended to the lists, so ids and names keep matching
                    // positions.
                    for (int i = 0; i < response.body().getData().getTagged_users().size(); i++) {
                        tagSelectedPeople.add("" + response.body().getData().getTagged_users().get(i).getUser_id());
                        tagSelectedPeopleName.add(response.body().getData().getTagged_users().get(i).getFirst_name() + " " + response.body().getData().getTagged_users().get(i).getLast_name());
                    }

                    // contains_image comes from the intent extra. When it is false, the answer url
                    // becomes the video or audio narration depending on isContains_video.
                    if (!contains_image) {
                        if (response.body().getData().getAnswer().isContains_video()) {
                            selectedVideosPath = response.body().getData().getAnswer().getS3_url();
                        } else
                            audioFile = response.body().getData().getAnswer().getS3_url();
                    }
                    photo_url = response.body().getData().getImage_url();
                    if (TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                        textViewEditNarration.setText("Add narration");
                    } else if (TextUtils.isEmpty(audioFile) && !TextUtils.isEmpty(selectedVideosPath)) {
                        textViewEditNarration.setText("Edit narration");
                        imageVideoThumb.setVisibility(View.VISIBLE);
                    } else if (!TextUtils.isEmpty(audioFile) && TextUtils.isEmpty(selectedVideosPath)) {
                        textViewEditNarration.setText("Edit narration");
                        imageVideoThumb.setVisibility(View.GONE);
                    }
                    if (!TextUtils.isEmpty(photo_url)) {
                        textViewEditPhoto.setText("Edit photo");
                    } else {
                        textViewEditPhoto.setText("Add photo");
                    }
                    recyclerViewTags.setVisibility(View.VISIBLE);
                    recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                    selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(String mName, int pos) {
                            tagSelectedPeople.remove(pos);
                        }
                    });
                    recyclerViewTags.setAdapter(selectedPeopleListAdapter);

                    frameAudioVideo.setVisibility(View.VISIBLE);
                    String currentString = tagSelectedPeople.toString();
                    String cvsSplitBy = currentString.substring(1, currentString.length() - 1);
                    tagged_user_ids = cvsSplitBy.replace(", ", ",");
                    LogM.e("csv:" + tagged_user_ids);
                    edtTitle.setText(response.body().getData().getTitle());
                    if (response.body().getData().isContains_image()) {
                        llUploadVideoAudio.setVisibility(View.VISIBLE);
                        frameAudioVideo.setVisibility(View.GONE);
                        // An image story: the photo frame wraps its content and the narration box
                        // is hidden, so only the photo preview remains.
                        frameSelectedPhoto.getLayoutParams().height = FrameLayout.LayoutParams.WRAP_CONTENT;
                        frameSelectedPhoto.getLayoutParams().width = FrameLayout.LayoutParams.WRAP_CONTENT;
                        llUploadThumb.bringChildToFront(frameAudioVideo);
                        if (!TextUtils.isEmpty(response.body().getData().getImage_url())) {
                            frameSelectedPhoto.setVisibility(View.VISIBLE);
                            imageViewDefault.setVisibility(View.GONE);
                            questionImage = response.body().getData().getImage_url();
                            Glide.with(activity).asBitmap().load(questionImage).error(R.drawable.ic_launcher_round)
                                    .into(new CustomTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                            imageSelectedHeight = resource.getHeight();
                                            imageSelectedWidth = resource.getWidth();
                                            imageSelected.setImageBitmap(resource);
                                        }

                                        @Override
                                        public void onLoadCleared(@Nullable Drawable placeholder) {
                                        }
                                    });
                        }
                    } else {
                        LogM.e("boolean:" + response.body().getData().getAnswer().isContains_video());
                        if (response.body().getData().getAnswer().isContains_video()) {
                            llUploadVideoAudio.setVisibility(View.VISIBLE);
                            isVideoPlay = true;
                            selectedVideosPath = response.body().getData().getAnswer().getS3_url();
                            // The thumbnail is loaded first so that its size is stored before the
                            // delayed layout below reads it.
                            if (!TextUtils.isEmpty(response.body().getData().getAnswer().getS3_url_thumb())) {
                                Glide.with(activity).asBitmap().load(response.body().getData().getAnswer().getS3_url_thumb()).error(R.drawable.ic_launcher_round)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                imageVideoThumbHeight = resource.getHeight();
                                                imageVideoThumbWidth = resource.getWidth();
                                                imageVideoThumb.setImageBitmap(resource);
                                                imageVideoThumbBack.setImageBitmap(resource);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                            }

                            // The same fixed 3000 ms delay as in initView. It orders this layout
                            // after the thumbnail load only by time.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Closed within the delay: Glide refuses to load for a destroyed screen.
                                    if (isDestroyed()) return;
                                    RequestOptions requestOptions = new RequestOptions();
                                    requestOptions.placeholder(R.drawable.ic_launcher);
                                    requestOptions.error(R.drawable.ic_launcher);
                                    Glide.with(activity).applyDefaultRequestOptions(requestOptions).asBitmap().load(photo_url)
                                            .into(new SimpleTarget<Bitmap>() {

                                                @Override
                                                public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                    progressUtils.dismissProgressDialog();
                                                    imageSelectedWidth = resource.getWidth();
                                                    imageSelectedHeight = resource.getHeight();
                                                    Log.d("SD:","imageSelectedWidth: "+imageSelectedWidth +"::"+imageSelectedHeight);
                                                    imageSelected.setImageBitmap(resource);
                                                    if (!TextUtils.isEmpty(full_screen_type)) {
                                                        // Media mode: the photo box is 340 wide over a
                                                        // portrait thumbnail and 100 wide otherwise. A
                                                        // 600x400 photo at 100 wide gives 100 / 1.5 = 66
                                                        // pixels of height.
                                                        if (full_screen_type.equalsIgnoreCase("media")) {
                                                            if (imageVideoThumbHeight > imageVideoThumbWidth) {
                                                                FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(340,
                                                                        (int) (340 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                                layoutParams0.setMargins(0, 0, 0, 0);
                                                                frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                            } else {
                                                                FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(100,
                                                                        (int) (100 / (imageSelectedWidth / (double) imageSelectedHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                                layoutParams0.setMargins(0, 0, 0, 0);
                                                                frameSelectedPhoto.setLayoutParams(layoutParams0);
                                                            }
                                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                                                            layoutParams.setMargins(0, 0, 0, 0);
                                                            frameAudioVideoBack.setLayoutParams(layoutParams);
                                                            imageViewDefault.setVisibility(View.GONE);
                                                            frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                            frameAudioVideo.setVisibility(View.GONE);
                                                            frameAudioVideoBack.setVisibility(View.VISIBLE);
                                                            llUploadThumb.bringChildToFront(frameSelectedPhoto);
                                                        } else {
                                                            // Image mode mirrors the trimmer branch: the photo
                                                            // gets the view's max width at the fixed height, and
                                                            // the 380-wide video box is re-added last so it
                                                            // draws on top.
                                                            imageSelectedWidth = imageSelected.getMaxWidth();
                                                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageSelected.getMaxWidth(), getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                                                            layoutParams.setMargins(0, 0, 0, 0);
                                                            imageSelected.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.upload_video_height));
                                                            imageSelected.setLayoutParams(layoutParams);
                                                            if (imageSelectedHeight > imageSelectedWidth) {
                                                                FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                                        (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                                layoutParams0.setMargins(0, 0, 0, 0);
                                                                frameAudioVideo.setLayoutParams(layoutParams0);
                                                            } else {
                                                                FrameLayout.LayoutParams layoutParams0 = new FrameLayout.LayoutParams(380,
                                                                        (int) (380 / (imageVideoThumbWidth / (double) imageVideoThumbHeight)), Gravity.BOTTOM | Gravity.LEFT);
                                                                layoutParams0.setMargins(0, 0, 0, 0);
                                                                frameAudioVideo.setLayoutParams(layoutParams0);
                                                            }
                                                            imageViewDefault.setVisibility(View.GONE);
                                                            frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                            imageSelected.setVisibility(View.VISIBLE);
                                                            frameAudioVideo.setVisibility(View.VISIBLE);
                                                            frameAudioVideoBack.setVisibility(View.GONE);
                                                            llUploadThumb.removeView(frameAudioVideo);
                                                            llUploadThumb.removeView(frameSelectedPhoto);
                                                            llUploadThumb.addView(frameSelectedPhoto);
                                                            llUploadThumb.addView(frameAudioVideo);
                                                        }
                                                    }
                                                }
                                            });
                                }
                            }, 3000);

                        } else {
                            // Audio story: the url becomes audioFile. If the story has a photo, it
                            // fills the width with the play icon above it. Without one, a black
                            // play bar of fixed height is shown.
                            isVideoPlay = false;
                            audioFile = response.body().getData().getAnswer().getS3_url();
                            if (!TextUtils.isEmpty(response.body().getData().getImage_url())) {
                                Glide.with(activity).asBitmap().load(response.body().getData().getImage_url()).error(R.drawable.ic_launcher_round)
                                        .into(new CustomTarget<Bitmap>() {
                                            @Override
                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                imageSelectedHeight = resource.getHeight();
                                                imageSelectedWidth = resource.getWidth();
                                                imageSelected.setImageBitmap(resource);
                                                imageViewDefault.setVisibility(View.GONE);
                                                imageVideoAudioPlayAudioOnly.setVisibility(View.VISIBLE);
                                                llUploadThumb.bringChildToFront(imageVideoAudioPlayAudioOnly);
                                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                                                layoutParams.setMargins(0, 0, 0, 0);
                                                frameSelectedPhoto.setLayoutParams(layoutParams);
                                                frameSelectedPhoto.setVisibility(View.VISIBLE);
                                                frameAudioVideo.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onLoadCleared(@Nullable Drawable placeholder) {
                                            }
                                        });
                                // Remembering the remote photo lets a later audio recording keep
                                // the photo layout, because that branch checks questionImage.
                                questionImage = response.body().getData().getImage_url();
                            } else {
                                questionImage = "";
                                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.upload_video_height), Gravity.CENTER);
                                layoutParams.setMargins(0, 0, 0, 0);
                                imageVideoAudioPlayAudioOnly.setBackgroundColor(getResources().getColor(R.color.black));
                                imageVideoAudioPlayAudioOnly.setLayoutParams(layoutParams);
                            }
                        }
                    }
                    // The address and date are copied only when present, so empty values keep the
                    // "Add date" label and its empty location.
                    String location = response.body().getData().getAddress();
                    if (!TextUtils.isEmpty(location)) {
                        textViewLocation.setText(location);
                        locationSend = location;
                    }
                    String postDate = response.body().getData().getPosted_date();
                    if (!TextUtils.isEmpty(postDate)) {
                        textViewDate.setText(postDate);
                    }
                    String userId = String.valueOf(response.body().getData().getUser().getUser_id());
                }
            }

            @Override
            public void onFailure(Call<StoryDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });

    }

    /**
     * Multipart part for the story photo, rebuilt on each edit call that has a local imagePath.
     */
    MultipartBody.Part thumbfilePart = null;
    String tagged_user_ids = "", documentary_id = "", story_id = "", cover_photo_url;
    String photo_url;
    String story_request_id = "";
    String questionId = "", videoPath = "", imagesPath = "", audioPath = "";
    /**
     * Layout mode sent with the story: "media" puts the video in the background with a small photo
     * over it, and any other value shows the photo large with a small video box.
     */
    private String full_screen_type = "image";
    boolean contains_image = false;
    String questionImage = "";
    private MediaPlayer myPlayer;
    /**
     * isVideo chooses the upload type, isVideoPlay chooses between the video player and audio
     * playback on tap, isChanges drives the discard prompt, and isMediaEdit forces a media upload
     * in edit mode.
     */
    boolean isVideo, isVideoPlay, isChanges, isMediaEdit;
    String locationSend = "";
    Dialog dialogUpload, dialogEdit;
    LinearLayout llRetry;
    ImageView imageViewUpload;

    /**
     * Saves an edited story's metadata. It attaches the photo file as story_image only when a new
     * local photo was chosen.
     */
    public void callEditStoryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        List<MultipartBody.Part> list = new ArrayList<>();
        LogM.e("imagePath2:" + imagePath);
        if (!TextUtils.isEmpty(imagePath)) {
            File file2 = new File(imagePath);
            // The whole file is sent as the request body with a multipart/form-data media type
            // under the form field story_image.
            RequestBody requestBody2 = RequestBody.create(MediaType.parse("multipart/form-data"), file2);
            thumbfilePart = MultipartBody.Part.createFormData("story_image", file2.getName(), requestBody2);
            list.add(thumbfilePart);
        }
        LogM.e("tagged_user:" + tagged_user_ids);
        HashMap<String, String> map = new HashMap<>();

        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("title", edtTitle.getText().toString());
        map.put("story_id", story_id);
        map.put("tagged_user_ids", tagged_user_ids);
        map.put("documentary_id", documentary_id);
        map.put("address", locationSend);
        map.put("latitude", "23.56894");
        map.put("longitude", "72.56985");
        map.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        map.put("posted_date", textViewDate.getText().toString());
        // This call never carries narration media, so contains_video is always "false" here.
        map.put("contains_video", "false");
        map.put("contains_image", contains_image ? "true" : "false");
        map.put("full_screen_type", full_screen_type);
        // Retrofit refuses null query values: the story player opens edit mode without documentary_id.
        map.values().removeAll(Collections.singleton(null));

        Call<AddStoryResponse> call;
        // Chooses the update_story overload with file parts only when a photo part was added, and
        // the field-only one otherwise.
        if (list.size() != 0) {
            call = ApiClient.getClientUpload().update_story(list, map);
        } else {
            call = ApiClient.getClientUpload().update_story(map);
        }
        call.enqueue(new Callback<AddStoryResponse>() {
            @Override
            public void onResponse(Call<AddStoryResponse> call, Response<AddStoryResponse> response) {
                Log.i("Response", "" + response);
                progressUtils.dismissProgressDialog();
                if (response.isSuccessful()) {
                    AddStoryResponse storyResponse = response.body();
                    Log.i("Response:Edit--", new Gson().toJson(response.body()));
                    // An rstatus of "1" means the server accepted the edit. The edit dialog's OK
                    // button then sets the refresh flag and closes the screen.
                    if (storyResponse.getRstatus().equals("1")) {
                        showEditDialog();
                    }

                } else {
                    AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
                }
            }

            @Override
            public void onFailure(Call<AddStoryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Deletes the story by id. On a valid response it sets the refresh flag for the documentary
     * detail screen and closes this one with the back slide.
     */
    public void callRemoveStoryAPI() {
        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("story_id", story_id);
        ApiClient.getClient().remove_story(map).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, false)) {
                    Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);
                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same unsaved-change prompt as the close icon.
        checkIsValidate();
    }

    //TakePicture from Camera and Select from Gallery
    private void showSelectOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        int res = 0;
        builder.setIcon(res);
        builder.setTitle("Select Image");
        builder.setNegativeButton("Cancel", null);
        CharSequence[] items = {"Take from camera", "Select from gallery"};
        // Index 0 opens the camera and index 1 the gallery. Both lead into SelectPicture with the
        // same index.
        builder.setItems(items, new DialogInterface.OnClickListener() {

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

        AlertDialog alert = builder.create();
        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }


    /**
     * Confirmation for deleting the story. Only the OK button calls callRemoveStoryAPI; cancel
     * just closes the dialog.
     */
    public void showRemoveDialog() {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_album);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        textViewTitle.setText("Remove story");
        TextView textViewLabelOk = (TextView) dialog.findViewById(R.id.textViewLabel);
        textViewLabelOk.setText(activity.getResources().getString(R.string.delete_story_label));

        Button button1 = (Button) dialog.findViewById(R.id.btnOk);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callRemoveStoryAPI();
            }
        });

        Button button2 = (Button) dialog.findViewById(R.id.btnCancel);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Type 0 captures a photo with the camera and type 1 picks one from the gallery. Both need
     * camera and storage permission first; if either is missing, the request runs and the same
     * work happens in the granted callback.
     */
    void SelectPicture(final int type) {
        int PermissionCheckRead = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int PermissionCheckCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so any missing permission makes the
        // sum non-zero.
        if (PermissionCheckRead + PermissionCheckCamera != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};

            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                    if (allGranted) {
                        if (type == 0) {
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= 24) {
                                // From API 24 the camera app needs explicit read and write grants
                                // on the output uri.
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            String fileName;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                // The millisecond timestamp gives each capture its own file at the
                                // root of external storage.
                                fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else {
                                fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }
                            File photo = new File(fileName);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                // From API 23 the output is shared as a content uri through the
                                // app's FileProvider authority. Earlier versions pass a plain file
                                // uri.
                                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", photo);
                            } else {
                                mImageCaptureUri = Uri.fromFile(photo);
                            }
                            // The camera writes the full-size photo to this uri. mImageCaptureUri
                            // keeps it so the ACTION_REQUEST_CAMERA branch can read the file
                            // afterwards.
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
                            // The gallery result returns under ACTION_REQUEST_GALLERY, which
                            // copies the image into the cache and opens the crop screen.
                            startActivityForResult(Intent.createChooser(intent, "Complete action using"), ACTION_REQUEST_GALLERY);
                        }

                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanentlyDeniedPermissions) {
                    if (permanentlyDeniedPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {
            if (type == 0) {
                // Same camera setup as the granted-permission callback above: the output uri is
                // stored in mImageCaptureUri before the camera starts.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                String fileName;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }
                File photo = new File(fileName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", photo);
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

}
