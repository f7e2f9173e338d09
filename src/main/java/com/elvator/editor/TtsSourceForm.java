/*
 * Lists the three teleprompter voice sources and stores the chosen code on the shared
 * TextSplitter. Builtin goes on to VoiceSettingsForm. Third party goes back, announces where to
 * pick the engine and tries to open the system TTS settings. Same-as-reader simply goes back.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

/**
 * Chooses the teleprompter voice source. Codes 0, 1 and 2 must stay in step with the tts_sources
 * array in TeleprompterSettingsForm.
 */
final class TtsSourceForm extends CommonListController {
    final DMEditorSettings owner;

    TtsSourceForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        if (menuItem.position == R.string.tts_builtin) {
            // Code 1 is also the index of tts_builtin in the tts_sources array of
            // TeleprompterSettingsForm.
            owner.settings.setTeleprompterTts(1);
            owner.showVoiceSettings();
        } else if (menuItem.position == R.string.tts_third_party) {
            owner.settings.setTeleprompterTts(2);
            owner.goBack(owner);
            // speakQueued is used here; the voice settings handlers use it too, for their cancel
            // notices.
            SpeakManager.getInstance().speakQueued("请在系统的文字转语音(TTS)输出设置中第三方语音库");
            // If no activity handles the TTS settings action, startActivity throws and the
            // exception is only printed, while the saved code stays 2.
            try {
                Intent intent = new Intent();
                intent.setAction("com.android.settings.TTS_SETTINGS");
                owner.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (menuItem.position == R.string.tts_same_as_reader) {
            owner.settings.setTeleprompterTts(0);
            owner.goBack(owner);
        }
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        list.add(new MenuItem(R.string.tts_builtin, owner.getString(R.string.tts_builtin) + "：使用星河语音合成语音库反馈。"));
        list.add(new MenuItem(R.string.tts_third_party, owner.getString(R.string.tts_third_party) + "：使用安装的第三方语音库反馈。"));
        list.add(new MenuItem(R.string.tts_same_as_reader, owner.getString(R.string.tts_same_as_reader) + "：星河语音和读屏使用同一语音库反馈。"));
    }

    @Override
    public final String getTitle() {
        return "独立语音设置界面";
    }
}
