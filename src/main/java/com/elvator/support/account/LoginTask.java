/*
 * Gets an auth token for one account and stores it in the owning AccountSession, reporting the
 * outcome as a code. getResultCode returns 200 at once when the session already has a token.
 * Otherwise it requests a com.elvator.dmaccount token, passing applicant in the options bundle,
 * and returns 200 for a non-empty token and -1 in every other case. shouldAbort reports 200 to the
 * listener, and shouldRetry reports the code it is given, each only when a listener was supplied.
 */
package com.elvator.support.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.os.Bundle;

import com.elvator.support.AppConfig;
import com.elvator.support.Logger;
import com.elvator.support.dialog.DefaultTaskCallback;

final class LoginTask extends DefaultTaskCallback {
	private String result;
	final AccountSession owner;
	final ResultCodeListener callback;
	final Activity activity;
	final String applicant;
	final Account account;
	final AccountManager manager;

	LoginTask(AccountSession accountSession,
			ResultCodeListener resultCodeListener,
			Activity activity, String applicant,
			Account account, AccountManager accountManager) {
		owner = accountSession;
		callback = resultCodeListener;
		this.activity = activity;
		this.applicant = applicant;
		this.account = account;
		manager = accountManager;
	}

	@Override
	public final boolean shouldAbort() {
		if (callback != null) {
			owner.getAuthToken();
			callback.onResultCode(200);
		}
		return true;
	}

	@Override
	public final boolean shouldRetry(int result) {
		if (callback != null) {
			callback.onResultCode(result);
		}
		return false;
	}

	@Override
	public final Integer getResultCode() {
		int result;
		if (!AppConfig.isEmpty(owner.getAuthToken())) {
			if (callback != null) {
				owner.getAuthToken();
			}
			return 200;
		}
		Bundle bundle = new Bundle();
		bundle.putString("applicant", this.applicant);
		Logger.log("以" + this.account.name + "开始登陆");
		AccountManagerFuture<Bundle> future = this.manager.getAuthToken(
				this.account,
				"com.elvator.dmaccount",
				bundle,
				this.activity,
				new NoOpAccountCallback(), null);
		Logger.log(this.account.name + "登陆任务完成");
		try {
			// getResult blocks until the authenticator answers, and AccountManager does not allow
			// it on the main thread; a cancel or error thrown here falls through to -1.
			String token = future.getResult().getString("authtoken");
			String account = future.getResult().getString("account");
			this.result = future.getResult().getString("result");
			if (!AppConfig.isEmpty(token)) {
				AccountSession accountSession = this.owner;
				accountSession.setAuthToken(token);
				this.owner.setAccountName(account);
				result = 200;
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the token is null or empty, or when reading the bundle threw.
		result = -1;
		return result;
	}
}
