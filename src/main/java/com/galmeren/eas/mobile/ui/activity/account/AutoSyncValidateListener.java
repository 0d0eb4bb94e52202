/*
 * Checks the sync window before the sync-mode change is confirmed. On the tab_SYNC tab it reads
 * the start and end hours from the tags of two time views and maps the frequency label to a
 * number. It then shows an alert when an hourly frequency exceeds a positive start-to-end
 * difference. Otherwise, and on any other tab, it calls confirmToggleSync.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

final class AutoSyncValidateListener implements View.OnClickListener {
    final AutosyncTimeSettings settings;

    AutoSyncValidateListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(View arg0) {

        // Any tab other than tab_SYNC skips the window check entirely.
        if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {

            // getting the start and end time from autosync
            // settings screen
            TextView timeStart = settings.findViewById(
                    R.id.tvAutosyncStarttime);
            TextView timeEnd = settings.findViewById(
                    R.id.tvAutosyncEndtime);
            TextView frequency = settings.findViewById(
                    R.id.tvFrequency);

            // The displayed texts are stored on the settings screen before the check, so they are
            // set even when the alert is shown.
            settings.startTimeText = timeStart.getText()
                    .toString();
            settings.endTimeText = timeEnd.getText().toString();
            settings.frequencyText = frequency.getText().toString();

            // The tags hold the hours as decimal strings; parseInt throws NumberFormatException if
            // either tag is not numeric.
            String strTemp1 = timeStart.getTag().toString();
            String strTemp2 = timeEnd.getTag().toString();

            // converting string to integer
            int startValue = Integer.parseInt(strTemp1);
            int endValue = Integer.parseInt(strTemp2);
            // A label matching none of the five strings leaves 0 here, so any positive difference
            // passes.
            int freqValue = 0;

            // converting frequency to integer
            if (settings.frequencyText.equals("15 Min")) {
                freqValue = 15;
            } else if (settings.frequencyText.equals("30 Min")) {
                freqValue = 30;
            } else if (settings.frequencyText.equals("1 Hr")) {
                // Hour labels become 1, 2 and 4, so they compare directly with a difference of
                // hour tags.
                freqValue = 1;
            } else if (settings.frequencyText.equals("2 Hrs")) {
                freqValue = 2;
            } else if (settings.frequencyText.equals("4 Hrs")) {
                freqValue = 4;
            }

            // condition for validating time
            boolean isValid;

            // Example: start 22, end 2 gives -4 and passes. Start 8, end 10 gives 2 and passes
            // with "2 Hrs" but is rejected with "4 Hrs". Equal times pass.
            int difference = endValue - startValue;
            if (difference < 0) {
                isValid = true;
            } else if (difference > 0) {
                // Minute frequencies (15, 30) always fit inside a window of at least one hour.
                isValid = freqValue >= 15 || difference >= freqValue;
            } else {
                isValid = difference == 0;
            }

            // The alert's OK button closes this screen only while a policy update is pending, so
            // the user can otherwise correct the values.
            if (!isValid) {
                String alertMessage = settings.getResources()
                        .getString(
                                R.string.alert_NotValid_Frequency);

                // showing an alert about the invalid frequency
                new AlertDialog.Builder(settings).setTitle(
                        R.string.title_account_setup).setMessage(
                        alertMessage).setIcon(
                        android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok,
                                new DialogDismissFinishListener(
                                        settings)).create().show();
            } else {
                settings.confirmToggleSync();
            }
        } else {
            settings.confirmToggleSync();
        }
    }
}
