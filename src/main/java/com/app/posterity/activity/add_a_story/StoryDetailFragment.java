/*
 * Collects the last details of a story before upload: title, date, location, tagged people, cover
 * photo, and the recorded audio or video. The fragment reads and writes the story model held by
 * its AddAStoryActivity host. It fills its views from that model in setData when the page becomes
 * visible, and at that point it takes over the host's Done button as the upload trigger. Audio
 * stories go straight to UploadStoryService. Video stories are first recompressed by
 * TranscdingBackground, whose onPostExecute starts the service with the compressed file. One
 * non-cancelable dialog, built in showUploadDialog, then tracks the upload through broadcasts:
 * progress read from Realm, failure with a Retry button, and completion with an OK button that
 * closes the activity.
 */
package com.app.posterity.activity.add_a_story;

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
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.app.posterity.R;
import com.app.posterity.activity.AddLocationActivity;
import com.app.posterity.activity.CameraActivity;
import com.app.posterity.activity.DocumentaryDetailActivity;
import com.app.posterity.activity.PlayRecordedWatchActivity;
import com.app.posterity.activity.RecordAudioActivity;
import com.app.posterity.activity.TagPeopleActivity;
import com.app.posterity.adapter.SelectedPeopleListAdapter;
import com.app.posterity.fragment.BaseFragment;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.DataBean;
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
import com.netcompss.ffmpeg4android.CommandValidationException;
import com.netcompss.ffmpeg4android.GeneralUtils;
import com.netcompss.loader.LoadJNI;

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
import java.util.List;
import java.util.Locale;

/**
 * Every access to the story model casts getActivity() to AddAStoryActivity, so this fragment only
 * works inside that activity. It also relies on the activity, progressUtils and permissionFragment
 * members it inherits from BaseFragment. It registers itself as the click listener for the views
 * wired in initView, and onClick dispatches on the clicked view's id.
 */
public class StoryDetailFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Built once in showUploadDialog during onCreateView and reused for every later state:
     * compressing, uploading with a percentage, processing, failed with retry, and completed. The
     * dialog's child views are kept in the fields below so that the broadcast receiver and the
     * compression task can switch between these states without looking the views up again.
     */
    Dialog dialogUpload;
    BottomSheetDialog bottomSheetDialog;
    SelectedPeopleListAdapter selectedPeopleListAdapter;

    /**
     * textViewPercentage, textViewMessage and textViewTitleDialog belong to dialogUpload, not to
     * rootview. They are null until showUploadDialog has run, which onCreateView does before it
     * registers the receiver that writes to them.
     */
    TextView textViewPercentage, textViewMessage, textViewTitleDialog, textViewDate, textViewUpload, textViewNext, textViewLocation, textViewEditPhoto, textViewEditNarration, textViewString;
    Button buttonOK;
    LinearLayout llThumb, llRetry;
    ProgressBar progress_upload;
    /**
     * Holds the content or file Uri the camera app writes into, set in SelectPicture just before
     * the camera is launched. The ACTION_REQUEST_CAMERA result reads it back, because the capture
     * result carries no path of its own. A gallery result overwrites it with the picked Uri.
     */
    private Uri mImageCaptureUri;
    private EditText edtTitle;
    ImageView imageVideoThumb, imageVideoAudioPlay, imageThumb, imagePlay;
    MyDatePickerDialog myDatePickerDialog;
    /**
     * The request codes below, together with REQUEST_IMAGE_CROP and the two ACTION_REQUEST values,
     * must all differ. onActivityResult routes every result only by this number, so two equal
     * codes would send one screen's result into the other's branch.
     */
    private static final int REQUEST_RECORD_VIDEO = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;

    private static final int REQUEST_CODE_TAGPEOPLE = 1004;
    private static final int REQUEST_CODE_ADDLOCATION = 1005;
    /**
     * Ids and display names of tagged people, kept as two parallel lists. A tag result replaces
     * both lists whole, and the id list is sent back to TagPeopleActivity so that it can show the
     * current choice.
     */
    ArrayList<String> tagSelectedPeople = new ArrayList<>();
    ArrayList<String> tagSelectedPeopleName = new ArrayList<>();
    /**
     * Location text sent to the service as "address". It stays empty until AddLocationActivity
     * returns a non-empty value, and it goes back to empty if that screen returns nothing.
     */
    String locationSend = "";
    /**
     * Comma-joined form of tagSelectedPeople with no spaces, for example "7,12,30". It is rebuilt
     * whenever the tag list changes, and sent as "tagged_user_ids".
     */
    String tagged_user_ids = "";
    Dialog dialogEdit;
    FrameLayout frameAudioVideo;
    /**
     * Reassigned on each video upload. The Done handler first sets it to the nested
     * Posterity/Posterity folder, then videoComrpessing sets it to the outer Posterity folder. The
     * value left after videoComrpessing is where doInBackground copies the compression log.
     */
    String demoVideoFolder = null;
    /**
     * selectedVideoPath is the resolved path of the recorded video and the compression input.
     * mFilePath is the compressed output, named in onPreExecute. demoVideoPath is only a copy of
     * selectedVideoPath, checked before the task starts.
     */
    public String selectedVideoPath = "", mFilePath, demoVideoPath;
    /**
     * Directory for the compression library's working files, with a trailing slash. vkLogPath is
     * its vk.log, which onPostExecute reads to get the transcoding status.
     */
    String workFolder = null;
    String vkLogPath = null;
    /**
     * commandValidationFailedFlag is set when the compression command fails validation;
     * onPostExecute then reports that instead of reading the log. isCompressionRunning is true
     * from onPreExecute until onPostExecute.
     */
    boolean commandValidationFailedFlag, isCompressionRunning;
    RecyclerView recyclerViewTags;
    final int REQUEST_IMAGE_CROP = 1008;

    private View rootview;
    private String mParam1;
    private String mParam2;

    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1003;

    /**
     * Play state for the audio preview. isFirstPlayTrans selects between building a new player in
     * playTrans and resuming the existing myPlayer. IsPlayingStateTrans selects pause or play on
     * the next tap. The completion listener resets both flags, so the next tap starts the audio
     * again from the beginning.
     */
    Boolean IsPlayingStateTrans = false;
    Boolean isFirstPlayTrans = true;
    private MediaPlayer myPlayer;

    public StoryDetailFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the two values in the arguments Bundle so that they survive fragment re-creation;
     * onCreate reads them back under the same keys.
     */
    public static StoryDetailFragment newInstance(String param1, String param2) {
        StoryDetailFragment fragment = new StoryDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    /**
     * Runs when a pager shows or hides this page. setData runs only when the page becomes visible,
     * the fragment is attached and the view has already been inflated. If the page is shown before
     * onCreateView, nothing is filled at that moment. Each later time the page becomes visible
     * again, setData runs again: it reloads the photo and rebinds the Done button.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && (getActivity() != null)) {
            if (rootview == null) {
                return;
            }
            setData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_story_detail, container, false);
        Log.i("ContentValues", " onCreateView");
        // initView must run first, because the click listeners and the later setData calls use the
        // views it looks up.
        initView();
        // The dialog is built before the receiver is registered, because every upload broadcast
        // writes to the dialog's views and to buttonOK.
        showUploadDialog();

        // Listens for the upload service's four actions plus "RefreshList". The receiver is
        // registered on the activity rather than the fragment, so onDestroy must unregister it
        // from the same activity.
        IntentFilter lFilter = new IntentFilter();
        lFilter.addAction(UploadStoryService.NOTIFY_ADDPOST);
        lFilter.addAction(UploadStoryService.NOTIFY_FAILED);
        lFilter.addAction(UploadStoryService.NOTIFY_UPDATE_PROCESS);
        lFilter.addAction(UploadStoryService.NOTIFY_COMPLETED);
        lFilter.addAction("RefreshList");
        activity.registerReceiver(uploadbroadcastReceiver, lFilter);
        return rootview;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i("ContentValues", " onSaveInstanceState.");
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    /**
     * Looks up the views that live in the fragment layout. Five of them route taps back to this
     * fragment's onClick: the media frame, tag people, date, location, and the two edit links.
     */
    private void initView() {
        textViewDate = (TextView) rootview.findViewById(R.id.textViewDate);
        llThumb = (LinearLayout) rootview.findViewById(R.id.llThumb);
        imageVideoThumb = (ImageView) rootview.findViewById(R.id.imageVideoThumb);
        imageVideoAudioPlay = (ImageView) rootview.findViewById(R.id.imageVideoAudioPlay);
        imageThumb = (ImageView) rootview.findViewById(R.id.imageThumb);
        imagePlay = (ImageView) rootview.findViewById(R.id.imagePlay);
        frameAudioVideo = (FrameLayout) rootview.findViewById(R.id.frameAudioVideo);
        frameAudioVideo.setOnClickListener(this);

        textViewLocation = (TextView) rootview.findViewById(R.id.textViewLocation);
        recyclerViewTags = (RecyclerView) rootview.findViewById(R.id.recyclerViewTags);

        LinearLayout llTagPeople = (LinearLayout) rootview.findViewById(R.id.llTagPeople);
        llTagPeople.setOnClickListener(this);
        LinearLayout llDate = (LinearLayout) rootview.findViewById(R.id.llDate);
        llDate.setOnClickListener(this);
        LinearLayout llLocation = (LinearLayout) rootview.findViewById(R.id.llLocation);
        llLocation.setOnClickListener(this);

        edtTitle = (EditText) rootview.findViewById(R.id.edtTitle);
        textViewEditNarration = (TextView) rootview.findViewById(R.id.textViewEditNarration);
        textViewEditNarration.setOnClickListener(this);
        textViewEditPhoto = (TextView) rootview.findViewById(R.id.textViewEditPhoto);
        textViewEditPhoto.setOnClickListener(this);
    }

    /**
     * Copies the shared story model into the views. It also relabels the host's Done button as
     * "Upload" and gives it the upload action. Because the button listener is replaced on every
     * call, only the handler from the latest call is active.
     */
    private void setData() {
        LogM.e("Title:" + ((AddAStoryActivity) getActivity()).addAStoryModel.getTitle());
        LogM.e("Audio:" + ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
        LogM.e("Photo:" + ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
        ((AddAStoryActivity) getActivity()).textViewDone.setText("Upload");
        edtTitle.setText(((AddAStoryActivity) getActivity()).addAStoryModel.getTitle());
        // The photo source is chosen in order. A local photo path wins. Otherwise, a story whose
        // "from" is "1" loads the model's image URL. Otherwise nothing is loaded. The media frame
        // is made visible in all three cases.
        if (!TextUtils.isEmpty(((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath())) {
            // The progress dialog is closed only by the Glide listener below, 500 ms after success
            // or at once on failure. Loading starts 3000 ms after this call.
            progressUtils.showProgressDialog("Image loading...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closed within the delay: Glide refuses to load for a destroyed screen.
                    if (!isAdded()) return;
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.ic_launcher);
                    requestOptions.error(R.drawable.ic_launcher);
                    // The load and the listener callbacks run only after the delay, so they read
                    // the model as it is at that time, not as it was when setData was called.
                    Glide.with(activity)
                            .setDefaultRequestOptions(requestOptions)
                            .load(((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressUtils.dismissProgressDialog();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    // The drawable is set by hand, and the listener returns false
                                    // so that Glide also applies it to imageThumb through into().
                                    imageThumb.setImageDrawable(resource);

                                    // The progress dialog stays up 500 ms after the image is ready
                                    // before it is dismissed.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressUtils.dismissProgressDialog();
                                        }
                                    }, 500);
                                    return false;
                                }
                            })
                            .into(imageThumb);
                }
            }, 3000);
            frameAudioVideo.setVisibility(View.VISIBLE);
        } else if (((AddAStoryActivity) getActivity()).addAStoryModel.getFrom().equals("1")) {
            // Same flow as the local-photo branch above, but the source is the model's remote
            // image URL.
            progressUtils.showProgressDialog("Image loading...");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closed within the delay: Glide refuses to load for a destroyed screen.
                    if (!isAdded()) return;
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.ic_launcher);
                    requestOptions.error(R.drawable.ic_launcher);
                    Glide.with(activity)
                            .setDefaultRequestOptions(requestOptions)
                            .load(((AddAStoryActivity) getActivity()).addAStoryModel.getImageUrl())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressUtils.dismissProgressDialog();
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                    imageThumb.setImageDrawable(resource);

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            progressUtils.dismissProgressDialog();
                                        }
                                    }, 500);
                                    return false;
                                }
                            })
                            .into(imageThumb);
                }
            }, 3000);
            frameAudioVideo.setVisibility(View.VISIBLE);
        } else {
            frameAudioVideo.setVisibility(View.VISIBLE);
        }


        // For a video story, shows a still frame as the thumbnail. getFrameAtTime takes
        // microseconds, so 1 * 1000000 asks for the frame at one second, and OPTION_CLOSEST_SYNC
        // returns the nearest key frame. A missing or unreadable file is logged and leaves the
        // thumbnail unchanged.
        if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
            frameAudioVideo.setVisibility(View.VISIBLE);

            MediaMetadataRetriever mMMRThumb;
            Bitmap bmFrame;
            mMMRThumb = new MediaMetadataRetriever();
            try {
                mMMRThumb.setDataSource(((AddAStoryActivity) getActivity()).addAStoryModel.getVideoPath());
                bmFrame = mMMRThumb.getFrameAtTime((long) 1 * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                imageVideoThumb.setImageBitmap(bmFrame);
            } catch (Exception mE) {
                Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + mE);
            }
        }
        ((AddAStoryActivity) getActivity()).textViewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video stories are checked and compressed before upload. Audio stories are handed
                // to the service directly in the else branch.
                if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                    int file_size;
                    // Creates the nested Posterity/Posterity folder under external storage when it
                    // does not exist. videoComrpessing changes demoVideoFolder again before it is
                    // used.
                    demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity/Posterity";
                    File dirMedia = new File(demoVideoFolder);
                    if (!dirMedia.exists()) {
                        dirMedia.mkdirs();
                    }
                    Uri filePath = Uri.fromFile(new File(((AddAStoryActivity) getActivity()).addAStoryModel.getVideoPath()));
                    // The duration comes back in milliseconds and is cut to whole seconds by
                    // integer division. Only 3 to 300 seconds pass this check. For example, 2500
                    // ms becomes 2 and is rejected, 300999 ms becomes 300 and passes, and 301000
                    // ms becomes 301 and is rejected.
                    final long duration = VideoUtility.durationOfVideo(activity, filePath);
                    file_size = (int) (duration / 1000);

                    if (file_size > 300 || file_size < 3) {
                        AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                    } else {
                        // The compression command reads selectedVideoPath, so it is resolved here,
                        // before videoComrpessing starts the task.
                        selectedVideoPath = FileUtils.getPath(activity, filePath);
                        LogM.e("selectedVideoPath:" + selectedVideoPath);
                        videoComrpessing(filePath);
                    }
                } else {
                    // The service starts only when InternetUtils.checkAndShowAlert returns true.
                    // The dialog steps after this block run whether or not the service was
                    // started.
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                        // Type 0 marks a video and type 1 an audio story; "path" carries the
                        // matching media file. In this branch the story is already known not to be
                        // a video, so the audio path is the one sent.
                        if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                            mServiceIntent.putExtra("type", 0);
                            mServiceIntent.putExtra("path", selectedVideoPath);
                        } else {
                            mServiceIntent.putExtra("type", 1);
                            mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                        }
                        // The extra keys below are what the upload service reads, so any rename
                        // must be made in both places. "story_id" is always sent empty from this
                        // screen. "notiId" comes from VideoUtility.getNotificationID.
                        mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                        mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                        mServiceIntent.putExtra("title", edtTitle.getText().toString());
                        mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                        mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                        mServiceIntent.putExtra("address", locationSend);
                        mServiceIntent.putExtra("latitude", "23.56894");
                        mServiceIntent.putExtra("longitude", "72.56985");
                        mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                        mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                        mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                        mServiceIntent.putExtra("story_id", "");
                        mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                        // From Android O on, background service starts are restricted, so
                        // startForegroundService is used. It requires the service to call
                        // startForeground soon after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(mServiceIntent);
                        } else {
                            activity.startService(mServiceIntent);
                        }
                    }

                    // Puts the dialog into its uploading state: percentage shown, spinner and OK
                    // hidden. Later broadcasts from the service update it from here.
                    dialogUpload.show();
                    textViewMessage.setText(getResources().getString(R.string.upload_message));
                    textViewPercentage.setVisibility(View.VISIBLE);
                    progress_upload.setVisibility(View.GONE);
                    buttonOK.setVisibility(View.GONE);
                }

            }
        });
    }


    /**
     * Checks only the upper duration limit again, then prepares folders and the library's files,
     * and starts TranscdingBackground. If demoVideoPath is null, or its file is missing or empty,
     * no task starts and no message is shown. Any exception here is only printed.
     */
    private void videoComrpessing(Uri filePath) {
        int file_size;
        final long duration = VideoUtility.durationOfVideo(activity, filePath);
        file_size = (int) (duration / 1000);
        if (file_size > 300) {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
        } else {
            LogM.e("path:" + filePath.getPath());
            LogM.e("uri:" + filePath);
            try {
                // Replaces the nested folder set by the Done handler with the outer Posterity
                // folder. The compressed file and the copied log are written under this folder.
                demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity";
                File dirMedia = new File(demoVideoFolder);
                if (!dirMedia.exists()) {
                    dirMedia.mkdirs();

                }

                demoVideoPath = selectedVideoPath;

                // getFilesDir is app-private storage, so the working folder needs no storage
                // permission.
                workFolder = activity.getApplicationContext().getFilesDir().getAbsolutePath() + "/";
                vkLogPath = workFolder + "vk.log";
                try {
                    // Asks the media scanner to look at the Posterity folder. A failure here is
                    // printed and does not stop compression.
                    activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                            .setData(Uri.parse(demoVideoFolder)));
                } catch (Exception E) {
                    E.printStackTrace();
                }
                // The asset-copy helpers run before the task starts, so the library's files are in
                // place before doInBackground uses workFolder.
                GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);
                GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(activity, demoVideoFolder);

                if (demoVideoPath != null) {
                    if (GeneralUtils.checkIfFileExistAndNotEmpty(demoVideoPath)) {
                        new TranscdingBackground(activity).execute();
                    }
                }
            } catch (Exception E) {
                E.printStackTrace();
            }
        }
    }

    /**
     * Type 0 opens the camera; any other value opens the gallery picker. Both need camera and
     * storage permission first.
     */
    void SelectPicture(final int type) {
        // checkSelfPermission returns 0 for granted and -1 for denied, so the sum equals
        // PERMISSION_GRANTED (0) only when both permissions are granted. For example, 0 + 0 = 0
        // passes, and 0 + -1 = -1 goes to the request branch.
        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            if (type == 0) {
                Intent camera = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);

                //Add flag
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                    camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                String filePath = "";
                // A timestamped name keeps each capture separate. From API 19 the name is placed
                // inside the storage root with a slash; below that, it is joined to the root path
                // with no separator.
                if (Build.VERSION.SDK_INT >= 19) {
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                } else {
                    filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                }

                File file = new File(filePath);

                // From Android M the capture target is a FileProvider content Uri. Its authority
                // string must match a provider declared in the manifest, or getUriForFile throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    mImageCaptureUri = FileProvider.getUriForFile(activity,
                            "com.app.posterity.fileprovider", file);
                } else {
                    mImageCaptureUri = Uri.fromFile(file);
                }

                camera.putExtra(MediaStore.EXTRA_OUTPUT,
                        mImageCaptureUri);
                try {
                    // The photo is read back from mImageCaptureUri in onActivityResult, not from
                    // the returned data. A failure to start the camera is only printed.
                    camera.putExtra("return-data", true);
                    startActivityForResult(camera, ACTION_REQUEST_CAMERA);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The gallery flow goes through a chooser. Its result carries the picked Uri,
                // which onActivityResult copies into a local file before cropping.
                LogM.e("log_tag", "gallary start:" + System.currentTimeMillis() / 1000);
                Intent pictureActionIntent = new Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pictureActionIntent.setType("image/*");
                startActivityForResult(
                        Intent.createChooser(pictureActionIntent,
                                "Complete action using"), ACTION_REQUEST_GALLERY);
            }
        } else {
            // Requests both permissions together. The camera or gallery flow continues only when
            // every permission is granted; a partial grant does nothing.
            Permission[] permissions = {Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionFragment.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean allAreGranted, List<Permission> grantedPermissionArray) {
                    if (allAreGranted) {
                        if (type == 0) {
                            // Same camera launch as above, run once the permissions have just been
                            // granted.
                            Intent camera = new Intent(
                                    MediaStore.ACTION_IMAGE_CAPTURE);

                            //Add flag
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                camera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            }
                            String filePath = "";
                            if (Build.VERSION.SDK_INT >= 19) {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            } else {
                                filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                            }

                            File file = new File(filePath);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                mImageCaptureUri = FileProvider.getUriForFile(activity,
                                        "com.app.posterity.fileprovider", file);
                            } else {
                                mImageCaptureUri = Uri.fromFile(file);
                            }

                            camera.putExtra(MediaStore.EXTRA_OUTPUT,
                                    mImageCaptureUri);
                            try {
                                camera.putExtra("return-data", true);
                                startActivityForResult(camera, ACTION_REQUEST_CAMERA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            Intent pictureActionIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            pictureActionIntent.setType("image/*");
                            startActivityForResult(
                                    Intent.createChooser(pictureActionIntent,
                                            "Complete action using"), ACTION_REQUEST_GALLERY);
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissionArray, List<Permission> deniedForeverPermissionArray) {
                    // Only a permanent denial shows the never-ask-again dialog; an ordinary denial
                    // does nothing.
                    if (deniedForeverPermissionArray.size() > 0) {

                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        }
    }

    /**
     * Lets the user choose the photo source. The item index, 0 for camera and 1 for gallery, is
     * passed straight to SelectPicture as its type.
     */
    private void showSelectOptionDialog() {
        AlertDialog alertDialog = null;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                activity);

        alertDialogBuilder.setIcon(0);
        alertDialogBuilder.setTitle("Select Image");
        alertDialogBuilder.setNegativeButton("Cancel", null);

        alertDialogBuilder.setItems(new CharSequence[]{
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

        alertDialog = alertDialogBuilder.create();

        alertDialog.show();
        // Called after show(), since an AlertDialog creates its buttons only when it is shown.
        AlertUtils.changeDefaultColor(alertDialog);
    }

    /**
     * Opens the date picker. It starts on the date already in textViewDate, parsed with the "MMM
     * dd,yyyy" pattern, or on today while the label still reads the "Add date" placeholder. The
     * earliest date allowed is the fixed first day written in the parse below.
     */
    private void selectDate() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
        String date = dateFormat.format(cal.getTime());

        Date java_date = null;

        // Only the placeholder text counts as "no date". Any other label text is parsed as a
        // chosen date.
        if (!textViewDate.getText().toString().equals("Add date")) {
            String dateText = textViewDate.getText().toString();
            try {
                java_date = targetFormat.parse(dateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            date = dateFormat.format(cal.getTime());
            try {
                java_date = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        Date startDate = null;
        Date endDate = null;
        try {
            // The start date is parsed from a fixed string. The end date is today, taken from the
            // date string built above.
            startDate = dateFormat.parse("01/01/1900");
            endDate = dateFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long minDate = startDate.getTime();
        long maxDate = endDate.getTime();


        long currentDate = java_date.getTime();
        // The dialog is built only on the first call. Later calls reuse it, so the start date and
        // minimum set here apply only to that first opening.
        if (myDatePickerDialog == null) {
            myDatePickerDialog = new MyDatePickerDialog(
                    activity, minDate, -1, currentDate,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {
                            SimpleDateFormat targetFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.getDefault());
                            Calendar newDate = new GregorianCalendar(i, i1, i2);
                            Date java_dateNew = newDate.getTime();
                            SimpleDateFormat currentFormatNew = new SimpleDateFormat(
                                    "MMM", Locale.getDefault());
                            String date = currentFormatNew.format(newDate.getTime());

                            String strDate = targetFormat.format(java_dateNew);

                            // The label is the abbreviated month name, a space, the day without
                            // zero padding, a comma and the year. This same text is later sent to
                            // the service as "posted_date".
                            textViewDate.setText(date + " " + i2 + ", " + i);
                            // Changes the label from the placeholder color to the normal text
                            // color once a date is chosen.
                            textViewDate.setTextColor(getResources().getColor(R.color.text_default));
                        }
                    });
        }
        myDatePickerDialog.show();
    }

    /**
     * Builds the single upload dialog and wires its buttons. setCancelable(false) means back or an
     * outside tap cannot close it, so only Cancel and OK dismiss it. The window wraps its content,
     * is centered and has a transparent background.
     */
    public void showUploadDialog() {
        dialogUpload = new Dialog(activity, R.style.Theme_Dialog);
        dialogUpload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogUpload.setCancelable(false);
        dialogUpload.setContentView(R.layout.dailog_upload_progress);
        dialogUpload.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialogUpload.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        Button buttonCancel = (Button) dialogUpload.findViewById(R.id.buttonCancel);
        Button buttonRetry = (Button) dialogUpload.findViewById(R.id.buttonRetry);
        textViewPercentage = (TextView) dialogUpload.findViewById(R.id.textViewPercentage);
        textViewMessage = (TextView) dialogUpload.findViewById(R.id.textViewMessage);
        textViewTitleDialog = (TextView) dialogUpload.findViewById(R.id.textViewTitleDialog);
        progress_upload = (ProgressBar) dialogUpload.findViewById(R.id.progress_upload);
        llRetry = (LinearLayout) dialogUpload.findViewById(R.id.llRetry);

        // Retry sends the story to the service again. For a video it uses the compressed file when
        // that file has content, otherwise the original video. For audio it sends the model's
        // audio path.
        buttonRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InternetUtils.checkAndShowAlert(activity)) {
                    if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                        String file = null;
                        int file_size = 0;


                        file = mFilePath;
                        // length() / 1024 is the size in whole KB. A missing file, or one under
                        // 1024 bytes, gives 0 and falls to the original-video branch.
                        file_size = Integer.parseInt(String.valueOf(new File(file).length() / 1024));

                        if (file_size > 0) {
                            // Only the upper limit is checked here: more than 300 whole seconds is
                            // rejected.
                            final long duration = VideoUtility.durationOfVideo(activity, Uri.parse(mFilePath));
                            file_size = (int) (duration / 1000);

                            if (file_size > 300) {
                                AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                            } else {
                                if (InternetUtils.checkAndShowAlert(activity)) {
                                    Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                                    if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                                        mServiceIntent.putExtra("type", 0);
                                        // mFilePath is the compressed file named in onPreExecute.
                                        mServiceIntent.putExtra("path", mFilePath);
                                    } else {
                                        mServiceIntent.putExtra("type", 1);
                                        mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                                    }
                                    mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                                    mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                                    mServiceIntent.putExtra("title", edtTitle.getText().toString());
                                    mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                                    mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                                    mServiceIntent.putExtra("address", locationSend);
                                    mServiceIntent.putExtra("latitude", "23.56236");
                                    mServiceIntent.putExtra("longitude", "72.23589");
                                    mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                                    mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                                    mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                                    mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                                    mServiceIntent.putExtra("story_id", "");
                                    mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        activity.startForegroundService(mServiceIntent);
                                    } else {
                                        activity.startService(mServiceIntent);
                                    }
                                }
                            }
                        } else {
                            // Fallback when the compressed file is empty or absent: the same
                            // checks and extras, but with the original selectedVideoPath.
                            final long duration = VideoUtility.durationOfVideo(activity, Uri.parse(selectedVideoPath));
                            file_size = (int) (duration / 1000);

                            if (file_size > 300) {
                                AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                            } else {
                                if (InternetUtils.checkAndShowAlert(activity)) {
                                    Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                                    if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                                        mServiceIntent.putExtra("type", 0);
                                        mServiceIntent.putExtra("path", selectedVideoPath);
                                    } else {
                                        mServiceIntent.putExtra("type", 1);
                                        mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                                    }
                                    mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                                    mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                                    mServiceIntent.putExtra("title", edtTitle.getText().toString());
                                    mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                                    mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                                    mServiceIntent.putExtra("address", locationSend);
                                    mServiceIntent.putExtra("latitude", "23.56236");
                                    mServiceIntent.putExtra("longitude", "72.23589");
                                    mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                                    mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                                    mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                                    mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                                    mServiceIntent.putExtra("story_id", "");
                                    mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                        activity.startForegroundService(mServiceIntent);
                                    } else {
                                        activity.startService(mServiceIntent);
                                    }
                                }
                            }
                        }

                        // Puts the already visible dialog back into the uploading state for the
                        // video retry.
                        textViewMessage.setText(getResources().getString(R.string.upload_message));
                        buttonOK.setVisibility(View.GONE);
                        textViewPercentage.setVisibility(View.VISIBLE);
                        progress_upload.setVisibility(View.GONE);

                    } else {
                        // Audio retry: no duration check, then the same extras as the Done
                        // handler's audio path.
                        if (InternetUtils.checkAndShowAlert(activity)) {
                            Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                            if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                                mServiceIntent.putExtra("type", 0);
                                mServiceIntent.putExtra("path", selectedVideoPath);
                            } else {
                                mServiceIntent.putExtra("type", 1);
                                mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                            }
                            mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                            mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                            mServiceIntent.putExtra("title", edtTitle.getText().toString());
                            mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                            mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                            mServiceIntent.putExtra("address", locationSend);
                            mServiceIntent.putExtra("latitude", "23.56894");
                            mServiceIntent.putExtra("longitude", "72.56985");
                            mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                            mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                            mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                            mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                            mServiceIntent.putExtra("story_id", "");
                            mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                activity.startForegroundService(mServiceIntent);
                            } else {
                                activity.startService(mServiceIntent);
                            }
                        }

                        dialogUpload.show();
                        textViewMessage.setText(getResources().getString(R.string.upload_message));
                        textViewPercentage.setVisibility(View.VISIBLE);
                        progress_upload.setVisibility(View.GONE);
                        buttonOK.setVisibility(View.GONE);
                    }
                }

            }
        });
        // Cancel only dismisses the dialog; nothing here stops an upload that has already started.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpload.dismiss();
            }
        });
        // buttonOK is looked up here, in showUploadDialog, which onCreateView runs before it
        // registers the receiver. Its first use comes from a later broadcast or click, after this
        // assignment.
        buttonOK = (Button) dialogUpload.findViewById(R.id.buttonOK);
        buttonOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogUpload.dismiss();
                // Sets the documentary refresh flag on every exit through OK. A story whose "from"
                // is "1" also sets the inbox refresh flag, opens the documentary detail screen for
                // the model's documentary id with an int "from" of 1, and finishes this activity.
                // Any other story only finishes it.
                Pref.setValueboolean(activity, PrefKey.REFRESHDOCUMENARYDETAIL, true);
                if (((AddAStoryActivity) getActivity()).addAStoryModel.getFrom().equals("1")) {
                    Pref.setValueboolean(activity, PrefKey.REFRESHINBOXDETAIL, true);
                    Intent mIntent = new Intent(activity, DocumentaryDetailActivity.class);
                    mIntent.putExtra("from", 1);
                    mIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                    startActivity(mIntent);
                    activity.finish();
                    activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    activity.finish();
                }
            }
        });
    }

    /**
     * Handles results from recorders, the image pickers, the cropper, tagging and location.
     * Cancelled results return early, so every branch assumes that data is present.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {
            // A new video becomes the story's media, and isVideo switches the Done handler to the
            // compression path. The thumbnail is the frame at one second, as in setData.
            case REQUEST_RECORD_VIDEO:
                String videoPath = data.getStringExtra("video_path");
                ((AddAStoryActivity) getActivity()).addAStoryModel.setVideoPath(videoPath);
                ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(true);
                MediaMetadataRetriever mMMRThumb;
                Bitmap bmFrame;
                mMMRThumb = new MediaMetadataRetriever();
                try {
                    mMMRThumb.setDataSource(videoPath);
                    bmFrame = mMMRThumb.getFrameAtTime((long) 1 * 1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    imageVideoThumb.setImageBitmap(bmFrame);
                } catch (Exception mE) {
                    Log.i("MyDebugCode", "MediaMetadataRetriever got exception:" + mE);
                }
                break;
            // A new audio recording clears isVideo, so the next upload sends the audio path with
            // type 1.
            case REQUEST_RECORD_AUDIO:
                String audioPath = data.getStringExtra("audio");
                LogM.e("audio:" + audioPath);
                ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(false);
                ((AddAStoryActivity) getActivity()).addAStoryModel.setAudioPath(audioPath);
                break;
            // The picked Uri is copied into a temporary local file, and that path is passed to the
            // cropper. If the copy fails, the cropper gets a null path.
            case ACTION_REQUEST_GALLERY:
                LogM.e("log_tag", "gallary end:" + System.currentTimeMillis() / 1000);
                mImageCaptureUri = data.getData();
                Intent intent = new Intent(activity, ImageCropActivity.class);
                String path1 = "";
                path1 = getImagePathFromInputStreamUri(mImageCaptureUri);
                intent.putExtra("fileuri", path1);
                startActivityForResult(intent, REQUEST_IMAGE_CROP);
                break;
            // Reads the capture from mImageCaptureUri, set in SelectPicture. If FileUtil.from
            // throws an IOException, the path stays empty and the cropper still opens with an
            // empty value.
            case ACTION_REQUEST_CAMERA:
                String path = "";
                try {
                    path = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                final Intent intent1 = new Intent(activity, ImageCropActivity.class);
                intent1.putExtra("fileuri", path);
                startActivityForResult(intent1, REQUEST_IMAGE_CROP);
                break;
            // The cropped path becomes the story's photo, and the same delayed Glide load as in
            // setData shows it in the thumbnail.
            case REQUEST_IMAGE_CROP:
                String filepath = data.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + (Environment.getExternalStorageDirectory() + filepath));
                LogM.e("log_tag", "onActivity:" + System.currentTimeMillis() / 1000);
                progressUtils.showProgressDialog("Image processing...");
                ((AddAStoryActivity) getActivity()).addAStoryModel.setPhotoPath(filepath);
                LogM.e("path::-" + filepath + ":" + filepath);
                final RequestOptions requestOptions = new RequestOptions();
                requestOptions.placeholder(R.drawable.ic_launcher);
                requestOptions.error(R.drawable.ic_launcher);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Closed within the delay: Glide refuses to load for a destroyed screen.
                        if (!isAdded()) return;
                        RequestOptions requestOptions2 = new RequestOptions();
                        requestOptions2.placeholder(R.drawable.ic_launcher);
                        requestOptions2.error(R.drawable.ic_launcher);
                        Glide.with(activity)
                                .setDefaultRequestOptions(requestOptions2)
                                .load(filepath)
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        progressUtils.dismissProgressDialog();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                                        imageThumb.setImageDrawable(resource);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressUtils.dismissProgressDialog();
                                            }
                                        }, 500);
                                        return false;
                                    }
                                })
                                .into(imageThumb);
                    }
                }, 3000);

                break;
            // Replaces both tag lists with the result. When names are present, the adapter is
            // rebuilt and the list shown; otherwise the list is hidden.
            case REQUEST_CODE_TAGPEOPLE:
                tagSelectedPeople = data.getStringArrayListExtra("tagsArray");
                tagSelectedPeopleName = data.getStringArrayListExtra("tagsArrayName");
                LogM.e("tagSelectedPeople:" + tagSelectedPeople);
                if (tagSelectedPeopleName.size() > 0) {
                    recyclerViewTags.setVisibility(View.VISIBLE);
                    recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
                    selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(String couponModel, int position) {
                            // This removes by position from the id list only.
                            // tagSelectedPeopleName, which the adapter shows, is left as it is
                            // here, so the two lists line up only while the adapter keeps them in
                            // step. The ids sent are rebuilt from the list left, as below.
                            tagSelectedPeople.remove(position);
                            String left = tagSelectedPeople.toString();
                            tagged_user_ids = left.substring(1, left.length() - 1).replace(", ", ",");
                        }

                    });
                    recyclerViewTags.setAdapter(selectedPeopleListAdapter);
                } else {
                    recyclerViewTags.setVisibility(View.GONE);
                }

                // ArrayList.toString gives a bracketed, comma-and-space list. Cutting the brackets
                // and the spaces turns "[7, 12, 30]" into "7,12,30", and an empty list "[]" into
                // "".
                String csv = tagSelectedPeople.toString();
                csv = csv.substring(1, csv.length() - 1).replace(", ", ",");
                tagged_user_ids = csv;
                LogM.e("csv:" + tagged_user_ids);
                break;
            case REQUEST_CODE_ADDLOCATION:

                // An empty or missing result resets the placeholder label and color and clears
                // locationSend. Any other value is shown and sent as the address.
                String mLocation = data.getStringExtra("Location");
                if (TextUtils.isEmpty(mLocation)) {
                    textViewLocation.setText("Add location");
                    locationSend = "";
                    textViewLocation.setTextColor(getResources().getColor(R.color.gray_label));
                } else {
                    textViewLocation.setText(mLocation);
                    locationSend = mLocation;
                    textViewLocation.setTextColor(getResources().getColor(R.color.text_default));
                }

            default:
                break;
        }
    }

    /**
     * Looks up the file path in MediaStore's DATA column for a content Uri, reading the first row
     * only. The cursor is closed in finally, even when reading throws.
     */
    public String getRealPathFromURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj,
                    null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns a local copy of the Uri's content. It returns null when the Uri has no authority, or
     * when opening or copying throws an IOException, since those are swallowed. The input stream
     * is closed in every case where it was opened.
     */
    public String getImagePathFromInputStreamUri(Uri uri) {
        InputStream inputStream = null;
        String filePath = null;
        if (uri.getAuthority() != null) {
            try {
                // ContentResolver that can get InputStream of Uri.
                inputStream = getActivity().getContentResolver().openInputStream(uri);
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

    /**
     * Copies the stream into the temporary file in 8192-byte chunks until read returns -1. A null
     * stream creates no file and returns null. The output stream is closed even when a write
     * fails.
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
     * The file name is fixed, so each copy overwrites the previous one in the app's external cache
     * folder.
     */
    private File createTemporalFile() {
        return new File(getActivity().getExternalCacheDir(), "tempFile.jpg");
    }

    /**
     * Bottom sheet for replacing the narration. Label 1 records audio, passing the title, "from",
     * question image and photo path. Label 2 records video through CameraActivity. Label 3 just
     * closes the sheet. The results come back to onActivityResult as REQUEST_RECORD_AUDIO or
     * REQUEST_RECORD_VIDEO.
     */
    private void openBottomDialog() {
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_bottomshit_upload_option, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(dialogView);
        LinearLayout ll1 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout ll2 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll3);
        TextView textViewLabel1 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel1);
        TextView textViewLabel2 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView textViewLabel3 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel3);
        textViewLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent mIntent = new Intent(activity, RecordAudioActivity.class);
                mIntent.putExtra("storyTitle", edtTitle.getText().toString());
                mIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                mIntent.putExtra("questionImage", ((AddAStoryActivity) getActivity()).addAStoryModel.getImageUrl());
                mIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                startActivityForResult(mIntent, REQUEST_RECORD_AUDIO);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent = new Intent(activity, CameraActivity.class);
                intent.putExtra("PostVideo", "true");
                startActivityForResult(intent, REQUEST_RECORD_VIDEO);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frameAudioVideo:
                // A video story opens the playback screen for its file. An audio story is played
                // inline, and the icon switches between play and pause.
                if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                    Intent intent = new Intent(activity, PlayRecordedWatchActivity.class);
                    intent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getVideoPath());
                    intent.putExtra("PostVideo", "true");
                    startActivity(intent);
                } else {
                    // The first play, or the first after audio completion, builds a new player
                    // through playTrans. Later plays resume the paused player with start().
                    if (IsPlayingStateTrans) {
                        PauseTrans();
                        IsPlayingStateTrans = false;
                        imageVideoAudioPlay.setBackgroundResource(R.drawable.ic_play);
                    } else {
                        if (isFirstPlayTrans) {
                            playTrans();
                            isFirstPlayTrans = false;
                        } else {
                            myPlayer.start();
                        }
                        IsPlayingStateTrans = true;
                        imageVideoAudioPlay.setBackgroundResource(R.drawable.ic_pause);
                    }
                }
                break;
            case R.id.llDate:
                selectDate();
                break;
            case R.id.llTagPeople:
                // Sends the current id list so that the tag screen can show it, and expects the
                // tagsArray and tagsArrayName lists back.
                Intent mIntent = new Intent(activity, TagPeopleActivity.class);
                mIntent.putExtra("from", "0");
                mIntent.putExtra("family_circle_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getFamily_circle_id());
                mIntent.putExtra("tagSelectedPeople", tagSelectedPeople);
                mIntent.putExtra("userId", "");
                startActivityForResult(mIntent, REQUEST_CODE_TAGPEOPLE);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.llLocation:
                Intent mIntentLocation = new Intent(activity, AddLocationActivity.class);
                // Passes the current location, which is empty when none has been chosen, and
                // expects a "Location" string back.
                mIntentLocation.putExtra("location", locationSend);
                startActivityForResult(mIntentLocation, REQUEST_CODE_ADDLOCATION);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            case R.id.textViewEditNarration:
                openBottomDialog();
                break;
            case R.id.textViewEditPhoto:
                showSelectOptionDialog();
                break;
        }

    }


    /**
     * Releases any earlier player, then builds a new one on the music stream for the model's audio
     * path. prepare() is synchronous and blocks the main thread while it runs. On completion, the
     * listener restores the play icon, releases the player and resets both flags. Errors are only
     * printed, and the flags are still changed by the caller.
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
            myPlayer.setDataSource(((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
            LogM.e("file auido:", "--" + ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
            myPlayer.prepare();
            myPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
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
     * Stops and releases the player and clears the field, so the next play has to build a new one.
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
     * Pauses without releasing, so onClick can resume with start().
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

    /**
     * Updates the upload dialog from the service's broadcasts. Progress reads the percentage from
     * Realm, failure shows Retry, and completion shows the title and OK. NOTIFY_ADDPOST only logs,
     * and "RefreshList" changes nothing.
     */
    private BroadcastReceiver uploadbroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(UploadStoryService.NOTIFY_ADDPOST)) {
                LogM.e("Call:", "--NOTIFY_ADDPOST");
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_UPDATE_PROCESS)) {
                // The service sends only a post id; the percentage is read from the stored row
                // that matches it.
                updateProgressofRecordinExistingList(intent.getIntExtra("postId", 0));
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_FAILED)) {
                LogM.e("ProfileId_fail:", "-" + intent.getIntExtra("postId", 0));
                // Failure hides both progress views and shows the Retry and Cancel row, so the
                // user can resend from showUploadDialog's Retry handler.
                textViewMessage.setText("Your story has \nfailed to upload.");
                textViewPercentage.setVisibility(View.GONE);
                progress_upload.setVisibility(View.GONE);
                llRetry.setVisibility(View.VISIBLE);
            } else if (intent.getAction().equals(UploadStoryService.NOTIFY_COMPLETED)) {
                LogM.d("dopple--------------", "onComplte broadcast:" + intent.getIntExtra("postId", 0));
                // The message quotes the trimmed title as it stands in the title field when the
                // broadcast arrives.
                textViewMessage.setText("Your story \"" + edtTitle.getText().toString().trim() + "\" has been shared with\nyour hive!");
                textViewPercentage.setVisibility(View.GONE);
                progress_upload.setVisibility(View.GONE);
                textViewTitleDialog.setText("Thank you!");
                buttonOK.setVisibility(View.VISIBLE);
                llRetry.setVisibility(View.GONE);
            } else if (intent.getAction().equals("RefreshList")) {

            }
        }
    };

    /**
     * Unregisters the receiver registered in onCreateView. unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered, and that case is caught
     * here.
     */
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
     * Opens a Realm instance for this one broadcast and closes it at the end. The row is the first
     * DataBean whose question_id equals postId. For a progress of 45 the dialog shows "45%". At
     * exactly 100 the percentage is hidden, and the processing message and spinner are shown. If
     * no row matches, findFirst returns null and the exception from reading it is caught after the
     * views were already reset.
     */
    private void updateProgressofRecordinExistingList(int postId) {
        LogM.i("update progress at. . .", "" + postId);
        Realm mRealm = Realm.getDefaultInstance();
        DataBean dataBean = mRealm.where(DataBean.class).equalTo("question_id", postId).findFirst();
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

        mRealm.close();
    }


    /**
     * Recompresses the selected video off the main thread, then starts the upload. onPreExecute
     * shows the dialog and names the output. doInBackground runs the compression under a wake
     * lock. onPostExecute picks the compressed or the original file and starts UploadStoryService.
     */
    class TranscdingBackground extends AsyncTask<String, Integer, Integer> {
        String commandStr;
        Activity act;

        public TranscdingBackground(Activity act) {
            super();
            this.act = act;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the work starts. It switches the dialog to its
            // compressing state with the spinner shown and the Retry and OK controls hidden.
            dialogUpload.show();
            textViewTitleDialog.setText("Please wait");
            textViewMessage.setText("Video is compressing...");
            textViewPercentage.setVisibility(View.GONE);
            progress_upload.setVisibility(View.VISIBLE);
            llRetry.setVisibility(View.GONE);
            buttonOK.setVisibility(View.GONE);
            isCompressionRunning = true;
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Posterity";
            File dirMedia = new File(folder);
            if (!dirMedia.exists()) {
                dirMedia.mkdirs();
            }
            // A timestamp in the output name keeps each compression run separate. doInBackground,
            // onPostExecute and Retry all read this same field.
            mFilePath = Environment.getExternalStorageDirectory() + "/Posterity/Posterity_"
                    + Calendar.getInstance().getTimeInMillis() + ".mp4";
            LogM.e("mFilePath:", "--" + mFilePath);
        }

        @Override
        protected Integer doInBackground(String... paths) {
            LogM.i("ffmpeg4android", "doInBackground started...");
            // Deletes the previous log so that the status read in onPostExecute comes only from
            // this run.
            LogM.i("ffmpeg4android", "vk deleted: " + GeneralUtils.deleteFileUtil(workFolder + "/vk.log"));

            PowerManager powerManager = (PowerManager) act.getSystemService(Activity.POWER_SERVICE);
            // Flag 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the
            // screen is off. The finally block below releases it after either success or failure.
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(1, "VK_LOCK");
            LogM.d("ffmpeg4android", "Acquire wake lock");
            wakeLock.acquire();


            // -y overwrites an existing output, -s scales to 1280x720, -vcodec picks mpeg4, and -b
            // sets a 3000k bitrate. The input is the resolved source and the output is mFilePath.
            commandStr = "ffmpeg -y -i " + selectedVideoPath + " -strict experimental -s 1280x720 -vcodec mpeg4 -b 3000k " + mFilePath;
            LoadJNI vk = new LoadJNI();
            try {
                String[] complexCommand = GeneralUtils.utilConvertToComplex(commandStr);
                vk.run(complexCommand, workFolder, activity);
                // Copies the log next to the videos in demoVideoFolder after a successful run.
                GeneralUtils.copyFileToFolder(vkLogPath, demoVideoFolder);
            } catch (CommandValidationException e) {
                LogM.e("vk run exeption.", e.getMessage());

                commandValidationFailedFlag = true;
                FileUtils.copyFileanotherFolderFolder(selectedVideoPath, mFilePath);
            } catch (Throwable e) {
                LogM.e("vk run exeption.", e.getMessage());
                FileUtils.copyFileanotherFolderFolder(selectedVideoPath, mFilePath);
            } finally {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                } else {
                    Log.i("ffmpeg4android", "Wake lock is already released, doing nothing");
                }
            }
            Log.i("ffmpeg4android", "doInBackground finished");

            // The result is always 0; onPostExecute judges success from the flag and the log, not
            // from this value.
            return 0;
        }

        @Override
        protected void onCancelled() {
            Log.i("ffmpeg4android", "onCancelled");
            super.onCancelled();
        }


        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            Log.i("ffmpeg4android", "onPostExecute");

            // Cleared before the isAdded check, so the flag resets even when the user has already
            // left the screen.
            isCompressionRunning = false;
            // The user has left the screen: its story and strings are gone with it.
            if (!isAdded()) return;
            String status = "";
            // A validation failure is reported by the flag. Otherwise the status line is read from
            // vk.log, and only the exact Failed and Ok strings produce a toast.
            if (commandValidationFailedFlag) {
                status = "Command Vaidation Failed";
            } else {
                status = GeneralUtils.getReturnCodeFromLog(vkLogPath);
            }
            LogM.e("ffmpeg error", "" + status);
            if (status.equals("Transcoding Status: Failed")) {
                Toast.makeText(activity, "Check: " + vkLogPath + " for more information.", Toast.LENGTH_LONG).show();
            } else if (status.equals("Transcoding Status: Ok")) {
                Toast.makeText(activity, "Compressing success", Toast.LENGTH_LONG).show();
            }

            LogM.e("mFilePath::::", "--" + mFilePath);
            String file = null;
            int file_size = 0;

            file = mFilePath;
            // length() / 1024 gives whole KB. An output under 1024 bytes, or a missing one, falls
            // back to uploading the original selectedVideoPath.
            file_size = Integer.parseInt(String.valueOf(new File(file).length() / 1024));

            if (file_size > 0) {
                // The compressed file is checked against the same 300-second upper limit as the
                // source video before it is sent.
                final long duration = VideoUtility.durationOfVideo(activity, Uri.parse(mFilePath));
                file_size = (int) (duration / 1000);

                if (file_size > 300) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                } else {
                    // Same extras as the other upload paths, with "path" set to the compressed
                    // mFilePath for a video story.
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                        if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                            mServiceIntent.putExtra("type", 0);
                            mServiceIntent.putExtra("path", mFilePath);
                        } else {
                            mServiceIntent.putExtra("type", 1);
                            mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                        }
                        mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                        mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                        mServiceIntent.putExtra("title", edtTitle.getText().toString());
                        mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                        mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                        mServiceIntent.putExtra("address", locationSend);
                        mServiceIntent.putExtra("latitude", "23.56236");
                        mServiceIntent.putExtra("longitude", "72.23589");
                        mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                        mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                        mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                        mServiceIntent.putExtra("story_id", "");
                        mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(mServiceIntent);
                        } else {
                            activity.startService(mServiceIntent);
                        }
                    }
                }
            } else {
                // Fallback to the original video when compression produced nothing usable, with
                // the same duration limit and the same extras.
                final long duration = VideoUtility.durationOfVideo(activity, Uri.parse(selectedVideoPath));
                file_size = (int) (duration / 1000);

                if (file_size > 300) {
                    AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                } else {
                    if (InternetUtils.checkAndShowAlert(activity)) {
                        Intent mServiceIntent = new Intent(activity, UploadStoryService.class);
                        if (((AddAStoryActivity) getActivity()).addAStoryModel.isVideo()) {
                            mServiceIntent.putExtra("type", 0);
                            mServiceIntent.putExtra("path", selectedVideoPath);
                        } else {
                            mServiceIntent.putExtra("type", 1);
                            mServiceIntent.putExtra("path", ((AddAStoryActivity) getActivity()).addAStoryModel.getAudioPath());
                        }
                        mServiceIntent.putExtra("create", ((AddAStoryActivity) getActivity()).addAStoryModel.getCreate());
                        mServiceIntent.putExtra("imagePath", ((AddAStoryActivity) getActivity()).addAStoryModel.getPhotoPath());
                        mServiceIntent.putExtra("title", edtTitle.getText().toString());
                        mServiceIntent.putExtra("tagged_user_ids", tagged_user_ids);
                        mServiceIntent.putExtra("documentary_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getDocumentary_id());
                        mServiceIntent.putExtra("address", locationSend);
                        mServiceIntent.putExtra("latitude", "23.56236");
                        mServiceIntent.putExtra("longitude", "72.23589");
                        mServiceIntent.putExtra("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
                        mServiceIntent.putExtra("posted_date", textViewDate.getText().toString());
                        mServiceIntent.putExtra("from", ((AddAStoryActivity) getActivity()).addAStoryModel.getFrom());
                        mServiceIntent.putExtra("story_request_id", ((AddAStoryActivity) getActivity()).addAStoryModel.getStoryRequestId());
                        mServiceIntent.putExtra("story_id", "");
                        mServiceIntent.putExtra("notiId", VideoUtility.getNotificationID());
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            activity.startForegroundService(mServiceIntent);
                        } else {
                            activity.startService(mServiceIntent);
                        }
                    }
                }
            }

            // Leaves the dialog in the uploading state that the service's progress broadcasts then
            // update. This happens even when the duration check or the network check stopped the
            // upload.
            textViewMessage.setText(getResources().getString(R.string.upload_message));
            buttonOK.setVisibility(View.GONE);
            textViewPercentage.setVisibility(View.VISIBLE);
            progress_upload.setVisibility(View.GONE);
        }
    }
}
