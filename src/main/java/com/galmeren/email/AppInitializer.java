package com.galmeren.email;

import android.content.Context;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.service.MailService;

/**
 * Brings the mail stack up at application start: the components that need an account are
 * enabled to match the stored accounts, the mail checks are scheduled and the push accounts'
 * IDLE connections opened.
 */
public class AppInitializer {
    private static AppInitializer sInstance;
    private final Context mContext;

    private AppInitializer(Context context) {
        mContext = context;
    }

    public static synchronized AppInitializer getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppInitializer(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public void initialize() {
        if (Email.updateComponentStates(mContext)) {
            MailService.startIdleForPushAccounts(mContext);
        }
    }
}
