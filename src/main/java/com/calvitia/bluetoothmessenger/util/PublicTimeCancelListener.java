/*
 * Cancel button of the public-time dialog. It closes the dialog and reports enabled false with 0
 * seconds; unlike OK, it stores nothing in the settings.
 */
package com.calvitia.bluetoothmessenger.util;

import android.app.Dialog;
import android.view.View;

class PublicTimeCancelListener implements View.OnClickListener {

        final DialogHelper dialogHelper;
        final Dialog dialog;
        final PublicTimeCallback callback;

        PublicTimeCancelListener(DialogHelper dialogHelper, Dialog dialog, PublicTimeCallback callback) {
            this.dialogHelper = dialogHelper;
            this.dialog = dialog;
            this.callback = callback;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            // The dialog is dismissed before the callback, so the callback runs with it already
            // gone.
            callback.onPublicTimeSelected(false, 0);
        }
    }
