/*
 * Dialog button listener that ends SendSMS with RESULT_OK (-1) and closes it, so the starting
 * screen sees a successful result.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class SendSMSConfirmListener implements DialogInterface.OnClickListener
{
    final SendSMS sms;
    
    SendSMSConfirmListener(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onClick(final DialogInterface dialog, final int whichButton)
    {
        this.sms.setResult(-1);
        this.sms.finish();
    }
}
