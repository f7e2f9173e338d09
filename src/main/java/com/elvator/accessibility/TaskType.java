package com.elvator.accessibility;

/**
 * The kind of a task step. The speech host runs the node and window steps sent to it as JSON;
 * launching, downloading and installing run in the app (GenericTaskItem.realExecute).
 */
public enum TaskType {
	performActionWithNode, judgeCondition, ifThenElse, scrollBackwardUntil, scrollForward, globalActionBack,
	waitingForNodeUntilTimeout, waitingForActivityUntilTimeout, launchActivity, downloadInstall, downloadUnzip,
	installDMApps, suspendTouchExplore, resumeTouchExplore, showInputMethodPicker,
	clickInstallButtonWhenNextButtonAppear, associatedStart, clearDefaultLauncher
}
