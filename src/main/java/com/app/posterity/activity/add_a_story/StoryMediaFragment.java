/*
 * Lets the user attach either a video or an audio clip to the story being built in
 * AddAStoryActivity. It records the choice in that activity's addAStoryModel and then moves the
 * activity's view pager on. Taps on the two layout rows either start the audio recorder directly
 * or open a dialog offering the camera or a gallery picker, and every route ends in
 * onActivityResult, keyed by the four request codes. A gallery pick is copied through a content
 * resolver stream into a fixed-name file in the external cache directory, checked against a
 * 300-second limit, and only then accepted. The isVideo flag and the four path fields are the
 * state that setData reads, whenever the page becomes visible, to decide whether the host's
 * button, relabelled Next, is shown.
 */
package com.app.posterity.activity.add_a_story;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.posterity.R;
import com.app.posterity.activity.CameraActivity;
import com.app.posterity.activity.RecordAudioActivity;
import com.app.posterity.fragment.BaseFragment;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Support;
import com.netcompss.ffmpeg4android.GeneralUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.ContentValues.TAG;

/**
 * Must be hosted by AddAStoryActivity, because several methods cast getActivity() to it to reach
 * textViewDone and addAStoryModel, and read its static _viewpager.
 */
public class StoryMediaFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private View rootview;
    private String mParam1;
    private String mParam2;

    /**
     * Each request code sends a result in onActivityResult to its own case, so the four values
     * must stay distinct.
     */
    private static final int REQUEST_RECORD_VIDEO = 1001;
    private static final int REQUEST_RECORD_AUDIO = 1002;
    private static final int REQUEST_TAKE_GALLERY_VIDEO = 1003;
    private static final int REQUEST_TAKE_GALLERY_AUDIO = 1004;
    /**
     * Records which medium was accepted last: both video cases set it to true and both audio cases
     * set it to false. It decides which pair of paths setData inspects.
     */
    private boolean isVideo = false;
    /**
     * These start empty rather than null so that TextUtils.isEmpty in setData treats an unset path
     * as absent. Recorded and gallery paths are held in separate fields, and setData accepts
     * either one of a pair.
     */
    private String audioFile = "";
    private String audioFileGellary = "";
    private String selectedVideoPath = "";
    private String selectedVideoPathGellary = "";

    public StoryMediaFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of this fragment.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StoryMediaFragment.
     */
    public static StoryMediaFragment newInstance(String param1, String param2) {
        StoryMediaFragment fragment = new StoryMediaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the bare constructor instead of
        // newInstance, and both params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public boolean getUserVisibleHint() {
        return super.getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager can call this before onCreateView has run, so a null rootview returns early
        // and leaves the host's button untouched.
        if (isVisibleToUser && getActivity() != null)
        {
            if (rootview == null) {
                return;
            }
            ((AddAStoryActivity) getActivity()).textViewDone.setText("Next");
            ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.GONE);
             // The button is first forced to Next and hidden, and setData shows it again only when
             // a path is held for the current medium, so a page with nothing chosen offers no
             // Next.
             setData();
        }
    }

    /**
     * Shows Next when a path is held for the medium last chosen, whether recorded or picked from
     * the gallery.
     */
    private void setData() {
        // Example: after a gallery video, isVideo is true and selectedVideoPathGellary is set, so
        // hasVideo is true even while selectedVideoPath is still empty. hasAudio is always false
        // while isVideo is true.
        boolean hasVideo = isVideo && (!TextUtils.isEmpty(selectedVideoPath) || !TextUtils.isEmpty(selectedVideoPathGellary));
        boolean hasAudio = !isVideo && (!TextUtils.isEmpty(audioFile) || !TextUtils.isEmpty(audioFileGellary));
        if (hasVideo || hasAudio){
            ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.VISIBLE);
        }else {
            ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootview = inflater.inflate(R.layout.fragment_story_media, container, false);

        Log.i(TAG, " onCreateView");

        initView();
        return rootview;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, " onSaveInstanceState.");
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

    }



    /**
     * Only these two rows get this fragment as their click listener, which is why onClick switches
     * on just these two ids.
     */
    private void initView() {
        LinearLayout llAudio = rootview.findViewById(R.id.llAudio);
        llAudio.setOnClickListener(this);
        LinearLayout llVideo = rootview.findViewById(R.id.llVideo);
        llVideo.setOnClickListener(this);
    }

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
                        // which is the index into the items array: 0 is Camera and 1 is Gallery.
                        if (which == 0) {
                            // CameraActivity receives the PostVideo extra as the string "true".
                            // Its result comes back under REQUEST_RECORD_VIDEO, where the path is
                            // read from the video_path extra.
                            Intent i = new Intent(activity, CameraActivity.class);
                            i.putExtra("PostVideo", "true");
                            startActivityForResult(i, REQUEST_RECORD_VIDEO);
                            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                        } else if (which == 1) {
                            // PERMISSION_GRANTED is 0 and a denial is -1, so the sum stays 0 only
                            // when both permissions are held. For example, storage granted plus
                            // camera denied gives 0 + -1 = -1, which triggers the request.
                            int sum = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
                            sum = sum + ContextCompat.checkSelfPermission(getActivity(), CAMERA);
                            if (sum != PackageManager.PERMISSION_GRANTED)
                            {
                                // Both permissions are requested together. The picker opens only
                                // when the callback reports that all of them were granted, and a
                                // partial grant does nothing.
                                Permission[] runTimePermissionArray = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
                                permissionFragment.requestPermissions(runTimePermissionArray, new MultiplePermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(boolean isAllPermissionGranted, List<Permission> grantedPermissionList) {
                                        if (isAllPermissionGranted) {

                                            Intent intent = new Intent();
                                            intent.setType("video/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);



                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(List<Permission> permissionDeniedList, List<Permission> foreverDeniedPermissionList) {
                                        LogM.e("onDenied:", "--onPermissionDenied");
                                        // A permanently denied permission cannot be prompted for
                                        // again, so the user gets a dialog about it instead of a
                                        // silent failure.
                                        if(foreverDeniedPermissionList.size() > 0)
                                            AlertUtils.displayNeverAskAgainDialog(activity);
                                    }
                                });

                            }else {
                                // The permissions are already held, so the same ACTION_GET_CONTENT
                                // chooser that the granted callback uses opens immediately.
                                Intent intent = new Intent();
                                intent.setType("video/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Video"), REQUEST_TAKE_GALLERY_VIDEO);
                            }
                        }
                    }



                });

        AlertDialog alert11 = builder.create();
        alert11.show();
        AlertUtils.changeDefaultColor(alert11);
    }

    /**
     * Follows the same two-step flow as the video dialog. Record passes the model's title, from,
     * image URL and photo path to RecordAudioActivity, and the gallery route checks only storage
     * permission.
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
                            Intent i = new Intent(activity, RecordAudioActivity.class);
                            i.putExtra("storyTitle", ((AddAStoryActivity)getActivity()).addAStoryModel.getTitle());
                            i.putExtra("from", ((AddAStoryActivity)getActivity()).addAStoryModel.getFrom());
                            i.putExtra("questionImage", ((AddAStoryActivity)getActivity()).addAStoryModel.getImageUrl());
                            i.putExtra("imagePath", ((AddAStoryActivity)getActivity()).addAStoryModel.getPhotoPath());

                            startActivityForResult(i, REQUEST_RECORD_AUDIO);
                            activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                        } else if (which == 1) {
                            // Only one permission is checked here, so its single result is
                            // compared against PERMISSION_GRANTED directly, with no sum.
                            int sum = ContextCompat.checkSelfPermission(getActivity(), WRITE_EXTERNAL_STORAGE);
                            if (sum != PackageManager.PERMISSION_GRANTED)
                            {
                                Permission[] runTimePermissionArray = new Permission[]{Permission.WRITE_EXTERNAL_STORAGE};
                                permissionFragment.requestPermissions(runTimePermissionArray, new MultiplePermissionCallback() {
                                    @Override
                                    public void onPermissionGranted(boolean isAllPermissionGranted, List<Permission> grantedPermissionList) {
                                        if (isAllPermissionGranted) {

                                            Intent intent = new Intent();
                                            intent.setType("audio/*");
                                            intent.setAction(Intent.ACTION_GET_CONTENT);
                                            startActivityForResult(Intent.createChooser(intent, "Select Audio"), REQUEST_TAKE_GALLERY_AUDIO);


                                        }
                                    }

                                    @Override
                                    public void onPermissionDenied(List<Permission> permissionDeniedList, List<Permission> foreverDeniedPermissionList) {
                                        LogM.e("onDenied:", "--onPermissionDenied");
                                        if(foreverDeniedPermissionList.size() > 0)
                                            AlertUtils.displayNeverAskAgainDialog(activity);
                                    }
                                });

                            }else{

                                Intent intent = new Intent();
                                intent.setType("audio/*");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(Intent.createChooser(intent, "Select Audio"), REQUEST_TAKE_GALLERY_AUDIO);

                            }
                        }
                    }



                });

        AlertDialog alert11 = builder.create();
        alert11.show();
        AlertUtils.changeDefaultColor(alert11);
    }

    @Override
    public void onClick(View view) {
        // The audio row goes straight to the recorder with the same extras as the Record option of
        // the audio dialog. The video row first asks whether to use the camera or the gallery.
        switch (view.getId()) {
            case R.id.llAudio:
                Intent i = new Intent(activity, RecordAudioActivity.class);
                i.putExtra("storyTitle", ((AddAStoryActivity)getActivity()).addAStoryModel.getTitle());
                i.putExtra("from", ((AddAStoryActivity)getActivity()).addAStoryModel.getFrom());
                i.putExtra("questionImage", ((AddAStoryActivity)getActivity()).addAStoryModel.getImageUrl());
                i.putExtra("imagePath", ((AddAStoryActivity)getActivity()).addAStoryModel.getPhotoPath());

                startActivityForResult(i, REQUEST_RECORD_AUDIO);
                activity.overridePendingTransition(R.anim.slide_from_right,R.anim.slide_to_left);
                break;

            case R.id.llVideo:
                showSelectOptionDialogVideo();
                break;

        }
    }

    /**
     * These are assigned only while a gallery pick is being accepted: demoVideoFolder lies under
     * external storage and workFolder under the app's internal files directory, and both are
     * passed to GeneralUtils.
     */
    String demoVideoFolder = null;
    String workFolder = null;
    String vkLogPath = null;
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results (including a null data Intent from a back press) return
        // here before any case dereferences data.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        switch (requestCode) {

            // The recorder's path is used as is, without the duration or file checks that the
            // gallery case runs. It is stored both here and in the model before the pager moves to
            // index 3.
            case REQUEST_RECORD_VIDEO:
                isVideo = true;
                ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.VISIBLE);
                selectedVideoPath = data.getStringExtra("video_path");

                    ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(true);
                    ((AddAStoryActivity) getActivity()).addAStoryModel.setVideoPath(selectedVideoPath);

                if (AddAStoryActivity._viewpager != null)
                    AddAStoryActivity._viewpager.setCurrentItem(3);
                break;
            case REQUEST_RECORD_AUDIO:
                // The audio extra holds the recorded file's path. Setting isVideo to false makes
                // setData look at the audio pair, and the model's video flag is cleared to match.
                audioFile = data.getStringExtra("audio");
                LogM.e("audio:" + audioFile);

                isVideo=false;
                    ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.VISIBLE);
                    ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(false);
                    ((AddAStoryActivity) getActivity()).addAStoryModel.setAudioPath(audioFile);

                if (AddAStoryActivity._viewpager != null)
                    AddAStoryActivity._viewpager.setCurrentItem(3);
                break;

            case REQUEST_TAKE_GALLERY_VIDEO:
                // The chosen content Uri is copied to tempFile.mp4 (type 0). A null result means
                // the Uri had no authority or the copy threw, and the case then ends with nothing
                // changed.
                Uri selectedImageUri = data.getData();
                String selectedImagePath = selectedImageUri.getPath();
                selectedVideoPathGellary = getImagePathFromInputStreamUri(selectedImageUri, 0);
                try {
                    if (selectedVideoPathGellary != null)
                    {
                        // The helper's value is divided by 1000 and compared against 5*60 = 300.
                        // For example, 301000 becomes 301, which exceeds the limit, so only the
                        // error alert is shown and the pick is not accepted.
                        long duration = Support.durationOfVideo(activity,selectedImageUri) / 1000;
                        if (duration > 5*60)
                        {
                            AlertUtils.showSimpleAlert(activity,  false, "",getString(R.string.err_msg_video_duration));
                        }else{
                            // The folder under external storage is created on first use, because
                            // mkdirs runs only when it is missing.
                            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myPosterity/";
                            File demoVideoDir = new File(demoVideoFolder);
                            if (!demoVideoDir.exists())
                            {
                                demoVideoDir.mkdirs();
                            }
                            workFolder = activity.getFilesDir().getAbsolutePath() + "/";
                            vkLogPath=workFolder+"vk.log";
                            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);
                            GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(activity, demoVideoFolder);
                            // The copied file must exist and be non-empty before the pick is
                            // accepted. Otherwise isVideo, the button and the model keep their
                            // previous state.
                            if(selectedVideoPathGellary != null && GeneralUtils.checkIfFileExistAndNotEmpty(selectedVideoPathGellary)) {
                                isVideo = true;
                                ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.VISIBLE);

                                        ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(true);
                                        ((AddAStoryActivity) getActivity()).addAStoryModel.setVideoPath(selectedVideoPathGellary);

                                if (AddAStoryActivity._viewpager != null)
                                    AddAStoryActivity._viewpager.setCurrentItem(3);
                            }
                        }
                    }

                }catch (Exception e)
                {
                    // Any exception from the duration read, the folder setup or the GeneralUtils
                    // calls lands here and produces a generic alert instead of a crash.
                    e.printStackTrace();
                    AlertUtils.showSimpleAlert(activity,  false, "", "Unable to use the selected file.");
                }

                break;
            case REQUEST_TAKE_GALLERY_AUDIO:
                Uri selectedAudio = data.getData();
                // Type 1 sends the audio copy to tempFile.mp3, so it never overwrites a copied
                // gallery video.
                audioFileGellary = getImagePathFromInputStreamUri(selectedAudio, 1);
                try {
                    if (audioFileGellary != null)
                    {
                        // Audio is measured with the same helper and held to the same 300-second
                        // limit as video.
                        long duration = Support.durationOfVideo(activity,selectedAudio) / 1000;
                        if (duration > 5*60)
                        {
                            AlertUtils.showSimpleAlert(activity,  false, "",getString(R.string.err_msg_video_duration));
                        }else{
                            demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/myPosterity/";
                            File demoVideoDir = new File(demoVideoFolder);
                            if (!demoVideoDir.exists())
                            {
                                demoVideoDir.mkdirs();
                            }
                            workFolder = activity.getFilesDir().getAbsolutePath() + "/";
                            vkLogPath=workFolder+"vk.log";
                            GeneralUtils.copyLicenseFromAssetsToSDIfNeeded(activity, workFolder);
                            GeneralUtils.copyDemoVideoFromAssetsToSDIfNeeded(activity, demoVideoFolder);
                            // The same existence and non-empty check guards acceptance. Only then
                            // are isVideo cleared and the copied path written into the model.
                            if(audioFileGellary != null && GeneralUtils.checkIfFileExistAndNotEmpty(audioFileGellary)) {
                                LogM.e("audio:" + audioFileGellary);

                                isVideo=false;

                                ((AddAStoryActivity) getActivity()).textViewDone.setVisibility(View.VISIBLE);
                                ((AddAStoryActivity) getActivity()).addAStoryModel.setVideo(false);
                                ((AddAStoryActivity) getActivity()).addAStoryModel.setAudioPath(audioFileGellary);

                                if (AddAStoryActivity._viewpager != null)
                                    AddAStoryActivity._viewpager.setCurrentItem(3);
                            }
                        }
                    }

                }catch (Exception e)
                {
                    e.printStackTrace();
                    AlertUtils.showSimpleAlert(activity,  false, "", "Unable to use the selected file.");
                }

                break;
        }
    }

    /**
     * Copies the Uri's content into a cache file and returns that file's path. It returns null
     * when the Uri has no authority or when opening or copying throws. The fragment must be
     * attached, because getActivity() supplies the content resolver.
     */
    public String getImagePathFromInputStreamUri(Uri uri, int type) {
        InputStream inputStream = null;
        String filePath = null;

        // A Uri without an authority is never opened, so filePath stays null and is returned as
        // is.
        if (uri.getAuthority() != null) {
            try {
                inputStream = getActivity().getContentResolver().openInputStream(uri); // context needed
                File photoFile = createTemporalFileFrom(inputStream, type);

                filePath = photoFile.getPath();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the input stream whether the copy succeeded or threw,
                // and a failing close is only logged.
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
     * Streams the input into the temp file for the given type and returns null for a null stream.
     * FileOutputStream truncates an existing file of the same name, so each new pick replaces the
     * previous copy.
     */
    private File createTemporalFileFrom(InputStream inputStream, int type)
            throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile(type);
            OutputStream outputStream = new FileOutputStream(targetFile);

            try {
                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written. For example, a final short chunk of 3000 bytes in the 8192-byte buffer
                // writes exactly 3000 bytes.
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
        // The names are fixed, so each type has a single slot in the external cache directory:
        // type 0 maps to tempFile.mp4 and any other value maps to tempFile.mp3.
        if (type == 0) {
            return new File(getActivity().getExternalCacheDir(), "tempFile.mp4"); // context needed
        } else {
            return new File(getActivity().getExternalCacheDir(), "tempFile.mp3"); // context needed
        }
    }
}
