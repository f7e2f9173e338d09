package com.elvator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvator.start.AppTest;

import org.junit.Test;

import java.util.List;

public class SpeakManagerTest extends AppTest {
	@Test
	public void speechGoesThroughTheBoundHostWithTheAppsTag() {
		SpeakManager.getInstance().speak("不会说出");
		assertTrue("nothing is spoken before the host is bound", host.spoken.isEmpty());
		open(DialogActivity.class, null);
		heard();
		SpeakManager.getInstance().speak("你好");
		assertEquals(List.of("[dm7]你好"), host.spoken);
		assertTrue("the evaluation limit stays on unless the host says otherwise", TouchFormActivity.touchEnabled);
	}

	@Test
	public void settingsReadAndWriteTheHostsStore() {
		host.settings.put("PhoneAppIsEvaluation", false);
		host.settings.put("ReportOperateTipLevel", 1);
		DialogActivity screen = open(DialogActivity.class, null);
		assertFalse(TouchFormActivity.touchEnabled);
		SpeakManager.getInstance().setInt("VibrateWithVoiceLevel", 2);
		SpeakManager.getInstance().reloadSettings();
		assertEquals(2, SpeakManager.getInstance().getVibrateLevel());
		heard();
		list(screen).select(0, true, true);
		assertEquals("at tip level 1 a clickable row is followed by how to use it",
				List.of("[n0]确定[p500]", "双击激活"), heard());
	}
}
