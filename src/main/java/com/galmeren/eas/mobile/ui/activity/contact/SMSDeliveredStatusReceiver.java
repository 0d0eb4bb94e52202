/*
 * Receiver for an SMS delivery report that shows the result as a centered long toast and then
 * closes its SendSMS screen.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;

final class SMSDeliveredStatusReceiver extends BroadcastReceiver
{
    final SendSMS sms;
    
    SMSDeliveredStatusReceiver(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onReceive(final Context arg0, final Intent arg1)
    {
        String deliveryValue = "";
        // -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED; any other result code leaves
        // deliveryValue empty, so the toast shows no text.
        switch (getResultCode())
        {
            case -1:
                deliveryValue = this.sms.getString(R.string.sms_delivered);
                break;
            case 0:
                deliveryValue = this.sms.getString(R.string.sms_not_delivered);
                break;
        }
        final Toast toast = Toast.makeText(this.sms.getBaseContext(), deliveryValue, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        // The screen is closed after every report, whatever the result code.
        this.sms.finish();
    }
}
