/*
 * Lets the user ask a question of a named family member, by typing or speaking, with a carousel of
 * suggested questions. setInitview builds the suggestions from a string array by filling in the
 * name and gendered pronouns, then restores the last viewed suggestion for this userid from Realm.
 * Every page change writes the new position back to preferences and Realm. Each edit runs through
 * addQuestionMark, which keeps one trailing question mark and a capital first letter. Speech
 * results are written into the same field and get the same treatment, and Next passes the final
 * question to AddStoryDetailActivity.
 */
package com.app.posterity.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.app.posterity.R;
import com.app.posterity.adapter.CustomPagerAdapter;
import com.app.posterity.permission.Permission;
import com.app.posterity.permission.SinglePermissionCallback;
import com.app.posterity.responseModel.QuestionIdeaBean;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.bumptech.glide.Glide;
import com.xeoh.android.texthighlighter.TextHighlighter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import net.gotev.speech.GoogleVoiceTypingDisabledException;
import net.gotev.speech.Speech;
import net.gotev.speech.SpeechDelegate;
import net.gotev.speech.SpeechRecognitionNotAvailable;

import okhttp3.MultipartBody;

public class AddStoryUserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Gray background colour given to the text highlighter below.
     */
    private static final int DEFAULT_BG_COLOR = Color.parseColor("#b0b0b0");
    ImageView voice_image;
    public EditText mAsk_a_question_edittext;
    ImageView ic_close_image;
    ImageView clear_edt_image;
    TextView textViewNext;
    ImageView ask_a_question_forwds;
    ImageView ask_a_question_back;
    TextView Question_idea_txt_suggestion;
    LinearLayout llExample;
    ScrollView scrollview;
    CustomPagerAdapter mCustomPagerAdapter;
    ViewPager mViewPager;
    MultipartBody.Part body;
    String userid, userName;
    String family_circle_id;
    String gender;
    BottomSheetDialog bottomSheetDialog;
    RealmResults<QuestionIdeaBean> results;
    Realm realm;
    ArrayList<String> stringArrayList = new ArrayList<>();
    /**
     * Suggestion index restored from Realm for this userid; it stays 0 when there is no stored
     * record.
     */
    private int startValue = 0;

    private TextHighlighter textHighlighter = new TextHighlighter()
            .setBackgroundColor(DEFAULT_BG_COLOR);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_story_user);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Speech must be initialized before getInstance is used; startListening repeats this
        // because onPause shuts the engine down.
        Speech.init(this, getPackageName());
        setInitview();
        // Builds the listening dialog up front, because onStartOfSpeech shows it and would
        // otherwise find it unset.
        openVoiceDialog();
    }

    private void setInitview() {
        /* Intent data */
        userid = getIntent().getStringExtra("userid");
        userName = getIntent().getStringExtra("userName");
        gender = getIntent().getStringExtra("gender");
        family_circle_id = getIntent().getStringExtra("family_circle_id");
        /* Initialization */
        voice_image = (ImageView) findViewById(R.id.voice_image);
        voice_image.setOnClickListener(this);
        textViewNext = (TextView) findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);
        ic_close_image = (ImageView) findViewById(R.id.ic_close_image);
        clear_edt_image = (ImageView) findViewById(R.id.clear_edt_image);
        clear_edt_image.setOnClickListener(this);
        ask_a_question_forwds = (ImageView) findViewById(R.id.ask_a_question_forwds);
        ask_a_question_forwds.setOnClickListener(this);
        ask_a_question_back = (ImageView) findViewById(R.id.ask_a_question_back);
        ask_a_question_back.setOnClickListener(this);
        Question_idea_txt_suggestion = (TextView) findViewById(R.id.Question_idea_txt_suggestion);
        llExample = (LinearLayout) findViewById(R.id.llExample);
        scrollview = (ScrollView) findViewById(R.id.scrollview);
        ImageView imageViewClose = (ImageView) findViewById(R.id.ic_close_image);
        imageViewClose.setOnClickListener(this);
        Question_idea_txt_suggestion.setText(getString(R.string.question_idea_ask, userName));
        /* Question input */
        mAsk_a_question_edittext = (EditText) findViewById(R.id.ask_a_question_edittext);
        mAsk_a_question_edittext.addTextChangedListener(new TextWatcher() {
            // Cursor target for addQuestionMark: the index just past the text inserted by the
            // latest change. Typing "w" at index 2 gives start 2 and count 1, so mStart becomes 3.
            int mStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mStart = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text swaps the microphone and example panel for the Next and clear
                // controls; clearing the field swaps them back.
                if (s.toString().length() > 0) {
                    voice_image.setVisibility(View.GONE);
                    textViewNext.setVisibility(View.VISIBLE);
                    clear_edt_image.setVisibility(View.VISIBLE);
                    llExample.setVisibility(View.GONE);
                } else {
                    voice_image.setVisibility(View.VISIBLE);
                    clear_edt_image.setVisibility(View.GONE);
                    textViewNext.setVisibility(View.GONE);
                    llExample.setVisibility(View.VISIBLE);
                }
                addQuestionMark(s, mAsk_a_question_edittext, mStart);
            }
        });
        stringArrayList.clear();
        // Each template gets [Name] replaced with userName and three pronoun placeholders chosen
        // by gender. With gender "Male", "[she/he]" becomes "he"; any other value takes the
        // her/she forms. gender must be non-null here, or equals throws.
        for (int i = 0; i < getResources().getStringArray(R.array.question_array).length; i++) {
            String replace = getResources().getStringArray(R.array.question_array)[i].replace("[Name]", userName);
            String replace1 = "";
            if (gender.equals("Male")) {
                replace1 = replace.replace("[her/him]", "him");
                replace1 = replace1.replace("[his/her]", "his");
                replace1 = replace1.replace("[she/he]", "he");
            } else {
                replace1 = replace.replace("[her/him]", "her");
                replace1 = replace1.replace("[his/her]", "her");
                replace1 = replace1.replace("[she/he]", "she");
            }

            stringArrayList.add(replace1);
        }
        mCustomPagerAdapter = new CustomPagerAdapter(AddStoryUserActivity.this, stringArrayList);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mCustomPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is saved twice: as the last selected question in preferences, and
                // per userid in the Realm record that setInitview reads on the next visit. userid
                // must parse as an integer.
                Pref.setIntValue(activity, PrefKey.LAST_SELECT_QUE, position);
                Realm realm = Realm.getDefaultInstance();
                // When a transaction is already open on this thread, the Realm write is skipped
                // for this page change, for example when setInitview restores the page inside its
                // own transaction.
                if (!realm.isInTransaction()) {
                    realm.beginTransaction();
                    QuestionIdeaBean questionIdeaBean1 = realm.where(QuestionIdeaBean.class).
                            equalTo("id", Integer.parseInt(userid)).findFirst();
                    if (questionIdeaBean1 != null) {
                        questionIdeaBean1.setLastSelectedId(position);
                    } else {
                        // There is no record yet for this userid, so one is created holding this
                        // position.
                        QuestionIdeaBean questionIdeaBean = realm.createObject(QuestionIdeaBean.class);
                        questionIdeaBean.setId(Integer.parseInt(userid));
                        questionIdeaBean.setLastSelectedId(position);
                    }
                    realm.commitTransaction();
                    realm.close();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        realm = Realm.getDefaultInstance();
        // The read and the possible create run in one write transaction, so a first visit leaves a
        // record behind.
        realm.beginTransaction();
        QuestionIdeaBean questionIdeaBean = realm.where(QuestionIdeaBean.class)
                .equalTo("id", Integer.parseInt(userid)).findFirst();
        if (questionIdeaBean != null) {
            startValue = questionIdeaBean.getLastSelectedId();
            // A saved position on the last question wraps to the first, so the carousel never
            // reopens on its final entry. With 10 questions, a stored 9 restarts at 0, while a
            // stored 4 reopens at 4.
            if (startValue == getResources().getStringArray(R.array.question_array).length - 1) {
                startValue = 0;
            }
            mViewPager.setCurrentItem(startValue, false);
        } else {
            QuestionIdeaBean questionIdeaBean1 = realm.createObject(QuestionIdeaBean.class);
            questionIdeaBean1.setId(Integer.parseInt(userid));
            questionIdeaBean1.setLastSelectedId(0);
            mViewPager.setCurrentItem(0, false);
        }
        realm.commitTransaction();
        realm.close();
    }


    void startTextToSpeech() {
        // Listening starts at once when RECORD_AUDIO is already held. Otherwise it starts only
        // after the permission request is granted, and a denial leaves the screen unchanged.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionActivity.requestPermission(Permission.RECORD_AUDIO, new SinglePermissionCallback() {
                @Override
                public void onPermissionResult(boolean granted, boolean isPermanent) {
                    if (granted) {
                        startListening();
                    }
                }
            });
        } else {
            startListening();
        }
    }

    private void startListening() {
        try {
            Speech.init(this, getPackageName());
            Speech.getInstance().startListening(new SpeechDelegate() {
                @Override
                public void onStartOfSpeech() {
                    Log.i("speech", "speech recognition is now active");
                    // The non-cancelable dialog stays up from the start of speech until
                    // onSpeechResult dismisses it.
                    bottomSheetDialog.show();

                }

                @Override
                public void onSpeechRmsChanged(float value) {
                    LogM.d("speech", "rms is now: " + value);
                }

                @Override
                public void onSpeechPartialResults(List<String> results) {
                    // Partial hypotheses are joined with single spaces, trimmed, and then replace
                    // the whole field. For example, ["how", "old"] becomes "how old", which the
                    // text watcher turns into "How old?".
                    StringBuilder str = new StringBuilder();
                    for (String res : results) {
                        str.append(res).append(" ");
                    }

                    Log.i("speech", "partial result: " + str.toString().trim());
                    try {
                        mAsk_a_question_edittext.setText(str.toString().trim());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSpeechResult(String result) {
                    Log.i("speech", "result: " + result);
                    // Only the dialog is closed here; the field already holds the last partial
                    // result.
                    if (bottomSheetDialog.isShowing())
                        bottomSheetDialog.dismiss();
                }
            });
        } catch (SpeechRecognitionNotAvailable exc) {
            // Either exception is only logged; no dialog appears, because onStartOfSpeech never
            // runs.
            LogM.e("speech", "Speech recognition is not available on this device!");

        } catch (GoogleVoiceTypingDisabledException exc) {
            LogM.e("speech", "Google voice typing must be enabled!");
        }
    }


    private void openVoiceDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_voice_gif, null);
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(view);
        // The user cannot dismiss this dialog; only onSpeechResult closes it.
        bottomSheetDialog.setCancelable(false);
        ImageView imageGif = (ImageView) bottomSheetDialog.findViewById(R.id.imageGif);
        Glide.with(this).asGif().load(R.drawable.giphy).into(imageGif);
    }

    /* Appends a trailing question mark and capitalizes the first letter */
    private void addQuestionMark(Editable response, EditText text, int mStart) {
        // Empty text is left alone so the field can be cleared.
        if (response.length() == 0) {
            return;
        }
        // A lone "?" is cleared, so deleting the last letter of "a?" leaves an empty field rather
        // than a stray mark.
        if ("?".equals(response.toString())) {
            response.clear();
            return;
        }
        String lastCharacter = response.toString();
        int marklastIndex = lastCharacter.lastIndexOf("?");
        // Nothing is added when the text already ends in "?". Otherwise "?" is appended and the
        // cursor is placed before it, so "how" becomes "how?" with the cursor at 3. Changing the
        // Editable inside afterTextChanged makes Android run the watchers again on the new text.
        if ((marklastIndex != -1) && marklastIndex == lastCharacter.length() - 1) {
        } else {
            response.append("?");
            text.setSelection(response.length() - 1);

        }
        String capitalizeStr = response.toString();
        if (capitalizeStr.length() >= 1) {
            // Only the first character is upper-cased: "how?" becomes "How?", while text that
            // already starts with a capital or a non-letter is unchanged.
            capitalizeStr = capitalizeStr.substring(0, 1).toUpperCase() + capitalizeStr.substring(1);
        }
        // setText runs only when capitalizing changed something, which stops the watcher from
        // looping on its own update.
        if (!capitalizeStr.equals(text.getText().toString())) {
            // setText would move the cursor, so this one-shot watcher puts it back at mStart once
            // the new text is in, then removes itself.
            text.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    text.setSelection(mStart);
                    text.removeTextChangedListener(this);
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
            text.setText(capitalizeStr);
        }
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ic_close_image:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);

                break;
            case R.id.textViewNext:
                Intent intent = new Intent(activity, AddStoryDetailActivity.class);
                intent.putExtra("userId", userid);
                intent.putExtra("from", "4");
                intent.putExtra("create", 1);
                intent.putExtra("question", mAsk_a_question_edittext.getText().toString());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                break;
            case R.id.voice_image:
                startTextToSpeech();
                break;
            case R.id.ask_a_question_back:
                // Back wraps from the first question to the last; with 5 questions, index 0 goes
                // to 4.
                if (mViewPager.getCurrentItem() != 0) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, false);
                } else {
                    mViewPager.setCurrentItem(stringArrayList.size() - 1, false);
                }
                break;
            case R.id.ask_a_question_forwds:
                // Forward wraps from the last question to the first; with 5 questions, index 4
                // goes to 0.
                if (mViewPager.getCurrentItem() < stringArrayList.size() - 1) {
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, false);
                } else {
                    mViewPager.setCurrentItem(0, false);
                }
                break;
            case R.id.clear_edt_image:
                // Empty text flips the watcher back to the microphone and examples, and
                // addQuestionMark returns without changes.
                mAsk_a_question_edittext.setText("");
                break;

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Stops any listening session when the screen leaves the foreground; any exception is
            // only printed.
            Speech.getInstance().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            Speech.getInstance().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        try {
            // Speech is shut down before finishing so recognition does not continue after leaving;
            // the slide-out animation matches the close icon.
            Speech.getInstance().shutdown();
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);


    }



}
