/*
 * Receiver for the SMS sent broadcast that turns the result code into a message, shows it in a
 * centered toast and closes the SendSMS screen.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;

final class SMSSentStatusReceiver extends BroadcastReceiver
{
    final SendSMS sms;
    
    SMSSentStatusReceiver(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onReceive(final Context arg0, final Intent arg1)
    {
        String i = "";
        // -1 is Activity.RESULT_OK, and 1 to 4 are SmsManager's generic failure, radio off, null
        // PDU and no service codes; any other code keeps the empty string, so the toast is blank.
        switch (getResultCode())
        {
            case -1:
                i = this.sms.getString(R.string.sms_sent);
                break;
            case 1:
                i = this.sms.getString(R.string.generic_failure);
                break;
            case 2:
                i = this.sms.getString(R.string.radio_off);
                break;
            case 3:
                i = this.sms.getString(R.string.null_pdu);
                break;
            case 4:
                i = this.sms.getString(R.string.no_service);
                break;
        }
        final Toast toast = Toast.makeText(this.sms.getBaseContext(), i, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
        // The screen is finished for success and failure alike.
        this.sms.finish();
    }
}
