/*
 * Positive button of DialogHelper.showYesNoDialog. Each click calls the given ConfirmCallback's
 * onConfirm once, and the alert dialog closes itself afterwards.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final ConfirmCallback callback;

        ConfirmClickListener(DialogHelper dialogHelper, ConfirmCallback callback) {
            this.dialogHelper = dialogHelper;
            this.callback = callback;
        }

        public void onClick(final DialogInterface dialog, int id) {
            callback.onConfirm();
        }
    }
