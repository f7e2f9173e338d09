/*
 * Selector callback that TeleprompterSettingsForm registers while the follow-read interval is
 * chosen, so each level can be heard as a sample.
 */
package com.elvator.editor;

import com.elvator.common.SelectorCallback;
import com.elvator.support.AppConfig;

final class PauseLevelPreview implements SelectorCallback {
    final TeleprompterSettingsForm parent;

    PauseLevelPreview(TeleprompterSettingsForm parent) {
        this.parent = parent;
    }

    // Previews the chosen pause length with a sample poem
    @Override
    public final void onResult(int counter) {
        // Each level adds 300 to the [p] marker, e.g. level 3 puts [p900] between the lines.
        int p = counter * 300;
        AppConfig.log(TextSplitter.describePauseLevel(counter) + "：锄禾日当午，[p" + p + "]汗滴禾下土，[p" + p + "]谁知盘中餐，[p" + p + "]粒粒皆辛苦。");
    }
}
