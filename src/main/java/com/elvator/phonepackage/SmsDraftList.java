/*
 * Shows the saved SMS drafts as a list and lets the user edit one draft, delete it, or clear all
 * drafts. draftLoader fills the shared items list from SmsDraftDbHelper. Tapping a draft stores it
 * in selectedDraft and pushes a second level of operation entries. Choosing an entry opens
 * SmsCompose or a confirmation activity, whose answer is handled in onActivityResult. A long press
 * of confirm or enter, or a gesture, turns on multi-select mode: a select-all header row sits at
 * index 0 above the drafts, and a second action deletes the checked drafts after a confirm dialog.
 */
package com.elvator.phonepackage;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.common.Callback;
import com.elvator.common.DialogActivity;
import com.elvator.common.ItemSpec;
import com.elvator.common.ListItem;
import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.MenuItem;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureEvent;
import com.elvator.common.gesture.GestureListener;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.ResultListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 草稿列表
 */
public class SmsDraftList extends ListTouchFormActivity {
	/**
	 * Gets every key down and up from onKeyDown/onKeyUp, so it can report long presses to the
	 * KeyHandler set in onCreate.
	 */
	private final KeyEventHandler keyHandler = new KeyEventHandler();

	/**
	 * While true, items index 0 holds the select-all/unselect-all MenuItem and every later index
	 * holds a SmsDraftItem. Row taps then toggle selection instead of opening the operation level.
	 */
	boolean multiSelectMode = false;
	
	/**
	 * Rebuilds items from every row of the draft table. Each column index is looked up by name
	 * once, before the loop reads the rows.
	 */
	Callback draftLoader = new Callback() {
		@Override
		public void onTriggered() {
			items.clear();
			
			Cursor cur = SmsDraftDbHelper.queryAll(SmsDraftList.this);
			int idIndex = cur.getColumnIndex("id");
			int displaynameIndex = cur.getColumnIndex("displayname");
			int telIndex = cur.getColumnIndex("tel");
			int smscontentIndex = cur.getColumnIndex("smscontent");
			
			// The cursor is closed on both paths. When the table is empty the screen finishes
			// instead of showing an empty list.
			if(cur.getCount()>0){
				cur.moveToFirst();
				
				do{
					long ID = cur.getLong(idIndex);
					String displayname = cur.getString(displaynameIndex);
					String tel = cur.getString(telIndex);
					String smscontent = cur.getString(smscontentIndex);
					SmsDraftItem item = new SmsDraftItem(SmsDraftList.this, ID, displayname, tel, smscontent);
					items.add(item);
				}while(cur.moveToNext());
				cur.close();
			}else{
				//如果数据库中已经没有信息，则关闭界面
				finish();
				cur.close();
			}
		}			
	};
	
	/**
	 * Set only by a tap outside multi-select mode. The edit and delete operations and
	 * onActivityResult all read it, so it must be set before the operation level is shown.
	 */
	SmsDraftItem selectedDraft = null;
	/**
	 * In multi-select mode the row position maps straight to the items index, with position 0
	 * being the header. For example, position 2 is the second draft.
	 */
	OnItemClickListener itemClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if(multiSelectMode) {
				if(arg2 == 0) {
					onSelectAllClicked((MenuItem) items.get(0));
				} else {
					onDraftToggled((SmsDraftItem) items.get(arg2));
				}
			} else {
				selectedDraft = (SmsDraftItem) items.get(arg2);
				
				// operationClickListener matches the chosen MenuItem's position against these same
				// resource ids.
				int[] drawableIds = {R.string.draftedit, R.string.draftdelete, R.string.draftdeleteall};
				
				ItemSpec spec = new ItemSpec(drawableIds, operationClickListener, null, null);
				spec.setLabels(SmsDraftList.this.getString(R.string.draftoperate_w), 
						SmsDraftList.this.getString(R.string.draftoperate_w) + "，该界面是个列表界面，列出所有草稿信息操作选项，选中并点击，进行操作");
				pushLevel(SmsDraftList.this, spec);
			}
		}
	};
	
	/**
	 * At this level items holds the operation entries, not drafts, so the draft to act on comes
	 * from selectedDraft.
	 */
	OnItemClickListener operationClickListener = new OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			MenuItem item = (MenuItem) items.get(arg2);
			switch(item.position) {
				case R.string.draftedit:
					Intent intent = new Intent(SmsDraftList.this, SmsCompose.class);
					// SmsCompose gets the draft id, number and body as extras, so it can open with
					// them filled in.
					intent.putExtra("InvokeType", 6);
					intent.putExtra("draftid", selectedDraft.getDraftId());
					intent.putExtra("tel", selectedDraft.getTel());
					intent.putExtra("smscontent", selectedDraft.getSmsContent());
					
					startActivity(intent);
					break;
				case R.string.draftdelete:
					intent = new Intent(SmsDraftList.this, DialogActivity.class);
					intent.putExtra("PromptString", "您确定要删除该条草稿信息吗？");
					// The delete runs only after the confirmation activity answers. Its result
					// comes back to onActivityResult under this request code.
					startActivityForResult(intent, REQ_CODE_DELETE_THIS_DRAFT);
					break;
				case R.string.draftdeleteall:
					intent = new Intent(SmsDraftList.this, DialogActivity.class);
					intent.putExtra("PromptString", "您确定要清空草稿箱吗？");
					startActivityForResult(intent, REQ_CODE_EMPTY_DRAFTBOX);
					break;
			}
		}
	};
	
	/**
	 * Request codes that let onActivityResult tell the single-draft delete apart from the
	 * clear-all confirmation.
	 */
	final static int REQ_CODE_DELETE_THIS_DRAFT = 1;
	final static int REQ_CODE_EMPTY_DRAFTBOX = 2;

	/**
	 * The header's current label decides the action. select_all checks every draft, unselect_all
	 * unchecks them. The header is then replaced with the opposite label, so repeated taps
	 * alternate.
	 */
	private void onSelectAllClicked(MenuItem item) {
		if(item.position == R.string.select_all) {
			for(ListItem li: items) {
				if(li instanceof SmsDraftItem) {
					((SmsDraftItem) li).selected = true;
				}
			}
			
			items.set(0, new MenuItem(R.string.unselect_all, getString(R.string.unselect_all)));
			SpeakManager.getInstance().speakQueued("已全部选中");
		} else if (item.position == R.string.unselect_all) {
			for(ListItem li: items) {
				if(li instanceof SmsDraftItem) {
					((SmsDraftItem) li).selected = false;
				}
			}
			
			items.set(0, new MenuItem(R.string.select_all, getString(R.string.select_all)));
			SpeakManager.getInstance().speakQueued("已取消全部选中");
		}
		
		adapter.notifyDataSetChanged();
	}

	/**
	 * Unchecking any draft resets the header to select all, because the drafts are no longer all
	 * checked.
	 */
	private void onDraftToggled(SmsDraftItem item) {
		item.toggleSelected();
		
		if(!item.selected) {
			MenuItem unselectAllButton = (MenuItem) items.get(0);
			if(unselectAllButton.position != R.string.select_all) {
				unselectAllButton.position = R.string.select_all;
				unselectAllButton.item = getString(R.string.select_all);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * Only the first two rows are examined. That covers index 0 in normal mode and index 1 when
	 * the header fills index 0, so any list with a draft is found in either mode. Without a draft
	 * the mode stays unchanged.
	 */
	private void toggleMultiSelectMode() {
		boolean containsDraft = false;
		for(int i = 0; (i < items.size()) && (i < 2); i++) {
			if(items.get(i) instanceof SmsDraftItem) {
				containsDraft = true;
				break;
			}
		}
		
		if(containsDraft) {
			multiSelectMode = !multiSelectMode;
			
			SpeakManager.getInstance().speakQueued(multiSelectMode ? "切换到多选模式" : "退出多选模式");
			
			if(multiSelectMode) {
				// Entering the mode inserts the header at index 0, which shifts every draft down
				// by one. Leaving removes the header again.
				items.add(0, new MenuItem(R.string.select_all, getString(R.string.select_all)));
			} else {
				items.remove(0);
			}
			
			// Selections are cleared both on entry and on exit, so no stale checks carry over.
			for(ListItem li: items) {
				if(li instanceof SmsDraftItem) {
					((SmsDraftItem) li).selected = false;
				}
			}
			
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing outside multi-select mode.
	 */
	private void deleteSelectedDrafts() {
		if(multiSelectMode) {
			// An unselect-all header means select all was the last header action, so the whole box
			// is cleared without scanning the rows.
			boolean clearAll = items.get(0) instanceof MenuItem && ((MenuItem) items.get(0)).position == R.string.unselect_all;

			final List<SmsDraftItem> selected = new ArrayList<SmsDraftItem>();
			if(!clearAll) {
				// Starts at 1 to skip the header; every later row is a SmsDraftItem in this mode.
				for(int i = 1; i < items.size(); i++) {
					SmsDraftItem item = (SmsDraftItem) items.get(i);
					if(item.selected) {
						selected.add(item);
					}
				}

				// Checking every draft one by one also counts as clearing. Example: 4 rows (the
				// header plus 3 drafts) with 3 checked gives 4 == 3 + 1.
				clearAll = items.size() == selected.size() + 1;
				// Reached only when not clearing. If nothing is checked, a prompt is spoken and
				// the mode stays on.
				if(selected.isEmpty()) {
					SpeakManager.getInstance().speak("您还没有选中任何信息，请选择后再试！");
					return;
				}
			}

			// Copied into a final local so the anonymous listener can read it.
			final boolean confirmClearAll = clearAll; 
			ConfirmDialog.showConfirm(this,
					clearAll ? "确定要清空草稿箱吗？" : "确定要删除所有选中的信息吗？",
							new ResultListener() {
						@Override
						public void onResult(boolean result) {
							if(result) {
								if(confirmClearAll) {
									SmsDraftDbHelper.deleteAll(SmsDraftList.this);
								} else {
									for(SmsDraftItem item: selected) {
										SmsDraftDbHelper.deleteById(SmsDraftList.this, item.getDraftId());
									}
								}

								// Clearing closes the screen. A partial delete instead leaves the
								// mode, drops the deleted drafts and then the header at index 0
								// from items, and redraws the list without reloading from the
								// database.
								if(confirmClearAll) {
									finish();
									SpeakManager.getInstance().speakQueued("清空成功！");
								} else {
									exitMultiSelectMode();
									
									items.removeAll(selected);
									
									items.remove(0);
									adapter.notifyDataSetChanged();
									
									SpeakManager.getInstance().speakQueued("删除成功！");
								}
							}
						}
					});
		}
	}

	/**
	 * Only resets the flag; the caller removes the header row itself. The returned false is
	 * ignored here.
	 */
	private boolean exitMultiSelectMode() {
		multiSelectMode = false;
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(requestCode == REQ_CODE_DELETE_THIS_DRAFT) {
			if(resultCode == Activity.RESULT_OK){//如果按了确定键
				SmsDraftDbHelper.deleteById(SmsDraftList.this, selectedDraft.getDraftId());
				SpeakManager.getInstance().speakQueued("删除成功");
				// After a single delete the screen closes if no draft is left. Otherwise it steps
				// back from the operation level to the draft list.
				if(SmsDraftDbHelper.getDraftCount(SmsDraftList.this) == 0){
					finish();
				}else{
					goBack(this);
				}
			}
		} else if (requestCode == REQ_CODE_EMPTY_DRAFTBOX) {
			if(resultCode == Activity.RESULT_OK){//如果按了确定键
				SmsDraftDbHelper.deleteAll(SmsDraftList.this);
				SpeakManager.getInstance().speakQueued("清空成功");
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		SpeakManager.getInstance().speakQueued("返回");
		
		if(level == 1) {
			super.onBackPressed();
		} else {
			goBack(this);
			if(items.size() == 0) {
				onBackPressed();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// draftLoader is passed in both callback slots of the draft level's ItemSpec.
		ItemSpec spec = new ItemSpec(null, itemClickListener, draftLoader, draftLoader);
		spec.setLabels(getString(R.string.draftlist_w), getString(R.string.draftlist_w) + "，该界面是个列表界面，列出所有草稿信息，选中并点击，进入操作界面");
		pushLevel(this, spec);
		
		// The two gesture listeners toggle multi-select mode and delete the checked drafts.
		gestureListView.setLongClickable(true);
		gestureListView.setGestureListener(23, new GestureListener() {
			@Override
			public void onGesture(MotionEvent e, GestureEvent g) {
				toggleMultiSelectMode();
			}
		});
		gestureListView.setGestureListener(4, new GestureListener() {
			@Override
			public void onGesture(MotionEvent e, GestureEvent g) {
				deleteSelectedDrafts();
			}
		});
		
		keyHandler.setKeyHandler(new KeyHandler() {
			
			@Override
			public boolean onKeyShortPress(int keyCode) {
				// Short presses are not handled here; onKeyDown and onKeyUp still pass every key
				// to the base class.
				return false;
			}
			
			@Override
			public boolean onKeyLongPress(int keyCode, KeyEvent event) {
				// The first long confirm or enter press turns on multi-select mode. A later one,
				// while the mode is on, deletes the checked drafts.
				if (TouchFormActivity.getConfirmKeyCode() == keyCode
						|| KeyEvent.KEYCODE_ENTER == keyCode) {
					if(!multiSelectMode) {
						toggleMultiSelectMode();
					} else {
						deleteSelectedDrafts();
					}
					return true;
				}
				return false;
			}
			
		});
	}
	
	@Override
	protected void onDestroy() {
		// Closes the draft database helper when the screen is destroyed.
		SmsDraftDbHelper.closeInstance();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The handler's return value is ignored, so the base class always sees the key as well.
		keyHandler.onKeyDown(keyCode, event);
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		keyHandler.onKeyUp(keyCode);
		
		return super.onKeyUp(keyCode, event);
	}
}
