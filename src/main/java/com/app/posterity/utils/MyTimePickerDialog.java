/*
 * Wraps a themed TimePickerDialog preset to the hour and minute of a millisecond timestamp in the
 * default time zone; the picked time reaches the caller through the given listener.
 */
package com.app.posterity.utils;

import android.app.TimePickerDialog;
import android.content.Context;

import com.app.posterity.R;

import java.util.Calendar;

public class MyTimePickerDialog {

    private TimePickerDialog dialog;

    public MyTimePickerDialog(Context ctx, long selectedTime, TimePickerDialog.OnTimeSetListener listener) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(selectedTime);
        int mHour = calendar.get(Calendar.HOUR_OF_DAY);
        int mMinute = calendar.get(Calendar.MINUTE);

        // false selects the 12-hour clock with AM/PM.
        dialog = new TimePickerDialog(ctx, R.style.DialogTheme, listener, mHour, mMinute, false);
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
            AlertUtils.changeDefaultColor(dialog);
        }
    }
}
