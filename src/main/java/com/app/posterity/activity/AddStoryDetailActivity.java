/*
 * Lets the user compose a new story or edit an existing one: a title, one audio or video
 * narration, a cover image, a date, a location and tagged people. The "from" extra picks the mode:
 * "1" answers a request with a prefilled photo, and "2" loads a stored story for editing or
 * deletion. Pickers and recorders report back through onActivityResult, which fills shared path
 * fields and the isVideo, isMediaEdit and isChanges flags that the upload button reads later.
 * Uploading either calls the edit endpoint directly, compresses a video with TranscdingBackground
 * first, or hands every value to UploadStoryService, whose broadcasts then drive the upload dialog
 * built in initView.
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
import android.graphics.Color;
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
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.MyDatePickerDialog;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.VideoUtility;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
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
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Members used here but not declared here, such as activity, progressUtils, permissionActivity and
 * isValidResp, come from BaseActivity. The class is the single click listener for every row and
 * action on the form.
 */
public class AddStoryDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes passed to startActivityForResult. onActivityResult routes on this value alone,
     * so each code must stay distinct from the others, including REQUEST_CODE_TAGPEOPLE and
     * REQUEST_CODE_ADDLOCATION declared further down.
     */
    private static final int REQUEST_RECORD_VIDEO = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 1006;
    private static final int REQUEST_TAKE_GALLERY_AUDIO = 1007;
    final int REQUEST_IMAGE_CROP = 1008;
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;
    /**
     * Copy of selectedVideoPath taken by videoComrpessing. Transcoding starts only when this path
     * names an existing file that is not empty.
     */
    public String demoVideoPath;
    /**
     * Input path for ffmpeg, and the file uploaded when compression gives no usable output. It is
     * resolved from selectedImagePath through FileUtils.getPath when the upload button is pressed
     * for a video.
     */
    public String selectedVideoPath = "";
    /**
     * Local path of the cropped cover image, set when the crop screen returns. It is forwarded to
     * the upload service and to RecordAudioActivity, and callEditStoryAPI sends it as the
     * story_image part when it is not empty.
     */
    public String imagePath = "";
    /**
     * Tagged user ids as strings, filled in step with tagSelectedPeopleName so that a position
     * from the adapter refers to the same person in both lists. It is joined into tagged_user_ids
     * before every upload.
     */
    ArrayList<String> tagSelectedPeople = new ArrayList<String>();
    int height;
    int width;
    FrameLayout frameAudioVideo;
    ImageView imageSelected;
    ImageView imageVideoAudioPlay;
    ImageView imageVideoThumb;
    /**
     * Spinner in the upload dialog. It is shown while a video compresses and again once the
     * service reports 100 percent; the percentage text is shown in its place the rest of the time.
     */
    ProgressBar progress_upload;
    LinearLayout llUploadVideoAudio;
    ArrayList<String> tagSelectedPeopleName = new ArrayList<String>();
    MyDatePickerDialog myDatePickerDialog;
    BottomSheetDialog bottomSheetDialog;
    /**
     * textViewString is the screen heading. textViewTitleDialog belongs to the upload dialog and
     * exists only after showUploadDialog has run.
     */
    TextView textViewString,
            textViewTitleDialog;
    EditText edtTitle;
    String cover_photo_url;
    String photo_url;
    /**
     * videoComrpessing sets these before the transcoding task runs. workFolder is the app's
     * private files directory with a trailing slash, and vkLogPath is the ffmpeg log file inside
     * it. The task reads all three.
     */
    String demoVideoFolder = null;
    String workFolder = null;
    String vkLogPath = null;
    Button buttonOK;
    /**
     * Camera output URI, created in SelectPicture before the capture intent is sent. The camera
     * result carries no path, so the ACTION_REQUEST_CAMERA branch reads the image back through
     * this field. The gallery branch also stores its returned URI here.
     */
    private Uri mImageCaptureUri;
    /**
     * Single player for the audio narration. playTrans releases any earlier instance before it
     * creates a new one, and stopTrans sets the field back to null.
     */
    private MediaPlayer myPlayer;
    LinearLayout llRetry;
    /**
     * Audio narration source. It is a local recording path, a cached gallery copy, or the remote
     * URL loaded in edit mode, and it serves both as the player's data source and as the type 1
     * upload path.
     */
    private String audioFile = "";
    /**
     * Holds the video narration, not an image: the recorder's path, the cached gallery copy, or
     * the remote URL from the story details.
     */
    private String selectedImagePath = "";
    /**
     * True when the current narration is a video. It sends the upload through the duration check
     * and compression, and it selects service type 0 instead of 1.
     */
    private boolean isVideo = false;
    private boolean isCompressionRunning;
    /**
     * Set when ffmpeg rejects the command string. onPostExecute then reports a validation failure
     * instead of reading the status from the log.
     */
    private boolean commandValidationFailedFlag;
    /**
     * Chooses what a tap on the media frame does. When true it opens a video player screen; when
     * false it toggles audio playback on this screen.
     */
    private boolean isVideoPlay = false;
    /**
     * Output file of the compression run, named with a millisecond timestamp under the Posterity
     * folder so that runs do not overwrite each other. onPreExecute chooses it and onPostExecute
     * reads it.
     */
    private String mFilePath;
    /**
     * Discard-changes alert created by checkIsValidate. It is kept in a field so that its own
     * button handlers can dismiss it.
     */
    Dialog dialog;
    TextView textViewPercentage;
    TextView textViewMessage;
    TextView textViewDeleteStory;
    TextView textViewEditNarration,
            textViewEditPhoto,
            textViewDate,
            textViewTaggedPeople,
            textViewLocation,
            textViewUpload;
    /**
     * Comma-separated form of tagSelectedPeople, for example "12,7" for ids 12 and 7, or empty
     * when no one is tagged. It is rebuilt before each upload.
     */
    String tagged_user_ids = "";
    String documentary_id = "";
    SelectedPeopleListAdapter selectedPeopleListAdapter;
    RecyclerView recyclerViewTags;
    /**
     * Built once by showUploadDialog during initView and then reused. The broadcast receiver and
     * the transcoding task write into its views, so those view fields are null until the dialog
     * has been built.
     */
    Dialog dialogUpload;
    /**
     * Success dialog for edits to an existing story. A new one is created after each successful
     * edit.
     */
    Dialog dialogEdit;
    /**
     * story_id is set only in mode "2" and story_request_id only in mode "1". Both are sent with
     * every upload and stay empty when unset.
     */
    String story_id = "";
    String story_request_id = "";
    String questionId = "";
    /**
     * Image URL handed to RecordAudioActivity. Mode "1" sets it from the photo extra, and edit
     * mode sets it from the loaded story.
     */
    String questionImage = "";
    String from;
    /**
     * Sent as user_id: the member the story is for (a non-empty "userId" extra), else the poster.
     */
    String user_id;
    /**
     * Forwarded unchanged to the upload service. initView overwrites it from the "create" extra,
     * and Bundle.getInt yields 0 when that key is missing from an otherwise present bundle.
     */
    int create = 1;
    private static final int REQUEST_CODE_TAGPEOPLE = 1004, REQUEST_CODE_ADDLOCATION = 1005;
    /**
     * Audio toggle state. IsPlayingStateTrans says whether playback is running. isFirstPlayTrans
     * says whether the next play must build a new player instead of resuming the paused one.
     */
    Boolean IsPlayingStateTrans = false;
    Boolean isFirstPlayTrans = true;
    /**
     * Set by every user edit and by the second title watcher. checkIsValidate asks for
     * confirmation before closing only while this is true.
     */
    boolean isChanges = false;
    String locationSend = "";
    /**
     * Becomes true once new media is chosen. While it is false
     * in edit mode, the upload button sends only metadata through callEditStoryAPI, and the media
     * frame opens the player used for the stored remote file.
     */
    boolean isMediaEdit = false;
    /**
     * Cover image part built by callEditStoryAPI. It is rebuilt on every call that has an image.
     */
    MultipartBody.Part thumbfilePart = null;
    /**
     * Receives status broadcasts from UploadStoryService. It is registered in onResume and
     * unregistered in onPause, so updates reach the dialog only while this screen is in the
     * foreground.
     */
    private BroadcastReceiver uploadbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UploadStoryService.NOTIFY_ADDPOST)) {
                LogM.e("Call:", "--NOTIFY_ADDPOST");

            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_UPDATE_PROCESS)) {

                // The progress value is stored in Realm, not in the broadcast. The postId extra
                // only serves as the key for looking up the record.
                updateProgressofRecordinExistingList(intent.getIntExtra("postId", 0));


            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_FAILED)) {

                // On failure the counter and spinner are hidden and the retry row is shown.
                LogM.e("ProfileId_fail:", "-" + intent.getIntExtra("postId", 0));
                textViewMessage.setText("Your story has \nfailed to upload.");
                textViewPercentage.setVisibility(View.GONE);
                progress_upload.setVisibility(View.GONE);
                llRetry.setVisibility(View.VISIBLE);

            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_COMPLETED)) {
                LogM.d("dopple--------------", "onComplte broadcast:" + intent.getIntExtra("postId", 0));
                // The completion message quotes the trimmed title and reveals OK. The OK handler
                // closes this screen.
                textViewMessage.setText("Your story " + "\"" + edtTitle.getText().toString().trim() + "\"" + " has been shared with\nyour Hive!");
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story_detail);

        // Makes the window fill the screen in both directions. The display size is then stored in
        // width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        width = size.x;
        height = size.y;

        initView();
    }


    private void initView() {
        // The extras are read inside a try block. If the intent has no extras at all, the
        // exception is swallowed, from stays null and create keeps 1.
        try {
            from = getIntent().getExtras().getString("from");
            create = getIntent().getExtras().getInt("create");
            documentary_id = getIntent().getExtras().getString("documentary_id");
            user_id = getIntent().getExtras().getString("userId");
            if (TextUtils.isEmpty(user_id)) {
                user_id = Pref.getValue(activity, PrefKey.USERID, "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        textViewDeleteStory = findViewById(R.id.textViewDeleteStory);
        textViewDeleteStory.setOnClickListener(this);

        textViewString = findViewById(R.id.textViewString);
        textViewString.setText("Add a story");

        textViewEditNarration = findViewById(R.id.textViewEditNarration);
        textViewEditNarration.setOnClickListener(this);

        textViewEditPhoto = findViewById(R.id.textViewEditPhoto);
        textViewEditPhoto.setOnClickListener(this);

        textViewUpload = findViewById(R.id.textViewUpload);
        textViewUpload.setOnClickListener(this);

        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        LinearLayout llTagPeople = findViewById(R.id.llTagPeople);
        llTagPeople.setOnClickListener(this);

        LinearLayout llDate = findViewById(R.id.llDate);
        llDate.setOnClickListener(this);

        LinearLayout llAddLocation = findViewById(R.id.llLocation);
        llAddLocation.setOnClickListener(this);

        recyclerViewTags = findViewById(R.id.recyclerViewTags);
        llUploadVideoAudio = findViewById(R.id.llUploadVideoAudio);
        imageVideoThumb = findViewById(R.id.imageVideoThumb);
        imageVideoAudioPlay = findViewById(R.id.imageVideoAudioPlay);

        edtTitle = findViewById(R.id.edtTitle);
        edtTitle.setText(getIntent().getStringExtra("question"));
        // First title watcher. The upload action is visible only while the title is not empty.
        edtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    textViewUpload.setVisibility(View.VISIBLE);

                } else {
                    textViewUpload.setVisibility(View.GONE);
                }

            }
        });
        // Applies the same rule once at start, because the watcher fires only on later edits.
        if (!TextUtils.isEmpty(edtTitle.getText().toString())) {
            textViewUpload.setVisibility(View.VISIBLE);

        } else {
            textViewUpload.setVisibility(View.GONE);
        }

        textViewDate = findViewById(R.id.textViewDate);
        textViewTaggedPeople = findViewById(R.id.textViewTaggedPeople);
        textViewLocation = findViewById(R.id.textViewLocation);

        imageSelected = findViewById(R.id.imageThumb);

        frameAudioVideo = findViewById(R.id.frameAudioVideo);
        frameAudioVideo.setOnClickListener(this);

        // tracks edits to the title so that leaving the screen asks for confirmation
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                isChanges = true;
            }
        };
        edtTitle.addTextChangedListener(textWatcher);

        // Mode "1" answers a story request. The request id and photo URLs come from the extras,
        // and the photo becomes questionImage, which is later passed to RecordAudioActivity.
        if (from.equals("1")) {

            story_request_id = getIntent().getExtras().getString("story_request_id");
            cover_photo_url = getIntent().getExtras().getString("cover_photo_url");
            photo_url = getIntent().getExtras().getString("photo_url");

            LogM.e("photo:" + cover_photo_url + "," + photo_url);
            if (!TextUtils.isEmpty(photo_url)) {
                questionImage = photo_url;

                Picasso.with(activity).load(photo_url).error(R.drawable.ic_launcher_round).into(imageSelected);
            }

        } else if (from.equals("2")) {
            // Mode "2" edits an existing story. Delete and upload are shown at once, because the
            // title only arrives later from callGetDetailAPI.
            textViewString.setText("Edit story");
            story_id = getIntent().getExtras().getString("story_id");
            textViewDeleteStory.setVisibility(View.VISIBLE);
            textViewUpload.setVisibility(View.VISIBLE);
            callGetDetailAPI();
        }

        // Builds the upload dialog without showing it. The receiver, the upload branches and the
        // transcoding task all need its views to exist.
        showUploadDialog();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Listens for all four service actions and for "RefreshList". The "RefreshList" branch in
        // the receiver does nothing.
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(UploadStoryService.NOTIFY_ADDPOST);
        mFilter.addAction(UploadStoryService.NOTIFY_FAILED);
        mFilter.addAction(UploadStoryService.NOTIFY_UPDATE_PROCESS);
        mFilter.addAction(UploadStoryService.NOTIFY_COMPLETED);
        mFilter.addAction("RefreshList");
        registerReceiver(uploadbroadcastReceiver, mFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // unregister call is wrapped. onDestroy repeats the call after onPause has already removed
        // the receiver, and the catch absorbs the exception.
        if (uploadbroadcastReceiver != null) {
            try {
                activity.unregisterReceiver(uploadbroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (uploadbroadcastReceiver != null) {
            try {
                activity.unregisterReceiver(uploadbroadcastReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Always starts from a fresh player. It stops and releases any old one, then prepares
     * audioFile synchronously; that source may be a local path or the remote URL from the details
     * call. Any failure, such as an unreadable source, is only logged.
     */
    public void playTrans() {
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
            myPlayer.setDataSource(audioFile);
            LogM.e("file auido:", "--" + audioFile);
            myPlayer.prepare();
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // On completion the icon, the player and both toggle flags are reset, so the next tap
            // goes through playTrans again.
            myPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    imageVideoAudioPlay.setBackgroundResource(R.drawable.ic_play);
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
     * Stops and releases the player, then clears the field. An exception raised while stopping is
     * logged and ignored.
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
     * Pausing keeps the prepared player alive, so onClick can resume it with start() without
     * preparing again.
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

        // Cancelled or failed child screens are ignored, and every field keeps its previous value.
        if (resultCode != RESULT_OK)
            return;


        switch (requestCode) {
            // Recorded video. The recorder returns its file in the "video_path" extra. The
            // thumbnail is the sync frame nearest 1,000,000 microseconds, one second into the
            // clip. If the frame grab fails, only the thumbnail stays empty.
            case REQUEST_RECORD_VIDEO:
                isVideoPlay = true;
                isMediaEdit = true;
                isVideo = true;
                isChanges = true;
                textViewUpload.setVisibility(View.VISIBLE);
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                selectedImagePath = data.getStringExtra("video_path");

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(selectedImagePath);
                    Bitmap bitmap = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    imageVideoThumb.setImageBitmap(bitmap);

                } catch (Exception e) {
                    Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + e);

                } finally {
                    try {
                        retriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                break;
            // Recorded audio arrives as a plain path in the "audio" extra, so no copy is needed.
            case REQUEST_RECORD_AUDIO:
                isVideoPlay = false;
                isMediaEdit = true;
                isChanges = true;
                audioFile = data.getStringExtra("audio");
                LogM.e("audio:" + audioFile);
                isVideo = false;
                llUploadVideoAudio.setVisibility(View.VISIBLE);

                textViewUpload.setVisibility(View.VISIBLE);


                break;
            // Gallery audio arrives as a content URI. Its bytes are copied into the cache as
            // tempFile.mp3 and that path is used, so each new pick overwrites the previous copy.
            case REQUEST_TAKE_GALLERY_AUDIO:
                Uri selectedAudioUri = data.getData();
                isVideoPlay = false;
                isMediaEdit = true;
                isChanges = true;
                audioFile = getImagePathFromInputStreamUri(selectedAudioUri, 1);

                LogM.e("audio:" + audioFile);
                isVideo = false;

                llUploadVideoAudio.setVisibility(View.VISIBLE);
                textViewUpload.setVisibility(View.VISIBLE);

                break;

            // The tag screen returns complete replacement lists of ids and names. The adapter is
            // rebuilt on the names, and its removal callback drops the id at the same position.
            case REQUEST_CODE_TAGPEOPLE:
                isChanges = true;
                tagSelectedPeople = data.getStringArrayListExtra("tagsArray");
                tagSelectedPeopleName = data.getStringArrayListExtra("tagsArrayName");
                LogM.e("tagSelectedPeople:" + tagSelectedPeople);
                recyclerViewTags.setVisibility(View.VISIBLE);
                recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                    @Override
                    public void onItemCheck(String item, int position) {
                        tagSelectedPeople.remove(position);
                    }
                });
                recyclerViewTags.setAdapter(selectedPeopleListAdapter);

                // Worked example: ids 12 and 7 print as "[12, 7]". Cutting the brackets and
                // replacing ", " with "," gives "12,7". An empty list prints as "[]" and becomes
                // an empty string.
                String csv = tagSelectedPeople.toString();                         // Convert ArrayList to CSV string
                csv = csv.substring(1, csv.length() - 1).replace(", ", ",");    // Remove brackets and spaces
                tagged_user_ids = csv;
                LogM.e("csv:" + tagged_user_ids);
                break;

            case REQUEST_CODE_ADDLOCATION:
                //Insert Location here
                isChanges = true;
                // The returned address is shown and kept in locationSend, which the uploads and
                // the edit call send.
                String locationadd = data.getStringExtra("Location");
                textViewLocation.setText(locationadd);
                locationSend = locationadd;
                textViewLocation.setTextColor(getResources().getColor(R.color.text_default));
                break;
            // Gallery video is copied into the cache as tempFile.mp4, so MediaMetadataRetriever
            // and ffmpeg get a real file path. The thumbnail again comes from the sync frame
            // nearest one second in. A video that cannot be copied leaves the form as it was.
            case REQUEST_TAKE_GALLERY_VIDEO:
                Uri selectedVideoUri = data.getData();
                String copiedVideoPath = getImagePathFromInputStreamUri(selectedVideoUri, 0);
                if (copiedVideoPath == null) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Unable to load the selected video!");
                    break;
                }
                selectedImagePath = copiedVideoPath;
                isVideoPlay = true;
                isMediaEdit = true;
                isVideo = true;
                isChanges = true;
                textViewUpload.setVisibility(View.VISIBLE);
                llUploadVideoAudio.setVisibility(View.VISIBLE);
                MediaMetadataRetriever retriever2 = new MediaMetadataRetriever();
                try {
                    retriever2.setDataSource(selectedImagePath);
                    Bitmap bitmap = retriever2.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    imageVideoThumb.setImageBitmap(bitmap);

                } catch (Exception e) {
                    Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + e);

                } finally {
                    try {
                        retriever2.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ACTION_REQUEST_GALLERY:

                LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000);

                // Gallery image. The one-argument helper copies the URI into tempFile.jpg, and
                // that path goes to the crop screen, whose result returns as REQUEST_IMAGE_CROP.
                mImageCaptureUri = data.getData();
                Intent intent = new Intent(AddStoryDetailActivity.this.activity, ImageCropActivity.class);

                intent.putExtra("fileuri", getImagePathFromInputStreamUri(mImageCaptureUri));


                startActivityForResult(intent, REQUEST_IMAGE_CROP);

                break;

            case ACTION_REQUEST_CAMERA:
                // The camera has written into mImageCaptureUri. FileUtil.from turns that URI into
                // a file; if it throws, an empty path is still sent to the crop screen.
                String selectedPath = "";
                try {
                    selectedPath = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                intent = new Intent(activity, ImageCropActivity.class);
                intent.putExtra("fileuri", selectedPath);

                startActivityForResult(intent, REQUEST_IMAGE_CROP);

                break;
            case REQUEST_IMAGE_CROP:

                // Crop result. The path is stored in imagePath at once, but the preview loads
                // three seconds later while the progress dialog is up. The dialog closes when
                // loading fails, or half a second after loading succeeds.
                String filepathcrop = data.getStringExtra("filepath");

                LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepathcrop);

                LogM.e("log_tag", "onActivity:" + System.currentTimeMillis() / 1000);

                progressUtils.showProgressDialog("Image processing...");

                imagePath = filepathcrop;


                LogM.e("path::-" + imagePath + ":" + filepathcrop);

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.ic_launcher);
                options.error(R.drawable.ic_launcher);

                final String filepath = filepathcrop;

                Handler ha = new Handler();
                ha.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closed within the delay: Glide refuses to load for a destroyed screen.
                        if (isDestroyed()) return;
                        RequestOptions options = new RequestOptions();
                        options.placeholder(R.drawable.ic_launcher);
                        options.error(R.drawable.ic_launcher);
                        Glide.with(activity)
                                .setDefaultRequestOptions(options)
                                .load(filepath)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        imageSelected.setImageDrawable(resource);

                                        Handler ha = new Handler();
                                        ha.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressUtils.dismissProgressDialog();

                                            }
                                        }, 500);

                                        // Returning false lets Glide also place the drawable into
                                        // the target, after it has already been set by hand above.
                                        return false;
                                    }
                                })
                                .into(imageSelected);
                    }
                }, 3000);

                break;

        }
    }

    /**
     * Resolves a media content URI to a file path by reading the DATA column of the first row. The
     * cursor is closed in finally even when the lookup throws.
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
     * Copies the content behind a URI into the cache and returns the copy's path. URIs without an
     * authority, such as plain file URIs, are not copied and give null. Open and read errors also
     * give null and are only logged.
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
     * Streams the input into a cache file in 8 KiB chunks until read returns -1. With a null
     * stream no file is created and null is returned.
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

    /**
     * Every image copy uses the same cache name, so a new pick overwrites the previous one.
     */
    private File createTemporalFile() {

        return new File(getExternalCacheDir(), "tempFile.jpg");
    }


    /**
     * Works like the one-argument version, but type picks the cache file: 0 gives tempFile.mp4,
     * and any other value gives tempFile.mp3.
     */
    public String getImagePathFromInputStreamUri(Uri uri, int type) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);
                File photoFile = createTemporalFileFrom(inputStream, type);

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
        if (type == 0)
            return new File(getExternalCacheDir(), "tempFile.mp4");
        return new File(getExternalCacheDir(), "tempFile.mp3");
    }


    /**
     * Returns a new bitmap rotated by angle degrees. createBitmap sizes the result to fit the
     * rotated content, and the true flag turns on filtering while the pixels are resampled.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }


    /**
     * Checks and starts compression of selectedVideoPath. The duration comes back in milliseconds
     * and is truncated to whole seconds, so 301000 ms gives 301 and is refused with an alert,
     * while 300999 ms gives 300 and passes. It then sets up the output and work folders and copies
     * the ffmpeg library's license into workFolder. TranscdingBackground starts only when the
     * input file exists and is not empty; otherwise nothing further happens.
     */
    private void videoComrpessing(Uri data) {

        long duration = VideoUtility.durationOfVideo(activity, data) / 1000;
        if (duration > 300) {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
            return;
        }

        LogM.e("path:" + data.getPath());
        LogM.e("uri:" + data);
        try {

            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity";

            File demoVideoDir = new File(demoVideoFolder);
            if (!demoVideoDir.exists()) {
                demoVideoDir.mkdirs();
            }
            demoVideoPath = selectedVideoPath;

            workFolder = getApplicationContext().getFilesDir().getAbsolutePath() + "/";
            vkLogPath = workFolder + "vk.log";
            // Asks the media scanner to scan the Posterity folder. If this broadcast fails, the
            // failure is logged and compression still goes ahead.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(demoVideoFolder));
            try {
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }

            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(this, workFolder);
            GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(this, demoVideoFolder);


            if (demoVideoPath != null) {
                if (GeneralUtils.checkIfFileExistAndNotEmpty(demoVideoPath)) {
                    TranscdingBackground trans = new TranscdingBackground(this);
                    trans.execute();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Looks up the DataBean whose question_id equals the broadcast id and shows its progress as a
     * percentage. At 100 the percentage is replaced by the spinner and the processing message. If
     * no record matches, the null bean throws inside the try and the dialog keeps its earlier
     * text. The Realm instance is closed in both cases.
     */
    private void updateProgressofRecordinExistingList(int id) {
        LogM.i("update progress at. . .", id + "");
        Realm realm = Realm.getDefaultInstance();
        DataBean dataBean = realm.where(DataBean.class).equalTo("question_id", id).findFirst();

        try {
            llRetry.setVisibility(View.GONE);
            textViewPercentage.setVisibility(View.VISIBLE);
            textViewMessage.setText(getResources().getString(R.string.upload_message));
            progress_upload.setVisibility(View.GONE);
            buttonOK.setVisibility(View.GONE);
            textViewPercentage.setText(dataBean.getProgress() + "%");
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
     * Computes bounds for the picker. The lower bound is the fixed earliest date in the code.
     * maxDateL is the date already shown, or today when the label still reads "Add date". The
     * dialog is created only on the first call, so later calls reuse the bounds computed then.
     */
    private void selectDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat date_format_custom = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat date_format_month = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
        String currentDate = date_format_custom.format(cal.getTime());
        Date maxDate = null;
        if (!textViewDate.getText().toString().equals("Add date")) {
            String date = textViewDate.getText().toString();
            try {
                maxDate = date_format_month.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        } else {
            date_format_custom = new SimpleDateFormat("MM/dd/yyyy");
            String date = date_format_custom.format(cal.getTime());
            try {
                maxDate = date_format_custom.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }
        }

        Date minDate = null;
        Date maxDate2 = null;
        try {
            minDate = date_format_custom.parse("01/01/1900");
            maxDate2 = date_format_custom.parse(currentDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long atStartOfDay = minDate.getTime();
        long atEndOfDay = maxDate2.getTime();
        long maxDateL = maxDate.getTime();

        if (myDatePickerDialog == null) {
            myDatePickerDialog = new MyDatePickerDialog(activity, atStartOfDay, -1, maxDateL, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    SimpleDateFormat date_format_custom = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());

                    String month_name = "";

                    // monthOfYear is zero-based, as in Calendar, so it goes into the
                    // GregorianCalendar unchanged. The label is the locale's short month name, the
                    // day without padding, a comma and the year, and setting it counts as a
                    // change.
                    Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
                    Date chosenDate = calendar.getTime();
                    //setting month name
                    SimpleDateFormat month_date = new SimpleDateFormat("MMM", Locale.getDefault());
                    month_name = month_date.format(calendar.getTime());
                    String format = date_format_custom.format(chosenDate);

                    textViewDate.setText(String.valueOf(month_name + " " + dayOfMonth + ", " + year));
                    textViewDate.setTextColor(getResources().getColor(R.color.text_default));
                    isChanges = true;

                }
            });
        }

        myDatePickerDialog.show();
    }

    /**
     * Shows the narration choices in a bottom sheet, where several views share one action. The
     * first label and the audio row open RecordAudioActivity with the title, mode, question image
     * and cover path. The second label, the plain label and the video row open the video source
     * chooser. The third label only closes the sheet, and every action closes it first.
     */
    private void openBottomDialog() {
        View view1 = activity.getLayoutInflater().inflate(R.layout.dialog_bottomshit_upload_option, null);

        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(view1);

        LinearLayout llOption1 = bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout llOption2 = bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout llOption3 = bottomSheetDialog.findViewById(R.id.ll3);

        TextView textViewLabel1 = bottomSheetDialog.findViewById(R.id.textViewLabel1);
        TextView textViewLabel2 = bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView textViewLabel = bottomSheetDialog.findViewById(R.id.textViewLabel);

        TextView textViewLabel3 = bottomSheetDialog.findViewById(R.id.textViewLabel3);
        LinearLayout llAudio = bottomSheetDialog.findViewById(R.id.llAudio);
        LinearLayout llVideo = bottomSheetDialog.findViewById(R.id.llVideo);

        textViewLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                Intent intent = new Intent(AddStoryDetailActivity.this, RecordAudioActivity.class);
                intent.putExtra("storyTitle", edtTitle.getText().toString());
                intent.putExtra("from", from);
                intent.putExtra("questionImage", questionImage);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        llAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                Intent intent = new Intent(AddStoryDetailActivity.this, RecordAudioActivity.class);
                intent.putExtra("storyTitle", edtTitle.getText().toString());
                intent.putExtra("from", from);
                intent.putExtra("questionImage", questionImage);
                intent.putExtra("imagePath", imagePath);
                startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });

        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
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
     * Offers camera or gallery as the video source. Camera opens CameraActivity with PostVideo
     * set. Gallery first requests camera and storage permission when needed, then opens an
     * ACTION_GET_CONTENT chooser for video, whose result returns as REQUEST_TAKE_GALLERY_VIDEO.
     */
    private void showSelectOptionDialogVideo() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select Video");

        builder.setNegativeButton("Cancel", null);

        builder.setItems(new CharSequence[]
                        {"Camera", "Gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            Intent intent = new Intent(AddStoryDetailActivity.this, CameraActivity.class);
                            intent.putExtra("PostVideo", "true");
                            startActivityForResult(intent, REQUEST_RECORD_VIDEO);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        } else if (which == 1) {
                            // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0
                            // only when both permissions are granted. One denial gives -1 and two
                            // give -2, and either result takes the request path.
                            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat
                                    .checkSelfPermission(activity, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {


                                Permission[] permissions = {
                                        Permission.CAMERA,
                                        Permission.WRITE_EXTERNAL_STORAGE,
                                };

                                permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                                        if (allGranted) {
                                            Intent intent = new Intent();
                                            intent.setType("video/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> permanentlyDeniedPermissions) {
                                        LogM.e("onDenied:", "--onPermissionDenied");
                                        // The settings dialog appears only for permanently denied
                                        // permissions. An ordinary denial is only logged.
                                        if (permanentlyDeniedPermissions.size() > 0) {
                                            AlertUtils.displayNeverAskAgainDialog(activity);
                                        }
                                    }
                                });
                            } else {
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                            }
                        }
                    }

                });
        final AlertDialog alert = builder.create();

        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    /**
     * Follows the same pattern for audio. "Record" opens RecordAudioActivity. The gallery choice
     * needs storage permission alone, then picks audio, and the result returns as
     * REQUEST_TAKE_GALLERY_AUDIO.
     */
    private void showSelectOptionDialogAudio() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select");

        builder.setNegativeButton("Cancel", null);

        builder.setItems(new CharSequence[]
                        {"Record", "Select from gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {

                            Intent intent = new Intent(AddStoryDetailActivity.this, RecordAudioActivity.class);
                            intent.putExtra("storyTitle", edtTitle.getText().toString());
                            intent.putExtra("from", from);
                            intent.putExtra("questionImage", questionImage);
                            intent.putExtra("imagePath", imagePath);
                            startActivityForResult(intent, REQUEST_RECORD_AUDIO);
                            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                        } else if (which == 1) {

                            if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) != PackageManager.PERMISSION_GRANTED) {


                                Permission[] permissions = {
                                        Permission.WRITE_EXTERNAL_STORAGE,
                                };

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
        final AlertDialog alert = builder.create();

        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }


    /**
     * Builds the upload dialog, which cannot be cancelled, and stores its views in fields without
     * showing it. Retry only runs the connectivity check and its alert, and Cancel only hides the
     * dialog. OK sets the documentary refresh flag. In mode "1" it also sets the inbox refresh
     * flag and opens DocumentaryDetailActivity for documentary_id before finishing; other modes
     * simply finish.
     */
    public void showUploadDialog() {
        dialogUpload = new Dialog(activity, R.style.Theme_Dialog);

        dialogUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpload.setCancelable(false);
        dialogUpload.setContentView(R.layout.dailog_upload_progress);

        dialogUpload.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        textViewPercentage = dialogUpload.findViewById(R.id.textViewPercentage);
        textViewMessage = dialogUpload.findViewById(R.id.textViewMessage);
        textViewTitleDialog = dialogUpload.findViewById(R.id.textViewTitleDialog);
        progress_upload = dialogUpload.findViewById(R.id.progress_upload);
        llRetry = dialogUpload.findViewById(R.id.llRetry);
        Button btnRetry = dialogUpload.findViewById(R.id.buttonRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                InternetUtils.checkAndShowAlert(activity);
            }
        });

        Button btnCancel = dialogUpload.findViewById(R.id.buttonCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpload.dismiss();
            }

        });

        buttonOK = dialogUpload.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpload.dismiss();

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
     * Builds and shows the edit success dialog. buttonOK is reassigned to this dialog's button, so
     * later code that touches buttonOK acts on this dialog instead of the upload one.
     */
    public void showEditDialog() {
        dialogEdit = new Dialog(activity, R.style.Theme_Dialog);

        dialogEdit.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogEdit.setCancelable(false);
        dialogEdit.setContentView(R.layout.dailog_edit);

        dialogEdit.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonOK = dialogEdit.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogEdit.dismiss();

                Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);

                finish();

            }
        });
        dialogEdit.show();
    }

    /**
     * Closes the screen, asking first when isChanges is set. The confirm handler finishes with the
     * backward slide; the cancel handler only hides the alert.
     */
    public void checkIsValidate() {

        if (isChanges) {
            dialog = AlertUtils.showAlertWithAction(this, getResources().getString(R.string.back_popup_label_addStory), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null)
                        dialog.dismiss();

                    finish();
                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
        } else {
            finish();
            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.frameAudioVideo:
                // Video narration opens a separate player screen. PlayRecordedWatchWeglinkActivity
                // is used while the media is still the stored remote file, and
                // PlayRecordedWatchActivity once new local media has been chosen.
                if (isVideoPlay) {

                    if (!isMediaEdit) {
                        Intent intent = new Intent(this, PlayRecordedWatchWeglinkActivity.class);
                        intent.putExtra("path", selectedImagePath);
                        intent.putExtra("PostVideo", "true");

                        startActivity(intent);

                    } else {
                        Intent intent = new Intent(this, PlayRecordedWatchActivity.class);
                        intent.putExtra("path", selectedImagePath);
                        intent.putExtra("PostVideo", "true");

                        startActivity(intent);
                    }
                } else {

                    // Audio cycles through three states. The first tap builds and starts a player,
                    // the next tap pauses it, and the one after resumes the same player with
                    // start(). Completion resets to the first state, so play, pause, play calls
                    // playTrans once and myPlayer.start once.
                    if (IsPlayingStateTrans) {

                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageVideoAudioPlay.setBackgroundResource(R.drawable.ic_play);
                    } else {

                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;

                        } else {

                            try {
                                myPlayer.start();
                            } catch (Exception e) {
                                playTrans();
                            }
                        }

                        IsPlayingStateTrans = true;

                        imageVideoAudioPlay.setBackgroundResource(R.drawable.ic_pause);
                    }
                }


                break;

            case R.id.frameSelectedPhoto:
                showSelectOptionDialog();
                break;
            case R.id.imageRemove:
                // With imagePath cleared, no cover image goes with the next upload or edit call.
                imagePath = "";
                break;
            case R.id.imageViewClose:
                checkIsValidate();
                break;
            case R.id.llDate:
                selectDate();
                break;
            case R.id.llLocation:
                startActivityForResult(new Intent(this, AddLocationActivity.class), REQUEST_CODE_ADDLOCATION);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llTagPeople:

                // The tag screen receives the last selected circle id, read from preferences with
                // "0" as the fallback, together with the current id list. Its result returns as
                // REQUEST_CODE_TAGPEOPLE.
                Intent intent = new Intent(this, TagPeopleActivity.class);
                intent.putExtra("from", "0");
                intent.putExtra("family_circle_id", Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, "0"));
                intent.putExtra("tagSelectedPeople", tagSelectedPeople);
                intent.putExtra("userId", "");

                startActivityForResult(intent, REQUEST_CODE_TAGPEOPLE);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.textViewDeleteStory:
                showRemoveDialog();
                break;
            case R.id.textViewEditNarration:
                // Narration can be changed only once a title exists, because RecordAudioActivity
                // receives the title. isMediaEdit is set only when new media comes back.
                if (!TextUtils.isEmpty(edtTitle.getText().toString())) {
                    openBottomDialog();
                } else {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please add a Story title");
                }

                break;
            case R.id.textViewEditPhoto:
                showSelectOptionDialog();
                break;

            case R.id.textViewUpload:

                // The ids are joined again here because removals through the adapter may have
                // changed the list since the last join.
                String csv1 = tagSelectedPeople.toString();                         // Convert ArrayList to CSV string
                csv1 = csv1.substring(1, csv1.length() - 1).replace(", ", ",");
                tagged_user_ids = csv1;
                LogM.e("csv:" + tagged_user_ids);

                // There are three routes. An edit that kept its media sends only metadata. A video
                // is checked and compressed, and the upload starts after compression. Audio goes
                // straight to UploadStoryService.
                if (!isMediaEdit) {
                    if (from.equals("2")) {
                        callEditStoryAPI();
                    } else {
                        if (isVideo) {
                            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity/Posterity";

                            File demoVideoDir = new File(demoVideoFolder);
                            if (!demoVideoDir.exists()) {
                                demoVideoDir.mkdirs();
                            }

                            Uri uri = Uri.fromFile(new File(selectedImagePath));
                            long duration1 = VideoUtility.durationOfVideo(activity, uri) / 1000;

                            // Accepted videos last from 3 to 300 whole seconds. 2999 ms truncates
                            // to 2 and is refused; 300999 ms truncates to 300 and is accepted.
                            if (duration1 <= 300 && duration1 >= 3) {

                                selectedVideoPath = FileUtils.getPath(activity, uri); // path of video
                                LogM.e("selectedVideoPath:" + selectedVideoPath);
                                videoComrpessing(uri);
                            } else {
                                AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                                return;
                            }


                        } else {
                            // isVideo is false in this branch, so the inner test always picks type
                            // 1 with audioFile. The service starts only when the connectivity
                            // check passes, and from Android O on it is started as a foreground
                            // service.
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
                                intent1.putExtra("latitude", "23.56894");
                                intent1.putExtra("longitude", "72.56985");
                                intent1.putExtra("user_id", user_id);
                                intent1.putExtra("posted_date", textViewDate.getText().toString());
                                intent1.putExtra("from", from);
                                intent1.putExtra("story_request_id", story_request_id);
                                intent1.putExtra("story_id", story_id);
                                intent1.putExtra("notiId", VideoUtility.getNotificationID());
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    activity.startForegroundService(intent1);
                                } else {
                                    activity.startService(intent1);
                                }
                            }


                            // The progress dialog opens after the connectivity check whatever its
                            // outcome. It opens in its percentage state and waits for broadcasts.
                            dialogUpload.show();
                            textViewMessage.setText(getResources().getString(R.string.upload_message));
                            textViewPercentage.setVisibility(View.VISIBLE);
                            progress_upload.setVisibility(View.GONE);
                            buttonOK.setVisibility(View.GONE);


                        }
                    }
                } else {
                    // Same routing as above, for media that is new or was reopened for editing.
                    // Here mode "2" also uploads through the service and carries story_id.
                    if (isVideo) {
                        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity/Posterity";

                        File demoVideoDir = new File(demoVideoFolder);
                        if (!demoVideoDir.exists()) {
                            demoVideoDir.mkdirs();
                        }

                        Uri uri = Uri.fromFile(new File(selectedImagePath));
                        long duration1 = VideoUtility.durationOfVideo(activity, uri) / 1000;

                        if (duration1 <= 300 && duration1 >= 3) {

                            selectedVideoPath = FileUtils.getPath(activity, uri); // path of video
                            LogM.e("selectedVideoPath:" + selectedVideoPath);
                            videoComrpessing(uri);
                        } else {
                            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                            return;
                        }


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
                            intent1.putExtra("latitude", "23.56894");
                            intent1.putExtra("longitude", "72.56985");
                            intent1.putExtra("user_id", user_id);
                            intent1.putExtra("posted_date", textViewDate.getText().toString());
                            intent1.putExtra("from", from);
                            intent1.putExtra("story_request_id", story_request_id);
                            intent1.putExtra("story_id", story_id);
                            intent1.putExtra("notiId", VideoUtility.getNotificationID());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(intent1);
                            } else {
                                activity.startService(intent1);
                            }


                        }


                        dialogUpload.show();
                        textViewMessage.setText(getResources().getString(R.string.upload_message));
                        textViewPercentage.setVisibility(View.VISIBLE);
                        progress_upload.setVisibility(View.GONE);
                        buttonOK.setVisibility(View.GONE);


                    }
                }

                break;
        }
    }

    /**
     * Loads the story and fills the form for editing. Tagged users are appended to both lists and
     * joined into tagged_user_ids. Setting the title fires both watchers, so isChanges becomes
     * true once loading ends. The answer decides between video, whose remote URL goes into
     * selectedImagePath, and audio, whose URL goes into audioFile. isMediaEdit stays false, so an
     * unchanged upload only edits metadata.
     */
    public void callGetDetailAPI() {

        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("story_id", story_id);

        ApiClient.getClient().story_details(hashMap).enqueue(new retrofit2.Callback<StoryDetailResponse>() {
            @Override
            public void onResponse(Call<StoryDetailResponse> call, Response<StoryDetailResponse> response) {
                progressUtils.dismissProgressDialog();

                // Nothing on the form is filled when isValidResp rejects the response.
                if (isValidResp(response, false)) {

                    LogM.e("Question:" + response.body().getData().getTitle());

                    for (int i = 0; i < response.body().getData().getTagged_users().size(); i++) {
                        tagSelectedPeople.add("" + response.body().getData().getTagged_users().get(i).getUser_id());
                        tagSelectedPeopleName.add(response.body().getData().getTagged_users().get(i).getFirst_name() + " " + response.body().getData().getTagged_users().get(i).getLast_name());
                    }

                    recyclerViewTags.setVisibility(View.VISIBLE);
                    recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                    selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(String item, int position) {
                            tagSelectedPeople.remove(position);
                        }
                    });
                    recyclerViewTags.setAdapter(selectedPeopleListAdapter);

                    frameAudioVideo.setVisibility(View.VISIBLE);

                    String csv = tagSelectedPeople.toString();                         // Convert ArrayList to CSV string
                    csv = csv.substring(1, csv.length() - 1).replace(", ", ",");
                    tagged_user_ids = csv;
                    LogM.e("csv:" + tagged_user_ids);

                    edtTitle.setText(response.body().getData().getTitle());

                    if (response.body().getData().getAnswer().isContains_video()) {
                        llUploadVideoAudio.setVisibility(View.VISIBLE);
                        isVideoPlay = true;
                        selectedImagePath = response.body().getData().getAnswer().getS3_url();

                        if (!TextUtils.isEmpty(response.body().getData().getAnswer().getS3_url_thumb())) {
                            Picasso.with(activity).load(response.body().getData().getAnswer().getS3_url_thumb()).error(R.drawable.ic_launcher_round).into(imageVideoThumb);
                        }

                        // When the answer has a story image, that image is shown as
                        // the cover and questionImage is taken from the story's image_url.
                        if (!TextUtils.isEmpty(response.body().getData().getAnswer().getStory_image_url())) {
                            Picasso.with(activity).load(response.body().getData().getAnswer().getStory_image_url()).error(R.drawable.ic_launcher_round).into(imageSelected);
                            questionImage = response.body().getData().getImage_url();
                        } else {
                            questionImage = "";
                        }


                    } else {
                        llUploadVideoAudio.setVisibility(View.VISIBLE);
                        isVideoPlay = false;

                        audioFile = response.body().getData().getAnswer().getS3_url();

                        if (!TextUtils.isEmpty(response.body().getData().getAnswer().getStory_image_url())) {
                            Picasso.with(activity).load(response.body().getData().getAnswer().getStory_image_url()).error(R.drawable.ic_launcher_round).into(imageSelected);
                            questionImage = response.body().getData().getAnswer().getStory_image_url();
                        } else {
                            questionImage = "";
                        }

                    }

                    // A non-empty top-level image_url overrides both the cover shown and the
                    // questionImage set just above.
                    if (!TextUtils.isEmpty(response.body().getData().getImage_url())) {
                        questionImage = response.body().getData().getImage_url();
                        Picasso.with(activity).load(response.body().getData().getImage_url()).error(R.drawable.ic_launcher_round).into(imageSelected);
                    }

                    // Address and posted date are applied only when they are not empty, so the
                    // placeholders stay otherwise. The address also becomes locationSend for the
                    // edit call.
                    String address = response.body().getData().getAddress();
                    if (!TextUtils.isEmpty(address)) {
                        textViewLocation.setText(address);
                        locationSend = address;
                    }


                    String posted_date = response.body().getData().getPosted_date();
                    if (!TextUtils.isEmpty(posted_date))
                        textViewDate.setText(posted_date);

                    int userid = response.body().getData().getUser().getUser_id();
                    String userId = String.valueOf(userid);
                    LogM.e("boolean:"+response.body().getData().getAnswer().isContains_video());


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
     * Sends the edited metadata to update_story. The cover image is attached as a multipart
     * story_image part only when imagePath is set; otherwise the overload without parts is used.
     * contains_video is always sent as "false". The success dialog appears only when the HTTP call
     * succeeds and rstatus is "1"; any other outcome just closes the progress dialog.
     */
    public void callEditStoryAPI() {

        progressUtils.showProgressDialog("Please wait...");

        List<MultipartBody.Part> partList = new ArrayList<MultipartBody.Part>();

        LogM.e("imagePath2:" + imagePath);

        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            RequestBody requestBody1 = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            thumbfilePart = MultipartBody.Part.createFormData("story_image", file.getName(), requestBody1);
            partList.add(thumbfilePart);
        }

        LogM.e("tagged_user:" + tagged_user_ids);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("title", edtTitle.getText().toString());
        hashMap.put("story_id", story_id);
        hashMap.put("tagged_user_ids", tagged_user_ids);
        hashMap.put("documentary_id", documentary_id);
        hashMap.put("address", locationSend);
        hashMap.put("latitude", "23.56894");
        hashMap.put("longitude", "72.56985");
        hashMap.put("user_id", user_id);
        hashMap.put("posted_date", textViewDate.getText().toString());
        hashMap.put("contains_video", "false");

        Call<AddStoryResponse> call1 = null;
        if (partList.size() == 0) {
            call1 = ApiClient.getClientUpload().update_story(hashMap);
        } else {
            call1 = ApiClient.getClientUpload().update_story(partList, hashMap);
        }

        call1.enqueue(new retrofit2.Callback<AddStoryResponse>() {
            @Override
            public void onResponse(Call<AddStoryResponse> call, Response<AddStoryResponse> response) {
                Log.i("Response", "" + response);
                progressUtils.dismissProgressDialog();

                if (response.isSuccessful()) {

                    AddStoryResponse addStoryResponse = response.body();
                    Log.i("Response:Edit--", new Gson().toJson(response.body()));
                    if (addStoryResponse.getRstatus().equals("1")) {
                        showEditDialog();


                    }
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
     * Deletes the story by id. A valid response flags the documentary screen for refresh and
     * closes this screen; a network failure shows an error alert.
     */
    public void callRemoveStoryAPI() {

        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("story_id", story_id);

        ApiClient.getClient().remove_story(hashMap).enqueue(new retrofit2.Callback<CommonResponse>() {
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
        checkIsValidate();

    }

    // Pick an image from the camera or the gallery
    private void showSelectOptionDialog() {
        // The chosen index becomes the SelectPicture argument: 0 for the camera, 1 for the
        // gallery.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setIcon(0);
        builder.setTitle("Select Image");

        builder.setNegativeButton("Cancel", null);

        builder.setItems(new CharSequence[]
                        {"Take from camera", "Select from gallery"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (which == 0) {
                            SelectPicture(0);

                        } else if (which == 1) {
                            SelectPicture(1);
                        }
                    }

                });
        final AlertDialog alert = builder.create();

        alert.show();
        AlertUtils.changeDefaultColor(alert);
    }

    /**
     * Asks for confirmation before deleting. OK closes this dialog and then calls
     * callRemoveStoryAPI; Cancel only closes it.
     */
    public void showRemoveDialog() {

        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_album);

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewTitle);
        TextView textViewLabel = (TextView) dialog.findViewById(R.id.textViewLabel);

        textViewTitle.setText("Remove story");
        textViewLabel.setText(activity.getResources().getString(R.string.delete_story_label));

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callRemoveStoryAPI();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }

        });
        dialog.show();
    }

    /**
     * Starts the camera when value is 0 and the gallery picker for any other value. When either
     * permission is missing, it first requests camera and storage permission, using the same
     * summed check as the video chooser. The granted callback repeats the launch code of the
     * direct path.
     */
    void SelectPicture(int value) {
        if ((ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) + ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)) != PackageManager.PERMISSION_GRANTED) {


            Permission[] permissions = {
                    Permission.CAMERA,
                    Permission.WRITE_EXTERNAL_STORAGE
            };

            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allGranted, List<Permission> grantedPermissions) {
                    if (allGranted) {
                        if (value == 0) {

                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            }

                            // The capture target is a new PNG under external storage, named with a
                            // timestamp. From Android M on it is wrapped in a FileProvider URI
                            // under the app's authority, and from N on read and write grants are
                            // added; older versions get a plain file URI. The URI is kept in
                            // mImageCaptureUri for the result.
                            String datetime = String.valueOf(System.currentTimeMillis());
                            String fileLocation;
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + datetime + ".png";
                            } else {
                                fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + datetime + ".png";
                            }

                            File file = new File(fileLocation);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", file);
                            } else {
                                mImageCaptureUri = Uri.fromFile(file);
                            }

                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);


                            try {
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            // The gallery path uses ACTION_PICK on external images, and the result
                            // returns as ACTION_REQUEST_GALLERY.
                            Intent intent = new Intent(Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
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
            if (value == 0) {

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }

                String datetime = String.valueOf(System.currentTimeMillis());
                String fileLocation;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + datetime + ".png";
                } else {
                    fileLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + datetime + ".png";
                }


                File file = new File(fileLocation);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", file);
                } else {
                    mImageCaptureUri = Uri.fromFile(file);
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
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "Complete action using"), ACTION_REQUEST_GALLERY);

            }
        }
    }

    /**
     * Runs ffmpeg compression off the main thread, then starts the upload. onPreExecute puts the
     * upload dialog into its compressing state and chooses mFilePath. doInBackground converts
     * selectedVideoPath into that file. onPostExecute picks which file to send and starts
     * UploadStoryService. The task relies on workFolder and vkLogPath having been set by
     * videoComrpessing beforehand.
     */
    public class TranscdingBackground extends AsyncTask<String, Integer, Integer> {

        String commandStr;


        Activity _act;

        /**
         * The argument is not kept; _act always refers to the outer activity field.
         */
        public TranscdingBackground(Activity _act) {
            this._act = AddStoryDetailActivity.this.activity;
        }


        @Override
        protected void onPreExecute() {
            dialogUpload.show();
            textViewTitleDialog.setText("Please wait");
            textViewMessage.setText("Video is compressing...");
            textViewPercentage.setVisibility(View.GONE);
            progress_upload.setVisibility(View.VISIBLE);
            llRetry.setVisibility(View.GONE);
            buttonOK.setVisibility(View.GONE);
            isCompressionRunning = true;
            // The output folder is created here as well, because mFilePath is built directly
            // inside it.
            String demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity";
            File demoVideoDir = new File(demoVideoFolder);
            if (!demoVideoDir.exists()) {
                demoVideoDir.mkdirs();
            }

            mFilePath = Environment.getExternalStorageDirectory() + "/Posterity/Posterity_" + Calendar.getInstance().getTimeInMillis() + ".mp4";
            LogM.e("mFilePath:", "--" + mFilePath);

        }

        @Override
        protected Integer doInBackground(String... paths) {
            LogM.i("ffmpeg4android", "doInBackground started...");
            // Removes the previous run's log, so the status read afterwards belongs to this run.
            boolean deleted = GeneralUtils.deleteFileUtil(workFolder + "/vk.log");
            LogM.i("ffmpeg4android", "vk deleted: " + deleted);

            // keep the CPU awake while transcoding
            PowerManager powerManager = (PowerManager) _act.getSystemService(POWER_SERVICE);
            // PARTIAL_WAKE_LOCK lets the screen turn off while the CPU keeps running. The finally
            // block releases the lock whatever the outcome, and the isHeld check prevents a second
            // release.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VK_LOCK");
            LogM.d("ffmpeg4android", "Acquire wake lock");
            wakeLock.acquire();

            // The command overwrites any existing output (-y), scales to 1280x720, and encodes
            // with the mpeg4 codec at a 3000k bitrate into mFilePath.
            commandStr = "ffmpeg -y -i " + selectedVideoPath + " -strict experimental -s 1280x720 -vcodec mpeg4 -b 3000k " + mFilePath;

            LoadJNI vk = new LoadJNI();
            try {
                vk.run(GeneralUtils.utilConvertToComplex(commandStr), workFolder, getApplicationContext());
                // After a run, the ffmpeg log is copied into the video folder.
                GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);

            } catch (CommandValidationException e) {
                // When the command is rejected, or any other error occurs, the original video is
                // copied to mFilePath, so the upload can still go ahead with the uncompressed
                // file.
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
                Log.i("ffmpeg4android", "doInBackground finished");
            }
            // The result is always 0. onPostExecute judges success from the log and the output
            // file instead.
            return 0;
        }

        // This is called each time you call publishProgress()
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
            String logStr = "";
            // The status text comes from the log unless command validation failed. Only the two
            // known status strings produce a toast.
            if (commandValidationFailedFlag) {
                logStr = "Command Vaidation Failed";
            } else {
                logStr = GeneralUtils.getReturnCodeFromLog(vkLogPath);
            }
            LogM.e("ffmpeg error", "" + logStr);
            if (logStr.equals("Transcoding Status: Failed")) {
                Toast.makeText(activity, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
            } else if (logStr.equals("Transcoding Status: Ok")) {
                Toast.makeText(activity, "Compressing success", Toast.LENGTH_LONG).show();
            }


            LogM.e("mFilePath::::", "--" + mFilePath);
            File file = new File(mFilePath);
            long filesize = file.length();
            // Sizes are compared in whole kilobytes. A 900-byte output gives 0 and falls back to
            // the original file, while 2048 bytes gives 2 and uploads the compressed file.
            long fileSizeInKB = filesize / 1024;             // Convert the bytes to Kilobytes
            if (Integer.parseInt(String.valueOf(fileSizeInKB)) > 0) {


                // The compressed file is checked against the same 300-second limit before it is
                // uploaded.
                long duration1 = VideoUtility.durationOfVideo(activity, Uri.parse(mFilePath)) / 1000;
                if (duration1 > 300) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                } else {
                    // The service starts only when the connectivity check passes. Otherwise
                    // InternetUtils shows its alert, and the dialog still moves to the percentage
                    // state below.
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent intent1 = new Intent(activity, UploadStoryService.class);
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
                        intent1.putExtra("user_id", user_id);
                        intent1.putExtra("posted_date", textViewDate.getText().toString());
                        intent1.putExtra("from", from);
                        intent1.putExtra("story_request_id", story_request_id);
                        intent1.putExtra("story_id", story_id);

                        // A new notification id is requested from VideoUtility each time an upload
                        // starts.
                        intent1.putExtra("notiId", VideoUtility.getNotificationID());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent1);
                        } else {
                            activity.startService(intent1);
                        }
                    }
                }


            } else {
                // Fallback path: the original selectedVideoPath is uploaded after the same
                // duration check.
                long duration1 = VideoUtility.durationOfVideo(activity, Uri.parse(selectedVideoPath)) / 1000;
                if (duration1 > 300) {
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
                        intent1.putExtra("user_id", user_id);
                        intent1.putExtra("posted_date", textViewDate.getText().toString());
                        intent1.putExtra("from", from);
                        intent1.putExtra("story_request_id", story_request_id);
                        intent1.putExtra("story_id", story_id);

                        intent1.putExtra("notiId", VideoUtility.getNotificationID());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(intent1);
                        } else {
                            activity.startService(intent1);
                        }
                    }
                }
            }

            // Finally the dialog switches from its compressing state to the percentage state and
            // waits for broadcasts from the service.
            textViewMessage.setText(getResources().getString(R.string.upload_message));
            buttonOK.setVisibility(View.GONE);
            textViewPercentage.setVisibility(View.VISIBLE);
            progress_upload.setVisibility(View.GONE);


        }
    }

}
