package com.mitara.notes.share.webpage;

import android.accounts.Account;
import android.app.Activity;

// TODO part F
public class NotesAccountManager implements ISmartisanAccountManager {
    @Override
    public Account getAccount() {
        return null;
    }

    @Override
    public String getAccountIDFromAccount() {
        return null;
    }

    @Override
    public boolean isAccountChanged() {
        return false;
    }

    @Override
    public void updateAccountID(String id) {
    }

    @Override
    public String getTicket() {
        return null;
    }

    @Override
    public void removeTicket() {
    }

    @Override
    public void requestTicket() {
    }

    @Override
    public void login(Activity activity) {
    }
}
