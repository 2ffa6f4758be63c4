/*
 * Lets the user pick members of a family circle to tag in a story and returns the picks to the
 * screen that opened it. It loads the circle's members with the stored auth token and shows them
 * two per row. Typing filters the rows inside the adapter without a new request. After each load,
 * ids passed in as tagSelectedPeople are pre-checked. Checking and unchecking rows adds to and
 * removes from currentSelectedPeople, which also decides whether Done is visible. The close button
 * and Done both turn that selection into parallel id and name lists and return them with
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
import android.widget.EditText;
import android.widget.ImageView;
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

public class TagPeopleActivity extends BaseActivity implements View.OnClickListener {

    TextView textViewDone;
    TextView textViewLabel;
    TextView textViewString;
    TextView textViewNoMember;
    RecyclerView recyclerView;
    TagPeopleAdapter tagPeopleAdapter;
    /**
     * The member list that is shared with the adapter and refilled on each reply.
     */
    ArrayList<TagPeopleResponse.DataBean> dataBeans = new ArrayList<>();
    /**
     * The working selection: check adds, uncheck removes, and pre-checked members are added after
     * each load.
     */
    private ArrayList<TagPeopleResponse.DataBean> currentSelectedPeople = new ArrayList<>();
    /**
     * This list and tagSelectedPeopleName are filled together only when leaving, so index i of the
     * ids matches index i of the names.
     */
    private ArrayList<String> tagSelectedPeople = new ArrayList<>();
    private ArrayList<String> tagSelectedPeopleName = new ArrayList<>();
    /**
     * Ids of people tagged earlier, as strings, compared against each member's user id converted
     * to a string.
     */
    private ArrayList<String> tagSelectedPeople_ = new ArrayList<>();
    String DocTitle;
    String family_circle_id;

    String from;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_people);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        try{
            DocTitle = getIntent().getStringExtra("DocTitle");
            from = getIntent().getStringExtra("from");
            family_circle_id = getIntent().getStringExtra("family_circle_id");
            // The caller is expected to pass this list, even if empty, because later size checks
            // read it directly.
            tagSelectedPeople_ = getIntent().getStringArrayListExtra("tagSelectedPeople");

        }catch (Exception e){
            e.printStackTrace();
        }
        ((ImageView) findViewById(R.id.imageViewClose)).setOnClickListener(this);

        textViewString = (TextView) findViewById(R.id.textViewString);
        textViewLabel = (TextView) findViewById(R.id.textViewLabel);
        textViewNoMember = (TextView)findViewById(R.id.txt_tag_people_no_member);
        textViewString.setText("Tag People");
        textViewLabel.setText("Tag people who are\npart of your story");


        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        EditText edt_search = findViewById(R.id.edt_search);
        edt_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Before the first reply the adapter is still null, so text typed early is
                // ignored; after that, filtering runs on the loaded members only.
                if(tagPeopleAdapter!=null){
                    tagPeopleAdapter.setFilter(charSequence.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // An empty search text asks for the whole circle; narrowing is then done locally by the
        // adapter.
        callCircleMemberAPI("");

        textViewDone = (TextView) findViewById(R.id.textViewDone);
        textViewDone.setOnClickListener(this);

        // Done starts visible when earlier tags were passed in, so they can be confirmed without
        // touching any row.
        if (tagSelectedPeople_.size()>0){
            textViewDone.setVisibility(View.VISIBLE);

        }else {
            textViewDone.setVisibility(View.GONE);

        }

    }

    public void callCircleMemberAPI(String search_text) {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> map = new HashMap<>();
        map.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        map.put("search_text", search_text);
        map.put("family_circle_id", family_circle_id);
        LogM.e("family_circle_id:"+family_circle_id);
        ApiClient.getClient().search_circle_members(map).enqueue(new Callback<TagPeopleResponse>() {
            @Override
            public void onResponse(Call<TagPeopleResponse> call, Response<TagPeopleResponse> response) {
                progressUtils.dismissProgressDialog();
                if (isValidResp(response, true)) {

                    LogM.d("filter",">"+response.body().getData().size());
                    dataBeans.clear();
                    dataBeans.addAll(response.body().getData());
                    // The grid manager is set on each successful reply and shows two members per
                    // row.
                    recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
                    LogM.d("filter",">"+dataBeans.size());

                    // Done is visible exactly while at least one person is selected.
                    tagPeopleAdapter = new TagPeopleAdapter(dataBeans, activity, new TagPeopleAdapter.OnItemCheckListener() {
                        @Override
                        public void onItemCheck(TagPeopleResponse.DataBean item) {

                            currentSelectedPeople.add(item);
                            if (currentSelectedPeople.size()>0){
                                textViewDone.setVisibility(View.VISIBLE);

                            }else {
                                textViewDone.setVisibility(View.GONE);

                            }

                        }

                        @Override
                        public void onItemUncheck(TagPeopleResponse.DataBean item) {

                            // List.remove drops the first element equal to item, so one uncheck
                            // removes one entry from the selection.
                            currentSelectedPeople.remove(item);
                            if (currentSelectedPeople.size()>0){
                                textViewDone.setVisibility(View.VISIBLE);

                            }else {
                                textViewDone.setVisibility(View.GONE);

                            }

                        }
                    },new TagPeopleAdapter.TagPeopleInterface() {
                        // The adapter reports how many rows match the current filter, and the "no
                        // member" label shows when that count is zero.
                        @Override
                        public void setSearchedPeopleSize(int size) {
                            if (size>0){
                                textViewNoMember.setVisibility(View.GONE);
                            }else{
                                textViewNoMember.setVisibility(View.VISIBLE);
                            }
                        }
                    });

                    recyclerView.setAdapter(tagPeopleAdapter);

                    // Pre-checks earlier tags by comparing every member against every passed id.
                    // For example, passed ["12"] and a member whose user_id is 12 gives
                    // "12".equals("12"), so that member is marked checked and added to the
                    // selection. notifyDataSetChanged then redraws the ticks on the adapter set
                    // just above.
                    if (tagSelectedPeople_.size()>0){

                        for (int i=0;i<dataBeans.size();i++){

                            for (int j =0; j<tagSelectedPeople_.size();j++){

                                if (tagSelectedPeople_.get(j).equals(dataBeans.get(i).getUser_id()+"")){

                                    currentSelectedPeople.add(dataBeans.get(i));
                                    dataBeans.get(i).setChecked(true);

                                }

                            }

                        }

                        tagPeopleAdapter.notifyDataSetChanged();

                    }

                    // An empty circle shows the "no member" label before any filtering.
                    if(dataBeans.size()>0){
                        textViewNoMember.setVisibility(View.GONE);

                    }else{
                        textViewNoMember.setVisibility(View.VISIBLE);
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
            case R.id.imageViewClose:
                // Closing also returns RESULT_OK with the current selection, the same as Done, so
                // the caller gets the picks either way. Names are built as "first last".
                for (int i=0;i<currentSelectedPeople.size();i++){

                    tagSelectedPeople.add(currentSelectedPeople.get(i).getUser_id()+"");
                    tagSelectedPeopleName.add(currentSelectedPeople.get(i).getFirst_name()+" "+currentSelectedPeople.get(i).getLast_name());

                }
                Intent closeIntent = new Intent();
                closeIntent.putStringArrayListExtra("tagsArray",tagSelectedPeople);
                closeIntent.putStringArrayListExtra("tagsArrayName",tagSelectedPeopleName);

                setResult(RESULT_OK, closeIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            // Same conversion as the close path, with the id list logged before returning.
            case R.id.textViewDone:
                for (int i=0;i<currentSelectedPeople.size();i++){

                    tagSelectedPeople.add(currentSelectedPeople.get(i).getUser_id()+"");
                    tagSelectedPeopleName.add(currentSelectedPeople.get(i).getFirst_name()+" "+currentSelectedPeople.get(i).getLast_name());

                }
                LogM.e("tagSelectedPeople:"+tagSelectedPeople);

                Intent doneIntent = new Intent();
                doneIntent.putStringArrayListExtra("tagsArray",tagSelectedPeople);
                doneIntent.putStringArrayListExtra("tagsArrayName",tagSelectedPeopleName);
                setResult(RESULT_OK, doneIntent);
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
        }
    }
}
