package com.galmeren.email;

import android.content.Context;

import com.galmeren.eas.mobile.ui.activity.Email;

/**
 * Account-dependent state of the mail stack. IMAP and POP3 accounts carry no server policy, so
 * updating the policies after an account change means bringing the components that need an
 * account, and the mail check schedule, in line with the accounts left.
 */
public class SecurityPolicy {
    private static SecurityPolicy sInstance;
    private final Context mContext;

    private SecurityPolicy(Context context) {
        mContext = context;
    }

    public static synchronized SecurityPolicy getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SecurityPolicy(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void updatePolicies() {
        Email.updateComponentStates(mContext);
    }
}
