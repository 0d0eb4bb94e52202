/*
 * Click handler that sends the SMS typed on the SendSMS screen, or warns with a short toast when
 * the number or the message is empty.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.view.View;
import android.widget.Toast;

import com.galmeren.eas.mobile.ui.activity.R;

final class SendSMSClickListener implements View.OnClickListener
{
    final SendSMS sms;
    
    SendSMSClickListener(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onClick(final View arg0)
    {
        final String phoneNo = this.sms.phoneField.getText().toString();
        final String message = this.sms.messageField.getText().toString();
        // Lengths are checked without trimming, so a field holding only a space counts as filled.
        if (phoneNo.length() > 0 && message.length() > 0)
            SendSMS.sendSMS(this.sms, phoneNo, message);
        else
            Toast.makeText(this.sms.getBaseContext(), R.string.sms_warning, Toast.LENGTH_SHORT).show();
    }
}
