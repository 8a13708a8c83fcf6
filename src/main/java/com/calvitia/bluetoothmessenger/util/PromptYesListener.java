/*
 * Positive button of DialogHelper.showTwoButtonDialog; it reports onPromptChoice(true). When that
 * dialog is cancelable, closing it with back calls neither listener.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class PromptYesListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final PromptCallback callback;

        PromptYesListener(DialogHelper dialogHelper, PromptCallback callback) {
            this.dialogHelper = dialogHelper;
            this.callback = callback;
        }
        public void onClick(final DialogInterface dialog, int id) {
            callback.onPromptChoice(true);
        }
    }
