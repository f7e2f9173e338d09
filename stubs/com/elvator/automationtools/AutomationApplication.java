// Stand-in for the application class of the automation tool (package com.elvator.automationtools), a
// separate program whose download-and-install steps (GenericTaskItem) run inside its own process. This
// plain version gives those steps a main-thread handler and speaks their messages; it is not that program.
package com.elvator.automationtools;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.elvator.common.SpeakManager;

public class AutomationApplication extends Application {
	private final Handler handler = new Handler(Looper.getMainLooper());

	public Handler getHandler() {
		return handler;
	}

	public static void showMessage(String message) {
		SpeakManager.getInstance().speakQueued(message);
	}
}
