/*
 * Singleton that builds the app's dialogs. The alert dialogs wire their buttons to small listener
 * classes, and each listener forwards the click to the caller's callback. The public-time dialog
 * builds one radio button per option in secondsOptions, and its OK listener stores the choice
 * through the settings field. A single progress dialog is tracked in a field, so showProgress and
 * hideProgress work as a pair.
 */
package com.calvitia.bluetoothmessenger.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.calvitia.bluetoothmessenger.BluetoothMessengerApplication;
import com.calvitia.bluetoothmessenger.R;

public class DialogHelper {
    /**
     * In seconds: 1, 120, 360, 720, 1500 and 3600. Each value is also used as its radio button's
     * id, so the checked id is the number of seconds.
     */
    private static final int[] secondsOptions = {1, 2 * 60, 3 * 2 * 60, 6 * 2 * 60, 25 * 60, 60 * 60};
    /**
     * Package-visible so PublicTimeOkListener can save the chosen time.
     */
    PreferenceStore settings = PreferenceStore.getInstance();
    private static DialogHelper instance = new DialogHelper();
    private ProgressDialog progressDialog;

    private DialogHelper() {
    }

    public static DialogHelper getInstance() {
        return instance;
    }

    /**
     * Uses the application context, so it can be called without an activity.
     */
    public void showToast(int stringResId) {
        Toast.makeText(BluetoothMessengerApplication.instance, stringResId,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A titleResId of 0 means no title. Both buttons report to the same callback, with true or
     * false. When cancelable is true, back or an outside touch closes the dialog without any
     * callback.
     */
    public void showTwoButtonDialog(Context context, int titleResId, int messageResId, int positiveResId, int negativeResId, boolean cancelable, PromptCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(messageResId).setCancelable(cancelable)
                .setPositiveButton(positiveResId, new PromptYesListener(this, callback))
                .setNegativeButton(negativeResId, new PromptNoListener(this, callback));

        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }

        builder.create().show();
    }

    /**
     * Not cancelable, so only Yes or No can close it, and each reports to the callback.
     */
    public void showRetryDialog(Context context, RetryCallback callback) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.retry_connecting_message)
                .setPositiveButton(R.string.yes, new RetryYesListener(this, callback))
                .setNegativeButton(R.string.no, new RetryNoListener(this, callback))
                .setCancelable(false).create().show();
    }

    public void showMessage(Context context, String message) {
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.ok_ok, new DialogNoOpListener(this))
                .setMessage(message)
                .setCancelable(false).create().show();
    }

    /**
     * The question is inserted into the do_you_want_to_s format string; only Yes reaches the
     * callback.
     */
    public void showYesNoDialog(Context context, String question, ConfirmCallback confirmCallback) {
        String fullQuestion = context.getResources().getString(R.string.do_you_want_to_s, question);
        new AlertDialog.Builder(context)
                .setPositiveButton(R.string.yes, new ConfirmClickListener(this, confirmCallback))
                .setNegativeButton(R.string.no, new CancelClickListener(this))
                .setMessage(fullQuestion)
                .setCancelable(false).create().show();
    }

    /**
     * The radio button matching selectedSeconds starts checked. If no option matches, none is
     * checked, and OK then reports -1, the id RadioGroup returns when nothing is checked.
     */
    public void showPublicTimeDialog(Context context, boolean showDescription, int selectedSeconds, PublicTimeCallback callback) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_change_public_time);
        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_group);
        Button noButton = (Button) dialog.findViewById(R.id.no_button);
        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        if (showDescription) {
            ((TextView) dialog.findViewById(R.id.description_text)).setText(R.string.first_time_discoverable_options);
        }
        ColorStateList colorStateList = null;

        // Below Lollipop the buttons get an explicit tint: light gray unchecked, rgb(242, 81, 112)
        // checked. On later versions the theme tint applies.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_checked}
                    }, new int[]{

                    /* UNCHECKED = */     Color.LTGRAY,
                    /* CHECKED = */        Color.rgb(242, 81, 112)
            }
            );
        }

        Resources res = context.getResources();
        for (int seconds : secondsOptions) {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(context);

            // The plural form is picked by the count of seconds, and the same count fills the
            // format, for example 120.
            radioButton.setText(res.getQuantityString(R.plurals.second_format,
                    seconds, seconds));
            radioButton.setTextColor(Color.LTGRAY);
            // Setting the id to the seconds value is what lets PublicTimeOkListener read the
            // choice back as seconds.
            radioButton.setId(seconds);
            if (colorStateList != null) {
                radioButton.setSupportButtonTintList(colorStateList);
            }

            // RadioGroup treats a child that is added already checked as its current selection.
            if (seconds == selectedSeconds) {
                radioButton.setChecked(true);
            }
            radioGroup.addView(radioButton);
        }

        noButton.setOnClickListener(new PublicTimeCancelListener(this, dialog, callback));

        okButton.setOnClickListener(new PublicTimeOkListener(this, dialog, radioGroup, callback));

        dialog.show();
    }

    /**
     * A new dialog is created only when none exists or the last one is no longer showing, so
     * repeated calls keep a single one up. A fragment with no activity shows nothing.
     */
    public void showProgress(Fragment fragment) {
        Activity activity = fragment.getActivity();
        if (activity != null) {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(activity.getString(R.string.please_wait));
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
    }

    /**
     * Does nothing when no progress dialog is showing.
     */
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
