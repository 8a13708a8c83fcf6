/*
 * No button of DialogHelper.showRetryDialog; it reports onRetryChoice(false). That dialog cannot
 * be cancelled, so only this button or Yes can close it.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class RetryNoListener implements DialogInterface.OnClickListener {

        final DialogHelper dialogHelper;
        final RetryCallback callback;

        RetryNoListener(DialogHelper dialogHelper, RetryCallback callback) {
            this.dialogHelper = dialogHelper;
            this.callback = callback;
        }

        public void onClick(final DialogInterface dialog, int id) {
            callback.onRetryChoice(false);
        }
    }
