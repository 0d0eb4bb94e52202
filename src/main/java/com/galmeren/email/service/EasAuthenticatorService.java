package com.galmeren.email.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Authenticator service that hands out the account authenticator's binder
 * for authenticator intents.
 */
public class EasAuthenticatorService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        if (android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT.equals(intent.getAction())) {
            ret = (new EasAccountAuthenticator(this,this)).getIBinder();
        }
        return ret;
    }
}
