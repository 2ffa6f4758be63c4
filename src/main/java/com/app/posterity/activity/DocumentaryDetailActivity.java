/*
 * Shows one documentary's details and its stories in a paged list, and starts every action on it:
 * playing all stories, requesting a story, editing or deleting the documentary, and adding a photo
 * or video. Two Retrofit calls fill the screen. The detail call sets the header and stores
 * subscription and owner flags in preferences. The story-list call rebuilds the adapter over the
 * shared dataBeans list, which later load-more calls extend page by page. Adding media is a chain
 * of screens joined by request codes in onActivityResult: a picker or camera, then crop for photos
 * or the trimmer for videos, then the screen that finishes the story. Two broadcast receivers,
 * live from onCreate to onDestroy, adjust a comment count or reload the first page.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.DocumentaryStoryListAdapter;
import com.app.posterity.adapter.OnLoadMoreListener;
import com.app.posterity.activity.ImageCropActivity;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.responseModel.DocumentaryDetailResponse;
import com.app.posterity.responseModel.DocumentaryStoryResponse;
import com.app.posterity.responseModel.StoryIdListResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.FileUtil;
import com.app.posterity.utils.FileUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.Support;
import com.app.posterity.utils.VideoUtility;
import com.app.posterity.videoTrimmingNew.features.trim.VideoTrimmerActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;
import me.toptas.fancyshowcase.OnViewInflateListener;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static com.app.posterity.utils.PrefKey.*;

/**
 * Uses members inherited from BaseActivity (activity, permissionActivity, progressUtils and
 * isValidResp). Every network call here shows or dismisses the shared progress dialog around its
 * request, and every response handler acts only when isValidResp passes.
 */
public class DocumentaryDetailActivity extends BaseActivity implements View.OnClickListener {
    TextView textViewTitle, textViewCreatedby, textViewPrompt, textViewPlayAll;
    RecyclerView recyclerView;
    NestedScrollView nestedScrollView;
    ImageView imageViewEdit, imageViewAdd, imageViewRequest;
    /**
     * Read from the launching intent's "documentary_id" extra, sent with every API request, and
     * passed on to each follow-up screen.
     */
    String documentary_id;
    MyBroadcastReceiverUpdateList1 myBroadcastReceiverUpdateList;
    MyBroadcastReceiverRefreshList myBroadcastReceiverRefreshList;
    SharedPreferences pref;
    /**
     * Number of pages the server reports for the story list; load-more fires only while it is
     * greater than page.
     */
    public int totalPageCount = 1;
    DocumentaryStoryListAdapter documentaryStoryListAdapter;
    /**
     * Last page number requested. The full list call resets it to 1, load-more advances it, and
     * resetLoadMore moves it back.
     */
    int page = 1;
    /**
     * Backing list handed to the adapter, so changes here appear only after an adapter notify
     * call. While a page is in flight, load-more appends a null entry as a placeholder, so code
     * that indexes this list must allow nulls.
     */
    ArrayList<DocumentaryStoryResponse.DataBean> dataBeans = new ArrayList<>();
    /**
     * Filled by the detail response and forwarded to the edit, request and narrate screens.
     * familyCircleId is not set for sample documentaries.
     */
    String coverPhoto, DocTitle, familyCircleId;
    /**
     * Intent extra "from". A value of 0 can show the first-time coach mark and 2 the create coach
     * mark. It is also passed to the adapter and to the purchase screen.
     */
    private int from = 0;
    SwipeRefreshLayout swipeContainer;
    Dialog dialog;
    BottomSheetDialog bottomSheetDialog;
    /**
     * Request codes routed by onActivityResult; each value must stay distinct from the others and
     * from PURCHASE_INTENT, or results would reach the wrong case.
     */
    private final int ACTION_REQUEST_CAMERA = 1010;
    private final int ACTION_REQUEST_GALLERY = 1002;
    private final int ACTION_REQUEST_GALLERY_IMAGE = 1003;
    private final int ACTION_REQUEST_GALLERY_VIDEO = 1004;
    /**
     * Output URI handed to the camera. The camera writes the picture there, and the
     * ACTION_REQUEST_CAMERA case reads it back from this field instead of from the result intent.
     */
    private Uri mImageCaptureUri;
    private final int REQUEST_IMAGE_CROP = 1008;
    private final int REQUEST_TRIMMER = 1009;
    private final int REQUEST_RECORD_VIDEO = 1001;
    public final int PURCHASE_INTENT = 5000;
    /**
     * Holds the cropped file path last returned by ImageCropActivity.
     */
    String path = "";
    private ProgressDialog mProgressDialog1;
    String selectedVideoPathGellary = "";
    /**
     * Scratch value used by the update receiver to hold a story's comment count before adding the
     * broadcast change.
     */
    private int commenctCount;
    /**
     * Written by the background path lookup in GeneratePathGalleryVidewAsyncTask. The gallery case
     * in onActivityResult declares its own local variable with the same name.
     */
    private String pathVideo = "";
    /**
     * Coach mark currently on screen. Each coachMark method replaces it, and the click listeners
     * close whichever one was assigned last.
     */
    FancyShowCaseView fancyShowCaseView;

    /**
     * Receivers are registered before initView starts the first requests. They stay registered
     * until onDestroy, so they also react while this screen is stopped in the background.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_documentary_detail);
        // Forces the window to fill the screen in both dimensions.
        Window window = this.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        IntentFilter filter = new IntentFilter();
        filter.addAction("updateList");
        myBroadcastReceiverUpdateList = new MyBroadcastReceiverUpdateList1();
        activity.registerReceiver(myBroadcastReceiverUpdateList,
                filter);
        // Both spellings of the action are listed so that either one reloads the list.
        IntentFilter filterRefresh = new IntentFilter();
        filterRefresh.addAction("refreshList");
        filterRefresh.addAction("RefreshList");
        myBroadcastReceiverRefreshList = new MyBroadcastReceiverRefreshList();
        activity.registerReceiver(myBroadcastReceiverRefreshList,
                filterRefresh);
        initView();
    }

    /**
     * Reloads the story list on every resume, so returning from an add, edit or player screen
     * shows fresh data. The detail is fetched again only when another screen set
     * REFRESHDOCUMENARYDETAIL; a successful detail response clears that flag. On first launch
     * initView has already requested the detail, so only the story list is requested here unless
     * the flag was left set.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Pref.getValueboolean(activity, REFRESHDOCUMENARYDETAIL, false)) {
            page = 1;
            callDocumentaryDetailAPI();
        }
        callStoryListAPI();
    }

    private void initView() {
        // A missing extras bundle throws here and the exception is only logged, which leaves
        // documentary_id null and from at 0.
        try {
            documentary_id = getIntent().getExtras().getString("documentary_id");
            from = getIntent().getExtras().getInt("from");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This "MyPref" store holds the coach-mark flags, while the API-related flags are read and
        // written through Pref.
        pref = activity.getSharedPreferences("MyPref", 0);
        textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        textViewCreatedby = (TextView) findViewById(R.id.textViewCreatedby);
        textViewPrompt = (TextView) findViewById(R.id.textViewPrompt);
        textViewPlayAll = (TextView) findViewById(R.id.textViewPlayAll);
        textViewPlayAll.setOnClickListener(this);
        LinearLayout llAddAStory = (LinearLayout) findViewById(R.id.llAddAStory);
        llAddAStory.setOnClickListener(this);
        LinearLayout llRequestAStory = (LinearLayout) findViewById(R.id.llRequestAStory);
        llRequestAStory.setOnClickListener(this);
        imageViewAdd = (ImageView) findViewById(R.id.imageViewAdd);
        imageViewAdd.setOnClickListener(this);
        imageViewRequest = (ImageView) findViewById(R.id.imageViewRequest);
        imageViewRequest.setOnClickListener(this);
        imageViewEdit = (ImageView) findViewById(R.id.imageViewEdit);
        imageViewEdit.setOnClickListener(this);
        // Requested before the list views are looked up. Its response touches only the header
        // views and fields, which are already bound at this point.
        callDocumentaryDetailAPI();
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // The divider orientation comes from a throwaway LinearLayoutManager, vertical by default,
        // which matches the layout manager set on the next line.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                new LinearLayoutManager(activity).getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipeContainer);
        // Pull-to-refresh goes back to page 1. callStoryListAPI also sets page to 1 itself, and it
        // skips its progress dialog because the swipe spinner is already showing.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                callStoryListAPI();
            }
        });
        swipeContainer.setColorSchemeResources(R.color.colorAccent, R.color.colorAccent,
                R.color.colorAccent, R.color.colorAccent);
        // Each coach mark shows at most once while its preference flag stays set. The flag is
        // written as soon as the mark is shown, before the user closes it. Other values of from
        // show no coach mark.
        if (from == 0) {
            if (!pref.getBoolean(ALBUMFIRSTTIMECOACHMARK, false)) {
                coachMarkFirsttime1();

            }
        } else if (from == 2) {
            if (!pref.getBoolean(ALBUMCREATECOACHMARK, false)) {
                coachMarkCreate1();
            }
        }
    }

    /**
     * Highlights the add button with a custom layout. Because closeOnTouch is false, only the
     * layout's llMain area or its OK button closes it; both are wired to mClickListenerCreate1.
     */
    private void coachMarkCreate1() {
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("").focusOn(imageViewAdd)
                .focusShape(FocusShape.CIRCLE)
                .titleSize(15, 1).customView(R.layout.coachmark_create_album_1, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListenerCreate1);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListenerCreate1);
                    }
                }).closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALBUMCREATECOACHMARK, true);
        editor.apply();
    }

    View.OnClickListener mClickListenerCreate1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.removeView();
        }
    };

    /**
     * Same pattern as coachMarkCreate1, but it focuses on the request button and closes through
     * mClickListenerCreate2, which calls hide instead of removeView. It writes the same
     * ALBUMCREATECOACHMARK flag.
     */
    private void coachMarkCreate2() {
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("").focusOn(imageViewRequest)
                .focusShape(FocusShape.CIRCLE)
                .titleSize(15, 1).customView(R.layout.coachmark_create_album_2, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListenerCreate2);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListenerCreate2);
                    }
                }).closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALBUMCREATECOACHMARK, true);
        editor.apply();
    }

    View.OnClickListener mClickListenerCreate2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.hide();
        }
    };

    /**
     * First-time coach mark on the add button. It writes ALBUMFIRSTTIMECOACHMARK so that initView
     * skips it on later visits.
     */
    private void coachMarkFirsttime1() {
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("").focusOn(imageViewAdd)
                .focusShape(FocusShape.CIRCLE)
                .titleSize(15, 1).customView(R.layout.coachmark_firsttime_album_1, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListenerFirsttime1);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListenerFirsttime1);
                    }
                }).closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALBUMFIRSTTIMECOACHMARK, true);
        editor.apply();
    }

    View.OnClickListener mClickListenerFirsttime1 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.removeView();
        }
    };

    /**
     * Request-button version of the first-time coach mark; it writes the same flag as
     * coachMarkFirsttime1.
     */
    private void coachMarkFirsttime2() {
        fancyShowCaseView = new FancyShowCaseView.Builder(this)
                .title("").focusOn(imageViewRequest)
                .focusShape(FocusShape.CIRCLE)
                .titleSize(15, 1).customView(R.layout.coachmark_firsttime_album_2, new OnViewInflateListener() {
                    @Override
                    public void onViewInflated(@NonNull View view) {
                        view.findViewById(R.id.llMain).setOnClickListener(mClickListenerFirsttime2);
                        view.findViewById(R.id.button_ok).setOnClickListener(mClickListenerFirsttime2);
                    }
                }).closeOnTouch(false)
                .build();
        fancyShowCaseView.show();
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALBUMFIRSTTIMECOACHMARK, true);
        editor.apply();
    }

    View.OnClickListener mClickListenerFirsttime2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            fancyShowCaseView.hide();
        }
    };

    private void coachMark() {
        // R.bool.isTablet chooses the branch. The phone branch sets a title size of 20, and the
        // tablet branch keeps the library's default size.
        if (!activity.getResources().getBoolean(R.bool.isTablet)) {
            FancyShowCaseView Button = new FancyShowCaseView.Builder(this)
                    .title("To add a story to this album, tap this button")
                    .focusShape(FocusShape.CIRCLE)
                    .titleSize(20, 1)
                    .titleGravity(Gravity.CENTER)
                    .focusOn(imageViewAdd)
                    .build();
            new FancyShowCaseView.Builder(this)
                    .title("If you\u2019d like a family member to add a specific story to this album, send them a request by tapping this icon")
                    .focusShape(FocusShape.CIRCLE)
                    .titleSize(20, 1)
                    .titleGravity(Gravity.CENTER)
                    .focusOn(imageViewRequest)
                    .build();
            new FancyShowCaseQueue().add(Button).show();
        } else {
            FancyShowCaseView Button = new FancyShowCaseView.Builder(this)
                    .title("To add a story to this album, tap this button")
                    .focusShape(FocusShape.CIRCLE)
                    .titleGravity(Gravity.CENTER)
                    .focusOn(imageViewAdd)
                    .build();
            new FancyShowCaseView.Builder(this)
                    .title("If you\u2019d like a family member to add a specific story to this album, send them a request by tapping this icon")
                    .focusShape(FocusShape.CIRCLE)
                    .titleGravity(Gravity.CENTER)
                    .focusOn(imageViewRequest)
                    .build();
            new FancyShowCaseQueue().add(Button).show();
        }
        // Unlike the other coach marks, this flag is saved with commit, which writes
        // synchronously, not with apply.
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(ALBUMCOACHMARK, true);
        editor.commit();
    }

    /**
     * Fetches the documentary header. On success it updates IS_SUBSCRIBED and IS_OWNER in
     * preferences, and onClick reads those to gate the edit and add buttons. Until this response
     * arrives, those buttons act on whatever values the previous documentary left there.
     */
    public void callDocumentaryDetailAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        // "0" is sent as the token when none is stored.
        hashMap.put("authentication_token", Pref.getValue(activity, AUTHTOKEN, "0"));
        hashMap.put("documentary_id", documentary_id);
        Call<DocumentaryDetailResponse> call = ApiClient.getClient()
                .documentary_details(hashMap);
        call.enqueue(new Callback<DocumentaryDetailResponse>() {
            @Override
            public void onResponse(Call<DocumentaryDetailResponse> call, Response<DocumentaryDetailResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // Clears the refresh request, so onResume does not fetch the detail again
                    // until another screen sets the flag.
                    Pref.setValueboolean(activity, REFRESHDOCUMENARYDETAIL, false);
                    Pref.setValueboolean(activity, IS_SUBSCRIBED, response.body().getData().getFamily_circle().isIs_subscribed());
                    // IS_OWNER is taken from is_circle_admin, while the edit button's visibility
                    // below uses the separate is_owner field.
                    Pref.setValueboolean(activity, IS_OWNER, response.body().getData().isIs_circle_admin());
                    if (response.body().getData().isIs_owner()) {
                        imageViewEdit.setVisibility(View.VISIBLE);
                    } else {
                        imageViewEdit.setVisibility(View.GONE);
                    }
                    DocTitle = response.body().getData().getName();
                    textViewTitle.setText(response.body().getData().getName());
                    if (TextUtils.isEmpty(response.body().getData().getDescription())) {
                        textViewPrompt.setVisibility(View.GONE);
                    } else {
                        textViewPrompt.setVisibility(View.GONE);
                        textViewPrompt.setText(response.body().getData().getDescription());
                    }
                    coverPhoto = response.body().getData().getCover_photo_url();
                    // For sample documentaries the family circle id is not read, so familyCircleId
                    // keeps its previous value (null on first load), and the creator line is fixed
                    // text.
                    if (!response.body().getData().isIs_sample()) {
                        familyCircleId = response.body().getData().getFamily_circle().getFamily_circle_id() + "";
                        textViewCreatedby.setText("Created by: " + response.body().getData().getUser().getFirst_name());
                    } else {
                        textViewCreatedby.setText("Created by: Posterity");
                    }
                }
            }

            @Override
            public void onFailure(Call<DocumentaryDetailResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Loads page 1 and replaces the whole list with it, building a new adapter each time. The
     * adapter's load-more callback then calls callStoryListLoadMoreAPI for later pages.
     */
    public void callStoryListAPI() {
        // The blocking progress dialog is skipped during a pull-to-refresh, where the swipe
        // spinner already shows, and also when the activity is finishing.
        if (!activity.isFinishing() && swipeContainer != null && !swipeContainer.isRefreshing()) {
            progressUtils.showProgressDialog("Please wait...");
        }
        page = 1;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, AUTHTOKEN, "0"));
        hashMap.put("documentary_id", documentary_id);
        // The page size is fixed at 10 here and in the load-more request, so a page number means
        // the same items in both calls.
        hashMap.put("page", "" + page);
        hashMap.put("per_page", "10");
        hashMap.put("image_change", "true");
        Call<DocumentaryStoryResponse> call = ApiClient.getClient()
                .documentary_stories(hashMap);
        call.enqueue(new Callback<DocumentaryStoryResponse>() {
            @Override
            public void onResponse(Call<DocumentaryStoryResponse> call, Response<DocumentaryStoryResponse> response) {
                progressUtils.dismissProgressDialog();
                // The spinner is stopped whether or not the response is valid, so a rejected
                // refresh does not leave it spinning; onFailure does the same.
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                if (isValidResp(response, true)) {
                    // Clearing before adding keeps earlier pages and any pending null placeholder
                    // out of the new list.
                    dataBeans.clear();
                    totalPageCount = response.body().getTotal_page();
                    // Play all appears only when page 1 holds at least two stories; with one story
                    // or none it is hidden.
                    if (response.body().getData().size() > 1) {
                        textViewPlayAll.setVisibility(View.VISIBLE);
                    } else {
                        textViewPlayAll.setVisibility(View.GONE);
                    }
                    dataBeans.addAll(response.body().getData());
                    // A new adapter over the same list. Its loading flags are reset so that the
                    // first scroll to the end can trigger load-more again.
                    documentaryStoryListAdapter = new DocumentaryStoryListAdapter(activity,
                            activity, dataBeans, nestedScrollView, recyclerView, documentary_id, from);
                    documentaryStoryListAdapter.isLastpage = false;
                    documentaryStoryListAdapter.loading = false;
                    documentaryStoryListAdapter.setLoaded();
                    documentaryStoryListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
                        @Override
                        public void onLoadMore() {
                            // Example: with totalPageCount 3, load-more fetches page 2 while page
                            // is 1, fetches page 3 while page is 2, and stops once page reaches 3.
                            // With a count of 0 or 1 it never fires.
                            if ((totalPageCount != 0 && totalPageCount > 1) && totalPageCount > page) {
                                callStoryListLoadMoreAPI();
                            }
                        }

                        @Override
                        public void noDataAvailable() {

                        }
                    });
                    // Nested scrolling is turned off because the list sits inside
                    // nestedScrollView, which does the scrolling; the adapter also receives both
                    // views.
                    recyclerView.setNestedScrollingEnabled(false);
                    recyclerView.setAdapter(documentaryStoryListAdapter);
                }
            }

            @Override
            public void onFailure(Call<DocumentaryStoryResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Appends the next page to dataBeans. It is called only from the adapter's load-more callback,
     * after the totalPageCount check.
     */
    public void callStoryListLoadMoreAPI() {
        // page is advanced before the request goes out, and it is rolled back if the request
        // fails or returns no data.
        page++;
        // The null entry marks the end of the list while the page loads. It is removed on success
        // or in resetLoadMore.
        dataBeans.add(null);
        documentaryStoryListAdapter.notifyItemChanged(dataBeans.size() - 1);
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, AUTHTOKEN, "0"));
        hashMap.put("documentary_id", documentary_id);
        hashMap.put("page", "" + page);
        hashMap.put("per_page", "10");
        hashMap.put("image_change", "true");
        Call<DocumentaryStoryResponse> call = ApiClient.getClient()
                .documentary_stories(hashMap);
        call.enqueue(new Callback<DocumentaryStoryResponse>() {
            @Override
            public void onResponse(Call<DocumentaryStoryResponse> call, Response<DocumentaryStoryResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // An empty page counts as the end of the data and takes the same path back as
                    // a failure.
                    if (response.body().getData().size() > 0) {
                        // totalPageCount is updated from each page, so a changed page count on the
                        // server extends or stops further load-more calls. A missing value is only
                        // logged.
                        try {
                            LogM.e("totalpage", "=>" + response.body().getTotal_page());
                            totalPageCount = response.body().getTotal_page();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        // remove(null) removes only the first null entry, which is the placeholder
                        // added above. Otherwise resetLoadMore removes it.
                        dataBeans.remove(null);
                        dataBeans.addAll(response.body().getData());
                        // A whole-set notify is used because removing the placeholder and
                        // appending items change several positions at once. setLoaded then lets
                        // the adapter ask for the next page.
                        documentaryStoryListAdapter.notifyDataSetChanged();
                        documentaryStoryListAdapter.setLoaded();
                    } else {
                        resetLoadMore();
                    }
                } else {
                    resetLoadMore();
                }
            }

            @Override
            public void onFailure(Call<DocumentaryStoryResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
                resetLoadMore();
            }
        });
    }

    /**
     * Undoes the page++ and drops the placeholder, so the next load-more asks for the same page
     * again. Example: a request for page 2 fails, page goes back to 1, and the next scroll to the
     * end requests page 2 again.
     */
    private void resetLoadMore() {
        page--;
        dataBeans.remove(null);
        documentaryStoryListAdapter.notifyDataSetChanged();
        documentaryStoryListAdapter.setLoaded();
    }

    /**
     * Fetches every story id of the documentary in one call and opens the player on the first id
     * with the full list. Play all therefore covers stories beyond the pages already loaded.
     */
    public void callStoryIdAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, AUTHTOKEN, "0"));
        hashMap.put("documentary_id", documentary_id);
        Call<StoryIdListResponse> call = ApiClient.getClient()
                .documentary_story_ids(hashMap);
        call.enqueue(new Callback<StoryIdListResponse>() {
            @Override
            public void onResponse(Call<StoryIdListResponse> call, Response<StoryIdListResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The ids are turned into strings because the player receives them as a string
                    // ArrayList extra; their order follows the server response.
                    ArrayList<String> arrayList = new ArrayList<>();
                    for (int i = 0; i < response.body().getData().size(); i++) {
                        arrayList.add(String.valueOf(response.body().getData().get(i).getStory_id()));
                    }
                    Log.i("STORY", "ARRAY " + arrayList);
                    Intent intent = new Intent(activity, AnswerPlayActivity.class);
                    intent.putExtra("story_id", response.body().getData().get(0).getStory_id() + "");
                    intent.putExtra("from", 0);
                    intent.putExtra("type", 1);
                    intent.putExtra("storyIdArray", arrayList);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }

            @Override
            public void onFailure(Call<StoryIdListResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Deletes the documentary on the server. On success it sets REFRESHCIRCLELIST and
     * REFRESHDOCUMENARYDETAIL so other screens reload when resumed, then shows the server's
     * message. The screen closes only when the user taps that alert.
     */
    public void callRemoveDocumentaryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, AUTHTOKEN, "0"));
        hashMap.put("documentary_id", documentary_id);
        Call<CommonResponse> call = ApiClient.getClient()
                .destroy_documentary(hashMap);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    Pref.setValueboolean(activity, REFRESHCIRCLELIST, true);
                    Pref.setValueboolean(activity, REFRESHDOCUMENARYDETAIL, true);
                    // The alert is kept in the dialog field because its own click listener has to
                    // dismiss it before finishing.
                    dialog = AlertUtils.showAlertWithAction(activity, response.body().getMessage(),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    finish();
                                    overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                                }
                            });
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                Log.e("errrrrrr", "-" + t.toString());
                progressUtils.dismissProgressDialog();
            }
        });
    }

    /**
     * Edit and add share one gate on the stored subscription flags. A non-subscribed user who is
     * not the owner sees an alert naming the admin. A non-subscribed owner is sent to the purchase
     * screen. Only a subscribed user reaches the bottom sheets.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textViewPlayAll:
                callStoryIdAPI();
                break;
            case R.id.imageViewEdit:
                if (!Pref.getValueboolean(activity, IS_SUBSCRIBED, false)) {
                    if (!Pref.getValueboolean(activity, IS_OWNER, false)) {
                        // Falls back to an empty string when no admin name is stored, which leaves
                        // the name out of the message.
                        String adminName = Pref.getValue(activity, ADMIN_NAME, "");
                        String message = "Your Hive subscription has expired and your Admin, " +
                                adminName +
                                ", must resubscribe before you can see the content in your Hive. Please contact " +
                                adminName +
                                " and ask them to resubscribe.";
                        AlertUtils.showSimpleAlert(activity,
                                getResources().getString(R.string.strSubDialogTitle),
                                message);
                    } else {
                        Intent intentResposeActivity = new Intent(activity, AppPurchaseActivity.class);
                        intentResposeActivity.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                        // onActivityResult has no case for PURCHASE_INTENT, so the purchase
                        // screen's result passes through its switch without effect.
                        activity.startActivityForResult(intentResposeActivity, PURCHASE_INTENT);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } else {
                    openBottomDialog();
                }
                break;
            case R.id.imageViewAdd:
                if (!Pref.getValueboolean(activity, IS_SUBSCRIBED, false)) {
                    if (!Pref.getValueboolean(activity, IS_OWNER, false)) {
                        String adminName = Pref.getValue(activity, ADMIN_NAME, "");
                        String message = "Your Hive subscription has expired and your Admin, " +
                                adminName +
                                ", must resubscribe before you can see the content in your Hive. Please contact " +
                                adminName +
                                " and ask them to resubscribe.";
                        AlertUtils.showSimpleAlert(activity,
                                getResources().getString(R.string.strSubDialogTitle),
                                message);
                    } else {
                        Intent intentResposeActivity = new Intent(activity, AppPurchaseActivity.class);
                        intentResposeActivity.putExtra("PurchaseFrom", "DocumentaryDetailActivity");
                        // Unlike the edit path, the add path also passes documentary_id and from
                        // to the purchase screen.
                        intentResposeActivity.putExtra("documentary_id", documentary_id);
                        intentResposeActivity.putExtra("from", from);
                        activity.startActivityForResult(intentResposeActivity, PURCHASE_INTENT);
                        activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    }
                } else {
                    openBottomUploadDialog();
                }
                break;
            // Closing plays the reverse of the slide used when opening other screens.
            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            case R.id.imageViewRequest:
                Intent intent = new Intent(this, RequestAStoryActivity.class);
                // DocTitle is still null if the detail response has not arrived yet.
                intent.putExtra("DocTitle", DocTitle);
                intent.putExtra("documentary_id", documentary_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    /**
     * Bottom sheet with three rows: edit, delete with confirmation, and cancel. Each row dismisses
     * the sheet before it acts.
     */
    private void openBottomDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_bottomshit_edit_documetary, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(view);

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
                Intent intent = new Intent(activity, EditDocumentaryActivity.class);
                // The edit screen gets the title and prompt as the views currently display them,
                // plus the cover photo and ids stored by the detail call.
                intent.putExtra("family_circle_id", familyCircleId);
                intent.putExtra("name", textViewTitle.getText()
                        .toString());
                intent.putExtra("desc", textViewPrompt.getText()
                        .toString());
                intent.putExtra("coverPhoto", coverPhoto);
                intent.putExtra("documentary_id", documentary_id);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                showDialog();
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

    /*-------------------------------------- Upload Photo -------------------------------------*/
    private void openBottomUploadDialog() {
        // Bottom sheet for adding a story: pick an image, pick a video, take a photo, record a
        // video, or cancel. Each choice starts a flow that comes back through onActivityResult.
        View view = getLayoutInflater().inflate(R.layout.dialog_bottomshit_upload, null);
        bottomSheetDialog = new BottomSheetDialog(activity);
        bottomSheetDialog.setContentView(view);

        LinearLayout ll1 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll1);
        LinearLayout llUploadVideo = (LinearLayout) bottomSheetDialog.findViewById(R.id.llUploadVideo);
        LinearLayout ll2 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll2);
        LinearLayout ll3 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll3);
        LinearLayout ll4 = (LinearLayout) bottomSheetDialog.findViewById(R.id.ll4);

        TextView textViewLabel1 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel1);
        TextView textViewUploadVideo = (TextView) bottomSheetDialog.findViewById(R.id.textViewUploadVideo);
        TextView textViewLabel2 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel2);
        TextView textViewLabel3 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel3);
        TextView textViewLabel4 = (TextView) bottomSheetDialog.findViewById(R.id.textViewLabel4);

        textViewLabel1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Picking from the gallery needs WRITE_EXTERNAL_STORAGE. If it is missing, the
                // picker starts only after the user grants it, and a permanently denied request
                // shows the never-ask-again dialog instead. A plain denial does nothing.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Permission[] permissions = new Permission[]{Permission.WRITE_EXTERNAL_STORAGE};
                    permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                        @Override
                        public void onPermissionGranted(boolean isAllPermissionsGranted, List<Permission> grantedPermissions) {
                            if (isAllPermissionsGranted) {
                                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
                                pictureActionIntent.setType("image/*");
                                // EXTRA_MIME_TYPES repeats the type, so pickers that read the
                                // array also limit the choice to images.
                                pictureActionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                                startActivityForResult(pictureActionIntent, ACTION_REQUEST_GALLERY_IMAGE);
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> deniedAlwaysPermissions) {
                            if (deniedAlwaysPermissions.size() > 0) {
                                AlertUtils.displayNeverAskAgainDialog(activity);
                            }
                        }
                    });
                } else {
                    Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
                    pictureActionIntent.setType("image/*");
                    pictureActionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*"});
                    startActivityForResult(pictureActionIntent, ACTION_REQUEST_GALLERY_IMAGE);
                }
            }
        });

        //Upload video
        textViewUploadVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();

                // Same permission flow as the image row, but it opens a video picker with
                // ACTION_REQUEST_GALLERY_VIDEO as the request code.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    Permission[] permissions = new Permission[]{Permission.WRITE_EXTERNAL_STORAGE};
                    permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                        @Override
                        public void onPermissionGranted(boolean isAllPermissionsGranted, List<Permission> grantedPermissions) {
                            if (isAllPermissionsGranted) {
                                Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
                                pictureActionIntent.setType("video/*");
                                pictureActionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
                                startActivityForResult(pictureActionIntent, ACTION_REQUEST_GALLERY_VIDEO);
                            }
                        }

                        @Override
                        public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> deniedAlwaysPermissions) {
                            if (deniedAlwaysPermissions.size() > 0) {
                                AlertUtils.displayNeverAskAgainDialog(activity);
                            }
                        }
                    });
                } else {
                    Intent pictureActionIntent = new Intent(Intent.ACTION_PICK);
                    pictureActionIntent.setType("video/*");
                    pictureActionIntent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*"});
                    startActivityForResult(pictureActionIntent, ACTION_REQUEST_GALLERY_VIDEO);
                }
            }
        });
        textViewLabel2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                SelectPicture();
            }
        });

        textViewLabel3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Recording goes through the in-app CameraActivity. Its "PostVideo" extra is the
                // string "true", and the result comes back as REQUEST_RECORD_VIDEO.
                Intent intentHome = new Intent(activity, CameraActivity.class);
                intentHome.putExtra("PostVideo", "true");
                startActivityForResult(intentHome, REQUEST_RECORD_VIDEO);
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
            }
        });
        textViewLabel4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });

        bottomSheetDialog.show();
    }


    /**
     * Confirmation dialog for deletion. It is not cancelable, so only OK or Cancel close it, and
     * OK dismisses it before calling the delete API. The local dialog here is separate from the
     * dialog field used by callRemoveDocumentaryAPI.
     */
    public void showDialog() {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_delete_album);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);

        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                callRemoveDocumentaryAPI();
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

    //Open camera for clicking picture
    void SelectPicture() {
        // Adding the two results works as a combined check because PERMISSION_GRANTED is 0 and
        // PERMISSION_DENIED is -1, so the sum is 0 only when both camera and storage are granted.
        // Otherwise both permissions are requested together.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            Permission[] permissions = new Permission[]{Permission.CAMERA, Permission.WRITE_EXTERNAL_STORAGE};
            permissionActivity.requestPermissions(permissions, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(boolean isAllPermissionsGranted, List<Permission> grantedPermissions) {
                    if (isAllPermissionsGranted) {
                        // Builds a camera intent that writes the picture to a new file named temp_
                        // plus the current milliseconds plus .png at the root of external storage,
                        // so each shot gets its own file.
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // From Android N the output is a content URI, so the camera app needs read
                        // and write grants on it.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        String newPicFile = "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            newPicFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";

                        } else {
                            // Below KitKat no "/" is placed between the storage directory and the
                            // file name.
                            newPicFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
                        }
                        File f = new File(newPicFile);
                        // From M onward the file is shared through the app's FileProvider
                        // authority; on older versions it is shared as a plain file URI.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", f);
                        } else {
                            mImageCaptureUri = Uri.fromFile(f);
                        }
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                mImageCaptureUri);
                        // An exception here, such as an ActivityNotFoundException when no camera
                        // app exists, is only logged, and no result comes back.
                        try {
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, ACTION_REQUEST_CAMERA);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onPermissionDenied(List<Permission> deniedPermissions, List<Permission> deniedAlwaysPermissions) {
                    if (deniedAlwaysPermissions.size() > 0) {
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }
                }
            });
        } else {
            // Same camera setup as the granted branch above, run directly because both permissions
            // are already held.
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            String newPicFile = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                newPicFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";

            } else {
                newPicFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "temp_" + String.valueOf(System.currentTimeMillis()) + ".png";
            }
            File f = new File(newPicFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mImageCaptureUri = FileProvider.getUriForFile(activity, "com.app.posterity.fileprovider", f);
            } else {
                mImageCaptureUri = Uri.fromFile(f);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            try {
                intent.putExtra("return-data", true);
                startActivityForResult(intent, ACTION_REQUEST_CAMERA);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the content behind a URI to a cache file and returns that file's path. A URI without
     * an authority gives null, and so does an I/O failure. MEDIA 0 selects the .mp4 file name; any
     * other value selects .mp3.
     */
    public String getImagePathFromInputStreamUri(Uri uri, int MEDIA) {
        InputStream inputStream = null;
        String filePath = null;

        if (uri.getAuthority() != null) {
            try {
                inputStream = getContentResolver().openInputStream(uri);

                // Each call writes to the same fixed file name, so a path returned earlier then
                // points to the newer content.
                File photoFile = createTemporalFileFrom(inputStream, MEDIA);

                filePath = photoFile.getPath();

            } catch (FileNotFoundException e) {
                return null;
            } catch (IOException e) {
                return null;
            } finally {
                // The stream is closed even when the copy fails; a failure to close is only
                // logged.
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
     * Streams the input into a cache file in 8 KB chunks. A null stream creates no file and
     * returns null.
     */
    private File createTemporalFileFrom(InputStream inputStream, int MEDIA_VIDEO) throws IOException {
        File targetFile = null;

        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];

            targetFile = createTemporalFile(MEDIA_VIDEO);
            OutputStream outputStream = new FileOutputStream(targetFile);
            try {
                // read returns -1 at the end of the stream, and only the bytes actually read are
                // written, so the last partial chunk is not padded.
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
     * Fixed names in the external cache directory: 0 gives tempFile.mp4, and any other value gives
     * tempFile.mp3.
     */
    private File createTemporalFile(int MEDIA_VIDEO) {
        if (MEDIA_VIDEO == 0) {
            return new File(activity.getExternalCacheDir(), "tempFile.mp4");
        } else {
            return new File(activity.getExternalCacheDir(), "tempFile.mp3");
        }
    }

    /**
     * Routes every screen this activity starts for a result. Photo flows go from a picker or the
     * camera to ImageCropActivity and then to AddNarrateActivity. Video flows go from a picker or
     * CameraActivity to VideoTrimmerActivity and then to AddAPhotoActivity.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {

        Log.i("REQUEST_1", "requestCode " + requestCode);
        Log.i("REQUEST_2", "resultCode " + resultCode);

        // Cancelled or failed results, including a camera that returned without a picture, end the
        // flow here with no message.
        if (resultCode != RESULT_OK)
            return;

        switch (requestCode) {

            // Last step of the photo flow. The cropped file path is kept in the path field and
            // handed, with the title and id, to AddNarrateActivity.
            case REQUEST_IMAGE_CROP:
                String filepath = data.getStringExtra("filepath");
                LogM.v("filepathresponse=>" + Environment.getExternalStorageDirectory() + filepath);

                path = filepath;
                Intent intent1 = new Intent(activity, AddNarrateActivity.class);
                intent1.putExtra("filepath", path);
                intent1.putExtra("DocTitle", DocTitle);
                intent1.putExtra("documentary_id", documentary_id);
                startActivity(intent1);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;

            // Reached only from the trimmer's document-picker fallback, which allows both images
            // and videos, so the kind is judged from the URI text or from the result's MIME type.
            case ACTION_REQUEST_GALLERY:
                Uri selectedMediaUriData = data.getData();
                // && binds tighter than ||, so this reads as (URI present and containing "image")
                // or (type present and containing "image"). The video test below has the same
                // shape.
                if (selectedMediaUriData != null && selectedMediaUriData.toString().contains("image") ||
                        (data.getType() != null && data.getType().contains("image"))) {
                    String selectedPathNew1 = "";
                    try {
                        selectedPathNew1 = String.valueOf(FileUtil.from(activity, selectedMediaUriData));
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        Toast.makeText(activity, "Photo cannot be processed. Please try to select other image.", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Images go to crop and come back as REQUEST_IMAGE_CROP.
                    Intent intent2 = new Intent(activity, ImageCropActivity.class);
                    intent2.putExtra("fileuri", selectedPathNew1);
                    startActivityForResult(intent2, REQUEST_IMAGE_CROP);
                } else if (selectedMediaUriData != null && selectedMediaUriData.toString().contains("video") ||
                        (data.getType() != null && data.getType().contains("video"))) {
                    // The copy through FileUtil.from only has to succeed; an IOException skips the
                    // trimmer with just a log entry. The trimmer receives the original URI, not
                    // the copy.
                    String pathVideo;
                    try {
                        pathVideo = String.valueOf(FileUtil.from(activity, selectedMediaUriData));
                        startTrimActivity(selectedMediaUriData, 1);
                        LogM.e("pathVideo:" + pathVideo);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A result that is neither image nor video ends with the photo error toast.
                    Toast.makeText(activity, "Photo cannot be processed. Please try to select other image.", Toast.LENGTH_SHORT).show();
                }
                break;

            case ACTION_REQUEST_GALLERY_IMAGE:
                Uri selectedImageUri = data.getData();
                String path = "";
                try {
                    path = String.valueOf(FileUtil.from(activity, selectedImageUri));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.i("path_gif", "++" + path);
                // The animated-image check looks only at the .gif extension of the copied path.
                if (path.endsWith(".gif")) {
                    AlertUtils.showSimpleAlertWithoutTtile(activity, true, "", "You can not select .gif/animated images");
                } else {
                    Intent intent = new Intent(activity, ImageCropActivity.class);
                    intent.putExtra("fileuri", path);
                    startActivityForResult(intent, REQUEST_IMAGE_CROP);
                }
                break;

            // Gallery video pick. It is checked in order by URI form, .mp4 extension, size and
            // duration before the trimmer opens.
            case ACTION_REQUEST_GALLERY_VIDEO:
                Log.i("ACTION", "GALLERY");
                Uri selectedMediaUri = data.getData();
                Log.i("ACTION", "selectedMediaUri " + selectedMediaUri);
                String STRURI = selectedMediaUri.toString();
                Log.i("STRURI", "1++" + STRURI);
                // URIs that contain "mediakey" are refused with an alert instead of being resolved
                // to a path.
                if (STRURI.contains("mediakey")) {
                    Log.i("STRURI", "2++" + "TRUE");
                    AlertUtils.showSimpleAlert(activity, false, "", "StoryCombs unable to retrieve video.");
                } else {
                    // The path is resolved twice: once for the extension test and once to read the
                    // file.
                    if (FileUtils.getPath(this, selectedMediaUri).endsWith(".mp4")) {
                        String pathV = FileUtils.getPath(this, selectedMediaUri);
                        LogM.e("VIDEO_PATH_DOC_ACT" + pathV);
                        // File length in whole KB; for example, 5,242,880 bytes gives 5120.
                        int fileSize = Integer.parseInt(String.valueOf(new File(pathV).length() / 1024));
                        Log.i("FILE_DOC_SIZE", "++" + fileSize + "SIZE " + size(fileSize));
                        // size() yields text such as "3.00/MB" or "512.00/KB". Splitting at the
                        // last dot leaves only the integer part, "3" or "512", which
                        // Integer.parseInt can read. The unit is dropped, so the value compared
                        // below is in MB when the file is over 1000 KB and in KB otherwise.
                        String str[] = splitFileName(size(fileSize));
                        // Duration in milliseconds from Support.durationOfVideo. It is read before
                        // the size check but used only after it passes.
                        long durationVal = Support.durationOfVideo(activity, selectedMediaUri);
                        Log.i("FILE_DOC_SIZE", "1 " + str[0]);
                        // Example: 5120 KB becomes "5.00/MB" with integer part 5, which passes. A
                        // file of about 1,258,291 KB becomes "1228.80/MB" with part 1228, which is
                        // refused.
                        if (Integer.parseInt(str[0]) > 1000) {
                            AlertUtils.showSimpleAlertWithActivityContext(activity, false, "", "Please Select video lower than 1 GB size.");
                        } else {
                            long duration = durationVal / 1000;
                            // The duration in whole seconds must be from 3 to 300 inclusive: 2,999
                            // ms gives 2 and is refused, while 300,999 ms gives 300 and is
                            // accepted. startTrimActivity repeats the same check with its own
                            // reading.
                            if (duration <= 300 && duration >= 3) {
                                startTrimActivity(selectedMediaUri, 1);
                            } else {
                                AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
                            }
                        }

                    } else {
                        AlertUtils.showSimpleAlert(activity, false, "", "Please Select .mp4 video.");
                    }
                }
                break;

            // Camera result. The picture is read from mImageCaptureUri, set in SelectPicture,
            // copied to a file path by FileUtil.from and sent to crop. A failed copy ends with a
            // toast.
            case ACTION_REQUEST_CAMERA:
                Log.i("CAMERA", "URI " + mImageCaptureUri);
                String selectedPathCamera = "";
                try {
                    selectedPathCamera = String.valueOf(FileUtil.from(activity, mImageCaptureUri));
                    Log.i("CAMERA", "path  " + selectedPathCamera);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Photo cannot be processed. Please try to select other image.", Toast.LENGTH_SHORT).show();
                    break;
                }
                Intent intent2 = new Intent(activity, ImageCropActivity.class);
                intent2.putExtra("fileuri", selectedPathCamera);
                startActivityForResult(intent2, REQUEST_IMAGE_CROP);
                break;

            // Trimmer result. A non-empty "video_path" continues to AddAPhotoActivity. Without a
            // path, the TYPE extra decides where to go back: 0 reopens the in-app camera for a new
            // recording, and any other value opens the system document picker, whose result lands
            // in ACTION_REQUEST_GALLERY.
            case REQUEST_TRIMMER:
                String newVideoPath = data.getStringExtra("video_path");
                Log.i("PATH_TRIMMER", "++" + newVideoPath);
                if (!TextUtils.isEmpty(newVideoPath)) {
                    Intent intent = new Intent(activity, AddAPhotoActivity.class);
                    intent.putExtra("documentary_id", documentary_id);
                    intent.putExtra("path", newVideoPath);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                } else {
                    int type = data.getIntExtra("TYPE", 0);
                    if (type == 0) {
                        Intent intentHome = new Intent(activity, CameraActivity.class);
                        intentHome.putExtra("PostVideo", "true");
                        startActivityForResult(intentHome, REQUEST_RECORD_VIDEO);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                    } else {
                        Intent intentDocument = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intentDocument.addCategory(Intent.CATEGORY_OPENABLE);
                        intentDocument.setType("image/*");
                        // setType narrows to images, but EXTRA_MIME_TYPES widens the accepted
                        // types to images and videos for pickers that read the array.
                        intentDocument.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
                        startActivityForResult(intentDocument, ACTION_REQUEST_GALLERY);
                    }
                }
                break;

            // Recorded video. The size limit matches the gallery case, but no duration check runs
            // here; startTrimActivity still enforces 3 to 300 seconds. Type 0 is passed, so a
            // trimmer result without a path returns to the camera.
            case REQUEST_RECORD_VIDEO:
                Log.i("CAMERA_FILE", "ADD");
                String selectedVideoPath = data.getStringExtra("video_path");
                LogM.e("selectedVideoPath:" + selectedVideoPath);
                File file = new File(selectedVideoPath);
                long fileSizeInKB = file.length() / 1024;
                int fileSize = Integer.parseInt(String.valueOf(fileSizeInKB));
                Log.i("FILE_DOC_SIZE_CAMERA", "++" + fileSize + "SIZE " + size(fileSize));
                String str[] = splitFileName(size(fileSize));
                Log.i("FILE_DOC_SIZE_CAMERA", "1 " + str[0]);
                if (Integer.parseInt(str[0]) > 1000) {
                    AlertUtils.showSimpleAlertWithActivityContext(activity, false, "", "Please Select video lower than 1 GB size.");
                } else {
                    startTrimActivity(Uri.fromFile(new File(selectedVideoPath)), 0);
                }
                break;
        }
    }

    /**
     * Creates the progress dialog on the first call only and returns the same instance after that.
     * ProgressDialog.show already displays it, and later calls ignore msg.
     */
    private ProgressDialog buildDialog(String msg) {

        if (mProgressDialog1 == null) {
            mProgressDialog1 = ProgressDialog.show(activity, "", msg);
            mProgressDialog1.setMessage(msg);
        }
        return mProgressDialog1;
    }

    /**
     * Splits at the last dot into the text before it and the dot with everything after. For
     * example, "clip.v2.mp4" gives "clip.v2" and ".mp4"; with no dot, the whole string comes first
     * and the second part is empty.
     */
    private String[] splitFileName(String string) {
        String extFile = "", fileName = string;
        int pos = string.lastIndexOf(".");
        if (pos != -1) {
            fileName = string.substring(0, pos);
            extFile = string.substring(pos);
        }

        return new String[]{fileName, extFile};
    }

    /**
     * Same split as splitFileName but at the last "/"; for example, "a/b/c.mp4" gives "a/b" and
     * "/c.mp4".
     */
    private String[] splitFileNameBySpace(String string) {
        String extFile = "", fileName = string;
        int pos = string.lastIndexOf("/");
        if (pos != -1) {
            fileName = string.substring(0, pos);
            extFile = string.substring(pos);
        }

        return new String[]{fileName, extFile};
    }

    /**
     * Resolves a content URI to a file path on a background thread while a progress dialog shows,
     * then starts the trimmer as a gallery video (type 1) on the main thread.
     */
    private class GeneratePathGalleryVidewAsyncTask extends AsyncTask<String, String, String> {

        Uri newUri;

        public GeneratePathGalleryVidewAsyncTask(Uri newUri) {
            this.newUri = newUri;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // buildDialog returns the shared instance, and show is called on it again in case an
            // earlier dismiss hid it.
            mProgressDialog1 = buildDialog("Please wait");
            if (mProgressDialog1 != null) {
                mProgressDialog1.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stored in the pathVideo field as well as returned. startTrimActivity resolves the
            // path again from the URI instead of using this value.
            pathVideo = FileUtils.getPath(activity, newUri);
            LogM.e("DOC_ACT_URI" + newUri);
            LogM.e("DOC_ACT_PATH" + pathVideo);
            return pathVideo;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Dismissal is skipped once the activity is finishing, when its window may already be
            // going away.
            if (mProgressDialog1 != null) {
                if (mProgressDialog1.isShowing()
                        && !activity.isFinishing()) {
                    mProgressDialog1.dismiss();
                }
            }
            startTrimActivity(newUri, 1);
        }
    }

    /**
     * Converts a size in KB to text of the form "<value>/<unit>" with two decimals. The "/" keeps
     * the dot as the only '.' in the result, so splitFileName can cut the integer part off. For
     * example, 1536 gives "1.50/MB" and 800 gives "800.00/KB". Above 1000 KB the value is in MB,
     * so the whole-number part stays under the callers' 1000 limit for files under about 1 GB.
     */
    public String size(int size) {
        String hrSize = "";
        double m = size / 1024.0;

        // Locale.US fixes the decimal separator as a dot. Under a locale that uses a comma,
        // splitFileName would find no dot and the callers' Integer.parseInt would fail on the
        // whole text.
        DecimalFormat dec = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        // Boundary example: 1000 KB gives "1000.00/KB", but 1001 KB gives "0.98/MB", so the
        // integer part drops to 0 just above the threshold.
        if (size > 1000) {
            hrSize = dec.format(m).concat("/MB");
        } else {
            hrSize = dec.format(size).concat("/KB");
        }
        return hrSize;
    }

    /**
     * Returns the media duration in milliseconds from a MediaPlayer. MediaPlayer.create returns
     * null when the URI cannot be opened, and 0 is returned then.
     */
    private int getMediaDuration(Uri uriOfFile) {
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        if (mp == null) {
            return 0;
        }
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    /**
     * Returns the player's duration in milliseconds, widened to long.
     */
    private long getMediaDurationLong(Uri uriOfFile) {
        MediaPlayer mp = MediaPlayer.create(this, uriOfFile);
        long duration = mp.getDuration();
        return duration;
    }

    /**
     * Last check before the trimmer. The duration from VideoUtility must be 3 to 300 seconds, and
     * the file name without its extension must have at least 3 characters. The type argument is
     * passed through as TYPE: 0 for recorded video, 1 for gallery video.
     */
    private void startTrimActivity(@NonNull Uri uri, int type) {
        LogM.e("startTrim start");
        long duration = VideoUtility.durationOfVideo(activity, uri);
        LogM.e("startTrim end");
        Log.i("MEDIA_DURATIOn____2", "DOC++++" + duration);
        // The MediaPlayer duration is only logged for comparison; the decision uses the
        // VideoUtility value.
        Log.i("MEDIA_DURATIOn____1", "DOC" + getMediaDuration(uri));
        long durationSeconds = duration / 1000;
        if (durationSeconds <= 300 && durationSeconds >= 3) {
            String path = FileUtils.getPath(this, uri);

            Log.i("VIDEO_PATH", "++" + FileUtils.getPath(this, uri));
            // Takes the text after the last "/" as the file name. For example, "/storage/x/ab.mp4"
            // gives "ab.mp4", whose name part "ab" has 2 characters and is refused, while
            // "abc.mp4" passes.
            String file_path_ = path.substring(path.lastIndexOf("/") + 1);
            Log.i("FILE_PATH_1", "SWITCH " + file_path_);
            String str[] = splitFileName(file_path_);
            if (str[0] != null && str[0].length() <= 2) {
                AlertUtils.showSimpleAlert(activity, false, "", "File name must be 3 character long.");
            } else {
                Intent trimmer = new Intent(this, VideoTrimmerActivity.class);
                trimmer.putExtra("EXTRA_VIDEO_PATH", path);
                // The total duration in milliseconds, as measured above, goes to the trimmer along
                // with the path and documentary id.
                trimmer.putExtra("VIDEO_TOTAL_DURATION", duration);
                trimmer.putExtra("FROM", 0);
                trimmer.putExtra("TYPE", type);
                trimmer.putExtra("IMAGEPATH", "");
                trimmer.putExtra("documentary_id", documentary_id);
                startActivityForResult(trimmer, REQUEST_TRIMMER);
            }
        } else {
            AlertUtils.showSimpleAlert(activity, false, "", getString(R.string.err_msg_video_duration));
        }
    }


    /**
     * Handles "updateList" broadcasts of type 6 only. The "commentCount" extra is added to the
     * story at "position", so it can be a positive or negative change; for example, 4 comments
     * plus -1 gives 3. Missing extras default to 0, which adds nothing at position 0.
     */
    private class MyBroadcastReceiverUpdateList1 extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int position = intent.getIntExtra("position", 0);
            int type = intent.getIntExtra("type", 0);
            int commentCount = intent.getIntExtra("commentCount", 0);
            intent.getStringExtra("qustionId");
            LogM.e("type:" + type);
            if (type == 6) {
                // Returns early for positions out of range, for the null load-more placeholder,
                // and for a broadcast that arrives before the first adapter exists.
                if (position < 0 || position >= dataBeans.size() || dataBeans.get(position) == null
                        || documentaryStoryListAdapter == null) {
                    return;
                }
                commenctCount = dataBeans.get(position).getComments_count();
                dataBeans.get(position).setComments_count(commenctCount + commentCount);
                documentaryStoryListAdapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Any "refreshList" (push) or "RefreshList" (upload finished) broadcast reloads the first page,
     * replacing the whole list.
     */
    private class MyBroadcastReceiverRefreshList extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            callStoryListAPI();
        }
    }

    /**
     * Unregisters both receivers registered in onCreate. The null checks skip any receiver that
     * was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (myBroadcastReceiverUpdateList != null)
            unregisterReceiver(myBroadcastReceiverUpdateList);
        if (myBroadcastReceiverRefreshList != null)
            unregisterReceiver(myBroadcastReceiverRefreshList);
    }
}
