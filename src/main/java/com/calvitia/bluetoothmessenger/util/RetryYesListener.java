/*
 * Yes button of DialogHelper.showRetryDialog. It reports onRetryChoice(true) to the same callback
 * that the No button reports false to.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class RetryYesListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final RetryCallback callback;

        RetryYesListener(DialogHelper dialogHelper, RetryCallback callback) {
            this.dialogHelper = dialogHelper;
            this.callback = callback;
        }
        public void onClick(final DialogInterface dialog, int id) {
            callback.onRetryChoice(true);
        }
    }
