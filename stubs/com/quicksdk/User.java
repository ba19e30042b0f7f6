/*
 * Stand-in for the com.quicksdk channel SDK, a sign-in and billing service that cannot be had
 * here. Only the members that the game's bridge calls, plus the settings its caller gives it.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

/** Signs in the account its caller gave it (setAccount) and keeps the reported role. */
public class User {
    private static User instance;
    private UserInfo account;
    private GameRoleInfo gameRoleInfo;
    private boolean isCreateNewRole;

    public static User getInstance() {
        if (instance == null) {
            instance = new User();
        }
        return instance;
    }

    /** The account the channel signs in next; null: the channel's sign-in fails. */
    public void setAccount(UserInfo account) {
        this.account = account;
    }

    public void login(Activity activity) {
        if (account != null) {
            QuickSDK.getInstance().loginNotifier.onSuccess(account);
        } else {
            QuickSDK.getInstance().loginNotifier.onFailed("no channel account", "");
        }
    }

    public void logout(Activity activity) {
        account = null;
        QuickSDK.getInstance().logoutNotifier.onSuccess();
    }

    /** The channel's own switch of account, to the given one; null cancels it. */
    public void switchAccount(UserInfo newAccount) {
        if (newAccount == null) {
            QuickSDK.getInstance().switchAccountNotifier.onCancel();
        } else {
            account = newAccount;
            QuickSDK.getInstance().switchAccountNotifier.onSuccess(newAccount);
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateNewRole) {
        this.gameRoleInfo = gameRoleInfo;
        this.isCreateNewRole = isCreateNewRole;
    }
}
