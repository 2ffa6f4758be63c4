package com.app.posterity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.app.posterity.R;

/**
 * All of the app's alert dialogs. The one-button dialogs use R.layout.dialog_alert (tvTitle,
 * tvMessage, btnOk), the two-button ones R.layout.dialog_alert_two_button (adds btnCancel). A
 * dialog is not shown when the context is an activity that is finishing or destroyed.
 */
public class AlertUtils {

    /**
     * OK-only alert; the title is shown only when showTitle is set and the title is not empty.
     */
    public static void showSimpleAlert(Context context, boolean showTitle, String title, String message) {
        showOkDialog(context, showTitle ? title : null, message, null, null);
    }

    /**
     * Same as showSimpleAlert, but nothing is shown when the owning activity is finishing.
     */
    public static void showSimpleAlert(Context context, boolean showTitle, String title, String message, Activity owner) {
        if (!canShow(owner)) {
            return;
        }
        showSimpleAlert(context, showTitle, title, message);
    }

    /**
     * OK-only alert with a title (hidden when empty).
     */
    public static void showSimpleAlert(Context context, String title, String message) {
        showOkDialog(context, title, message, null, null);
    }

    /**
     * Titled alert; the dialog is dismissed, then okListener runs with BUTTON_POSITIVE.
     */
    public static void showSimpleAlert(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        showOkDialog(context, title, message, null, okListener);
    }

    public static void showSimpleAlertWithActivityContext(Activity activity, boolean showTitle, String title, String message) {
        showSimpleAlert(activity, showTitle, title, message);
    }

    public static void showSimpleAlertWithoutTtile(Context context, boolean showTitle, String title, String message) {
        showOkDialog(context, null, message, null, null);
    }

    /**
     * Message with one OK button that cannot be cancelled. The dialog dismisses itself before
     * okListener runs, so listeners need not dismiss it.
     */
    public static Dialog showAlertWithAction(Context context, String message, View.OnClickListener okListener) {
        return showOkDialog(context, null, message, okListener, null);
    }

    /**
     * Yes/No question that cannot be cancelled. The dialog dismisses itself before either
     * listener runs.
     */
    public static Dialog showAlertWithAction(Context context, String message, View.OnClickListener yesListener, View.OnClickListener noListener) {
        return showTwoButtonDialog(context, message, "Yes", "No", yesListener, noListener);
    }

    /**
     * Logout confirmation: Yes runs yesListener, No only closes the dialog.
     */
    public static void showAlertLogout(Context context, String message, View.OnClickListener yesListener) {
        showTwoButtonDialog(context, message, "Yes", "No", yesListener, null);
    }

    /**
     * Shown after a permission was denied with "never ask again": offers the app's settings
     * screen, where the permission can still be granted.
     */
    public static void displayNeverAskAgainDialog(final Activity activity) {
        if (!canShow(activity)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("We need permission for performing necessary task. Please permit the permission through Settings screen.\n\nSelect Permissions -> Enable permission");
        builder.setCancelable(false);
        builder.setPositiveButton("Permit Manually", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
        changeDefaultColor(dialog);
    }

    /**
     * Gives the buttons of a shown dialog the app colour. Must run after show(), because the
     * buttons exist only then.
     */
    public static void changeDefaultColor(AlertDialog dialog) {
        if (dialog == null) {
            return;
        }
        int color = ContextCompat.getColor(dialog.getContext(), R.color.app_color);
        int[] buttons = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_NEUTRAL};
        for (int which : buttons) {
            Button button = dialog.getButton(which);
            if (button != null) {
                button.setTextColor(color);
            }
        }
    }

    private static boolean canShow(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    private static Dialog createDialog(Context context, int layout) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCancelable(false);
        return dialog;
    }

    private static void setTitle(Dialog dialog, String title) {
        TextView tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }
    }

    private static Dialog showOkDialog(Context context, String title, String message,
                                       final View.OnClickListener okListener,
                                       final DialogInterface.OnClickListener okDialogListener) {
        if (!canShow(context)) {
            return null;
        }
        final Dialog dialog = createDialog(context, R.layout.dialog_alert);
        setTitle(dialog, title);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(context.getString(R.string.ok));
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (okListener != null) {
                    okListener.onClick(v);
                }
                if (okDialogListener != null) {
                    okDialogListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        dialog.show();
        return dialog;
    }

    private static Dialog showTwoButtonDialog(Context context, String message, String yesText, String noText,
                                              final View.OnClickListener yesListener,
                                              final View.OnClickListener noListener) {
        if (!canShow(context)) {
            return null;
        }
        final Dialog dialog = createDialog(context, R.layout.dialog_alert_two_button);
        setTitle(dialog, null);
        TextView tvMessage = (TextView) dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
        btnOk.setText(yesText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (yesListener != null) {
                    yesListener.onClick(v);
                }
            }
        });
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnCancel.setText(noText);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (noListener != null) {
                    noListener.onClick(v);
                }
            }
        });
        dialog.show();
        return dialog;
    }
}
