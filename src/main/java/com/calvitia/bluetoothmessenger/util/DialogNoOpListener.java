/*
 * OK button of DialogHelper.showMessage. The click does nothing beyond the alert's own dismissal,
 * so the message simply closes.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class DialogNoOpListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;

        DialogNoOpListener(DialogHelper dialogHelper) {
            this.dialogHelper = dialogHelper;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {}
    }
