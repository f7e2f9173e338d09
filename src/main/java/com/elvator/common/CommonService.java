package com.elvator.common;

import android.app.Service;

/**
 * Base of the app's background services (PhoneCallService, SmsdbObserveService).
 */
public abstract class CommonService extends Service {
}
