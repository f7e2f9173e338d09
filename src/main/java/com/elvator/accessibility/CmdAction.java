package com.elvator.accessibility;

/** One action on a matched node; parameters is its argument as text (JSON for lists and points). */
public class CmdAction {
	private ActionType actionType;
	private String parameters;

	public CmdAction() {
	}

	public CmdAction(ActionType actionType) {
		this.actionType = actionType;
	}

	public CmdAction(ActionType actionType, String parameters) {
		this.actionType = actionType;
		this.parameters = parameters;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public String getParameters() {
		return parameters;
	}

	public void setParameters(String parameters) {
		this.parameters = parameters;
	}
}
