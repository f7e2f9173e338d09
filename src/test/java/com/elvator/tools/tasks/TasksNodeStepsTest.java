package com.elvator.tools.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.TaskType;

import org.junit.Test;

/** The node steps the call screens send to the speech host (requestJsonAction), as JSON. */
public class TasksNodeStepsTest {
	private static final String DIAL = "{\"childCount\":0,\"className\":\"android.widget.ImageView\",\"desc\":\"拨打\",\"index\":-1,\"matcheWithEquals\":false}";

	private static CmdNode node(String taskJson) {
		JSONObject task = JSON.parseObject(taskJson);
		assertEquals("performActionWithNode", task.getString("type"));
		return JSON.parseObject(task.getString("parameter"), CmdNode.class);
	}

	@Test
	public void clickStepsActOnTheKeyNodeAlongTheirPath() {
		String json = JSON.toJSONString(GenericTaskItem.clickNode(DIAL, new int[] { -1 }), GenericTaskItem.JSON_FILTER);
		for (String unset : new String[] { "flags", "categories", "thenItems", "elseItems", "executeWhileTrue", "executeWhileErrorIndexMin" }) {
			assertFalse(unset + " left out while unset", JSON.parseObject(json).containsKey(unset));
		}
		CmdNode dial = node(json);
		assertEquals("拨打", dial.getDesc());
		assertEquals(ActionType.clickAction, dial.getCmdIfThen().getThenActions().get(0).getActionType());
		// the ints go with the click, as DtmfSender's own click("-1") does
		assertEquals("[-1]", dial.getCmdIfThen().getThenActions().get(0).getParameters());

		CmdNode parent = node(JSON.toJSONString(GenericTaskItem.clickNode("{\"className\":\"android.widget.FrameLayout\"}", DIAL, 0, 2)));
		assertNull(parent.getCmdIfThen());
		assertEquals(Integer.MAX_VALUE, parent.getChildCount());
		CmdIfThen onChild = parent.keyNode().getCmdIfThen();
		assertEquals("拨打", parent.keyNode().getDesc());
		assertEquals(1, onChild.getThenActions().size());
		assertEquals("[0,2]", onChild.getThenActions().get(0).getParameters());
	}

	@Test
	public void switchAndKeyStepsCarryTheirTestsAndArguments() {
		CmdIfThen sw = node(JSON.toJSONString(GenericTaskItem.clickSwitch(DIAL, new int[] { 3 }, false, 5, 6))).getCmdIfThen();
		assertEquals(3, sw.getIndexPath()[0]);
		assertTrue("clicked only when not checked", sw.getThenActions().isEmpty());
		assertEquals("[5,6]", sw.getElseActions().get(0).getParameters());
		assertTrue(sw.getIfClusters().containsKey(IfCluster.isChecked));

		// DtmfSender's key press: a text test and a click with an argument
		CmdNode key = JSON.parseObject(DIAL, CmdNode.class);
		key.setText("5");
		key.setCmdIfThen(new CmdIfThen().AddIfCluster(IfCluster.textContains, key.getText()));
		key.click("-1");
		GenericTaskItem task = new GenericTaskItem(TaskType.performActionWithNode, JSON.toJSONString(key));
		CmdIfThen sent = node(JSON.toJSONString(task)).getCmdIfThen();
		assertEquals("5", sent.getIfClusters().get(IfCluster.textContains));
		assertEquals("-1", sent.getThenActions().get(0).getParameters());
	}
}
