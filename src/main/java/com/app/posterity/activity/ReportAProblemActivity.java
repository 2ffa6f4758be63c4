/*
 * Shows a report-a-problem message whose tail is a mail link, plus a close button. onCreate
 * stretches the window to fill the screen and then calls initView. initView styles the link range
 * of the string resource and routes taps on it to mailTo, which opens a mail app with a preset
 * subject. Closing finishes the screen with a sliding transition.
 */
package com.app.posterity.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.posterity.R;

public class ReportAProblemActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_a_problem);
        // Called after setContentView, this forces the window to full width and height whatever
        // size its theme would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }


    private void initView() {

        ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);
        TextView textViewLabel = (TextView) findViewById(R.id.textViewLabel);

        imageViewClose.setOnClickListener(this);

        // From character 80 up to the last one, the label acts as a mail link
        SpannableString ss = new SpannableString(getResources().getString(R.string.report_a_problem));
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                mailTo();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The end offset ss.length() - 1 leaves the last character outside the link; for a
        // 100-character string the span covers indices 80 to 98. The string needs at least 81
        // characters, or start exceeds end and setSpan throws.
        ss.setSpan(clickableSpan, 80, ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.lint_color)), 80,
                ss.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The UnderlineSpan supplies the underline that the ClickableSpan's draw state turns off.
        ss.setSpan(new UnderlineSpan(), 80, ss.length() - 1, 0);

        textViewLabel.setText(ss);
        // LinkMovementMethod is what delivers taps on the label to the ClickableSpan.
        textViewLabel.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight avoids a coloured box over the link while it is pressed.
        textViewLabel.setHighlightColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * If no app handles the mailto URI, ActivityNotFoundException is caught and the tap is
     * ignored.
     */
    public void mailTo() {
        try {
            Intent sendMail = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + "team@helpdesk.example"));
            sendMail.putExtra(Intent.EXTRA_SUBJECT, "Report a problem");
            startActivity(sendMail);
        } catch (ActivityNotFoundException anfe) {
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                // Called right after finish so the exit slides toward the right instead of using
                // the default animation.
                overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
                break;

        }
    }
}
