/*
 * Teleprompter settings with two rows. The voice-source row opens TtsSourceForm. The follow-read
 * interval row starts SelectorWidget for a level from 0 to 30 with request code 1 and installs
 * PauseLevelPreview as its live callback. The chosen level returns in handleActivityResult and is
 * stored as the teleprompter delay on the shared TextSplitter.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SelectorWidget;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.List;

final class TeleprompterSettingsForm extends CommonListController {
    final DMEditorSettings owner;
    /**
     * Built once and reused on every reload; its description is computed on demand, so a new delay
     * shows after refreshList.
     */
    public MenuItem intervalItem;

    TeleprompterSettingsForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
        this.intervalItem = new FollowReadIntervalItem(this, R.string.follow_read_interval, this.owner.getString(R.string.follow_read_interval));
    }

    @Override
    public final void handleActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // -1 is Activity.RESULT_OK; any other result counts as cancelled and changes nothing.
            if (resultCode == -1) {
                int intExtra = intent.getIntExtra("SelectResult1", -1);
                // A missing SelectResult1 yields the default -1, which keeps the old delay, though
                // success is still announced.
                if (intExtra != -1) {
                    this.owner.settings.setTeleprompterDelay(intExtra);
                }
                AppConfig.logWarning("设置成功");
                refreshList();
            } else {
                AppConfig.logWarning("取消设置");
            }
        }
    }

    @Override
    public final void onCommonItemClicked(MenuItem menuItem) {
        if (menuItem.position == R.string.tts_source) {
            this.owner.showTtsSourceSettings();
        } else if (menuItem.position == R.string.follow_read_interval) {
            Intent intent = new Intent(this.owner.getApplication(), SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 0);
            intent.putExtra("EndValue1", 30);
            intent.putExtra("CurrentValue1", this.owner.settings.getTeleprompterDelay());
            intent.putExtra("CounterPrompt1", "请设置跟读间隔，当前等级为");
            // Request code 1 is the one handleActivityResult above checks.
            this.owner.startActivityForResult(intent, 1);
            // The preview callback is set right after the selector starts, so each level the user
            // moves to can be heard as a sample.
            SelectorWidget.setCallback(new PauseLevelPreview(this));
        }
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        // getTeleprompterTts indexes this array: 0 same as reader, 1 builtin, 2 third party. These
        // match the codes set in TtsSourceForm. Any other code would throw.
        int[] tts_sources = {R.string.tts_same_as_reader, R.string.tts_builtin, R.string.tts_third_party};
        list.add(new TtsSourceItem(this, R.string.tts_source, this.activity.getString(R.string.tts_source), this.owner.getString(tts_sources[this.owner.settings.getTeleprompterTts()])));
        list.add(this.intervalItem);
    }

    @Override
    public final String getTitle() {
        return "提词器设置界面";
    }
}
