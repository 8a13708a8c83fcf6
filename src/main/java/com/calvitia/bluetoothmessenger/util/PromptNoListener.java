/*
 * Negative button of DialogHelper.showTwoButtonDialog. It reports onPromptChoice(false) to the
 * same callback that PromptYesListener reports true to, so one callback handles both answers.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class PromptNoListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;
        final PromptCallback callback;

        PromptNoListener(DialogHelper dialogHelper, PromptCallback callback) {
            this.dialogHelper = dialogHelper;
            this.callback = callback;
        }

        public void onClick(final DialogInterface dialog, int id) {
            callback.onPromptChoice(false);
        }
    }
