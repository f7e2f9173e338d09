/*
 * Builds a settings list for the standalone voice with eight rows: speaker role, speed, volume,
 * pitch, number reading, word reading, speak style and effect. Option rows open an OptionListPage
 * and handle the pick in a callback. Numeric rows launch SelectorWidget for a result and finish in
 * handleActivityResult, matched by request code. Each accepted change is committed to the default
 * SharedPreferences and VoiceTags is reloaded from them; then the row's description is updated and
 * the list refreshed. The fields holding the current choices are seeded from those preferences at
 * construction.
 */
package com.elvator.support.tts;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SelectorWidget;
import com.elvator.common.Speaker;
import com.elvator.support.AppConfig;
import com.elvator.support.Strings;
import com.elvator.support.ui.ActionItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;
import com.elvator.support.ui.ItemActionListener;
import com.elvator.support.ui.ResultCallback;

import java.util.List;

/**
 * 独立语音设置界面
 */
public final class TtsSettings extends CommonListController {
    /**
     * 更改语速
     */
    ItemActionListener speedListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            // The speed selector spans 0 to 10 and starts at the stored speed (default 4). Request
            // code 5 routes the result to the speed case of handleActivityResult, so the two must
            // stay in step.
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 0);
            intent.putExtra("SpecialForVoiceSpeed", true);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("speed", 4));
            intent.putExtra("CounterPrompt1", ",请设置发音速度 ");
            intent.putExtra("NextValueWithLimit", true);
			activity.startActivityForResult(intent, 5);
        }
    };

    /**
     * 更改音量
     */
    ItemActionListener volumeListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            // Volume spans 1 to 10, starting from the stored volume (default 8); request code 4
            // matches the volume case in handleActivityResult.
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("volume", 8));
            intent.putExtra("CounterPrompt1", ",请设置发音音量 ");
            intent.putExtra("SpecialForVoiceVolume", true);
            intent.putExtra("NextValueWithLimit", true);
			activity.startActivityForResult(intent, 4);
        }
    };

    /**
     * 更改音调
     */
    ItemActionListener pitchListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            // Pitch spans 1 to 10, starting from the stored pitch (default 5); request code 6
            // matches the pitch case in handleActivityResult.
            Intent intent = new Intent(activity, SelectorWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", prefs.getInt("pitch", 5));
            intent.putExtra("CounterPrompt1", ",请设置发音音调 ");
            intent.putExtra("SpecialForVoicePitch", true);
            intent.putExtra("NextValueWithLimit", true);
			activity.startActivityForResult(intent, 6);
        }
    };

    /**
     * 更改发音人
     */
    ItemActionListener roleListener = new ItemActionListener() {
        @Override
        public void onAction(final ActionItem item) {
            final VoiceName[] values = VoiceName.values();
            // All voices are enabled or disabled together, according to whether the phone app is
            // up to date; the callback later checks this enabled flag for high-quality voices.
            boolean isUpTodate = VoiceName.isPhoneAppUpToDate(activity);
            for (VoiceName n : values)
                n.setEnabled(isUpTodate);
            activity.openForm(new OptionListPage(activity, values, activity.getString(Strings.roleDialogTitle),
                    new ResultCallback() {
                        @Override
                        public void onResult(Object data) {
                            // Anything that is not a TtsOption is ignored. The choice is
                            // re-resolved through its code, so an unknown code gives null and no
                            // preference is written.
                            if (!(data instanceof TtsOption))
                                return;
                            int code = ((TtsOption) data).getValue();
                            role = VoiceName.fromCode(code);
                            if (role != null){
                            	// A high-quality voice whose flag was cleared because the phone
                            	// app is outdated is refused with a log message, and nothing is
                            	// saved.
                            	if(VoiceName.isHighQuality(role.getValue()) && !role.getEnabled())
                            	{
                            		AppConfig.log("请安装最新版晨星安卓后再试!");
                            	}
                            	else{
                            		// Commit before VoiceTags.loadFromPreferences so the reload
                            		// reads the new role; the row description then shows the voice
                            		// name and refreshList redraws it.
                            		prefs.edit().putInt("role", role.getValue()).commit();
                                    VoiceTags.loadFromPreferences(prefs);
                                    item.description = role.getName();
                                    refreshList();
                            	}
                            }
                        }
                    }));
        }
    };

    /**
     * 更改数字读法
     */
    ItemActionListener numberListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            activity.openForm(new OptionListPage(activity, NumberMode.values(), activity
                    .getString(Strings.numberDialogTitle), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // Same sequence as the role picker without the version check: resolve by code,
                    // persist under "number", reload VoiceTags, then update and refresh the row.
                    if (!(data instanceof TtsOption))
                        return;
                    int code = ((TtsOption) data).getValue();
                    number = NumberMode.fromCode(code);
                    if (number != null) {
                        prefs.edit().putInt("number", number.getValue()).commit();
                        VoiceTags.loadFromPreferences(prefs);
                        item.description = number.getName();
                        refreshList();
                    }
                }
            }));
        }
    };

    /**
     * 更改词读法
     */
    ItemActionListener wordListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            activity.openForm(new OptionListPage(activity, WordMode.values(), activity
                    .getString(Strings.wordDialogTitle), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // Persists under the "word" key; see the number picker for the sequence.
                    if (!(data instanceof TtsOption))
                        return;
                    int code = ((TtsOption) data).getValue();
                    word = WordMode.fromCode(code);
                    if (word != null) {
                        prefs.edit().putInt("word", word.getValue()).commit();
                        VoiceTags.loadFromPreferences(prefs);
                        item.description = word.getName();
                        refreshList();
                    }
                }
            }));
        }
    };

    /**
     * 更改播读风格
     */
    ItemActionListener styleListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            activity.openForm(new OptionListPage(activity, SpeakStyle.values(), activity
                    .getString(Strings.styleDialogTitle), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // A style code of 0 or 1 resolves to ALPHA or AUTO; any other code returns
                    // null and the preference is left as it was.
                    if (!(data instanceof TtsOption))
                        return;
                    int code = ((TtsOption) data).getValue();
                    style = SpeakStyle.fromCode(code);
                    if (style != null) {
                        prefs.edit().putInt("style", style.getValue()).commit();
                        VoiceTags.loadFromPreferences(prefs);
                        item.description = style.getName();
                        refreshList();
                    }
                }
            }));
        }
    };

    /**
     * 更改声音效果
     */
    ItemActionListener effectListener = new ItemActionListener() {
        @Override
        public void onAction(ActionItem item) {
            activity.openForm(new OptionListPage(activity, VoiceEffect.values(), activity
                    .getString(Strings.effectDialogTitle), new ResultCallback() {
                @Override
                public void onResult(Object data) {
                    // Persists under the "effect" key, following the same sequence as the other
                    // option pickers.
                    if (!(data instanceof TtsOption))
                        return;
                    int code = ((TtsOption) data).getValue();
                    effect = VoiceEffect.fromCode(code);
                    if (effect != null) {
                        prefs.edit().putInt("effect", effect.getValue()).commit();
                        VoiceTags.loadFromPreferences(prefs);
                        item.description = effect.getName();
                        refreshList();
                    }
                }
            }));
        }
    };

    /**
     * Reads the inherited activity field. Field initializers run after super(activity) returns, so
     * whatever the superclass stored there is available, and every later field reads from this
     * preferences object.
     */
    final SharedPreferences prefs = PreferenceManager
            .getDefaultSharedPreferences(activity);
    /**
     * Speed, volume and pitch are read here only for the initial row descriptions; after a change,
     * the descriptions are re-read from prefs, not from these fields.
     */
    private int speed = prefs.getInt("speed", 4);
    private int volume = prefs.getInt("volume", 8);
    private int pitch = prefs.getInt("pitch", 5);
    /**
     * Default role code is 4; the constructor replaces a null lookup with YUFENG, and the
     * remaining options are loaded there.
     */
    VoiceName role = VoiceName.fromCode(prefs.getInt("role", 4));
    /**
     * Assigned in the constructor and reassigned by the picker callbacks.
     */
    NumberMode number;
    WordMode word;
    SpeakStyle style;
    VoiceEffect effect;

    private final MenuItem roleItem;
    private final MenuItem numberItem;
    private final MenuItem wordItem;
    private final MenuItem styleItem;
    private final MenuItem effectItem;
    private final MenuItem speedItem;
    private final MenuItem volumeItem;
    private final MenuItem pitchItem;

    public TtsSettings(CommonListActivity activity) {
        super(activity);
        // Each option falls back to a fixed default when the stored code is unknown, so the rows
        // below never call getName on null. Example: a stored style of 7 matches neither
        // SpeakStyle code and becomes AUTO.
        if (role == null)
            role = VoiceName.YUFENG;
        number = NumberMode.fromCode(prefs.getInt("number", 0));
        if (number == null)
            number = NumberMode.AUTO;
        word = WordMode.fromCode(prefs.getInt("word", 0));
        if (word == null)
            word = WordMode.AUTO;
        style = SpeakStyle.fromCode(prefs.getInt("style", 1));
        if (style == null)
            style = SpeakStyle.AUTO;
        effect = VoiceEffect.fromCode(prefs.getInt("effect", 0));
        if (effect == null)
            effect = VoiceEffect.AUTO;
        // Rows must be built after the fallbacks above, because their descriptions come from the
        // resolved option names and from the numeric fields.
        roleItem = new ActionItem(activity.getString(Strings.roleLabel), role.getName(), roleListener);
        numberItem = new ActionItem(activity.getString(Strings.numberLabel), number.getName(), numberListener);
        wordItem = new ActionItem(activity.getString(Strings.wordLabel), word.getName(), wordListener);
        styleItem = new ActionItem(activity.getString(Strings.styleLabel), style.getName(), styleListener);
        effectItem = new ActionItem(activity.getString(Strings.effectLabel), effect.getName(), effectListener);
        speedItem = new ActionItem(activity.getString(Strings.speedLabel), String.valueOf(speed), speedListener);
        volumeItem = new ActionItem(activity.getString(Strings.volumeLabel), String.valueOf(volume), volumeListener);
        pitchItem = new ActionItem(activity.getString(Strings.pitchLabel), String.valueOf(pitch), pitchListener);
    }

    @Override
    public String getTitle() {
        return "独立语音设置";
    }

    @Override
    public void loadItems(List<ListItem> menuItems) {
        // Rows are added role first, then the three numeric settings, then the four reading
        // options, which differs from the field order.
        menuItems.add(roleItem);
        menuItems.add(speedItem);
        menuItems.add(volumeItem);
        menuItems.add(pitchItem);
        menuItems.add(numberItem);
        menuItems.add(wordItem);
        menuItems.add(styleItem);
        menuItems.add(effectItem);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {

        // Request codes match those the numeric listeners pass to startActivityForResult: 5 for
        // speed, 4 for volume, 6 for pitch. Any other code is ignored.
        switch (requestCode) {
            case 5: { //语速设置
			    if (resultCode == Activity.RESULT_OK) {
                    // The stored value is the fallback, so a result lacking SelectResult1 re-saves
                    // the current speed rather than a default.
                    int value = data.getIntExtra("SelectResult1",
                            prefs.getInt("speed", 4));
                    prefs.edit().putInt("speed", value).commit();
                    VoiceTags.loadFromPreferences(prefs);
                    Speaker.getInstance().speak("语速设置成功");
                    // The description is read back from prefs after the commit, so the row shows
                    // what was saved; the speed field itself is left unchanged.
                    speedItem.description = String.valueOf(prefs.getInt("speed", 4));
                    refreshList();
                } else
                    Speaker.getInstance().speakNotice("取消设置");
                break;
            }
            case 4: {//音量设置
				if (resultCode == Activity.RESULT_OK) {
					   // Same steps as speed, under the "volume" key with default 8.
					   int value = data.getIntExtra("SelectResult1",
	                           prefs.getInt("volume", 8));
	                   prefs.edit().putInt("volume", value).commit();
	                   VoiceTags.loadFromPreferences(prefs);
	                   Speaker.getInstance().speak("音量设置成功");
	                   volumeItem.description = String.valueOf(prefs.getInt(
	                           "volume", 8));
	                   refreshList();
				} else
					Speaker.getInstance().speakNotice("取消设置");

                break;
            }
            case 6: { //音调设置
                if (resultCode == Activity.RESULT_OK) {
				    // Same steps as speed, under the "pitch" key with default 5.
				    int value = data.getIntExtra("SelectResult1", prefs.getInt("pitch", 5));
                    prefs.edit().putInt("pitch", value).commit();
                    VoiceTags.loadFromPreferences(prefs);
                    Speaker.getInstance().speak("音调设置成功");
                    pitchItem.description = String.valueOf(prefs.getInt("pitch", 5));
                    refreshList();
                } else
                    Speaker.getInstance().speakNotice("取消设置");
                break;
            }
            default:
                break;
        }
    }
}
