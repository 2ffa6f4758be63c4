/*
 * Runs story uploads and edits one intent at a time. Each intent's extras are copied into fields,
 * a notification is posted, and for video uploads a local Realm row keyed by PostId is created
 * before a multipart request is sent through ApiClient. Progress callbacks from the request body
 * throttle updates to the notification, the Realm row and the NOTIFY_UPDATE_PROCESS broadcasts,
 * and the response callback ends in sendCompletedIntent or sendFailedIntent. onHandleIntent blocks
 * on a CountDownLatch that both response callbacks release, so the per-upload fields stay fixed
 * until the reply is handled. A connectivity receiver registered in onStart shows a retry message
 * once each time the network drops.
 */
package com.app.posterity.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.API.ProgressRequestBody;
import com.app.posterity.R;
import com.app.posterity.responseModel.AddStoryResponse;
import com.app.posterity.responseModel.AnswerBean;
import com.app.posterity.responseModel.DataBean;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.google.gson.Gson;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * As an IntentService, queued intents reach onHandleIntent one by one off the main thread, and the
 * instance fields below hold the state of the single upload in progress.
 */
public class UploadStoryService extends IntentService {

    /**
     * Static copy of the next id for a new upload; onHandleIntent reloads it from the "INDEX_POST"
     * preference before each use, so the stored preference, not this field, carries the count
     * across process restarts.
     */
    static int INDEX_POST = -1;
    /**
     * Broadcast action strings sent by the send*Intent helpers; receivers elsewhere in the app
     * filter on these same values.
     */
    public static String NOTIFY_FAILED = "failed";
    public static String NOTIFY_COMPLETED = "completed";
    public static String NOTIFY_ADDPOST = "add_post";
    public static String NOTIFY_UPDATE_PROCESS = "update_process";
    /**
     * Id of the current upload, used both as the notification id and as the question_id of the
     * Realm DataBean row, which is how the progress, uploading and completed helpers find that row
     * again.
     */
    int PostId = 1;
    private String story_id = "";


    /**
     * Sent to the server as the contains_video parameter; onHandleIntent sets it to "true" only
     * when the type extra is 0.
     */
    private String contains_video = "true";
    private String title;
    private String tagged_user_ids;
    private String documentary_id;
    private String address;
    private String latitude;
    private String longitude;
    private String user_id;
    private String posted_date;
    private String from = "";
    private String story_request_id = "";

    /**
     * 1 selects uploadStory, any other value selects editStory.
     */
    private int create = 0;
    private int type = 0;
    private String path;
    private String imagePath;
    /**
     * This is shared by the progress callbacks and reset at the start of each intent, so a later
     * intent handled by the same service instance starts from zero.
     */
    private int oldPercentage = 0;

    MultipartBody.Part thumbfilePart = null;
    private String full_screen_type = "";
    private boolean contains_image;
    /**
     * Set to true by the first progress callback and back to false when the request body finishes
     * writing; onDestroy reads it to decide whether to unregister the connectivity receiver.
     */
    private boolean isProcessing = false;
    /**
     * Created fresh for each intent with a count of one; the response and failure callbacks count
     * it down so onHandleIntent can return.
     */
    private CountDownLatch uploadDone;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    /**
     * Notification channel created in onHandleIntent on Android O and later, and reused by
     * updateNotificationProgress.
     */
    NotificationChannel mChannel;


    Realm realm;
    RealmResults<DataBean> results;
    /**
     * Application context captured in onCreate; onHandleIntent and the Pref calls depend on it,
     * which works because the service lifecycle runs onCreate before any intent is handled.
     */
    private Context context;
    private int questionId;
    /**
     * Static text stored as the Realm row title and passed on in the completed broadcast; this
     * class reads it but never sets it.
     */
    public static String question = "";

    /**
     * IntentService handles intents one at a time on a worker thread. The network replies arrive
     * later through enqueue callbacks, and onHandleIntent waits for them before it returns.
     */
    public UploadStoryService() {
        super("upload Service");
        LogM.e("service", "UploadVideoService");
    }

    /**
     * Registers the connectivity receiver each time a start request arrives, after IntentService
     * has queued the intent for the worker thread.
     */
    @Override
    public void onStart(@Nullable Intent intent, int startId) {
        super.onStart(intent, startId);
        LogM.e("service", "onStart");
        registerInternetCheckReceiver();
    }

    /**
     * The receiver is unregistered only when no request body is mid-transfer, as tracked by
     * isProcessing.
     */
    @Override
    public void onDestroy() {
        LogM.e("service", "onDestroy");
        if (!isProcessing) {
            Log.d("SD:0208", "uploadbroadcastReceiver destroy called");
            unregisterReceiver(broadcastReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        LogM.e("service", "onTaskRemoved");
    }


    /**
     * Delegates to IntentService, which routes the intent through onStart onto its worker queue.
     */
    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        LogM.e("service", "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        LogM.e("service", "onHandleIntent");


        // A retry or edit passes its existing id as a numeric string, so the notification and
        // Realm row of that earlier attempt are reused; a non-numeric value makes parseInt throw
        // NumberFormatException.
        if (intent.hasExtra("edit_or_retry")) {
            String PostIdStr = intent.getStringExtra("edit_or_retry");
            PostId = Integer.parseInt(PostIdStr);
        } else {

            // New uploads take ids from a preference counter that counts down from -1: with
            // nothing stored, the first upload gets -1 and stores -2, the next gets -2 and stores
            // -3, so new ids stay negative and distinct from each other.
            String PostInex = Pref.getValue(context, "INDEX_POST", "-1");
            INDEX_POST = Integer.parseInt(PostInex);
            PostId = INDEX_POST;

            INDEX_POST--;
            Pref.setValue(context, "INDEX_POST", "" + INDEX_POST);
        }
        // getInt on the extras returns 0 when create or type is absent, so a missing create extra
        // routes to editStory and a missing type marks the story as a video.
        create = intent.getExtras().getInt("create");
        type = intent.getExtras().getInt("type");
        path = intent.getStringExtra("path");
        imagePath = intent.getStringExtra("imagePath");
        if (type == 0) {
            contains_video = "true";
        } else {
            contains_video = "false";
        }
        title = intent.getStringExtra("title");
        tagged_user_ids = intent.getStringExtra("tagged_user_ids");
        documentary_id = intent.getStringExtra("documentary_id");
        address = intent.getStringExtra("address");
        latitude = intent.getStringExtra("latitude");
        longitude = intent.getStringExtra("longitude");
        user_id = intent.getStringExtra("user_id");
        posted_date = intent.getStringExtra("posted_date");
        // getStringExtra yields null for any absent extra; null parameters are dropped later,
        // before the request is sent.
        from = intent.getStringExtra("from");
        story_request_id = intent.getStringExtra("story_request_id");
        full_screen_type = intent.getStringExtra("full_screen_type");
        // contains_image defaults to false, in which case a video file at path is expected.
        contains_image = intent.getBooleanExtra("contains_image", false);


        LogM.e("path:--:" + path);
        LogM.e("user_id:--:" + user_id);

        // The compat builder is kept in a field because every later progress, success and failure
        // update reuses it under the same PostId.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this, "dopplet_01")
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Upload")
                .setContentText("Uploading File")
                .setOngoing(true);
        Notification notification = null;
        // On O and later a channel must exist before posting; it is created without sound, and
        // startForeground keeps the service in the foreground under the PostId notification. Below
        // O the compat notification is only posted, without startForeground.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            CharSequence name = getString(R.string.app_name);
            mChannel = new NotificationChannel("dopplet_01", name, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(null, null);
            notificationManager.createNotificationChannel(mChannel);
            Notification.Builder builder = new Notification.Builder(context, "dopplet_01")
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setColor(getResources().getColor(R.color.notification_icon))
                    .setContentTitle("Upload")
                    .setContentText("Uploading File");

            notification = builder.build();
            startForeground(PostId, notification);
        } else {
            notification = notificationBuilder.build();
        }
        // Posting under PostId means each later notify with the same id replaces this notification
        // instead of adding another.
        notificationManager.notify(PostId /* ID of notification */, notification);

        // The placeholder row is created only for video uploads; helpers that look rows up by
        // question_id find nothing for image-only stories, so sendFailedIntent then sends no
        // failure broadcast.
        if (!contains_image) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            AnswerBean answerBean = realm.createObject(AnswerBean.class);
            answerBean.setS3_url_thumb("http://cdn.example/media/answers/12/thumb/QueVideo1540374257884.jpg");
            DataBean data = realm.createObject(DataBean.class);
            data.setQuestion_id(PostId);
            data.setAnswer(answerBean);
            data.setTitle(question);
            data.setProgress(0);
            data.setFailed(false);
            data.setUploading(true);
            realm.commitTransaction();
            realm.close();
        }


        // Tells the app a post with this id exists, after the Realm row has been committed so a
        // listener can already query it.
        sendAddPostIntent(PostId);

        // Reset before the request is built so the percentage throttle starts from zero for this
        // upload.
        oldPercentage = 0;
        uploadDone = new CountDownLatch(1);
        try {
            // If uploadStory or editStory throws IOException before enqueueing, the await below is
            // skipped and the method returns after printing the trace.
            if (create == 1) {
                uploadStory();
            } else {
                String storyId = intent.getStringExtra("story_id");
                story_id = storyId;
                editStory();
            }
            // Wait for the reply so that the next intent does not overwrite this upload's fields.
            uploadDone.await();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            // The interrupt flag is restored so the worker thread still sees the interruption
            // after the wait is abandoned.
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onCreate() {
        // context is set here because onCreate runs before any onHandleIntent call on the same
        // service instance.
        super.onCreate();
        LogM.e("service", "onCreate");
        context = getApplicationContext();
    }

    /**
     * Builds a multipart create request from the fields set in onHandleIntent and enqueues it; it
     * returns at once, and the outcome is handled in the callback, which must count down
     * uploadDone.
     */
    public void uploadStory() throws IOException {

        List<MultipartBody.Part> parts = new ArrayList<>();

        ProgressRequestBody fileBody;
        MultipartBody.Part videoBody;
        // Only video uploads carry a file part, wrapped in ProgressRequestBody so the callbacks
        // below see the transfer as it is written.
        if (!contains_image) {
            File file = new File(path);
            LogM.e("path", "=>" + path);
            fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                // Byte count at the last notification update; it lives in this callback object, so
                // each request starts again from zero.
                public long oldUplod = 0;

                @Override
                public void onProgressUpdate(int percentage) {
                    isProcessing = true;
                    // A percentage is sent only when it passes the last sent value by more than
                    // three points: with 10 last sent, 13 is skipped and 14 is sent and becomes
                    // the new mark. 100 is always sent, so the final state is recorded even when
                    // it is within three of the mark.
                    if ((oldPercentage + 3) < percentage) {
                        sendProgressIntent(PostId, percentage);
                        oldPercentage = percentage;
                    } else if (percentage == 100) {
                        Log.d("Percentage: ", "Completed 100%");
                        //Completed uploaded
                        sendProgressIntent(PostId, percentage);
                    }
                }

                @Override
                public void onProgressByte(long uploaded, long total) {
                    // The first call always updates the notification; after that only when more
                    // than 150000 bytes have been written since the last update, e.g. from 200000,
                    // 300000 is skipped and 360000 is shown. A first value of 0 leaves the mark at
                    // 0, so the next call updates as well.
                    if (oldUplod == 0) {
                        updateNotificationProgress(uploaded, total);
                        oldUplod = uploaded;
                    } else if (uploaded - oldUplod > 150000) {
                        updateNotificationProgress(uploaded, total);
                        oldUplod = uploaded;
                    }
                }

                @Override
                public void onFinish() {
                    isProcessing = false;
                    notificationBuilder.setProgress(100, 100, false);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.setContentText("Uploading .....");
                    notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                    sendUploadingIntent();
                }

                @Override
                public void onError() {
                }
            });
            // The file is sent under the form field name "video".
            videoBody = MultipartBody.Part.createFormData("video", file.getName(), fileBody);
            parts.add(videoBody);
        }
        HashMap<String, String> params = new HashMap<>();
        // The auth token falls back to "0" when none is stored.
        params.put("authentication_token", Pref.getValue(this, PrefKey.AUTHTOKEN, "0"));
        params.put("title", title);
        params.put("tagged_user_ids", tagged_user_ids);
        params.put("documentary_id", documentary_id);
        params.put("address", address);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("user_id", user_id);
        params.put("posted_date", posted_date);
        params.put("contains_video", contains_video);
        params.put("contains_image", contains_image ? "true" : "false");
        params.put("full_screen_type", full_screen_type);
        // A story request id is sent only when the from extra is "1"; from must be non-null here
        // because equals is called on it.
        if (from.equals("1"))
            params.put("story_request_id", story_request_id);

        LogM.e("imagePath1:" + imagePath);

        // A non-empty imagePath adds the image as a story_image file part; otherwise story_image
        // goes as an empty text parameter instead.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            LogM.e("SD: file name: " + file.getName());
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            thumbfilePart = MultipartBody.Part.createFormData("story_image", file.getName(), reqFile);
            parts.add(thumbfilePart);
            LogM.e("SD: file name: " + (thumbfilePart == null ? "null thumb file" : "All right"));
        } else {
            params.put("story_image", "");
        }
        // Retrofit refuses null query values: extras the caller did not send are left out.
        params.values().removeAll(Collections.singleton(null));

        // The parts list is empty for an image story without an image path, and it is still passed
        // to add_new_story.
        ApiClient.getClientUpload()
                .add_new_story(parts, params)
                .enqueue(new Callback<AddStoryResponse>() {
                    @Override
                    public void onResponse(Call<AddStoryResponse> call, retrofit2.Response<AddStoryResponse> response) {
                        Log.i("Response:1-", new Gson().toJson(response.body()));

                        // Only an HTTP success whose rstatus is "1" counts as success; a different
                        // rstatus and a non-2xx response both end in the same failure notification
                        // and sendFailedIntent call.
                        if (response.isSuccessful()) {
                            AddStoryResponse commonResponse = response.body();
                            LogM.e("commonResponse:" + commonResponse.toString());
                            if (commonResponse.getRstatus().equals("1")) {
                                String message = commonResponse.getRstatus();
                                String storyId = commonResponse.getMessage();
                                if (message.equals("1")) {
                                    // The success notification is posted and then cancelled right
                                    // away, so nothing stays in the tray; RefreshList and the
                                    // completed broadcast carry the result to the app.
                                    notificationBuilder.setProgress(100, 100, false);
                                    notificationBuilder.setOngoing(false);
                                    notificationBuilder.setContentText("Your answer was successfully uploaded");
                                    notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                                    notificationManager.cancel(PostId);


                                    Intent intent = new Intent("RefreshList");
                                    sendBroadcast(intent);

                                    Log.i("Response:2-", new Gson().toJson(commonResponse.getData()));

                                    sendCompletedIntent(commonResponse.getData());
                                }


                            } else {
                                LogM.e("errrrrrr3");
                                notificationBuilder.setProgress(0, 0, false);
                                notificationBuilder.setOngoing(false);
                                notificationBuilder.setContentText("Uploading Issue try again");
                                notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                                sendFailedIntent(PostId, path, create, type, story_id);
                            }


                        } else {

                            LogM.e("errrrrrr4");
                            notificationBuilder.setProgress(0, 0, false);
                            notificationBuilder.setOngoing(false);
                            notificationBuilder.setContentText("Uploading Issue try again");
                            notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());

                            sendFailedIntent(PostId, path, create, type, story_id);

                        }
                        // Counted down after either branch so onHandleIntent can return and take
                        // the next intent.
                        uploadDone.countDown();
                    }

                    @Override
                    public void onFailure(Call<AddStoryResponse> call, Throwable t) {
                        LogM.e("errrrrrr" + t.toString());
                        sendFailedIntent(PostId, path, create, type, story_id);
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationBuilder.setContentText("Uploading Issue try again");
                        notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                        uploadDone.countDown();
                    }
                });
    }


    /**
     * Same flow as uploadStory for an existing story, but story_id is added, user_id is sent only
     * when non-empty, story_request_id is never sent, and no empty story_image parameter is sent
     * when there is no image.
     */
    public void editStory() throws IOException {

        List<MultipartBody.Part> parts = new ArrayList<>();

        ProgressRequestBody fileBody;
        MultipartBody.Part videoBody;
        if (!contains_image) {
            File file = new File(path);
            LogM.e("path", "=>" + path);
            // Same throttling as in uploadStory: more than three points or exactly 100 for
            // percentages, and more than 150000 bytes for the notification.
            fileBody = new ProgressRequestBody(file, new ProgressRequestBody.UploadCallbacks() {
                public long oldUplod = 0;

                @Override
                public void onProgressUpdate(int percentage) {
                    isProcessing = true;
                    if ((oldPercentage + 3) < percentage) {
                        sendProgressIntent(PostId, percentage);
                        oldPercentage = percentage;
                    } else if (percentage == 100) {
                        //Completed uploaded
                        sendProgressIntent(PostId, percentage);
                    }
                }

                @Override
                public void onProgressByte(long uploaded, long total) {
                    if (oldUplod == 0) {
                        updateNotificationProgress(uploaded, total);
                        oldUplod = uploaded;
                    } else if (uploaded - oldUplod > 150000) {
                        updateNotificationProgress(uploaded, total);
                        oldUplod = uploaded;
                    }
                }

                @Override
                public void onFinish() {
                    isProcessing = false;
                    notificationBuilder.setProgress(100, 100, false);
                    notificationBuilder.setOngoing(true);
                    notificationBuilder.setContentText("Uploading .....");
                    notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                    sendUploadingIntent();
                }

                @Override
                public void onError() {
                }
            });
            videoBody = MultipartBody.Part.createFormData("video", file.getName(), fileBody);
            parts.add(videoBody);
        }

        LogM.e("imagePath2:" + imagePath);

        // With no image path, no story_image field is sent at all.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            RequestBody reqFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            thumbfilePart = MultipartBody.Part.createFormData("story_image", file.getName(), reqFile);
            parts.add(thumbfilePart);
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(this, PrefKey.AUTHTOKEN, "0"));
        params.put("title", title);
        params.put("story_id", story_id);
        params.put("tagged_user_ids", tagged_user_ids);
        params.put("documentary_id", documentary_id);
        params.put("address", address);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        if (!TextUtils.isEmpty(user_id)) {
            params.put("user_id", user_id);
        }
        params.put("posted_date", posted_date);
        params.put("contains_video", contains_video);
        params.put("contains_image", contains_image ? "true" : "false");
        params.put("full_screen_type", full_screen_type);
        // Null values are removed for the same reason as in uploadStory.
        params.values().removeAll(Collections.singleton(null));

        Call<AddStoryResponse> call = null;
        // An image-only edit without a new image has no parts, so the overload without a multipart
        // list is used; otherwise the multipart overload sends the files along with the params.
        if (parts.size() == 0)
            call = ApiClient.getClientUpload().update_story(params);
        else
            call = ApiClient.getClientUpload().update_story(parts, params);

        call.enqueue(new Callback<AddStoryResponse>() {
            @Override
            public void onResponse(Call<AddStoryResponse> call, retrofit2.Response<AddStoryResponse> response) {

                Log.i("Response", "" + response);

                // Same outcome rules as in uploadStory: success needs both an HTTP success and an
                // rstatus of "1".
                if (response.isSuccessful()) {
                    AddStoryResponse commonResponse = response.body();
                    Log.i("Response:Edit--", new Gson().toJson(response.body()));
                    if (commonResponse.getRstatus().equals("1")) {
                        String message = commonResponse.getRstatus();
                        String storyId = commonResponse.getMessage();
                        if (message.equals("1")) {
                            notificationBuilder.setProgress(100, 100, false);
                            notificationBuilder.setOngoing(false);
                            notificationBuilder.setContentText("Your answer was successfully uploaded");
                            notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                            notificationManager.cancel(PostId);


                            Intent intent = new Intent("RefreshList");
                            sendBroadcast(intent);


                            Log.i("Response:Edit--", new Gson().toJson(commonResponse.getData()));
                            sendCompletedIntent(commonResponse.getData());
                        }


                    } else {
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationBuilder.setContentText("Uploading Issue try again");
                        notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                        sendFailedIntent(PostId, path, create, type, story_id);
                    }


                } else {
                    notificationBuilder.setProgress(0, 0, false);
                    notificationBuilder.setOngoing(false);
                    notificationBuilder.setContentText("Uploading Issue try again");
                    notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());

                    sendFailedIntent(PostId, path, create, type, story_id);

                }
                // Released on every response branch so onHandleIntent stops waiting.
                uploadDone.countDown();
            }

            @Override
            public void onFailure(Call<AddStoryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                sendFailedIntent(PostId, path, create, type, story_id);
                notificationBuilder.setProgress(0, 0, false);
                notificationBuilder.setOngoing(false);
                notificationBuilder.setContentText("Uploading Issue try again");
                notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                uploadDone.countDown();
            }
        });
    }

    /**
     * Updates the progress notification for the current PostId from byte counts; the callers
     * throttle it to about once per 150000 bytes.
     */
    private void updateNotificationProgress(long uploaded, long total) {
        // The division is by 1024, so these values are in KB. For
        // example, 3145728 bytes is shown as 3072.
        long uploadedMB = uploaded / 1024;
        long totalMB = total / 1024;
        Log.i("testtttt-----", "Uploading file " + uploadedMB + "/" + totalMB + " KB");
        String progressText = ("Uploading file " + uploadedMB + "/" + totalMB + " KB");
        // The bar uses raw byte counts as its maximum and its progress, so its fill is uploaded
        // divided by total; e.g. 1048576 of 4194304 fills a quarter.
        notificationBuilder.setProgress((int) total, (int) uploaded, false);
        notificationBuilder.setContentText(progressText);
        Notification notification = notificationBuilder.build();

        // On O and later, a fresh platform
        // builder bound to mChannel is posted instead. mChannel was set in
        // onHandleIntent, and that must have run before any progress callback.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists only updates that channel, so repeated
            // calls here still leave one channel.
            notificationManager.createNotificationChannel(mChannel);
            // This builder has no setProgress call, so on O and later the progress shows only as
            // the KB text.
            Notification n = new Notification.Builder(this, mChannel.getId())
                    .setSmallIcon(R.drawable.ic_launcher_transparent)
                    .setColor(getResources().getColor(R.color.notification_icon))
                    .setContentTitle("Answer Uploading")
                    .setContentText(progressText)
                    .setAutoCancel(true)
                    .setSound(null)
                    .build();

            notificationManager.notify(PostId /* ID of notification */, n);
        } else {
            // Below O, the compat notification with the progress bar is posted.
            notificationManager.notify(PostId /* ID of notification */, notification);
        }
    }

    /**
     * Writes the percentage into the Realm row for PostId and tells listeners to reread it. All of
     * it, including the broadcast, is skipped if this thread's Realm is already inside a
     * transaction.
     */
    private void sendProgressIntent(int postId, int progress) {
        LogM.d("dopple--------------", "onprogress post" + progress);
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            DataBean data = realm
                    .where(DataBean.class)
                    .equalTo("question_id", PostId)
                    .findFirst();
            // If no row matches, the empty transaction is still committed and the broadcast is
            // still sent.
            if (data != null) {
                data.setProgress(progress);
                data.setFailed(false);
            }
            realm.commitTransaction();
            realm.close();
            Intent intent = new Intent(NOTIFY_UPDATE_PROCESS);
            intent.putExtra("postId", PostId);
            sendBroadcast(intent);
        }
    }

    /**
     * Announces an upload under the current PostId as the "id" extra; it is sent for every intent,
     * new or retried.
     */
    private void sendAddPostIntent(int postId) {
        LogM.d("new added Id-----", "" + postId);

        Intent intent = new Intent(NOTIFY_ADDPOST);
        intent.putExtra("id", PostId);

        sendBroadcast(intent);

    }

    /**
     * Records a failed upload: sets the upload-finished and fail preferences, marks the Realm row
     * for postId as failed, and broadcasts what a retry needs. The preferences are written only
     * when no Realm transaction is open on this thread.
     */
    private void sendFailedIntent(int postId, String path, int create, int type, String storyId) {
        LogM.e("dopple--------------", "onfail post");
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();

            Pref.setValueboolean(context, "isUploadFinished", true);
            Pref.setValue(context, "uploadResult", "fail");

            DataBean data = realm
                    .where(DataBean.class)
                    .equalTo("question_id", postId)
                    .findFirst();

            // Without a matching row, only the transaction is committed, so image-only uploads,
            // which never get a row, produce no NOTIFY_FAILED broadcast.
            if (data != null) {
                LogM.e("PostId::", "--==" + PostId);
                data.setFailed(true);
                realm.commitTransaction();
                realm.close();

                // The extras carry what is needed to resend: the id, the file path, create and
                // type, and the story id under the key question_id.
                Intent intent = new Intent(NOTIFY_FAILED);
                intent.putExtra("postId", postId);
                intent.putExtra("path", path);
                intent.putExtra("create", create);
                intent.putExtra("type", type);
                intent.putExtra("question_id", storyId);
                intent.putExtra("questionType", "");
                sendBroadcast(intent);

            } else {
                realm.commitTransaction();
                realm.close();
            }


        }
    }

    /**
     * Removes the finished upload's Realm row, records success in the preferences, and broadcasts
     * the server's DataBean as UpdatedModel together with the post id and question text. Unlike
     * the failure path, the preferences and the broadcast are sent even when a transaction was
     * already open.
     */
    private void sendCompletedIntent(DataBean dataBean) {
        LogM.d("dopple--------------", "oncomplete post");
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            DataBean data = realm
                    .where(DataBean.class)
                    .equalTo("question_id", PostId)
                    .findFirst();
            if (data != null) {
                data.deleteFromRealm();
            }
            realm.commitTransaction();
            realm.close();
        }

        Pref.setValueboolean(context, "isUploadFinished", true);
        Pref.setValue(context, "uploadResult", "success");

        Intent intent = new Intent(NOTIFY_COMPLETED);
        intent.putExtra("postId", PostId);
        intent.putExtra("UpdatedModel", dataBean);
        intent.putExtra("question", question);
        sendBroadcast(intent);
        Log.d("SD:0108", "broadcastReceiver" + broadcastReceiver);
    }

    /**
     * Called from onFinish once the body is fully written: sets the Realm row to 100 percent and
     * broadcasts NOTIFY_UPDATE_PROCESS while the server reply is still pending.
     */
    private void sendUploadingIntent() {
        LogM.d("dopple--------------", "onuploading post");
        Realm realm = Realm.getDefaultInstance();
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            DataBean data = realm
                    .where(DataBean.class)
                    .equalTo("question_id", PostId)
                    .findFirst();
            if (data != null) {
                data.setProgress(100);
            }
            realm.commitTransaction();
            realm.close();

            Intent intent = new Intent(NOTIFY_UPDATE_PROCESS);
            intent.putExtra("postId", PostId);
            sendBroadcast(intent);
        }
    }

    /**
     * Watches connectivity while the service is started and turns the upload notification into the
     * retry message when the network is lost.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        // Makes the toast and notification appear once per loss: the first broadcast with no
        // active network shows them and clears the flag, and any later broadcast with a network
        // sets it again.
        private boolean firstConnect = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogM.v("Internet");
            ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            String status = getConnectivityStatusString(context);

            if (activeNetwork == null) {
                if (firstConnect) {
                    Toast.makeText(getApplicationContext(), "Internet stop working", Toast.LENGTH_SHORT).show();
                    // Any exception is caught and printed, which covers notificationBuilder or
                    // notificationManager still being null when a broadcast arrives before
                    // onHandleIntent has set them.
                    try {
                        notificationBuilder.setProgress(0, 0, false);
                        notificationBuilder.setOngoing(false);
                        notificationBuilder.setContentText("Uploading Issue try again");
                        notificationManager.notify(PostId /* ID of notification */, notificationBuilder.build());
                        LogM.e("Upload error:", "--Error");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firstConnect = false;
                }
            } else firstConnect = true;
        }
    };

    /**
     * Listens for both Wi-Fi state changes and general connectivity changes; registration happens
     * from onStart and is undone in onDestroy.
     */
    private void registerInternetCheckReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.wifi.STATE_CHANGE");
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * Codes returned by getConnectivityStatus.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NOT_CONNECTED = 0;

    /**
     * Maps the active network to TYPE_WIFI or TYPE_MOBILE; no active network, or an active network
     * of any other type, gives TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (null != activeNetwork) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * Turns a code from getConnectivityStatus into display text; a code matching none of the three
     * constants leaves the result null.
     */
    public static String getConnectivityStatusString(Context context) {
        int conn = getConnectivityStatus(context);
        String status = null;
        if (conn == TYPE_WIFI) {
            status = "Wifi enabled";
        } else if (conn == TYPE_MOBILE) {
            status = "Mobile data enabled";
        } else if (conn == TYPE_NOT_CONNECTED) {
            status = "Not connected to Internet";
        }
        return status;
    }

}
