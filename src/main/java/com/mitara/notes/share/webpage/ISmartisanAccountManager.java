/*
 * Account and ticket operations for web-page sharing: find the account, track its id, get, request
 * or drop the ticket, and sign in.
 */
package com.mitara.notes.share.webpage;

import android.accounts.Account;
import android.app.Activity;

public interface ISmartisanAccountManager {
    Account getAccount();

    String getAccountIDFromAccount();

    boolean isAccountChanged();

    void updateAccountID(String id);

    String getTicket();

    void removeTicket();

    void requestTicket();

    void login(Activity activity);
}
