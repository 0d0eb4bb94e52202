/*
 * Answers the system account manager for the mail accounts. addAccount returns an intent to
 * AccountSetupBasics carrying the manager's response object. confirmCredentials, getAuthToken,
 * getAuthTokenLabel and updateCredentials return null, hasFeatures answers false, and
 * editProperties throws.
 */
package com.galmeren.email.service;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galmeren.email.activity.setup.AccountSetupBasics;

/**
 * Account authenticator of the system account settings: adding an account opens the mail
 * account setup. Tokens and credentials stay with the app, so the other requests are refused.
 */
public class EasAccountAuthenticator extends AbstractAccountAuthenticator {
    private final Context mContext;

    public EasAccountAuthenticator(Context context, Context service) {
        super(context);
        mContext = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
            String authTokenType, String[] requiredFeatures, Bundle options) {
        Intent intent = new Intent(mContext, AccountSetupBasics.class);
        // The response travels in the intent under KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, where a
        // setup screen can read it to return its outcome to the account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // A bundle holding KEY_INTENT tells the account manager to launch that screen rather than
        // treat the account as already added.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // The call fails for the caller instead of returning a bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle bundle = new Bundle();
        // The answer is false for any feature list, even an empty one, so a search by features
        // never selects these accounts.
        bundle.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return bundle;
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
            String authTokenType, Bundle options) {
        return null;
    }
}
