/*
 * Shows a photo whose file path arrives in the launching intent, lets the user pick Hive members
 * through ChoosePeopleActivity and type a message, then posts a story request to the server.
 * initView reads the extras, loads the image after a delay and wires the clicks; onActivityResult
 * stores the picked ids and names and builds the comma-joined id string. The Done button triggers
 * validation in onClick, then callRequestStoryAPI. That call sends the fields, plus the file when
 * a path exists. On success an alert is shown, and closing it returns RESULT_OK to the caller and
 * finishes the screen.
 */
package com.app.posterity.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.SelectedPeopleListAdapter;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestAStoryNewActivity extends BaseActivity implements View.OnClickListener {
    EditText editTextDescription;
    FrameLayout frameImage;
    ImageView imageViewSelect;
    String DocTitle;
    /**
     * An empty path means callRequestStoryAPI sends no file; the image load still runs with this
     * value.
     */
    String path = "";
    String documentary_id;
    FrameLayout frameSelectedPhoto;
    RecyclerView recyclerViewTags;
    /**
     * Member ids from the picker, index-aligned with tagSelectedPeopleName; both lists are
     * replaced together on each successful pick.
     */
    ArrayList<String> tagSelectedPeople = new ArrayList<>();
    ArrayList<String> tagSelectedPeopleName = new ArrayList<>();
    /**
     * Comma-joined form of tagSelectedPeople, sent as member_ids; it stays empty until a pick
     * returns.
     */
    String tagged_user_ids = "";
    SelectedPeopleListAdapter selectedPeopleListAdapter;
    private static final int REQUEST_CODE_TAGPEOPLE = 1004;

    TextView textViewPrompt;

    Dialog dialog;
    String family_circle_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_a_story_new);
        // Stretches the window to full width and height, overriding any smaller size from the
        // theme.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        LinearLayout llChooseCircleMember = (LinearLayout) findViewById(R.id.llChooseCircleMember);
        llChooseCircleMember.setOnClickListener(this);
        recyclerViewTags = (RecyclerView) findViewById(R.id.recyclerViewTags);
        imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);
        textViewPrompt = (TextView) findViewById(R.id.textViewPrompt);
        try {
            // If the intent has no extras, getExtras() yields null and the call throws. The catch
            // below then skips the image load, but the rest of initView still runs.
            path = getIntent().getExtras().getString("imagePath");
            DocTitle = getIntent().getExtras().getString("DocTitle");
            documentary_id = getIntent().getExtras().getString("documentary_id");

            // Each Glide listener callback below closes this dialog, whether the load succeeds or
            // fails.
            progressUtils.showProgressDialog("Image Loading...");
            // The load starts 3000 ms after setup, so the progress dialog stays up for at least
            // that long.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Closed within the delay: Glide refuses to load for a destroyed screen.
                    if (isDestroyed()) return;
                    RequestOptions requestOptions = new RequestOptions();
                    requestOptions.placeholder(R.drawable.ic_launcher);
                    requestOptions.error(R.drawable.ic_launcher);
                    Glide.with(activity).setDefaultRequestOptions(requestOptions)
                            .load(path)
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressUtils.dismissProgressDialog();
                                    // Returning false lets Glide apply its own handling, so the
                                    // error drawable set above is shown.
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
        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);
        imageViewSelect = (ImageView) findViewById(R.id.imageViewSelect);
        frameImage = (FrameLayout) findViewById(R.id.frameImage);
        frameSelectedPhoto = (FrameLayout) findViewById(R.id.frameSelectedPhoto);
        frameSelectedPhoto.setOnClickListener(this);
        editTextDescription = (EditText) findViewById(R.id.editTextDescription);
        TextView textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);
        editTextDescription.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Done is visible only while the description has text; emptying the field hides it
                // again.
                if (editable.length() > 0) {
                    textViewDone.setVisibility(View.VISIBLE);
                } else {
                    textViewDone.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early and keeps the earlier selection and id string.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_CODE_TAGPEOPLE) {
            // Both lists are replaced by the picker's lists, so earlier picks are dropped unless
            // the picker sends them back.
            tagSelectedPeople = data.getStringArrayListExtra("tagsArray");
            tagSelectedPeopleName = data.getStringArrayListExtra("tagsArrayName");
            recyclerViewTags.setVisibility(View.VISIBLE);
            recyclerViewTags.setLayoutManager(new LinearLayoutManager(activity));
            selectedPeopleListAdapter = new SelectedPeopleListAdapter(activity, tagSelectedPeopleName, new SelectedPeopleListAdapter.OnItemCheckListener() {
                @Override
                public void onItemCheck(String peopleName, int position) {
                    // The ids sent are rebuilt from the list left, as below.
                    tagSelectedPeople.remove(position);
                    // Example: ids ["7","12"] with position 0 removed give "[12]", so
                    // tagged_user_ids becomes "12". An emptied list gives "[]", so it becomes "".
                    String left = tagSelectedPeople.toString();
                    tagged_user_ids = left.substring(1, left.length() - 1).replace(", ", ",");
                }
            });
            recyclerViewTags.setAdapter(selectedPeopleListAdapter);
            LogM.e("tagSelectedPeople:" + tagSelectedPeople);
            String result = tagSelectedPeople.toString();
            // "[a, b, c]" -> "a,b,c"
            String csv = result.substring(1, result.length() - 1).replace(", ", ",");
            tagged_user_ids = csv;
            LogM.e("csv:" + tagged_user_ids);
        }
    }

    /**
     * Holds the photo part built by the most recent request that had a file.
     */
    MultipartBody.Part body;

    public void callRequestStoryAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> params = new HashMap<>();
        // If a preference is missing, the token and requester id fall back to "0".
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("documentary_id", documentary_id);
        params.put("requester_id", Pref.getValue(activity, PrefKey.USERID, "0"));
        params.put("member_ids", tagged_user_ids);
        params.put("description", editTextDescription.getText().toString());
        Call<CommonResponse> call;
        // With no path, the plain form overload is used and photo is sent empty. Otherwise the
        // file at path goes up as a multipart "photo" part, labelled image/jpeg whatever its real
        // type.
        if (TextUtils.isEmpty(path)) {
            params.put("photo", "");
            call = ApiClient.getClient().story_request(params);
        } else {
            File file = new File(path);
            RequestBody requestbody;
            requestbody = RequestBody.create(MediaType.parse("image/jpeg"), file);
            body = MultipartBody.Part.createFormData("photo", file.getName(), requestbody);
            call = ApiClient.getClient().story_request(body, params);
        }
        // The request runs asynchronously; on Android, Retrofit delivers these callbacks on the
        // main thread, so they can touch views directly.
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The success alert appears only when isValidResp accepts the response; otherwise
                // the screen stays open after the progress dialog closes.
                if (isValidResp(response, true)) {
                    dialog = AlertUtils.showAlertWithAction(activity, response.body().getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent mIntent = new Intent();
                            // -1 is the value of RESULT_OK, so the launching screen sees a
                            // successful result.
                            setResult(-1, mIntent);
                            finish();
                            overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                // Network or conversion failures end in a generic error alert, and the screen
                // stays open so the user can retry.
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageViewClose: {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            }
            case R.id.llChooseCircleMember: {
                Intent intent = new Intent(activity, ChoosePeopleActivity.class);
                intent.putExtra("from", "1");
                // Sends the current id list to the picker, whose returned lists replace ours in
                // onActivityResult.
                intent.putExtra("tagSelectedPeople", tagSelectedPeople);
                intent.putExtra("DocTitle", DocTitle);
                startActivityForResult(intent, REQUEST_CODE_TAGPEOPLE);
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
                break;
            }
            case R.id.textViewDone: {
                // The check runs on the names list, then on the message; the request is sent only
                // when both are non-empty.
                if (tagSelectedPeopleName.size() < 1)
                   AlertUtils.showSimpleAlert(activity, false, "", "Please choose a Hive member to send this photo to");
                else if (TextUtils.isEmpty(editTextDescription.getText().toString())) {
                    AlertUtils.showSimpleAlert(activity, false, "", "Please add a message to the Hive member so they know what to do");
                } else {
                    callRequestStoryAPI();
                }
                break;
            }
        }
    }
}
