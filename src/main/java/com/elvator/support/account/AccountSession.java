/*
 * Holds the login state for the whole process in one shared AccountSession, which keeps an account
 * name and an auth token. login runs a LoginTask inside a progress dialog. That task asks
 * AccountManager for a token and writes the token and name back through setAuthToken and
 * setAccountName, after which isLoggedIn returns true.
 */
package com.elvator.support.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.support.AppConfig;
import com.elvator.support.dialog.ProgressTaskDialog;

public final class AccountSession {

	@SuppressLint("NewApi")
	public static void startAccountChooser(Activity activity) {
		Intent intent;
			// The chooser only offers accounts of the com.elvator.dmaccount type.
			intent = AccountManager.newChooseAccountIntent(null, null, new String[] { "com.elvator.dmaccount" }, false, null, "com.elvator.dmaccount", null, new Bundle());
		// The chooser is started with startActivity, not for a result, so the picked account is
		// not handed back to the activity here.
		activity.startActivity(intent);
	}

	public static boolean isLoggedIn() {
		return !AppConfig.isEmpty(instance) && !AppConfig.isEmpty(instance.authToken);
	}

	public static AccountSession getInstance() {
		return instance;
	}

	/**
	 * Created when the class loads and not reassigned in this class, so getInstance returns this
	 * one object.
	 */
	private static AccountSession instance = new AccountSession();

	private String accountName;

	private String authToken;

	public final void login(Activity activity, Account account, String applicant, ResultCodeListener resultCodeListener) {
		AccountManager accountManager = AccountManager.get(activity);
		// The task holds this session and fills in its token and name only when the token request
		// succeeds.
		new ProgressTaskDialog(activity, "示例账号", "登录示例账号").executeTask("", new LoginTask(
				this, resultCodeListener, activity, applicant, account, accountManager));
	}

	public final void setAuthToken(String authToken) {
		this.authToken = authToken;
	}

	public final String getAuthToken() {
		return authToken;
	}

	public final void setAccountName(String accountName) {
		this.accountName = accountName;
	}

}
