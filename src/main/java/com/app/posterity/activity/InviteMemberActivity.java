/*
 * Collects a new member's first name, last name, email and gender for the circle given in the
 * launching intent, posts them to invite_circle_member, and shows each successful invite as a
 * removable chip. The fields can be typed or filled from ContactListActivity, which opens only
 * once contact permissions are granted and returns names and email through onActivityResult. The
 * add button runs the validators in order, checks connectivity, and then sends the request; on
 * success the chip list grows and the form is cleared. chipModels is the shared state:
 * notifyDataSetChanged rebuilds the chip row from it, and each chip's close icon clears that
 * entry's added flag.
 */
package com.app.posterity.activity;

import android.Manifest;
import android.app.ActionBar;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.app.posterity.API.ApiClient;
import com.app.posterity.R;
import com.app.posterity.permission.MultiplePermissionCallback;
import com.app.posterity.permission.Permission;
import com.app.posterity.responseModel.ChipModel;
import com.app.posterity.responseModel.CommonResponse;
import com.app.posterity.utils.AlertUtils;
import com.app.posterity.utils.InternetUtils;
import com.app.posterity.utils.LogM;
import com.app.posterity.utils.Pref;
import com.app.posterity.utils.PrefKey;
import com.app.posterity.utils.ValidationManager;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InviteMemberActivity extends BaseActivity implements View.OnClickListener {
    EditText edt_firstname, edt_lastname, edt_email;
    TextInputLayout til_firstname, til_lastname, til_email;
    /**
     * These default to empty strings and keep them if reading the extras throws; circleId is sent
     * as family_circle_id, and from picks the header layout of Skip text or close icon.
     */
    String circleId = "", from = "", CircleName = "";
    Spinner spinnerGender;
    protected final static int GETCONTACT = 1000; //ResultOf contact
    /**
     * Holds every member invited successfully on this screen, in send order. Only entries whose
     * added flag is true are drawn as chips. A chip's close icon clears the flag and leaves the
     * entry in the list, so the index captured in addChips still points at the right entry.
     */
    private ArrayList<ChipModel> chipModels = new ArrayList<>();
    private FlexboxLayout flChips;
    TextView textViewLabel, textViewNext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_invite_people);
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        initView();

    }

    private void initView() {

        // A missing extras bundle throws here and is swallowed, which leaves the field defaults in
        // place.
        try {
            from = getIntent().getExtras().getString("from");
            circleId = getIntent().getExtras().getString("circleId");
            CircleName = getIntent().getExtras().getString("CircleName");
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView edt_search = (TextView) findViewById(R.id.edt_search);
        edt_search.setOnClickListener(this);
        Button buttonAdd = (Button) findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(this);

        edt_firstname = (EditText) findViewById(R.id.edt_firstname);
        edt_lastname = (EditText) findViewById(R.id.edt_lastname);
        edt_email = (EditText) findViewById(R.id.edt_email);

        til_firstname = (TextInputLayout) findViewById(R.id.til_firstname);
        til_lastname = (TextInputLayout) findViewById(R.id.til_lastname);
        til_email = (TextInputLayout) findViewById(R.id.til_email);
        textViewLabel = (TextView) findViewById(R.id.textViewLabel);

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        imageViewClose.setOnClickListener(this);

        textViewNext = (TextView) findViewById(R.id.textViewNext);
        textViewNext.setOnClickListener(this);
        // When from is "0", the Skip text action shows and the close icon hides. Any other value
        // shows the close icon and keeps the text action hidden until addChips makes it visible
        // with Done.
        if (from.equals("0")) {
            textViewNext.setVisibility(View.VISIBLE);
            imageViewClose.setVisibility(View.GONE);
            textViewNext.setText("Skip");
        } else {
            textViewNext.setVisibility(View.GONE);
            imageViewClose.setVisibility(View.VISIBLE);
            textViewNext.setText("Done");
        }

        spinnerGender = (Spinner) findViewById(R.id.spinnerGender);
        // validateGender rejects the item whose text is "Gender", and clearData returns the
        // spinner to position 0.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity,
                R.array.gender_array, R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(R.layout.simple_dropdown_spinner_item);
        spinnerGender.setAdapter(adapter);

        flChips = (FlexboxLayout) findViewById(R.id.flChips);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Skip/Done and close both finish with the same slide-out. Invites already sent are
            // not undone.
            case R.id.textViewNext:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;
            // edt_search works as a tap target that opens the contact picker; it is not a search
            // field.
            case R.id.edt_search: {
                getContactList();
                break;
            }

            case R.id.imageViewClose:
                finish();
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

            case R.id.buttonAdd:
                makeValidation();

                break;
        }
    }

    /**
     * i selects the empty-field message: 0 gives the first-name message and any other value gives
     * the last-name one. The format error is shared by both fields. Each failure sets the error
     * and focuses the field. Success disables the error on the layout.
     */
    private boolean validateName(int i, EditText editText, TextInputLayout textInputLayout) {
        if (!ValidationManager.isEditTextValid(editText)) {
            if(i==0)
            textInputLayout.setError(getString(R.string.err_msg_firstname));
            else
                textInputLayout.setError(getString(R.string.err_msg_lastname));
            requestFocus(editText);
            return false;
        } else if (!ValidationManager.isValidFullName(editText)) {
            textInputLayout.setError(getString(R.string.err_msg_valid_fullname));
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }
    /**
     * The check compares the selected item's text, so it depends on the placeholder reading
     * exactly "Gender".
     */
    private boolean validateGender() {
        if (spinnerGender.getSelectedItem().toString().equals("Gender")) {
            AlertUtils.showSimpleAlert(activity, false, "", "Please select Gender.");
            return false;
        }


        return true;
    }

    /**
     * The empty check runs before the format check, so a blank field gets the required message
     * instead of the invalid-format one.
     */
    private boolean validateEmail(EditText editText, TextInputLayout textInputLayout) {
        if (!ValidationManager.isEditTextValid(editText)) {
            textInputLayout.setError(getString(R.string.err_msg_email));
            requestFocus(editText);
            return false;
        } else if (!ValidationManager.isValidEmail(editText)) {
            textInputLayout.setError(getString(R.string.err_msg_valid_email));
            requestFocus(editText);
            return false;
        } else {
            textInputLayout.setErrorEnabled(false);
        }

        return true;
    }

    /**
     * Checks run in screen order and stop at the first failure, so one tap shows at most one
     * error. For example, an empty last name together with a bad email reports only the last name.
     * The request is sent only when checkAndShowAlert returns true.
     */
    private void makeValidation() {
        if (!validateName(0, edt_firstname, til_firstname)) return;
        if (!validateName(1,edt_lastname, til_lastname)) return;
        if (!validateEmail(edt_email, til_email)) return;
        if (!validateGender()) return;

        if (InternetUtils.checkAndShowAlert(activity))
            callAddMemberAPI();
    }


    private void getContactList() {

        // PERMISSION_GRANTED is 0 and a denial is -1, so the sum is 0 only when both read and
        // write are granted. For example, read granted and write denied gives -1, which triggers
        // the request.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) + ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permissionActivity.requestPermissions(new Permission[]{Permission.READ_CONTACTS, Permission.WRITE_CONTACTS}, new MultiplePermissionCallback() {
                @Override
                public void onPermissionGranted(final boolean allGranted, final List<Permission> permissionsGranted) {
                    // The picker opens only when every requested permission is granted. A partial
                    // grant does nothing.
                    if (allGranted) {
                        Intent intent = new Intent(activity, ContactListActivity.class);
                        intent.putExtra("from", "1");
                        startActivityForResult(intent, GETCONTACT);
                        overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);

                    }

                }

                @Override
                public void onPermissionDenied(final List<Permission> permissionsDenied, final List<Permission> permissionsDeniedForever) {
                    // Ordinary denials are ignored silently. Only a permanent denial of at least
                    // one permission shows the never-ask-again dialog.
                    if (permissionsDeniedForever.size() > 0) {//some permissions permanently denied
                        AlertUtils.displayNeverAskAgainDialog(activity);
                    }

                }
            });

        } else {
            // Both permissions are already held, so the picker opens directly under the same
            // request code.
            Intent intent = new Intent(activity, ContactListActivity.class);
            intent.putExtra("from", "1");
            startActivityForResult(intent, GETCONTACT);
            overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the contact picker fills the form. The user still has to press
        // add to send the invite.
        if (requestCode == GETCONTACT) {
            if (resultCode == RESULT_OK) {
                String FirstName = data.getStringExtra("FirstName");
                String LastName = data.getStringExtra("LastName");
                String Email = data.getStringExtra("Email");
                String Phone = data.getStringExtra("Phone");
                edt_firstname.setText(FirstName);
                edt_lastname.setText(LastName);
                edt_email.setText(Email);
            }
        }

    }

    /**
     * Builds one chip showing the first and last name, with pos as its index in chipModels for the
     * close listener. Building any chip shows the text action as Done. Closing a chip clears that
     * entry's flag and then calls notifyDataSetChanged, which rebuilds every chip. The removeView
     * just before that call only feeds the empty-count check.
     */
    public View addChips(ChipModel chipModel, int pos) {
        View chipview = LayoutInflater.from(activity).inflate(R.layout.chip, null);
        TextView tvTitle = (TextView)
                chipview.findViewById(R.id.tvChip);
        tvTitle.setText(chipModel.getFirstname() + " " + chipModel.getLastname());
        ImageView imageViewCancel = (ImageView) chipview.findViewById(R.id.ivClose);
        LogM.e("chipCount:" + flChips.getFlexItemCount());
        imageViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                flChips.removeView(chipview);
                chipModels.get(pos).setAdded(false);
                // With the last chip gone the count is 0, so the text action is disabled and
                // dimmed to half opacity. The rebuild that follows re-enables it only if some
                // entry is still added.
                if (flChips.getFlexItemCount() == 0) {
                    textViewNext.setEnabled(false);
                    textViewNext.setAlpha(0.5f);
                } else {
                    if (from.equals("0")) {
                        textViewNext.setText("Done");
                    } else {
                        textViewNext.setText("Done");
                    }
                }
                notifyDataSetChanged();
            }

        });
        if (from.equals("0")) {
            textViewNext.setText("Done");
        } else {
            textViewNext.setVisibility(View.VISIBLE);
            textViewNext.setText("Done");
        }


        return chipview;
    }


    /**
     * Clears the chip row and re-adds each added entry at index 0, so the newest invite shows
     * first. For example, entries A, B and C all added end up displayed as C, B, A. Any added
     * entry enables the text action at full opacity. The method always ends by clearing the form,
     * so it must run only after the field values have been read.
     */
    public void notifyDataSetChanged() {
        flChips.setVisibility(View.VISIBLE);
        textViewLabel.setVisibility(View.GONE);
        flChips.removeAllViews();
        for (int i = 0; i < chipModels.size(); i++) {
            if (chipModels.get(i).isAdded()) {
                View view = addChips(chipModels.get(i), i);
                flChips.addView(view, 0);
                textViewNext.setEnabled(true);
                textViewNext.setAlpha(1f);
            }
        }

        if (flChips.getFlexItemCount() > 0) {
            if (from.equals("0")) {
                textViewNext.setText("Done");
            } else {
                textViewNext.setText("Done");
            }
        }
        clearData();
    }

    /**
     * Also called after a chip is closed, so closing a chip wipes any half-typed input.
     */
    private void clearData() {
        edt_email.setText("");
        edt_lastname.setText("");
        edt_firstname.setText("");
        spinnerGender.setSelection(0);
    }

    /**
     * Shows a non-cancelable confirmation, centered and wrap-sized on a transparent background. A
     * Timer dismisses it after 3000 ms and then cancels itself so its background thread ends.
     */
    public void showSentDialog() {
        final Dialog dialog = new Dialog(activity, R.style.Theme_Dialog);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_invitation_sent);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        //Grab the window of the dialog, and change the width
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                dialog.dismiss();
                timer.cancel();
            }
        }, 3000);
        dialog.show();
    }

    /**
     * Sends the form fields as a map. The auth token falls back to "0" when none is stored, and
     * gender is sent as the spinner's display text. Both callbacks dismiss the progress dialog
     * first.
     */
    public void callAddMemberAPI() {
        progressUtils.showProgressDialog("Please wait...");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("authentication_token", Pref.getValue(activity, PrefKey.AUTHTOKEN, "0"));
        hashMap.put("first_name", edt_firstname.getText().toString());
        hashMap.put("last_name", edt_lastname.getText().toString());
        hashMap.put("email", edt_email.getText().toString());
        hashMap.put("gender", spinnerGender.getSelectedItem().toString());
        hashMap.put("family_circle_id", circleId);


        ApiClient.getClient().invite_circle_member(hashMap).enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                progressUtils.dismissProgressDialog();
                // The chip is built from the fields before notifyDataSetChanged clears them;
                // reversing these steps would record empty values. REFRESHCIRCLELIST is set to
                // true in preferences.
                if (isValidResp(response, true)) {
                    showSentDialog();
                    ChipModel chipModel = new ChipModel();
                    chipModel.setFirstname(edt_firstname.getText().toString());
                    chipModel.setLastname(edt_lastname.getText().toString());
                    chipModel.setEmail(edt_email.getText().toString());
                    chipModel.setGender(spinnerGender.getSelectedItem().toString());
                    chipModel.setAdded(true);
                    chipModels.add(chipModel);
                    Pref.setValueboolean(activity, PrefKey.REFRESHCIRCLELIST, true);
                    notifyDataSetChanged();

                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                LogM.e("errrrrrr" + t.toString());
                progressUtils.dismissProgressDialog();
                AlertUtils.showSimpleAlert(activity, true, "Error", getString(R.string.response_error));
            }
        });
    }
}
