/*
 * Sends one dial-pad key during a call and can swap a key for user-defined shortcut text. sendDtmf
 * and getKeyText check a shortcut flag held in SpeakManager memory. When the flag is set, a key's
 * KeypadLayout label or stored preset replaces the key, and each character of that text is pressed
 * in turn. sendKeyByClick does each press by trying device-specific accessibility searches on the
 * dialer UI, returning on the first success. Failing those, it sends a key broadcast or a sendkey
 * command to the companion input-method service, and notifyDtmfSetting tells that same service
 * whether shortcut mode is on.
 */
package com.elvator.phonepackage;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import com.alibaba.fastjson.JSON;
import com.elvator.accessibility.ActionType;
import com.elvator.accessibility.CmdAction;
import com.elvator.accessibility.CmdIfThen;
import com.elvator.accessibility.CmdNode;
import com.elvator.accessibility.IfCluster;
import com.elvator.accessibility.SingleTask;
import com.elvator.accessibility.TaskType;
import com.elvator.common.DeviceInfo;
import com.elvator.common.SpeakManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public final class DtmfSender {
	/**
	 * Accessibility labels for the twelve dial-pad keys, indexed by position in "123456789*0#", so
	 * '1' is entry 0 and '0' is entry 10. The three arrays differ only in the star and pound
	 * entries, and sendKeyByClick picks one array per device signature.
	 */
	private static final String[] keyNamesLong = new String[]{
		"一", "二", "三", "四", "五", "六", "七", "八", "九", "星形符号", "零", "英镑符号",
	};
	
	private static final String[] keyNamesShort = new String[]{
		"一", "二", "三", "四", "五", "六", "七", "八", "九", "星号", "零", "井号",
	};

	private static final String[] keyNamesMark = new String[]{
		"一", "二", "三", "四", "五", "六", "七", "八", "九", "星标", "零", "英镑",
	};	

    /**
     * SpeakManager key prefixes for the presets, in 0-9, '*', '#' order, so '*' is entry 10; this
     * differs from the label arrays above. getPresetValue appends "_new_value" and getPresetName
     * appends "_name".
     */
    private static final String[] presetKeys = new String[]{
    	"dialpad_preset_0", "dialpad_preset_1", "dialpad_preset_2", "dialpad_preset_3", "dialpad_preset_4", "dialpad_preset_5",
    	"dialpad_preset_6", "dialpad_preset_7", "dialpad_preset_8", "dialpad_preset_9", "dialpad_preset_*", "dialpad_preset_#",
    };
	
    private static DtmfSender instance = null;

    private DtmfSender() {}
    
    /**
     * Creates the single instance on first call; every other member is static and does not use it.
     */
    public static DtmfSender getInstance() {
    	if (instance == null) {
    		instance = new DtmfSender();
    	}
    	
    	return instance;
    }
    
    /**
     * Returns the stored preset text for presetKeys[index], or the empty string when none is
     * saved; index must be 0 to 11.
     */
    public static String getPresetValue(int index) {
    	return SpeakManager.getInstance().getString(presetKeys[index] + "_new_value", "");
    }

	/**
	 * Only digits, '*' and '#' map to an index in shortcut mode: '7' gives 7, '*' gives 10 and '#'
	 * gives 11.
	 */
	public static void sendDtmf(char key) {
		if (isDtmfInShortcut()) {
			int index = -1;
			if (key >= '0' && key <= '9') {
				index = (int) (key - '0');
			} else if (key == '*') {
				index = 10;
			} else if (key == '#') {
				index = 11;
			}
			
			// The on-screen main label wins; the stored preset is read only when the label is null
			// or empty.
			String value = KeypadLayout.mainLabels[index];
			if (value == null || value.length() == 0) {
				value = getPresetValue(index);
			}

			// Each character is pressed separately after a 200 to 299 ms pause, so a value "12#"
			// gives three presses. With no label or preset, the original key is pressed.
			if (value != null && value.length() > 0) {
				for (int i = 0; i < value.length(); i++) {
					Random rand = new Random();
					
					try {
						Thread.sleep(200 + rand.nextInt(100));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					
					sendKeyByClick(value.charAt(i));
				}
			} else {
				sendKeyByClick(key);
			}
		} else {
			sendKeyByClick(key);
		}
	}
	
	/**
	 * Returns the text to announce for a key: in shortcut mode the KeypadLayout sub-label, else
	 * the preset name, else the key itself. Unlike in sendDtmf, a key other than a digit, '*' or
	 * '#' keeps index 0 here.
	 */
	public static String getKeyText(char key) {
		String keyValue = null;
		if (isDtmfInShortcut()) {
			int index = 0;
			if (key >= '0' && key <= '9') {
				index = (int) (key - '0');
			} else if (key == '*') {
				index = 10;
			} else if (key == '#') {
				index = 11;
			}
			
			String subName = KeypadLayout.subLabels[index];
			if (TextUtils.isEmpty(subName)) {
				subName = getPresetName(index);
			}
			
			if (TextUtils.isEmpty(subName)) {
				keyValue = String.valueOf(key);
			} else {
				keyValue = subName;
			}
		} else {
			keyValue = String.valueOf(key);
		}
		
		return keyValue;
	}
	
	public static void setSendDtmfInShortcut(boolean value) {
		SpeakManager.getInstance().setMemBool("SENDDTMF_IN_SHORTCUT", value);
	}
	
	public static boolean isDtmfInShortcut() {
		return SpeakManager.getInstance().getMemBool("SENDDTMF_IN_SHORTCUT");
	}
	
	public static String getPresetName(int index) {
    	return SpeakManager.getInstance().getString(presetKeys[index] + "_name", "");
    }
	
	/**
	 * Starts the input-method service with a senddtmf command carrying the flag. It also passes
	 * hasDtmfShortCut, which is true when any preset has a non-empty value.
	 */
	public static void notifyDtmfSetting(Context context, boolean value) {
		Intent intent = new Intent();

		intent.setAction("com.elvator.inputmethod.InputServiceForApp");
		intent.setPackage("com.elvator.inputmethod");
		intent.putExtra("InputServiceCmd", "senddtmf");
		intent.putExtra("senddtmf", value);
		intent.putExtra("hasDtmfShortCut", hasAnyPresetName());
		
	    context.startService(intent);
	}
	
	/**
	 * Stops at the first non-empty preset; despite the method's name, it checks getPresetValue and
	 * not getPresetName.
	 */
	public static boolean hasAnyPresetName() {
		boolean has = false;
		for (int i = 0; i < presetKeys.length; i++) {
			if (!TextUtils.isEmpty(getPresetValue(i))) {
				has = true;
				break;
			}
		}

		return has;
	}
    
    /**
     * Tries routes in this order: opening the dial pad, one device's text search, per-device label
     * searches, then a broadcast or input-method command. Each accessibility route returns early
     * on success, meaning 0 from requestJsonAction or true from the node search.
     */
    private static void sendKeyByClick(char key) {
    	String deviceInfo = DeviceInfo.getDeviceSignature();
    	
		PhoneCallService callService = CallServiceManager.getInstance().getCallService();
		boolean opened = false;
    	// The open attempt runs only while the call service reports touch enabled. On the prefix
    	// devices it retries once with the second set of arguments, and disableTouch is called
    	// whatever the outcome.
    	if (callService != null && callService.isTouchEnabled()) {
    		if (deviceInfo.startsWith("Xiaomi_")) {
    			opened = SpeakManager.getInstance().findNodeAndPerformActionByParent("android.widget.FrameLayout",
    					15, "android.widget.ImageView", 12, null, null, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
    			if (!opened) {
					opened = SpeakManager.getInstance().findNodeAndPerformActionByParent("android.widget.FrameLayout",
        					14, "android.widget.ImageView", 11, null, null, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
				}
    		} else if ("samsung_SM-G9200_zerofltezc".equals(deviceInfo)) {
    			opened = SpeakManager.getInstance().findNodeAndPerformActionByParent("android.support.v4.view.ViewPager",
    					12, "android.widget.Button", 4, "键盘", null, AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, AccessibilityNodeInfo.ACTION_CLICK);
    		}
    		
    		callService.disableTouch();
    		
    		// After a successful open, wait 1.5 s so the dial pad is on screen before keys are
    		// searched.
    		if (opened) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
    	
    	// For this signature, a TextView template gets the key as its text, and SpeakManager is
    	// asked to click a node whose text contains it. A non-zero result falls through to the
    	// later routes.
    	if ("ZTE_ZTE BA603_P809S10".equals(deviceInfo)) {
        	CmdNode node = JSON.parseObject(
        			"{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"1\"}", 
        			CmdNode.class);
        	node.setText(String.valueOf(key));
			CmdAction action = new CmdAction(ActionType.clickAction, "-1");
			Map<IfCluster, String> clusters = new HashMap<IfCluster, String>();
			clusters.put(IfCluster.textContains, node.getText());
			CmdIfThen ifthen = new CmdIfThen();
			ifthen.setIfClusters(clusters);
			ifthen.AddThenAction(action);
			node.setCmdIfThen(ifthen);
			SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
			int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task));
			if (ret == 0) {
				return;
			}
		}
    	
    	if (deviceInfo.startsWith("Xiaomi_")
    			|| "LENOVO_Lenovo K30-T_Kraft-T".equals(deviceInfo)
    			|| "ZTE_ZTE BV0730_P650A31".equals(deviceInfo)
    			|| "ZTE_ZTE C2016_P852A01".equals(deviceInfo)
    			|| "ZTE_ZTE BA520_P637T10".equals(deviceInfo)) {
    		// Maps '1'..'9' to 0..8, '*' to 9, '0' to 10 and '#' to 11. Any other character gives
    		// -1 and skips every label search below.
    		int index = "123456789*0#".indexOf(key);
    		String[] keyNames;
    		if ("ZTE_ZTE C2016_P852A01".equals(deviceInfo)) {
    			keyNames = keyNamesLong;
    		} else if ("Xiaomi_MI 6_sagit".equals(deviceInfo)) {
    			keyNames = keyNamesShort;
    		} else {
    			keyNames = keyNamesMark;
    		}
    		
    		if (index >= 0 && SpeakManager.getInstance().findNodeAndPerformActionByParent("android.widget.FrameLayout", -1, "android.widget.ImageButton", -1, 
    				"win:{\"debug\":true}", keyNames[index], AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS,
		    						AccessibilityNodeInfo.ACTION_CLICK)) {
    			return;
    		} else if (index >= 0) {
    			// On API 24 and later for the prefix devices, search by description with the short
    			// names, first as a LinearLayout and then as a FrameLayout. Any exception abandons
    			// this route silently.
    			if (deviceInfo.startsWith("Xiaomi_") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
    				// 按 desc 查找按键，先试 LinearLayout，再试 FrameLayout
	                String name = keyNamesShort[index];
	                try {
						Map<IfCluster, String> clusters = new HashMap<IfCluster, String>();
						CmdNode node = JSON.parseObject(
										"{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"英镑\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false}", 
										CmdNode.class);
						node.setDesc(name);
						CmdAction action = new CmdAction(ActionType.clickAction);
		
						clusters.put(IfCluster.descContains, node.getDesc());
						CmdIfThen ifthen = new CmdIfThen();
						ifthen.setIfClusters(clusters);
						ifthen.AddThenAction(action);
						node.setCmdIfThen(ifthen);
						
						boolean sent = false;
						for (int i = 0; i < 2; i++) {
							SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
							int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task));
							if (ret == 0) {
								sent = true;
								break;
							} else {
								node.setClassName("android.widget.FrameLayout");
							}
						}
						
						if (sent) {
							return;
						}
					} catch (Exception e) {
					}
    			}
    			
    			// Two more rounds follow. For '1'..'9' the first round matches the text exactly;
    			// all other rounds, and all rounds for '*', '0' and '#', match the description
    			// with the current name.
    			String name = keyNames[index];
    			boolean sub = false;
    			for (int i = 0; i < 2; i++) {
					try {
						Map<IfCluster, String> clusters = new HashMap<IfCluster, String>();
	    				CmdNode node = null;
	    				CmdAction action = null;
	    				if (index < 9 && i == 0) {
	    					// 数字键第一轮按 text 查找
		                	node = JSON.parseObject(
		                			"{\"childCount\":0,\"className\":\"android.widget.TextView\",\"index\":0,\"matcheWithEquals\":true,\"msTimeout\":0,\"needTryScroll\":false,\"text\":\"1\"}", 
		                			CmdNode.class);
		                	node.setText(String.valueOf(key));
		                	action = new CmdAction(ActionType.clickAction, "-1");

		                	clusters.put(IfCluster.textContains, node.getText());
	    				} else {
			                node = JSON.parseObject(
	                				 "{\"childCount\":-1,\"className\":\"android.widget.LinearLayout\",\"desc\":\"英镑\",\"index\":-1,\"msTimeout\":0,\"needTryScroll\":false}", 
	                				 CmdNode.class);
	                		node.setDesc(name);
	                		if ("ZTE_ZTE BA520_P637T10".equals(deviceInfo)) {
	                			node.setChildCount(-1);
	                			node.setIndex(-1);
	                		}
	                		action = new CmdAction(ActionType.clickAction);
	                		
	                		clusters.put(IfCluster.descContains, node.getDesc());
	    				}
		                
		                CmdIfThen ifthen = new CmdIfThen();
						ifthen.setIfClusters(clusters);
						ifthen.AddThenAction(action);
						node.setCmdIfThen(ifthen);
	                	
		                SingleTask task = new SingleTask(TaskType.performActionWithNode, JSON.toJSONString(node));
		                
		                int ret = SpeakManager.getInstance().requestJsonAction(JSON.toJSONString(task));
		                // A star or pound name from keyNamesMark, or a failed digit round,
		                // switches to the keyNamesShort name for the next round. Trace '*' with
		                // keyNamesMark: round 0 records a success in sub, then round 1 tries the
		                // short name and returns if that succeeds or sub is set.
		                if (name.equals("星标") || name.equals("英镑") ||
		                		(index < 9 && ret != 0)) {
		                	// 下一轮改用另一组按键名称
		                	name = keyNamesShort[index];
		                	if (ret == 0) {
		                		sub = true;
		                	}
		                } else {
		                	if (ret == 0 || sub) {
		                		return;
		                	}
		                }
					} catch (Exception e) {
					}
				}
    		}
    	} 
    	
    	// Last route, taken only with a call service. On one signature a broadcast carries an
    	// Android key code: '0'..'9' give 7..16, '*' gives 17, '#' gives 18 and anything else
    	// gives 7.
    	if (callService != null) {
			if ("KJ_KONKA K77_msm8x25q_n378_k77".equals(DeviceInfo.getDeviceSignature())) {
				Intent intent = new Intent("com.android.broadcast.SYSTEM_OPERATION");
		        intent.putExtra("so", "key");
		        int keyCode = 0;
		        if (key >= '0' && key <= '9') {
		        	keyCode = key + 7 - '0';
		        } else if (key == '*') {
		        	keyCode = 17;
		        } else if (key == '#') {
		        	keyCode = 18;
		        } else {
		        	keyCode = 7;
		        }
		        intent.putExtra("code", keyCode);
		        callService.sendBroadcast(intent);
			} else {
				// Otherwise the input-method service is asked to type the key, and a failure to
				// start it is ignored.
				try {
					Intent intent = new Intent();
	
					intent.setAction("com.elvator.inputmethod.InputServiceForApp");
					intent.setPackage("com.elvator.inputmethod");
					intent.putExtra("InputServiceCmd", "sendkey");
					intent.putExtra("sendkey", key);
					
					callService.startService(intent);
				} catch (Exception e) {
				}
			}
		}
    }
}
