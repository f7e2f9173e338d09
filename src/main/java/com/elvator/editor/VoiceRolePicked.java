/*
 * Receives the voice role picked from PickVoiceRole's list. A known code is stored in
 * VoiceSettingsForm.selectedRole. A high-quality role whose enabled flag PickVoiceRole cleared is
 * refused with a spoken request to update the phone app. Otherwise the role is saved under
 * teleprompter_role, shown on the tapped item and the list is refreshed.
 */
package com.elvator.editor;

import com.elvator.common.SpeakManager;
import com.elvator.support.AppConfig;
import com.elvator.support.tts.TtsOption;
import com.elvator.support.tts.VoiceName;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.ResultCallback;

final class VoiceRolePicked implements ResultCallback {
    final PickVoiceRole parent;
    final ActionItem actionItem;

    VoiceRolePicked(PickVoiceRole parent, ActionItem actionItem) {
        this.parent = parent;
        this.actionItem = actionItem;
    }

    @Override
    public final void onResult(Object result) {
        if (result instanceof TtsOption) {
            int code = ((TtsOption) result).getValue();
            this.parent.parent.selectedRole = VoiceName.fromCode(code);
            if (this.parent.parent.selectedRole != null) {
                // Only high-quality roles depend on the enabled flag; other roles are saved even
                // when the phone app is out of date.
                if (VoiceName.isHighQuality(this.parent.parent.selectedRole.getValue()) && !this.parent.parent.selectedRole.getEnabled()) {
                    AppConfig.log("请安装最新版星河安卓后再试!");
                } else {
                    TextSplitter splitter = this.parent.parent.owner.settings;
                    int role = this.parent.parent.selectedRole.getValue();
                    SpeakManager.getInstance().setInt("teleprompter_role", role);
                    this.actionItem.description = this.parent.parent.selectedRole.getName();
                    this.parent.parent.refreshList();
                }
            }
        }
    }
}
