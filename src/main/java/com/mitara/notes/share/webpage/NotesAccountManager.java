package com.mitara.notes.share.webpage;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.mitara.notes.NotesApplication;
import com.mitara.notes.utils.Constants;
import com.mitara.notes.utils.NotesDebug;

/**
 * The cloud account on the device, reached through Android's AccountManager. The ticket the
 * web-page service asks for is the account's auth token; it and the id of the account it belongs
 * to are kept in the user preferences.
 */
public class NotesAccountManager implements ISmartisanAccountManager {
    public static final String TICKET_TOKEN_TYPE = "ticket";
    private static final String ACTION_RECEVIVE_TICKET = "com.mitara.notes.RECEVIVE_TICKET";

    private static final String PREF_ACCOUNT_ID = "pref_webpage_account_id";
    private static final String PREF_TICKET = "pref_webpage_ticket";

    private Context mContext;
    private AccountManager mAccountManager;

    public NotesAccountManager() {
        mContext = NotesApplication.getContext();
        mAccountManager = AccountManager.get(mContext);
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(Constants.PrefKeys.USER_SHARED_PREFERENCE,
                Context.MODE_PRIVATE);
    }

    @Override
    public Account getAccount() {
        Account[] accounts = mAccountManager.getAccountsByType(Constants.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    @Override
    public String getAccountIDFromAccount() {
        return getAccount().name;
    }

    /**
     * True when the account on the device is not the one the stored ticket was made for.
     */
    @Override
    public boolean isAccountChanged() {
        return !getAccountIDFromAccount().equals(getPreferences().getString(PREF_ACCOUNT_ID, null));
    }

    @Override
    public void updateAccountID(String id) {
        getPreferences().edit().putString(PREF_ACCOUNT_ID, id).apply();
    }

    @Override
    public String getTicket() {
        return getPreferences().getString(PREF_TICKET, null);
    }

    @Override
    public void removeTicket() {
        getPreferences().edit().remove(PREF_TICKET).apply();
    }

    /**
     * Asks the account for its auth token; once it comes, stores it as the ticket and sends the
     * broadcast that makes the web-page preview press share again.
     */
    @Override
    public void requestTicket() {
        mAccountManager.getAuthToken(getAccount(), TICKET_TOKEN_TYPE, null, false,
                new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            String ticket = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                            if (ticket == null) {
                                // the account app wants the user first: no ticket, no retry
                                return;
                            }
                            getPreferences().edit().putString(PREF_TICKET, ticket).apply();
                            Intent intent = new Intent(ACTION_RECEVIVE_TICKET);
                            intent.setPackage(mContext.getPackageName());
                            mContext.sendBroadcast(intent);
                        } catch (Exception e) {
                            NotesDebug.error("NotesAccountManager requestTicket error", e);
                        }
                    }
                }, null);
    }

    /**
     * Opens the account app's sign-in screen; its result comes back with request code 1.
     */
    @Override
    public void login(Activity activity) {
        Intent intent = new Intent();
        intent.setClassName("com.mitara.cloudsync", "com.mitara.accounts.AccountsActivity");
        activity.startActivityForResult(intent, 1);
    }
}
