/*
 * Lets the user pick members of the last selected circle to tag on a document and returns them to
 * the caller. It loads the circle's member list into a two-column grid. Member ids sent by the
 * caller are pre-checked, and adapter check and uncheck callbacks keep the selection list and the
 * Done button in step. Done returns the chosen ids and full names as two parallel lists with
 * RESULT_OK.
 */
package com.app.posterity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.adapter.TagPeopleAdapter;
import com.app.posterity.responseModel.TagPeopleResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChoosePeopleActivity extends BaseActivity implements View.OnClickListener {

    TextView textViewString, textViewLabel, textViewNoMember;
    TextView textViewDone;
    /**
     * Backing list handed to each new adapter; it is cleared and refilled on every successful load
     * rather than replaced.
     */
    ArrayList<TagPeopleResponse.DataBean> dataBeans = new ArrayList<>();
    RecyclerView recyclerView;
    TagPeopleAdapter tagPeopleAdapter;

    /**
     * Both come from intent extras; DocTitle fills the label text, and from is stored.
     */
    String DocTitle, from;

    LinearLayout llSearch;

    /**
     * Members checked on this screen, in check order, including those pre-checked from the
     * caller's ids; Done turns this list into the result.
     */
    private ArrayList<TagPeopleResponse.DataBean> currentSelectedPeople = new ArrayList<>();

    /**
     * Result lists built on Done: ids here and names in tagSelectedPeopleName, with index i in
     * both referring to the same member.
     */
    private ArrayList<String> tagSelectedPeople = new ArrayList<>();
    private ArrayList<String> tagSelectedPeopleName = new ArrayList<>();

    /**
     * User ids the caller already tagged, compared as strings against each loaded member's id.
     */
    private ArrayList<String> tagSelectedPeople_ = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_people);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        initView();

    }


    private void initView() {

        try {
            DocTitle = getIntent().getStringExtra("DocTitle");
            from = getIntent().getStringExtra("from");

            // Replaces the empty default list; if the caller sent no "tagSelectedPeople" extra
            // an empty list is used instead.
            tagSelectedPeople_ = getIntent().getStringArrayListExtra("tagSelectedPeople");
            if (tagSelectedPeople_ == null) {
                tagSelectedPeople_ = new ArrayList<>();
            }
        } catch (Exception e) {
            // An exception while reading extras is only printed, so the fields keep whatever
            // values they had at that point.
            e.printStackTrace();
        }

        findViewById(R.id.imageViewClose).setOnClickListener(this);
        textViewString = (TextView) findViewById(R.id.textViewString);
        textViewLabel = (TextView) findViewById(R.id.textViewLabel);
        textViewNoMember = (TextView) findViewById(R.id.txt_choose_people_no_member);

        textViewString.setText("Choose Hive members");
        // The label resource is formatted with the document title, which is null if the caller
        // sent no "DocTitle".
        textViewLabel.setText(getResources().getString(R.string.tag_people_label, DocTitle));


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);


        EditText edt_Search = (EditText) findViewById(R.id.edt_search);

        // Filtering is delegated to the adapter; until the first load succeeds the adapter is null
        // and typed text is ignored.
        edt_Search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (tagPeopleAdapter != null) {

                    tagPeopleAdapter.setFilter(s.toString());

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // An empty search text asks for the circle's members without a search term.
        callCircleMemberAPI("");

        textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);


        // Done starts visible when the caller sent preselected ids, so the preselection can be
        // confirmed without touching a box.
        if (tagSelectedPeople_.size() > 0) {
            textViewDone.setVisibility(View.VISIBLE);
        } else {
            textViewDone.setVisibility(View.GONE);
        }


        llSearch = (LinearLayout) findViewById(R.id.llSearch);
        // The search row is hidden, so the text watcher above only fires if the row is shown
        // again.
        llSearch.setVisibility(View.GONE);
    }


    public void callCircleMemberAPI(final String searchText) {

        progressUtils.showProgressDialog("Please wait...");

        HashMap<String, String> params = new HashMap<>();
        // "0" is sent for the token and circle id when those preferences are missing.
        params.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        params.put("search_text", searchText);
        params.put("family_circle_id", Pref.getValue(activity, PrefKey.LAST_CIRCLE_SELECTED_ID, "0"));
        ApiClient.getClient().search_circle_members(params).enqueue(new Callback<TagPeopleResponse>() {
            @Override
            public void onResponse(Call<TagPeopleResponse> call, Response<TagPeopleResponse> response) {

                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {

                    LogM.d("filter", ">" + response.body().getData().size());

                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData());
                    // A fresh two-column grid manager is set on each successful load.
                    recyclerView.setLayoutManager(new GridLayoutManager(activity,2));
                    LogM.d("filter", ">" + dataBeans.size());

                    // A new adapter is built on each load; its check callbacks edit
                    // currentSelectedPeople and show Done only while at least one member is
                    // selected.
                    tagPeopleAdapter = new TagPeopleAdapter(dataBeans, activity, new TagPeopleAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(TagPeopleResponse.DataBean peopleDataModel) {

                            currentSelectedPeople.add(peopleDataModel);

                            if (currentSelectedPeople.size() > 0) {
                                textViewDone.setVisibility(View.VISIBLE);
                            } else {
                                textViewDone.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onItemUncheck(TagPeopleResponse.DataBean peopleDataModel) {

                            // Removal goes by equals on the data bean, so the same object that was
                            // added on check is the one removed.
                            currentSelectedPeople.remove(peopleDataModel);

                            if (currentSelectedPeople.size() > 0) {
                                textViewDone.setVisibility(View.VISIBLE);
                            } else {
                                textViewDone.setVisibility(View.GONE);
                            }

                        }
                    }, new TagPeopleAdapter.TagPeopleInterface() {
                        @Override
                        public void setSearchedPeopleSize(int m) {
                            // The no-member label depends on the loaded list: shown when it is
                            // empty, hidden otherwise.
                            if (dataBeans.size() > 0) {
                                textViewNoMember.setVisibility(View.GONE);
                            } else {
                                textViewNoMember.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    recyclerView.setAdapter(tagPeopleAdapter);

                    // Pre-check members that were already tagged by the caller
                    if (tagSelectedPeople_.size() > 0) {
                        // Each loaded member is compared with every caller id; for caller ids
                        // ["12", "40"], a member with user_id 12 gives "12", matches, and is added
                        // and marked checked, while an absent 40 changes nothing.
                        for (int i = 0; i < dataBeans.size(); i++) {
                            for (int j = 0; j < tagSelectedPeople_.size(); j++) {
                                if (tagSelectedPeople_.get(j).equals(dataBeans.get(i).getUser_id() + "")) {
                                    currentSelectedPeople.add(dataBeans.get(i));
                                    dataBeans.get(i).setChecked(true);
                                }

                            }
                        }
                        // The checked flags are set after setAdapter, so the adapter must be told
                        // to redraw them.
                        tagPeopleAdapter.notifyDataSetChanged();
                    }

                }

            }

            @Override
            public void onFailure(Call<TagPeopleResponse> call, Throwable t) {

                LogM.e("errrrrrr" + t.toString());

                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose: {
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            break;
            case R.id.textViewDone: {


                // Names are stored as first and last name joined by one space, so a member Ann Lee
                // becomes "Ann Lee" at the same index as that member's id.
                for (int i = 0; i < currentSelectedPeople.size(); i++) {
                    tagSelectedPeople.add(String.valueOf(currentSelectedPeople.get(i).getUser_id()));
                    tagSelectedPeopleName.add(currentSelectedPeople.get(i).getFirst_name() + " " + currentSelectedPeople.get(i).getLast_name());
                }

                LogM.e("tagSelectedPeople:" + tagSelectedPeople);

                Intent returnIntent = new Intent();
                returnIntent.putStringArrayListExtra("tagsArray", tagSelectedPeople);
                returnIntent.putStringArrayListExtra("tagsArrayName", tagSelectedPeopleName);
                // The caller reads the ids from "tagsArray" and the names from "tagsArrayName";
                // closing with the close icon sets no result.
                setResult(RESULT_OK, returnIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
            }
            break;
        }
    }

}
