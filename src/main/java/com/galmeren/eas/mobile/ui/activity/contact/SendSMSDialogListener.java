/*
 * Dialog button listener that sends the SMS from the SendSMS fields, like the screen's send
 * button, so both paths share the same check.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;

final class SendSMSDialogListener implements DialogInterface.OnClickListener
{
    final SendSMS sms;
    
    SendSMSDialogListener(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onClick(final DialogInterface arg0, final int arg1)
    {
        final String phoneNo = this.sms.phoneField.getText().toString();
        final String message = this.sms.messageField.getText().toString();
        // Both fields must be non-empty, untrimmed; otherwise the short sms_warning toast appears
        // and nothing is sent.
        if (phoneNo.length() > 0 && message.length() > 0)
            SendSMS.sendSMS(this.sms, phoneNo, message);
        else
            Toast.makeText(this.sms.getBaseContext(), R.string.sms_warning, Toast.LENGTH_SHORT).show();
    }
}
