/*
 * Builds the tab's views once in onCreateView, fills the header from Pref and fetches story page
 * 1. Later pages are fetched when the adapter reports a scroll to the end, and a null entry in
 * dataBeans stands for the loading row until the response removes it. page and isLastPage change
 * only on valid responses and decide whether a next page is fetched, and which one. Picking a
 * picture starts a chain: upload, then get_profile, whose picture address is saved in Pref before
 * the header is redrawn.
 */
package com.app.posterity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.activity.SettingActivity;
import com.app.posterity.adapter.OnLoadMoreListener;
import com.app.posterity.adapter.YouStoryListAdapter;
import com.app.posterity.responseModel.DataBean;
import com.app.posterity.responseModel.StoryResponse;
import com.app.posterity.responseModel.UpdateProfileResponse;
import com.app.posterity.responseModel.UserDetailResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.CircleTransform;
import com.app.posterity.utils.FileUtil;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.squareup.picasso.Picasso;

import java.io.File;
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
 * The You tab: the signed-in user's name and picture (kept in Pref), a way to change the
 * picture, the Settings button, and the user's own stories (story_and_questions), loaded a page
 * at a time as the list is scrolled. After the settings screen has changed the profile
 * (REFRESHPROFILE) the tab shows it again.
 */
public class YouFragment extends BaseFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code that onActivityResult matches to recognise the gallery pick started from
     * onClick.
     */
    private static final int REQUEST_PICK_PROFILE_PIC = 1101;
    /**
     * Sent as per_page and compared with each response's size: a page of exactly 10 keeps loading
     * open, and a page of 7 ends it.
     */
    private static final int PER_PAGE = 10;

    private String mParam1;
    private String mParam2;
    private View rootview;

    ImageView imageViewProfile;
    TextView textViewName, textViewNodata;
    RecyclerView recyclerView;
    YouStoryListAdapter youStoryListAdapter;
    /**
     * Rows given to the adapter at construction. Besides story items, it can end with a null while
     * a next page loads, which removeLoadingRow takes out.
     */
    List<DataBean> dataBeans = new ArrayList<>();
    /**
     * Last page asked for; a page shorter than PER_PAGE is the last one.
     */
    int page = 1;
    /**
     * Checked by onLoadMore. Once true, scrolling to the end fetches nothing until a page-1 reload
     * sets it again from that page's size.
     */
    boolean isLastPage = false;

    public YouFragment() {
        // Required empty public constructor
    }

    public static YouFragment newInstance(String param1, String param2) {
        YouFragment fragment = new YouFragment();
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.fragment_you, container, false);
        initView();
        setProfile();
        callStoryListAPI(1);
        return rootview;
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshIfProfileChanged();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can arrive before onCreateView, when rootview and the views setProfile writes
        // to do not exist yet, so the refresh runs only once the view is built.
        if (isVisibleToUser && getActivity() != null && rootview != null) {
            refreshIfProfileChanged();
        }
    }

    private void initView() {
        imageViewProfile = rootview.findViewById(R.id.imageViewProfile);
        imageViewProfile.setOnClickListener(this);
        rootview.findViewById(R.id.textViewChangePhoto).setOnClickListener(this);
        rootview.findViewById(R.id.imageViewSetting).setOnClickListener(this);
        textViewName = rootview.findViewById(R.id.textViewName);
        textViewNodata = rootview.findViewById(R.id.textViewNodata);
        recyclerView = rootview.findViewById(R.id.recyclerView);
        // The adapter pages only with a LinearLayoutManager, so it is set before the adapter.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        youStoryListAdapter = new YouStoryListAdapter(activity, activity, dataBeans, recyclerView);
        youStoryListAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (isLastPage) {
                    return;
                }
                // The footer row is added outside the scroll callback that calls this.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null entry is the loading row; removeLoadingRow recognises it by
                        // being null and last.
                        dataBeans.add(null);
                        youStoryListAdapter.notifyItemInserted(dataBeans.size() - 1);
                        // page holds the last page that loaded validly, so after a failure the
                        // next scroll asks for the same next page again.
                        callStoryListAPI(page + 1);
                    }
                });
            }

            @Override
            public void noDataAvailable() {
            }
        });
        recyclerView.setAdapter(youStoryListAdapter);
    }

    private void refreshIfProfileChanged() {
        if (Pref.getValueboolean(activity, PrefKey.REFRESHPROFILE, false)) {
            // The flag is cleared before reloading, so onResume and a visibility change arriving
            // together reload only once.
            Pref.setValueboolean(activity, PrefKey.REFRESHPROFILE, false);
            setProfile();
            callStoryListAPI(1);
        }
    }

    private void setProfile() {
        // Missing names default to empty, so a user with neither stored gets a single space.
        textViewName.setText(Pref.getValue(activity, PrefKey.USERFIRSTNAME, "") + " " + Pref.getValue(activity, PrefKey.USERLASTNAME, ""));
        String image = Pref.getValue(activity, PrefKey.USERIMAGE, "");
        // An empty address skips Picasso and shows the launcher icon directly; a failing download
        // falls back to the same icon.
        if (!TextUtils.isEmpty(image)) {
            Picasso.with(activity).load(image).transform(new CircleTransform()).error(R.drawable.ic_launcher_round).into(imageViewProfile);
        } else {
            imageViewProfile.setImageResource(R.drawable.ic_launcher_round);
        }
    }

    /**
     * Page 1 replaces the list; a later page is appended after its loading row is removed.
     */
    public void callStoryListAPI(final int pageNo) {
        // Only the first page shows the blocking dialog; later pages show the loading row instead.
        if (pageNo == 1) {
            progressUtils.showProgressDialog("Please wait...");
        }
        HashMap<String, String> map = new HashMap<>();
        // A missing token or user id is sent as "0" rather than left out.
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        map.put("page", String.valueOf(pageNo));
        map.put("per_page", String.valueOf(PER_PAGE));
        ApiClient.getClient().story_and_questions(map).enqueue(new Callback<StoryResponse>() {
            @Override
            public void onResponse(Call<StoryResponse> call, Response<StoryResponse> response) {
                progressUtils.dismissProgressDialog();
                // The loading row is removed before new rows arrive, so it never stays between two
                // pages.
                removeLoadingRow();
                if (isValidResp(response, true)) {
                    // A null data list counts as an empty page, which also marks the last page.
                    List<DataBean> data = response.body().getData() != null ? response.body().getData() : new ArrayList<DataBean>();
                    if (pageNo == 1) {
                        // Page 1 drops all old rows, such as those shown before a profile refresh,
                        // before the adapter gets the fresh page.
                        dataBeans.clear();
                    }
                    page = pageNo;
                    isLastPage = data.size() < PER_PAGE;
                    youStoryListAdapter.setAdapterData(data);
                } else {
                    // On an invalid response the adapter is told loading finished, so a later
                    // scroll can ask again; page and isLastPage keep their values.
                    youStoryListAdapter.setLoaded();
                }
                // Decided from the rows left after this response; the failure path leaves the
                // message as it was.
                textViewNodata.setVisibility(dataBeans.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailure(Call<StoryResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                removeLoadingRow();
                youStoryListAdapter.setLoaded();
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });
    }

    private void removeLoadingRow() {
        // Only a trailing null is removed, so with no loading row pending, as on page 1, nothing
        // changes. With 11 entries ending in null, the null at index 10 is removed, and 10 is also
        // the new size passed to notifyItemRemoved.
        if (!dataBeans.isEmpty() && dataBeans.get(dataBeans.size() - 1) == null) {
            dataBeans.remove(dataBeans.size() - 1);
            youStoryListAdapter.notifyItemRemoved(dataBeans.size());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the picture or the change-photo text both open the image picker.
            case R.id.imageViewProfile:
            case R.id.textViewChangePhoto:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PROFILE_PIC);
                break;
            case R.id.imageViewSetting:
                startActivity(new Intent(activity, SettingActivity.class));
                activity.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores other request codes, a cancelled pick, and a result without a Uri.
        if (requestCode != REQUEST_PICK_PROFILE_PIC || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // Any exception from FileUtil.from is caught and shown as the generic error alert, and
            // nothing is uploaded.
            callEditProfilePicAPI(FileUtil.from(activity, data.getData()));
        } catch (Exception e) {
            e.printStackTrace();
            AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
        }
    }

    /**
     * Uploads the picked picture as the profile_pic part. On success other screens are told the
     * picture changed (USERIMAGECHANGE), and the new picture's address is read back from the
     * profile.
     */
    public void callEditProfilePicAPI(File file) {
        progressUtils.showProgressDialog("Please wait...");
        // The part is always labelled image/jpeg, whatever format was picked.
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("profile_pic", file.getName(), requestBody);
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        ApiClient.getClient().edit_profile_pic(body, map).enqueue(new Callback<UpdateProfileResponse>() {
            @Override
            public void onResponse(Call<UpdateProfileResponse> call, Response<UpdateProfileResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // The flag is set before the profile is fetched again, so it stays set even if
                    // get_profile then fails.
                    Pref.setValueboolean(activity, PrefKey.USERIMAGECHANGE, true);
                    callGetProfileAPI();
                }
            }

            @Override
            public void onFailure(Call<UpdateProfileResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });
    }

    /**
     * Runs without the progress dialog. On a valid answer it stores profile_pic_url as USERIMAGE,
     * and setProfile then loads that address into the header.
     */
    private void callGetProfileAPI() {
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        ApiClient.getClient().get_profile(map).enqueue(new Callback<UserDetailResponse>() {
            @Override
            public void onResponse(Call<UserDetailResponse> call, Response<UserDetailResponse> response) {
                if (isValidResp(response, true)) {
                    Pref.setValue(activity, PrefKey.USERIMAGE, response.body().getData().getProfile_pic_url());
                    setProfile();
                }
            }

            @Override
            public void onFailure(Call<UserDetailResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                AlertUtils.showSimpleAlert(activity, true, "Error", activity.getString(R.string.response_error));
            }
        });
    }
}
