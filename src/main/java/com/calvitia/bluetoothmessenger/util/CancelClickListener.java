/*
 * Negative button of DialogHelper.showYesNoDialog. The alert closes on the click and no callback
 * is called, so answering No has no effect.
 */
package com.calvitia.bluetoothmessenger.util;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
        final DialogHelper dialogHelper;

        CancelClickListener(DialogHelper dialogHelper) {
            this.dialogHelper = dialogHelper;
        }

        public void onClick(DialogInterface dialog, int id) {

        }
    }
