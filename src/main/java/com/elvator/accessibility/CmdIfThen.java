package com.elvator.accessibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tests on a found node (ifClusters) and the actions run when they all hold (thenActions) or not
 * (elseActions); indexPath is the path of child indexes from the window root to search under.
 */
public class CmdIfThen {
	private Map<IfCluster, String> ifClusters = new HashMap<IfCluster, String>();
	private List<CmdAction> thenActions = new ArrayList<CmdAction>();
	private List<CmdAction> elseActions = new ArrayList<CmdAction>();
	private int[] indexPath;

	public CmdIfThen AddIfCluster(IfCluster cluster, String value) {
		ifClusters.put(cluster, value);
		return this;
	}

	public CmdIfThen AddThenAction(CmdAction action) {
		thenActions.add(action);
		return this;
	}

	public CmdIfThen AddElseAction(CmdAction action) {
		elseActions.add(action);
		return this;
	}

	public Map<IfCluster, String> getIfClusters() {
		return ifClusters;
	}

	public void setIfClusters(Map<IfCluster, String> ifClusters) {
		this.ifClusters = ifClusters;
	}

	public List<CmdAction> getThenActions() {
		return thenActions;
	}

	public void setThenActions(List<CmdAction> thenActions) {
		this.thenActions = thenActions;
	}

	public List<CmdAction> getElseActions() {
		return elseActions;
	}

	public void setElseActions(List<CmdAction> elseActions) {
		this.elseActions = elseActions;
	}

	public int[] getIndexPath() {
		return indexPath;
	}

	public void setIndexPath(int[] indexPath) {
		this.indexPath = indexPath;
	}
}
