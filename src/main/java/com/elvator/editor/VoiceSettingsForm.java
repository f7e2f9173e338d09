/*
 * Settings list for the builtin teleprompter voice: role, speed, volume, pitch, number mode, word
 * mode, style and effect. loadItems builds each ActionItem once, each wired to its own Pick
 * listener. Option pickers report back through the matching Picked callbacks, which write the
 * selected fields and item descriptions. Speed, volume and pitch return from SelectorWidget as
 * activity results with codes 5, 4 and 6. Items and listeners are fields of this form, so a reload
 * reuses them.
 */
package com.elvator.editor;

import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.support.tts.NumberMode;
import com.elvator.support.tts.SpeakStyle;
import com.elvator.support.tts.VoiceEffect;
import com.elvator.support.tts.VoiceName;
import com.elvator.support.tts.WordMode;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.support.ui.ItemActionListener;

import java.util.List;

/**
 * Voice settings for the builtin teleprompter voice. Values are read through TextSplitter's static
 * getters and written with SpeakManager.getInstance().setInt under teleprompter_* keys.
 */
final class VoiceSettingsForm extends CommonListController {
    final DMEditorSettings owner;

    VoiceSettingsForm(DMEditorSettings settings, CommonListActivity activity) {
        super(activity);
        this.owner = settings;
    }

    @Override
    public final String getTitle() {
        return "独立语音设置";
    }

    @Override
    public final void loadItems(List<ListItem> list) {
        // Items are built once and reused when the list is reloaded
        if (roleItem == null) {
            // These cached numbers only feed the first labels; later changes write the item
            // descriptions directly.
            speedValue = TextSplitter.getTeleprompterSpeed();
            volumeValue = TextSplitter.getTeleprompterVolume();
            pitchValue = TextSplitter.getTeleprompterPitch();
            selectedRole = VoiceName.fromCode(TextSplitter.getTeleprompterRole());
            // Each fromCode result falls back to a default when the stored code matches no
            // constant, so the getName calls below never get a null.
            if (selectedRole == null) {
                selectedRole = VoiceName.YUFENG;
            }
            selectedNumber = NumberMode.fromCode(TextSplitter.getTeleprompterNumber());
            if (selectedNumber == null) {
                selectedNumber = NumberMode.AUTO;
            }
            selectedWord = WordMode.fromCode(TextSplitter.getTeleprompterWord());
            if (selectedWord == null) {
                selectedWord = WordMode.AUTO;
            }
            selectedStyle = SpeakStyle.fromCode(TextSplitter.getTeleprompterStyle());
            if (selectedStyle == null) {
                selectedStyle = SpeakStyle.AUTO;
            }
            selectedEffect = VoiceEffect.fromCode(TextSplitter.getTeleprompterEffect());
            if (selectedEffect == null) {
                selectedEffect = VoiceEffect.AUTO;
            }
            // Each item pairs a label with its current value and the listener that opens its
            // picker.
            roleItem = new ActionItem(activity.getString(R.string.tts_role_label), selectedRole.getName(), roleListener);
            numberItem = new ActionItem(activity.getString(R.string.tts_number_label), selectedNumber.getName(), numberListener);
            wordItem = new ActionItem(activity.getString(R.string.tts_word_label), selectedWord.getName(), wordListener);
            styleItem = new ActionItem(activity.getString(R.string.tts_style_label), selectedStyle.getName(), styleListener);
            effectItem = new ActionItem(activity.getString(R.string.tts_effect_label), selectedEffect.getName(), effectListener);
            speedItem = new ActionItem(activity.getString(R.string.tts_speed_label), String.valueOf(speedValue), speedListener);
            volumeItem = new ActionItem(activity.getString(R.string.tts_volume_label), String.valueOf(volumeValue), volumeListener);
            pitchItem = new ActionItem(activity.getString(R.string.tts_pitch_label), String.valueOf(pitchValue), pitchListener);
        }
        // Reusing the cached items keeps any descriptions the callbacks changed, since a reload
        // does not read the stored values again.
        list.add(roleItem);
        list.add(speedItem);
        list.add(volumeItem);
        list.add(pitchItem);
        list.add(numberItem);
        list.add(wordItem);
        list.add(styleItem);
        list.add(effectItem);
    }

    @Override
    public final void handleActivityResult(int requestCode, int result, Intent intent) {
        // Codes 4, 5 and 6 come from PickVoiceVolume, PickVoiceSpeed and PickVoicePitch; any other
        // code is ignored.
        switch (requestCode) {
            case 4:
                // -1 is Activity.RESULT_OK; a cancel speaks a queued notice and changes nothing.
                if (result == -1) {
                    // The default is the stored volume, so a result without SelectResult1 writes
                    // the current volume back.
                    final int volume = intent.getIntExtra("SelectResult1", TextSplitter.getTeleprompterVolume());
                    SpeakManager.getInstance().setInt("teleprompter_volume", volume);
                    SpeakManager.getInstance().speak("音量设置成功");
                    // The label is read again through the getter after setInt, not taken from the
                    // result, so it shows what the getter now returns.
                    volumeItem.description = String.valueOf(TextSplitter.getTeleprompterVolume());
                    refreshList();
                } else {
                    SpeakManager.getInstance().speakQueued("取消设置");
                }
                break;
            case 5:
                if (result == -1) {
                    // As with volume, a missing SelectResult1 keeps the current speed; the row is
                    // then relabelled from the getter.
                    final int speed = intent.getIntExtra("SelectResult1", TextSplitter.getTeleprompterSpeed());
                    SpeakManager.getInstance().setInt("teleprompter_speed", speed);
                    SpeakManager.getInstance().speak("语速设置成功");
                    speedItem.description = String.valueOf(TextSplitter.getTeleprompterSpeed());
                    refreshList();
                } else {
                    SpeakManager.getInstance().speakQueued("取消设置");
                }
                break;
            case 6:
                if (result == -1) {
                    // A missing SelectResult1 falls back to the stored pitch, so the write leaves
                    // it unchanged.
                    final int pitch = intent.getIntExtra("SelectResult1", TextSplitter.getTeleprompterPitch());
                    SpeakManager.getInstance().setInt("teleprompter_pitch", pitch);
                    SpeakManager.getInstance().speak("音调设置成功");
                    pitchItem.description = String.valueOf(TextSplitter.getTeleprompterPitch());
                    refreshList();
                } else {
                    SpeakManager.getInstance().speakQueued("取消设置");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Written by loadItems and by VoiceRolePicked; it is package-private so the callbacks can
     * reach it through parent.parent.
     */
    VoiceName selectedRole;

    /**
     * Read only to label the speed item when it is first built.
     */
    private int speedValue;

    private int volumeValue;

    private int pitchValue;

    /**
     * Null until the first loadItems, and that null state is what triggers building all eight
     * items.
     */
    private MenuItem roleItem;

    private MenuItem speedItem;

    private MenuItem volumeItem;

    private MenuItem pitchItem;

    private MenuItem numberItem;

    private MenuItem wordItem;

    private MenuItem styleItem;

    private MenuItem effectItem;

    /**
     * Updated by NumberModePicked whenever a known code is picked; the word, style and effect
     * fields below follow the same pattern with their own callbacks.
     */
    NumberMode selectedNumber;

    WordMode selectedWord;

    SpeakStyle selectedStyle;

    VoiceEffect selectedEffect;

    /**
     * One listener per row, each holding this form as parent so its picker can reach the activity,
     * the owner and the selected fields.
     */
    ItemActionListener speedListener = new PickVoiceSpeed(this);

    ItemActionListener volumeListener = new PickVoiceVolume(this);

    ItemActionListener pitchListener = new PickVoicePitch(this);

    ItemActionListener roleListener = new PickVoiceRole(this);

    ItemActionListener numberListener = new PickNumberMode(this);

    ItemActionListener wordListener = new PickWordMode(this);

    ItemActionListener styleListener = new PickSpeakStyle(this);

    ItemActionListener effectListener = new PickVoiceEffect(this);
}
