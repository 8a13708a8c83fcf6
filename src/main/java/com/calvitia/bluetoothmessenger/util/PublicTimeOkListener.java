/*
 * OK button of the public-time dialog. It closes the dialog and reads the checked radio id, which
 * DialogHelper set to the option's seconds. It then reports that value as enabled and saves it as
 * the discoverable time.
 */
package com.calvitia.bluetoothmessenger.util;

import android.app.Dialog;
import android.view.View;
import android.widget.RadioGroup;

class PublicTimeOkListener implements View.OnClickListener {

        final DialogHelper dialogHelper;
        final Dialog dialog;
        final RadioGroup radioGroup;
        final PublicTimeCallback callback;

        PublicTimeOkListener(DialogHelper dialogHelper, Dialog dialog, RadioGroup radioGroup, PublicTimeCallback callback) {
            this.dialogHelper = dialogHelper;
            this.dialog = dialog;
            this.radioGroup = radioGroup;
            this.callback = callback;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            // Because button ids equal seconds, picking the 120 option yields 120. With nothing
            // checked RadioGroup returns -1, which is then reported and saved.
            int seconds = radioGroup.getCheckedRadioButtonId();
            callback.onPublicTimeSelected(true, seconds);
            // Saved after the callback, so a callback that reads the settings still sees the
            // previous time.
            dialogHelper.settings.setDiscoverableTime(seconds);
        }
    }
