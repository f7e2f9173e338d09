/*
 * Empty callback passed to getAuthToken; the result is read from the returned future instead.
 */
package com.elvator.support.account;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

final class NoOpAccountCallback implements AccountManagerCallback<Bundle> {
	@Override
	public final void run(AccountManagerFuture<Bundle> future) {
	}
}
