/*
 * Wraps a themed DatePickerDialog that opens on the date of a millisecond timestamp, with optional
 * lower and upper bounds; callers construct it once, then call show and dismiss, and the chosen
 * date reaches them through the listener passed in.
 */
package com.app.posterity.utils;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import com.app.posterity.R;

import java.util.Calendar;

public class MyDatePickerDialog {

    private DatePickerDialog dialog;

    public MyDatePickerDialog(Context ctx, long minTime, long maxTime, long selectedTime, DatePickerDialog.OnDateSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        int mYear = calendar.get(Calendar.YEAR);
        // Calendar months count from 0, the same convention DatePickerDialog takes, so the value
        // passes through unconverted.
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        dialog = new DatePickerDialog(ctx, R.style.DialogTheme, listener, mYear, mMonth, mDay);

        DatePicker datePicker = dialog.getDatePicker();

        // A bound of -1 leaves that side of the picker open.
        if (minTime != -1)
            datePicker.setMinDate(minTime);
        if (maxTime != -1)
            datePicker.setMaxDate(maxTime);
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            AlertUtils.changeDefaultColor(dialog);
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }
}
