/*
 * Shows a story's comments in a full-screen list and lets the user post new ones. initView reads
 * the story id, type and position from the launching Intent, wires the post button, close button
 * and pull-to-refresh, then calls callCommentsAPI, which loads the first page of comments and
 * replaces the list with it. callAddCommentsAPI sends the text in edtComment and appends the
 * returned comment locally instead of reloading, counting each success in commentCount. Closing by
 * the close icon or the back key sends an "updateList" broadcast with the position, story id, type
 * and that count.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.CommentListAdapter;
import com.app.posterity.responseModel.AddComment;
import com.app.posterity.responseModel.CommentsResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.KeyboardUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommentsActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    /**
     * Backing list given to CommentListAdapter. The load clears and refills it and a post appends
     * to it, so both paths work on this one instance.
     */
    ArrayList<CommentsResponse.DataBean.CommentsBean> dataBeans = new ArrayList<>();
    CommentListAdapter commentListAdapter;
    EditText edtComment;
    String story_id;
    /**
     * Sent back in the close broadcast. It is 0 when type is 5 or when the extras could not be
     * read.
     */
    int position;
    SwipeRefreshLayout swipeContainer;
    /**
     * Counts only comments posted successfully on this screen. Comments loaded from the server are
     * not included, and a reload does not reset it.
     */
    int commentCount = 0;
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);
        // Forces the window to full width and height, whatever size the layout or theme would give
        // it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();

    }

    private void initView() {

        // If there is no extras bundle, the exception is caught and the screen still opens.
        // story_id then stays null, and type and position stay 0. A missing key gives null or 0 in
        // the same way.
        try {
            story_id = getIntent().getExtras().getString("story_id");
            type = getIntent().getExtras().getInt("type");
            // Only type 5 skips reading position. For that type the broadcast always reports 0.
            if (type != 5) {
                position = getIntent().getExtras().getInt("position");
            } else {
                position = 0;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        recyclerView = findViewById(R.id.recyclerView);
        ImageView imageViewClose = findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        final TextView textViewPost = findViewById(R.id.textViewPost);
        textViewPost.setOnClickListener(this);

        edtComment = findViewById(R.id.edtComment);
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The post button is enabled and fully opaque only while the box holds at least
                // one character. At zero length it is disabled and drawn at half opacity.
                if (s.length() > 0) {
                    textViewPost.setEnabled(true);
                    textViewPost.setAlpha(1);
                } else {
                    textViewPost.setEnabled(false);
                    textViewPost.setAlpha(0.5f);
                }
            }
        });

        swipeContainer = findViewById(R.id.swipeContainer);

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh reloads page 1, which replaces the whole list, including
                // comments appended by callAddCommentsAPI.
                callCommentsAPI();
            }
        });


        swipeContainer.setColorSchemeResources(R.color.colorAccent,

                R.color.colorAccent,

                R.color.colorAccent,

                R.color.colorAccent);
        callCommentsAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    public void callCommentsAPI() {
        // The blocking dialog is skipped during a pull-to-refresh, so only the swipe spinner
        // shows. It is also skipped once the activity is finishing.
        if (!activity.isFinishing() && swipeContainer != null && !swipeContainer.isRefreshing()) {
            progressUtils.showProgressDialog("Please wait...");
        }
        HashMap<String, String> params = new HashMap<>();
        // Without a saved token, the string "0" is sent in its place.
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("story_id", story_id);
        // This is the only request for comments, and it always asks for page 1 with up to 20
        // items. Comments beyond the first 20 are never fetched here.
        params.put("page", "1");
        params.put("per_page", "20");

        Call<CommentsResponse> call = ApiClient.getClient().comment_list(params);
        call.enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                progressUtils.dismissProgressDialog();
                // Stops the swipe spinner on any server reply; onFailure stops it as well.
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                // When isValidResp rejects the reply, the list and adapter are left as they were.
                if (isValidResp(response, true)) {
                    // Clearing first makes a reload replace the list rather than append duplicates
                    // of comments already shown.
                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData().getComments());
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                    // A new adapter is built on every successful load; callAddCommentsAPI builds
                    // one itself if no load has succeeded yet.
                    commentListAdapter = new CommentListAdapter(activity, activity, dataBeans);
                    recyclerView.setAdapter(commentListAdapter);
                }
            }

            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                if (swipeContainer != null && swipeContainer.isRefreshing()) {
                    swipeContainer.setRefreshing(false);
                }
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    public void callAddCommentsAPI() {
        // The dialog always shows here, because a post has no swipe spinner to stand in for it.
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("story_id", story_id);
        params.put("user_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        // The comment is sent exactly as typed, with no trimming.
        params.put("comment", edtComment.getText().toString());

        Call<AddComment> call = ApiClient.getClient().add_comment(params);
        call.enqueue(new Callback<AddComment>() {
            @Override
            public void onResponse(Call<AddComment> call, Response<AddComment> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {
                    // Clearing the box also disables the post button, through the TextWatcher,
                    // until the user types again.
                    edtComment.setText("");
                    commentCount++;
                    // The new row is built from the reply's comment text and user name and
                    // picture, so the list updates without a reload. Other fields of the bean stay
                    // unset.
                    CommentsResponse.DataBean.CommentsBean commentsBean = new CommentsResponse.DataBean.CommentsBean();
                    commentsBean.setComment(response.body().getData().getComment());
                    CommentsResponse.DataBean.CommentsBean.UserBean userBean = new CommentsResponse.DataBean.CommentsBean.UserBean();
                    userBean.setFirst_name(response.body().getData().getUser().getFirst_name());
                    userBean.setLast_name(response.body().getData().getUser().getLast_name());
                    userBean.setProfile_pic_url(response.body().getData().getUser().getProfile_pic_url());
                    commentsBean.setUser(userBean);
                    dataBeans.add(commentsBean);
                    // With no adapter yet, one is built around dataBeans. Otherwise the new row is
                    // announced at the last index: for example, with 20 loaded comments it is
                    // inserted at index 20.
                    if (commentListAdapter == null) {
                        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
                        commentListAdapter = new CommentListAdapter(activity, activity, dataBeans);
                        recyclerView.setAdapter(commentListAdapter);
                    } else {
                        commentListAdapter.notifyItemInserted(dataBeans.size() - 1);
                    }
                    KeyboardUtils.hideKeyboard(activity);
                }
            }

            @Override
            public void onFailure(Call<AddComment> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }


    @Override
    public void onClick(View v) {

        // Only the post text and the close icon are handled. A click from any other view does
        // nothing.
        switch (v.getId()) {
            case R.id.textViewPost: {
                callAddCommentsAPI();
            }
            break;

            case R.id.imageViewClose: {

                // Sends the story's position, id, type and the number of comments posted here
                // under the action "updateList", then finishes with a slide-out animation.
                Intent intentBroadCast = new Intent();
                intentBroadCast.putExtra("position", position);
                intentBroadCast.putExtra("story_id", story_id);
                intentBroadCast.putExtra("commentCount", commentCount);
                intentBroadCast.putExtra("type", type);
                intentBroadCast.setAction("updateList");
                sendBroadcast(intentBroadCast);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first. Then the same "updateList" broadcast as the close icon
        // is sent, and finish is called.
        super.onBackPressed();
        Intent intentBroadCast = new Intent();
        intentBroadCast.putExtra("position", position);
        intentBroadCast.putExtra("story_id", story_id);
        intentBroadCast.putExtra("commentCount", commentCount);
        intentBroadCast.putExtra("type", type);
        intentBroadCast.setAction("updateList");
        sendBroadcast(intentBroadCast);
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }
}
