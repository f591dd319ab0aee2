/*
 * Immutable row data: an account name, a user name and an active flag, set only through the
 * constructor.
 */
package com.dorrevex.universalapp.model.screen.social;

/**
 * One social account row in the share settings.
 */
public class SocialAccount {

    private boolean active;
    private String accountName;
    private String userName;

    /**
     * The argument order, with the name first and active last, differs from the field order.
     */
    public SocialAccount(String accountName, String userName, boolean active) {
        this.accountName = accountName;
        this.userName = userName;
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getUserName() {
        return userName;
    }
}
