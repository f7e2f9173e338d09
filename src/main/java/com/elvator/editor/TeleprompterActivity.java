/*
 * A full-screen reader that speaks a list of MenuItem lines one at a time, driven by volume keys,
 * list gestures and speech completion callbacks. start hands the items and a TextSplitter
 * configuration over through static fields before launching, and onDestroy clears them. Reading
 * state lives in currentIndex (-1 means idle), autoPlaying and currentUtteranceId. playCurrent
 * speaks the item at currentIndex through the built-in speech or a platform TextToSpeech engine. A
 * completion whose id matches currentUtteranceId calls scheduleNext, which advances directly or
 * after a configured delay through handler message 1. On Back, the selected item's position can be
 * returned to the caller.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.common.IndexChangeListener;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.support.AppConfig;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListController;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@SuppressLint("NewApi")
public class TeleprompterActivity extends CommonListActivity implements TextToSpeech.OnInitListener, IndexChangeListener
{
	boolean needsReload = false;
	/**
	 * Shared with the launching activity through start; every use assumes start ran first, and
	 * onDestroy nulls both.
	 */
	private static List<MenuItem> items2;
	private TeleprompterHandler handler2 = new TeleprompterHandler(this);
	private TextToSpeech tts;
	private static TextSplitter config;
	private UtteranceProgressListener utteranceListener = new UtteranceProgressListener()
	{
		@Override public final void onStart(String utteranceId)
		{
		}

		@Override public final void onError(String utteranceId)
		{
			SpeakManager.getInstance().speakQueued("第三方语音库出现异常");
		}

		@Override public final void onDone(final String utteranceId)
		{
			// The engine calls back on its own thread, so the check and the advance run on the
			// main thread. A completion for an utterance that was replaced, or stopped with the id
			// reset to -1, does not advance reading.
			handler2.post(new Runnable()
			{
				@Override public void run()
				{
					if(TextUtils.equals(utteranceId, String.valueOf(currentUtteranceId)))
					{
						scheduleNext();
					}
				}
			});
		}
	};

	/**
	 * currentUtteranceId holds the id whose completion advances reading. Setting it to -1 makes
	 * any pending completion ignored.
	 */
	int currentIndex = -1;
	boolean autoPlaying = false;
	int currentUtteranceId = -1;
	/**
	 * The item focused at launch. Back returns a result only if the selection moved away from it.
	 */
	private int focusIndex = -1;

	@Override public void onBackPressed()
	{
		// The first Back press while reading only stops speech; a later press leaves the screen.
		if(!stopReading())
		{
			int selIndex = gestureListView.getSelectedPosition();
			if(selIndex != -1 && selIndex != focusIndex)
			{
				ListItem item = (ListItem)gestureListView.getCurrentItem();
				if(item != null && item instanceof MenuItem)
				{
					MenuItem mi = (MenuItem)item;
					Intent data = new Intent();
					// The item's own position is returned rather than the list index, so the
					// caller can refocus it.
					data.putExtra("focusIndex", mi.position);
					setResult(Activity.RESULT_OK, data);
				}
			}

			AppConfig.logWarning("返回");
			super.onBackPressed();
		}
	}
	
	public static void start(Activity activity, TextSplitter ts, List<MenuItem> items, int index, int requestCode)
	{
		config = ts;
		items2 = items;
		Intent intent = new Intent(activity, TeleprompterActivity.class);
		// Without an index no result is wanted, so a plain start is used and no focusIndex extra
		// is sent.
		if(index == -1)
		{
			activity.startActivity(intent);
		}
		else
		{
			intent.putExtra("focusIndex", index);
			activity.startActivityForResult(intent, requestCode);
		}
	}
	
	private final KeyEventHandler keyHandler = new KeyEventHandler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		prepareSpeech();

		telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		keyHandler.setKeyHandler(new KeyHandler()
		{
			@Override public boolean onKeyLongPress(int keyCode, KeyEvent event)
			{
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
				{
					currentUtteranceId = -1;
					autoPlaying = true;
					// autoPlaying was just set to true, so reading starts at the selected item, or
					// at item 0 when nothing is selected.
					int index = gestureListView.getSelectedPosition();
					currentIndex = autoPlaying ? index : index + 1;
					if(index == -1)
					{
						currentIndex = 0;
					}
	
					playCurrent(true);
				}
				else if(keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					// A long press on volume up only calls a function named by a string and leaves
					// reading alone.
					SpeakManager.getInstance().handleStFunction("SWITCH_ONOFF_SCREEN_FREEZE", null); 
				}
	
				return false;
			}

			@Override public boolean onKeyShortPress(int keyCode)
			{
				if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
				{
					// A short press reads exactly one line. Volume down steps forward and volume
					// up steps back, for example from selection 4 to 5 or 3. Stepping up from 0
					// gives -1, which playCurrent treats as out of range and ends reading.
					currentUtteranceId = -1;
					autoPlaying = false;
					int index = gestureListView.getSelectedPosition();
					currentIndex = autoPlaying ? index : index + (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ? 1 : -1);
					if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN && index == -1)
					{
						currentIndex = 0;
					}
	
					playCurrent(true);
				}
	
				return false;
			}
		});

		// Items are made unclickable while this screen is open; onDestroy restores them.
		setItemsClickable(false);
		focusIndex = getIntent().getIntExtra("focusIndex", -1);
		final int initialFocus = focusIndex;
		openForm(new CommonListController(this)
		{
			@Override public void loadItems(List<ListItem> items)
			{
				items.addAll(items2);
			}
			
			@Override public String getTitle()
			{
				return "题词器界面";
			}

			@Override public void onGesture()
			{
				currentUtteranceId = -1;
				autoPlaying = true;
				int index = gestureListView.getSelectedPosition();
				currentIndex = autoPlaying ? index : index + 1;
				if(autoPlaying && index == -1)
				{
					currentIndex = 0;
				}

				playCurrent(true);
			}
		});

		if(initialFocus != -1)
		{
			handler2.postDelayed(new Runnable()
			{
				@Override public void run()
				{
					// The delayed focus is applied only when the inherited level is 1, so it is
					// skipped if the form has changed in the meantime.
					if(level == 1)
					{
						gestureListView.select(initialFocus, true, true);
					}
				}
			}, 1000);
		}
		
		// Settings can be opened only while idle. needsReload makes onResume rebuild config and
		// the speech tags when the user comes back.
		gestureListView.setGestureListener(-13, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				if(!isReading())
				{
					needsReload = true;
					DMEditorSettings.start(TeleprompterActivity.this, true);
				}
			}
		});
		gestureListView.setGestureListener(-14, new GestureListener()
		{
			@Override
			public final void onGesture(MotionEvent ev, GestureEvent ge)
			{
				if(!isReading())
				{
					// Jumps to the first item, or to the last when already on the first.
					if(gestureListView.getSelectedPosition() != 0)
					{
						gestureListView.select(0, true, true);
					}
					else
					{
						gestureListView.select(items2.size() - 1, true, true);
					}
				}
			}
		});
	}

	private String settingsTag;
	private void prepareSpeech()
	{
		// The platform engine is created only for mode 2, and only once. onInit may later discard
		// it.
		if(config.getTeleprompterTts() == 2)
		{
			if(tts == null)
			{
				tts = new TextToSpeech(this, this);
				tts.setOnUtteranceProgressListener(utteranceListener);
			}
		}

		// Each bracketed tag is built from a TextSplitter setting. The whole string is prefixed to
		// the text in mode 1 only.
		String m = "[m" + TextSplitter.getTeleprompterRole() + "]";
		String s = "[s" + TextSplitter.getTeleprompterSpeed() + "]";
		String v = "[v" + TextSplitter.getTeleprompterVolume() + "]";
		String t = "[t" + TextSplitter.getTeleprompterPitch() + "]";
		String n = "[n" + TextSplitter.getTeleprompterNumber() + "]";
		String h = "[h" + TextSplitter.getTeleprompterWord() + "]";
		String f = "[f" + TextSplitter.getTeleprompterStyle() + "]";
		String e = "[e" + TextSplitter.getTeleprompterEffect() + "]";
		settingsTag = m + s + v + t + n + h + f + e;
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Reading is stopped before the engine shuts down, so no further advance is scheduled.
		stopReading();

		if(tts != null)
		{
			tts.shutdown();
		}

		setItemsClickable(true);
		items2 = null;
		config = null;
	}

	final boolean stopReading()
	{
		// Returns true only when something was being read, which lets onBackPressed use the first
		// press just to stop.
		if(isReading())
		{
			currentIndex = -1;
			currentUtteranceId = -1;
			autoPlaying = false;
			if(tts != null && tts.isSpeaking())
			{
				tts.stop();
			}
			
			// Cancels a delayed advance already queued by scheduleNext.
			handler2.removeMessages(1);
			SpeakManager.getInstance().stopIndependent();
			SpeakManager.getInstance().clearRemainSpeakItems();
			return true;
		}
		
		return false;
	}
	
	final boolean isReading()
	{
		return currentIndex != -1;
	}
	
	@Override
	public void onInit(int status)
	{
		if(status == TextToSpeech.SUCCESS)
		{
			// The engine is kept only when Chinese for China, or Chinese in general, is available.
			// Otherwise it is shut down and nulled, which makes mode 2 fall back to the built-in
			// speech in playCurrent.
			int r = tts.isLanguageAvailable(Locale.CHINA);
			if(r == TextToSpeech.LANG_AVAILABLE || r == TextToSpeech.LANG_COUNTRY_AVAILABLE || r == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
			{
				return;
			}
			
			r = tts.isLanguageAvailable(Locale.CHINESE);
			if(r == TextToSpeech.LANG_AVAILABLE || r == TextToSpeech.LANG_COUNTRY_AVAILABLE || r == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE)
			{
				return;
			}
		}
		
		tts.shutdown();
		tts = null;
	}

	@Override protected void onResume()
	{
		super.onResume();
		
    	if(needsReload)
    	{
    		// A fresh configuration is built after settings may have changed, and the tags are
    		// rebuilt from it.
    		config = new TextSplitter(false);
    		prepareSpeech();
    		needsReload = false;
    	}
	}

	void playCurrent(boolean increasingIndex)
	{
		// false means "after a completion". Automatic reading moves to the next item; manual
		// reading sets -1, so a single line ends.
		if(!increasingIndex)
		{
			if(autoPlaying)
			{
				currentIndex += 1;
			}
			else
			{
				currentIndex = -1;
			}
		}

		// Any index outside the item range ends reading. For example, with 10 items, automatic
		// reading at 9 moves to 10, which resets currentIndex to -1.
		if(items2 != null && currentIndex < items2.size() && currentIndex >= 0)
		{
			gestureListView.select(currentIndex, false, !autoPlaying);
			gestureListView.scheduleReveal(currentIndex);

			// Earlier speech and any queued advance are cancelled, so only the new utterance can
			// trigger the next step.
			if (tts != null && tts.isSpeaking())
			{
				tts.stop();
			}

			handler2.removeMessages(1);
			SpeakManager.getInstance().clearRemainSpeakItems();

			MenuItem item = items2.get(currentIndex);
			int mode = config.getTeleprompterTts();
			String content = item.item;
			switch(mode)
			{
			case 0:
				currentUtteranceId = SpeakManager.getInstance().speakWithCallback(0, content, this);
				break;
			case 1:
				currentUtteranceId = SpeakManager.getInstance().speakWithCallback(1, settingsTag + content, this);
				break;
			case 2:
				if(tts != null)
				{
					HashMap<String, String> p = new HashMap<String, String>();
					// In mode 2 the item position is the utterance id, matched as a string in
					// onDone. In modes 0 and 1 the id comes from speakWithCallback and is matched
					// in onSelectionChanged.
					currentUtteranceId = item.position;
					p.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, String.valueOf(item.position));
					tts.speak(content, TextToSpeech.QUEUE_FLUSH, p);
				}
				else
				{
					// Third-party engine unavailable, fall back to the built-in speech
					currentUtteranceId = SpeakManager.getInstance().speakWithCallback(0, content, this);
				}
				break;
			}
		}
		else
		{
			currentIndex = -1;
		}
	}
	
	@Override
	public final void onSelectionChanged(int index, int count)
	{
		// SpeakManager reports progress here because this activity was passed as the callback.
		// Only the index equal to the current utterance id advances reading.
		if(index == currentUtteranceId)
		{
			scheduleNext();
		}
	}

	final void scheduleNext()
	{
		int delay = config.getDelayMillis();
		// Manual reading, or a delay of zero or less, advances at once. Otherwise message 1 is
		// posted after the delay, and stopReading or the next playCurrent can cancel it.
		if(!autoPlaying || delay <= 0)
		{
			playCurrent(false);
		}
		else
		{
			handler2.sendEmptyMessageDelayed(1, delay);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyDown(keyCode, event);
		}
		else
		{
			// Every key other than Back is consumed and passed to the KeyEventHandler, which turns
			// presses into the short- and long-press callbacks above.
			keyHandler.onKeyDown(keyCode, event);
			return true;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == android.view.KeyEvent.KEYCODE_BACK)
		{
			return super.onKeyUp(keyCode, event);
		}
		else
		{
			keyHandler.onKeyUp(keyCode);
			return true;
		}
	}

	// Pauses automatic reading during a call and resumes from the focused item once the call ends
	private final PhoneStateListener phoneListener = new PhoneStateListener()
	{
		@Override public final void onCallStateChanged(int state, String incomingNumber)
		{
			if(isReading() && autoPlaying)
			{
				// Speech stops on any call state change, but the index and autoPlaying are put
				// back. Reading therefore still counts as active and can resume on a later change.
				int index = currentIndex;
				stopReading();
				autoPlaying = true;
				currentIndex = index;
				if(state == TelephonyManager.CALL_STATE_IDLE)
				{
					currentUtteranceId = -1;
					autoPlaying = true;
					int c = gestureListView.getSelectedPosition();
					// With autoPlaying just set, reading resumes at the selected item, which
					// playCurrent selected as it spoke.
					currentIndex = autoPlaying ? c : c - 1;
	
					playCurrent(true);
				}
			}
		}
	};
	
	private TelephonyManager telephonyManager = null;
	
	
	private static void setItemsClickable(boolean clickable)
	{
		// Does nothing when no items were handed over by start.
		if(items2 != null)
		{
			for(MenuItem item : items2)
			{
				item.setClickable(clickable);
			}
		}
	}
}
