/*
 * An Android activity that shows a text for speech-guided reading and editing, driven by d-pad
 * keys, flings and a spoken menu tree. onCreate takes the text either from an intent string or
 * from a file read in the background. Texts over 50000 characters go into chunk mode: fullText
 * holds the whole document and the edit field shows only fullText[chunkStart, chunkEnd).
 * onDismiss2 copies window edits back, and loadChunk swaps in another slice. Cursor moves speak
 * the character or segment they land on. Back and menu actions save to a file, a note provider,
 * the local clip store or a cloud clip service, asking first when the content changed.
 */
package com.elvator.editor;

import android.annotation.SuppressLint;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.elvator.common.DeviceInfo;
import com.elvator.common.EffectType;
import com.elvator.common.IndexChangeListener;
import com.elvator.common.ListItem;
import com.elvator.common.MenuItem;
import com.elvator.common.AppUtils;
import com.elvator.common.SpeakManager;
import com.elvator.common.TouchFormActivity;
import com.elvator.common.gesture.GestureHandler;
import com.elvator.dmoption.IFileOperation;
import com.elvator.input.KeyEventHandler;
import com.elvator.input.KeyHandler;
import com.elvator.support.AppConfig;
import com.elvator.support.SignatureHelper;
import com.elvator.support.account.AccountSession;
import com.elvator.support.account.ResultCodeListener;
import com.elvator.support.dialog.ConfirmDialog;
import com.elvator.support.dialog.RequestDialog;
import com.elvator.support.dialog.ResultListener;
import com.elvator.support.dialog.TextInputDialog;
import com.elvator.support.dialog.TextResultListener;
import com.elvator.support.file.DirectorySelector;
import com.elvator.support.ui.ResultCallback;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The edit field reports to this activity through ListCallback, registered at the end of onCreate.
 * onSelectionChanged, onRefresh and onDismiss2 keep the chunk window and the modified flag in step
 * with what the user does in the field.
 */
public class ContentDetailEditor extends TouchFormActivity implements DialogInterface.OnDismissListener, ListCallback
{
    /**
     * These request codes are given to startActivityForResult and matched in onActivityResult. A
     * result for FILE_SAVE_EXIST_CODE saves and then closes the editor. A result for
     * FILE_SAVE_CODE saves and keeps the editor open.
     */
    private static final int FILE_SELECT_CODE = 2;
    
    private static final int FILE_SAVE_CODE = 3;
    private static final int FILE_SAVE_EXIST_CODE = 5;
    private static final int NOTE_CODE = 4;
    private static final int FOCUS_POSITION = 6;

    /**
     * The ContentFile extra makes onCreate load this file on a worker thread, possibly in chunk
     * mode, and restore its saved reading position.
     */
    public static void launchForFile(Context context, File file)
    {
        Intent intent = new Intent(context, ContentDetailEditor.class);
        intent.putExtra("ContentFile", file.getAbsolutePath());
        intent.putExtra("EnterString", "文档编辑器界面");
        context.startActivity(intent);
    }

    /**
     * enterString becomes the spoken screen name. An empty content string opens in typing mode
     * with the soft keyboard, and editState is then 0.
     */
    public static void launchWithContent(Context context, String content, String enterString)
    {
        Intent intent = new Intent(context, ContentDetailEditor.class);
        intent.putExtra("ContentDetail", content);
        intent.putExtra("EnterString", enterString);
        context.startActivity(intent);
    }
    
    /**
     * clipId and clipType identify a stored clip being edited when editState is 2. updateClip
     * treats clipType 0 as the local clip store and types 1 and 2 as cloud items with their own
     * length limits.
     */
    int clipId;
    int clipType;
    /**
     * noteId is the provider row of the note being edited, or -1 when the text is not a note.
     * saveToNote updates this row, or inserts a new one and keeps the id it returns.
     */
    int noteId;
    
    /**
     * currentFile is the file the text was loaded from or last saved to. It stays null for text
     * passed in as a string, and onPause records reading progress only when it is set.
     */
    File currentFile;

    private RecentFiles historyRecords;
    /**
     * In chunk mode a field offset i corresponds to fullText index chunkStart + i. Outside chunk
     * mode chunkStart stays 0, so field offsets and document offsets agree.
     */
    StringBuilder fullText;
    int chunkStart, chunkEnd;
    DMEditText editText;
    
    TextSplitter textNavigator;
    boolean chunkMode = false;
    
    /**
     * markStart is the selection anchor in field coordinates, or -1 when no mark is set. While a
     * mark is set, moves stretch a highlight between the anchor and the cursor instead of moving a
     * one-character highlight.
     */
    int markStart = -1;
    
    IFileOperation fileOperation;
    
    Uri fileUri;
    
    /**
     * lastSpeakText and lastSpeakId belong to speakIfChanged. The id drops back to -1 when the
     * speech callback fires, so the same text may be spoken again after that.
     */
    String lastSpeakText;
    int lastSpeakId;
    String lastSearchText; 
    
    /**
     * onRefresh and every edit set modified, and a successful save clears it. The back key and
     * confirmSaveThen use it to decide whether to ask about saving.
     */
    boolean modified = false;
    
    /**
     * reloadNeeded is set when the settings screen or the teleprompter is launched. onResume then
     * builds a new TextSplitter and applies its text size.
     */
    boolean reloadNeeded = false;
    
    /**
     * suppressTitleSpeak starts true, so the first onResume does not talk over announceContent.
     * onActivityResult sets it again before a save, because saveToFile speaks the title itself.
     */
    private boolean suppressTitleSpeak = true;
    
    /**
     * lineSearched is set by a segment-wise move and cleared by a character move. While it is set,
     * backspace deletes the whole segment around the cursor instead of one character.
     */
    boolean lineSearched = false;
    String defaultFileName;
    
    //-1,没有.
    //0 编辑内容为空.
    //1 从剪贴板中进行编辑
    //2 从粘贴板管理中进行编辑.
    int editState = -1;
    /**
     * originalContent is the clipboard text as it was opened. Back compares it with the field to
     * decide whether to offer an update, and it is replaced after every successful update.
     */
    String originalContent = null;

    // 按键事件处理
    private KeyEventHandler keyHandler = new KeyEventHandler();

    /**
     * The intent is static and shared by all instances, and onCreate pins its package each time
     * before binding.
     */
    private final static Intent downloadIntent = new Intent("com.elvator.SystemOptionService.fordownload");
    
    /**
     * fileOperation is non-null only while the file service is bound. saveToFile writes through it
     * when it is present and falls back to a local FileWriter otherwise.
     */
    private final ServiceConnection dmOptionConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            fileOperation = IFileOperation.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            fileOperation = null;
        }
    };
    
    /**
     * This connection hands the speech binder to the SpeakManager singleton and clears it on
     * disconnect, so every later speak call goes through that binder.
     */
    ServiceConnection phoneAppConnection = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            SpeakManager.getInstance().setService(null);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            SpeakManager.getInstance().setService(service);
        }
    };
    
    //跳转标识.
    private boolean requestResult = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listlayout);

        downloadIntent.setPackage("com.elvator.dmoption");
        bindService(downloadIntent, dmOptionConnection,  BIND_AUTO_CREATE);
        
        editText = (DMEditText)findViewById(R.id.titleViewId);
        textNavigator = new TextSplitter(false);
        
        Intent intent = getIntent();
        
        // The speech service is bound only when SpeakManager has none yet and both required
        // packages are installed, which keeps a second editor from binding again.
        if (SpeakManager.getInstance().getService() == null && DeviceInfo.isPackageInstalled(this, getPackageName()) && 
                    DeviceInfo.isPackageInstalled(this, "com.elvator.phoneapp"))
        {
            Intent intentt = new Intent("com.elvator.phoneapp.SpeakServiceForApp");
            intentt.setPackage("com.elvator.phoneapp");
            bindService(intentt, phoneAppConnection, Context.BIND_AUTO_CREATE);
        }
        
        if (intent.hasExtra("EnterString"))
        {
            emptyPromptText = intent.getStringExtra("EnterString");
        }
        
        noteId = intent.getIntExtra("NoteId", -1);
        requestResult = intent.getBooleanExtra("RequestResult", false);
        
        // The TextSize extra wins. Without it the size comes from the TextSplitter built from the
        // saved settings, as onResume does again after settings change.
        float fontSize;
        if (intent.hasExtra("TextSize"))
        {
            fontSize = intent.getFloatExtra("TextSize", 14f);
        }
        else
        {
            fontSize = textNavigator.getTextSize();
        }
        editText.setTextSize(fontSize);

        if (intent.hasExtra("ContentDetail"))
        {
            String content = intent.getStringExtra("ContentDetail");
            editText.setText(content);
            
            announceContent();
            // An empty string means new text, so state 0 switches to typing at once. The named
            // clipboard screen gives state 1 and keeps the original text for comparison on back.
            if (TextUtils.isEmpty(content))
            {
                editState = 0;
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                InputMethodManager inputMgr = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(editText, 0);
            }
            else if (TextUtils.equals("剪贴板编辑器界面", emptyPromptText))
            {
                editState = 1;
                originalContent = content;
            }
            
            // This test runs after the ones above, so a clipboard_type extra always yields state
            // 2, even for empty content.
            if (intent.hasExtra("clipboard_type"))
            {
                editState = 2;
                originalContent = content;
                clipId = intent.getIntExtra("_id", -1);
                clipType = intent.getIntExtra("clipboard_type", -1);
            }
            
        }
        else if (intent.hasExtra("ContentFile"))
        {
            String path = intent.getStringExtra("ContentFile");

            File file = new File(path);
            if (file.isFile())
            {
                this.currentFile = file;
                this.fileUri = intent.getData();
                
                // The read runs off the main thread. fullText is assigned in doInBackground and
                // used only in onPostExecute, after the task has finished.
                AsyncTask<Void, Integer, Boolean> readFileTask = new AsyncTask<Void, Integer, Boolean>() 
                {
                    @Override
                    protected Boolean doInBackground(Void... args)
                    {
                        String result = FileUtil.readFileContent(currentFile.getAbsolutePath());
                        if (result != null)
                        {
                            ContentDetailEditor.this.fullText = new StringBuilder(result);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    protected void onPostExecute(Boolean result)
                    {
                        if (result)
                        {
                            // 过长的文本只加载其中一段
                            if (fullText.length() > 50000)
                            {
                                // For example, a 120000-character file shows 0..50000 in the
                                // field, and the rest waits in fullText until the cursor reaches
                                // the window edge.
                                chunkMode = true;
                                loadChunk(0, 50000);
                            }
                            else
                            {
                                editText.setText(fullText);
                            }
                            editText.setSelection(0);
                            // 回到上次的阅读位置: {段首, 段尾, 光标}
                            RecentFiles history = getHistory();
                            history.addHistory(currentFile.getAbsolutePath());
                            // Opening the file first records it in the recent list. A saved window
                            // is reused only if it starts after 0 and ends within the text. For
                            // example, {30000, 80000, 120} on a 100000-character file loads
                            // 30000..80000 and highlights character 120 of that window.
                            int[] readPosition = history.getReadPosition(currentFile);
                            if (readPosition != null)
                            {
                                if (readPosition[0] > 0 && readPosition[1] > readPosition[0] && fullText.length() >= readPosition[1])
                                {
                                    loadChunk(readPosition[0], readPosition[1]);
                                }
                                // The saved cursor is applied only when it lies inside what is now
                                // loaded. Otherwise the cursor stays at 0.
                                if (editText.length() > readPosition[2])
                                {
                                    editText.setSelection(readPosition[2], readPosition[2] + 1);
                                }
                            }

                            announceContent();
                        }
                        else
                        {
                            AppConfig.logWarning("读取文件失败!");
                            finish();
                        }
                    }
                };

                // From API 14 the task runs on its own new cached thread pool instead of the
                // default executor. Older systems use plain execute.
                if (Build.VERSION.SDK_INT >= 14) {
                    readFileTask.executeOnExecutor(Executors.newCachedThreadPool());
                } else {
                    readFileTask.execute();
                }
            }
            else
            {
                // A missing file or missing extras finish the activity. The return skips gesture
                // and key setup for an activity that is already closing.
                AppConfig.logWarning("文件不存在!");
                finish();
                return;
            }
        }
        else
        {
            finish();
            return;
        }
        
        // Flings repeat the d-pad bindings: vertical flings step by segment and horizontal flings
        // step by character.
        GestureHandler gestureListener = new GestureHandler(this, editText) 
        {
            @Override
            public boolean onFlingDown()
            {
                moveByWord(1, false);
                return true;
            }

            @Override
            public boolean onFlingUp()
            {
                moveByWord(-1, false);
                return true;
            }

            @Override
            public boolean onFlingLeft()
            {
                moveByChar(-1);
                return true;
            }

            @Override
            public boolean onFlingRight()
            {
                moveByChar(1);
                return true;
            }
        };
        gestureListener.attach();
        gestureListener.setEnabled(true);
        
        // 注册按键事件
        this.keyHandler.setKeyHandler(new KeyHandler() {

            @Override
            public boolean onKeyShortPress(int keyCode)
            {
                // Short presses mirror the gestures. Centre starts editing (a dialog when a mark
                // is set, otherwise the soft keyboard), and DEL runs deleteBackward.
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        moveByChar(-1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        moveByChar(1);
                        break;
                    case KeyEvent.KEYCODE_DPAD_UP:
                        moveByWord(-1, false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        moveByWord(1, false);
                        break;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        startEditing(false);
                        break;
                    case KeyEvent.KEYCODE_DEL:
                        deleteBackward();
                        break;
                }
                return false;
            }

            @Override
            public boolean onKeyLongPress(int keyCode, KeyEvent event)
            {
                // A long centre press sets or clears the mark, and a long menu press opens the
                // edit menu. A long left press opens settings and sets reloadNeeded, so onResume
                // applies the new text size.
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                        toggleSelectionStart();
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        showSuperEditMenu();
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        DMEditorSettings.start(ContentDetailEditor.this, false);
                        reloadNeeded = true;
                        break;
                }
                return false;
            }
        });
        this.editText.setInputListener(this);
    }
    
    /**
     * fileOperation is non-null only after onServiceConnected, so the file service is unbound only
     * when the connection was actually made.
     */
    @Override
    protected void onDestroy()
    {
        if (fileOperation != null)
        {
            unbindService(dmOptionConnection);
        }
        super.onDestroy();
    }

    /**
     * loadChunk and setSelection below make the field report selection changes again. The guard
     * keeps those nested reports from loading yet another window.
     */
    private boolean selectionGuard = false;
    @Override
    public final void onSelectionChanged(int start, int end)
    {
        // Only a collapsed cursor sitting at either end of the window shifts it. onDismiss2 runs
        // first so edits in the old window reach fullText before the field is replaced.
        if (chunkMode)
        {
            // 光标到达已加载段的边缘时加载相邻的内容.
            if (!selectionGuard && start == end)
            {
                selectionGuard = true;
                
                // Example: fullText is 120000 long and the window is 50000..100000 with the cursor
                // at 0. Then s is 25000, 25000..75000 is loaded, and the cursor goes to 25000, the
                // same document character.
                if (start == 0 && chunkStart > 0)
                {
                    onDismiss2();
                    int oldStart = chunkStart;
                    int s = Math.max(0, oldStart - 25000);
                    loadChunk(s, Math.min(fullText.length(), s + 50000));
                    editText.setSelection(oldStart - s);
                }
                else if (end == editText.getText().length() && chunkEnd < fullText.length())
                {
                    // Example: the window is 0..50000 in a 120000 text and the cursor is at the
                    // end. Then e is 75000 and s is 25000, and the cursor goes to 50000 - 25000 =
                    // 25000, the same document position.
                    onDismiss2();
                    int oldEnd = chunkEnd;
                    int e = Math.min(fullText.length(), oldEnd + 25000);
                    int s = Math.max(0, e - 50000);
                    loadChunk(s, e);
                    editText.setSelection(oldEnd - s);
                }
                
                selectionGuard = false;
            }
        }
    }
    
    /**
     * The field calls this on every content change, so any typing or deletion makes back and
     * confirmSaveThen ask before leaving.
     */
    @Override
    public final void onRefresh()
    {
        modified = true;
    }
    
    /**
     * The current window replaces its old span in fullText, and chunkEnd moves by the length
     * change. For example, window 1000..2000 now holding 1010 characters makes chunkEnd 2010.
     * Outside chunk mode nothing happens.
     */
    @Override
    public final void onDismiss2()
    {
        if (chunkMode)
        {
            final Editable content = editText.getText();
            fullText.replace(chunkStart, chunkEnd, content.toString());
            chunkEnd = chunkStart + content.length();
        }
    }
    
    /**
     * Callers must pass 0 <= s <= e <= fullText.length(). The field's contents are replaced whole,
     * and markStart and the selection are not shifted here, so callers adjust them.
     */
    final void loadChunk(int s, int e)
    {
        chunkStart = s;
        chunkEnd = e;
        CharSequence subSequence = fullText.subSequence(chunkStart, chunkEnd);
        final Editable content = editText.getEditableText();
        content.replace(0, content.length(), subSequence);
    }
    
    /**
     * Only RESULT_OK results are handled. A cancelled picker, save or teleprompter leaves the
     * editor unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            if (requestCode == FILE_SELECT_CODE)
            {
                String path = data.getStringExtra("FilePathName");

                File file = new File(path);
                // A .txt pick remembers its folder and reopens this editor on the file. Any other
                // extension goes to the companion reader app and this editor closes.
                if (path.toLowerCase(Locale.ENGLISH).endsWith(".txt"))
                {
                    SpeakManager.getInstance().setString("super_editor_last_folder", file.getParent());
                    
                    ContentDetailEditor.launchForFile(this, file);
                    finish();
                }
                else
                {
                    try 
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setPackage("com.elvator.phoneapp");
                        Uri uri;

                        if (android.os.Build.VERSION.SDK_INT >= 24)
                        {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
                        }
                        else
                        {
                            uri = Uri.fromFile(file);
                        }

                        //设置intent的data和Type属性。
                        intent.setDataAndType(uri, path.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? "application/pdf" : "application/msword");

                        intent.putExtra("url", file.getAbsolutePath());
                        intent.putExtra("title", file.getName());
                        intent.putExtra("isLocal", true);

                        //跳转到新的页面
                        startActivity(intent);

                        finish();
                    }
                    catch (Exception e)
                    {
                        // When starting the external viewer fails for any reason, the user hears
                        // an install prompt and this editor stays open.
                        SpeakManager.getInstance().speak("请安装新版慧读安卓后再试！");
                        e.printStackTrace();
                    }
                }
            }
            else if (requestCode == FILE_SAVE_CODE || requestCode == FILE_SAVE_EXIST_CODE)
            {
                String path = data.getStringExtra("FilePathName");
                if (path == null)
                {
                    return;
                }
                // The directory selector is closing, so onResume is told not to speak the title.
                // saveToFile speaks it in its finally block instead.
                suppressTitleSpeak = true;
                File file = new File(path);
                // The selector returns a folder, and the file name comes from defaultFileName set
                // in inputTitleAndSave. An exit-time save used FILE_SAVE_EXIST_CODE, so the editor
                // then closes after saving.
                if (file.isDirectory())
                {
                    file = new File(file, defaultFileName);
                    saveToFile(file, true, requestCode == FILE_SAVE_EXIST_CODE);
                }
                else
                {
                    AppConfig.logWarning("无法写入选择的目录");
                }
            }
            else if (requestCode == NOTE_CODE)
            {
                int id = data.getIntExtra("noteId", -1);
                if (id != -1)
                {
                    this.noteId = id;
                }
            }
            else if (FOCUS_POSITION == requestCode)
            {
                // The teleprompter returns the start of the last shown segment. That is a fullText
                // offset in chunk mode and a field offset otherwise, which matches how
                // moveCursorTo reads it.
                int searchIndex = data.getIntExtra("focusIndex", -1);
                if (searchIndex != -1)
                {
                    moveCursorTo(searchIndex);
                }
            }
        }
    }
    
    /**
     * In chunk mode the index is a document offset. A window of up to 50000 characters starting
     * 25000 before it is loaded. For example, 80000 loads 55000..105000 and highlights local
     * 25000. Index 58000 in a 60000 text loads 33000..60000.
     */
    private void moveCursorTo(int searchIndex)
    {
        if (chunkMode)
        {
            int start = Math.max(0, searchIndex - 25000);
            int end = Math.min(fullText.length(),  start + 50000);
            
            loadChunk(start, end);
            searchIndex -= start;
        }
        editText.setSelection(searchIndex, searchIndex + 1);
    }

    /**
     * The history object is created only on demand. A file load or the history menu creates it,
     * and onPause skips saving progress while it is still null.
     */
    final RecentFiles getHistory()
    {
        if (historyRecords == null)
        {
            historyRecords = new RecentFiles();
        }
        return historyRecords;
    }
    
    // 一秒内重复按返回键不作处理
    private long lastBackTime = -1;
    
    /**
     * Branches run in order: leave typing mode, hand back the result, file or note changed, new
     * text typed, clipboard changed, plain back. Presses less than 1000 ms after leaving typing
     * mode are ignored.
     */
    @Override
    public void onBackPressed()
    {
        long cur = SystemClock.elapsedRealtime();
        if (Math.abs(cur - lastBackTime) >= 1000L)
        {
            // The first back while typing only switches the field out of input mode and starts the
            // one-second window.
            if (editText.isTextInput())
            {
                lastBackTime = cur;
                editText.setInputType(InputType.TYPE_NULL);
                
                return;
            }
            // 以获取结果方式启动时，把内容交回调用方.
            if (requestResult)
            {
                // If building the result throws, control falls through to the save prompts below
                // instead of closing.
                try
                {
                    Intent data = new Intent();
                    data.putExtra("ContentDetail", editText.getText().toString());
                    this.setResult(RESULT_OK, data);
                    finish();
                    return;
                }
                catch (Exception e)
                {
                }
            }
            
            // A changed file or note is offered for overwrite. Declining closes without saving.
            // Accepting saves and closes on success, and failure messages keep the editor open.
            if ((currentFile != null || noteId != -1) && modified)
            {
                ConfirmDialog confirmDlg = new ConfirmDialog(ContentDetailEditor.this,"当前内容已经被修改，确定保存吗？保存后，原有内容将被覆盖，不可撤销。");
                confirmDlg.setResultListener(new ResultListener()
                {
                    @Override
                    public void onResult(boolean confirmed)
                    {
                        if (!confirmed)
                        {
                            finish();
                            return;
                        }
                        if (currentFile != null)
                        {
                            saveToFile(currentFile, false, true);
                        }
                        else
                        {
                            saveToNote(null, true);
                        }
                    }
                });
                
                confirmDlg.show();
            }
            else if (editState == 0 && !TextUtils.isEmpty(editText.getText()))
            {
                // New text typed into an empty editor asks for a file name and then a folder, and
                // closes after the save.
                ConfirmDialog.showConfirm(ContentDetailEditor.this, "您已经对内容进行了修改，是否现在保存?", new ResultListener()
                {
                    @Override
                    public void onResult(boolean confirmed)
                    {
                        if (!confirmed)
                        {
                            finish();
                            return;
                        }
                        inputTitleAndSave(false, true);
                    }
                });
            }
            else if ((editState == 1 || editState == 2) && !TextUtils.equals(originalContent, editText.getText()))
            {
                // Accepting writes back through updateClip for stored clips (state 2) or through
                // updateClipboard for system clipboard text (state 1). Both close only on success.
                ConfirmDialog confirmDlg = new ConfirmDialog(ContentDetailEditor.this,"您对剪贴板内容进行了修改，是否更新？");
                confirmDlg.setResultListener(new ResultListener()
                {
                    @Override
                    public void onResult(boolean confirmed)
                    {
                        if (!confirmed)
                        {
                            finish();
                            return;
                        }
                        if (editState == 2)
                        {
                            updateClip(true);
                        }
                        else
                        {
                            updateClipboard(true);
                        }
                    }
                });
                confirmDlg.show();
            }
            else
            {
                AppConfig.logWarning("返回");
                super.onBackPressed();
            }
        }
    }
    
    /**
     * With bSaveAs set and the target existing, the user confirms first, and the method calls
     * itself with bSaveAs false. Otherwise it writes at once. finishAfter chooses between closing
     * the activity and staying with the document-editor screen name.
     */
    @SuppressLint("NewApi")
    private void saveToFile(final File file, final boolean bSaveAs, final boolean finishAfter)
    {
        if (bSaveAs && file.exists())
        {
            ConfirmDialog.showConfirm(ContentDetailEditor.this, file.getName() + "已经存在,请确认是否覆盖", new ResultListener()
            {
                @Override
                public void onResult(boolean confirmed)
                {
                    if (!confirmed)
                    {
                        return;
                    }
                    saveToFile(file, false, finishAfter);
                }
            });
            return;
        }
        try 
        {
            File parentFile = file.getParentFile();
            // When the parent folder does not exist yet, free space is measured on the
            // grandparent. The check compares with the target's current size, which File.length()
            // reports as 0 for a file that does not exist.
            File spaceDir = parentFile.isDirectory() ? parentFile : parentFile.getParentFile();
            
            if (spaceDir.getUsableSpace() < file.length())
            {
                AppConfig.logWarning("保存失败,存储空间不足");
                return;
            }
            
            // When the file service is bound, the text is streamed to it through an open handle in
            // buffer-sized pieces, and the handle is closed afterwards. Otherwise a local
            // FileWriter writes it.
            if (fileOperation != null)
            {
                final byte[] buffer = new byte[1025];
                
                // Chunk mode writes fullText, the whole document, rather than only the loaded
                // window. getBytes uses the platform default charset.
                final String content = (chunkMode ? fullText : editText.getText()).toString();
                final ByteArrayInputStream stream = new ByteArrayInputStream(content.getBytes());

                int handle = fileOperation.openRemoteFile(file.getAbsolutePath(), false);
                while (true)
                {
                    final int length = stream.read(buffer);
                    if (length == -1)
                    {
                        break;
                    }

                    fileOperation.writeRemoteFile(handle, buffer, 0, length);
                }
                fileOperation.closeRemoteFile(handle);
                stream.close();
            }
            else
            {
                // The local path creates missing parent folders before FileWriter opens the file.
                if (!parentFile.exists())
                {
                    parentFile.mkdirs();
                }
                
                FileWriter fw = new FileWriter(file);

                if (chunkMode)
                {
                    fw.append(fullText);
                }
                else
                {
                    fw.append(editText.getText());
                }
                fw.flush();
                fw.close();
            }
            
            // The folder name decides which success message is spoken. Both messages report the
            // same write.
            if (currentFile != file && parentFile.getAbsolutePath().contains("/点明记事"))
            {
                AppConfig.logWarning("保存成功, 文件被保存在根目录、慧读记事目录下");
            }
            else
            {
                AppConfig.logWarning("保存成功");
            }
            // After a successful write, the file becomes the current document and editState goes
            // back to -1, so a later back press no longer offers a clipboard update or a new-file
            // save.
            modified = false;
            currentFile = file;
            
            editState = -1;
            if (currentFile == null && noteId != -1)
            {
                 noteId = -1;
            }
            
            if (finishAfter)
            {
                finish();
            }
            else
            {
                emptyPromptText = "文档编辑器界面";
            }
        }
        catch (Exception e) 
        {
            AppConfig.logWarning("保存失败");
            return;
        }
        finally
        {
            // This runs on every exit from the try, including the low-space return and failures,
            // so a staying editor always re-announces its screen. The overwrite confirmation path
            // returns before the try and does not speak.
            if (!finishAfter)
            {
                speakTitle();
            }
        }
    }

    /**
     * A non-null title means a new note: category, creation date, title and the deletion flag are
     * filled. A null title, from the back and confirm paths, updates only content and modification
     * time.
     */
    private void saveToNote(String title, boolean finishAfter)
    {
        CharSequence text = editText.getText();
        Uri uri = Uri.parse("content://dmnote/note");
        ContentResolver contentResolver = getContentResolver();
        ContentValues values = new ContentValues();
        // Timestamps are whole seconds since the epoch, cast to int.
        int now = (int) (new Date().getTime() / 1000L);
        if (title != null)
        {
            values.put("category", "未分组");
            values.put("cdate", Integer.valueOf(now));
            values.put("title", title);
            values.put("del", Integer.valueOf(0));
        }
        values.put("content", text.toString());
        values.put("mdate", Integer.valueOf(now));
        try
        {
            // An existing noteId updates that row. Otherwise the id is parsed from the last path
            // segment of the inserted URI, so a URI ending in /42 gives 42. A provider error or
            // non-numeric segment reaches the fallback below.
            if (noteId != -1)
            {
                contentResolver.update(uri, values, "id=" + noteId, null);
            }
            else
            {
                noteId = Integer.valueOf(contentResolver.insert(uri, values).getLastPathSegment());
            }
            modified = false;
            editState = -1;
            if (finishAfter)
            {
                finish();
                AppConfig.logWarning("已保存,");
            }
            else
            {
                emptyPromptText = "记事编辑器界面";
                AppConfig.logWarning("已保存," + emptyPromptText);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 无法直接写入时交给记事应用保存
            try
            {
                // The same values and id are handed to the note app's save screen. Its NOTE_CODE
                // result delivers the assigned id, which onActivityResult stores. State is reset
                // here without waiting for that result.
                Intent intent = new Intent();
                intent.setClassName("com.elvator.notepad", "com.elvator.notepad.NoteSaveActivity");
                intent.putExtra("note", values);
                intent.putExtra("id", noteId);
                startActivityForResult(intent, NOTE_CODE);
                modified = false;
                editState = -1;
                if (finishAfter)
                {
                    finish();
                }
                else
                {
                    emptyPromptText = "记事编辑器界面";
                    AppConfig.logWarning("已保存,");
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
                AppConfig.log("保存失败，请在设置中允许慧读记事自启动后再试!");
            }
        }
    }

    /**
     * asNote chooses between saving to the note provider and saving to a .txt file through the
     * directory selector. finishAfter is carried through, via the request code on the file path,
     * to decide whether the editor closes afterwards.
     */
    private void inputTitleAndSave(final boolean asNote, final boolean finishAfter)
    {
        final String name;
        if (asNote)
        {
            name = "标题";
        }
        else
        {
            name = "文件名";
        }
        final TextInputDialog inputDialog = new TextInputDialog(this,
                "请输入" + name + "，如果不输入，将截取文本内容第一句最长前16个字作为" + name + "。")
        {
            @Override
            public void onBackPressed()
            {
                super.onBackPressed();
                speakTitle();
            }
        };
        inputDialog.setInitialText("");
        inputDialog.setInputType(1);
        inputDialog.setResultListener(new ResultListener()
        {
            @Override
            public void onResult(boolean confirmed)
            {
                if (!confirmed)
                {
                    speakTitle();
                    return;
                }
                inputDialog.dismiss();
                String title = inputDialog.getText();
                if (TextUtils.isEmpty(title))
                {
                    // An empty title is taken from the trimmed text up to its first punctuation
                    // mark or newline, cut to 16 characters. For example, "Hello, world" gives
                    // "Hello".
                    String sentence = editText.getText().toString().trim().split("[\\p{P}\\n]", 2)[0];
                    title = sentence.substring(0, Math.min(16, sentence.length()));
                }
                if (asNote)
                {
                    saveToNote(title, finishAfter);
                }
                else
                {
                    // This name is what onActivityResult appends to the folder the selector
                    // returns.
                    defaultFileName = title + ".txt";
                    Intent intent = new Intent(ContentDetailEditor.this, DirectorySelector.class);
                    intent.putExtra("EnterString", "文件管理器");
                    intent.putExtra("File4Save", true);
                    intent.putExtra("FileName", defaultFileName);
                    // The request code is the only way finishAfter survives the trip through the
                    // selector.
                    startActivityForResult(intent, finishAfter ? FILE_SAVE_EXIST_CODE : FILE_SAVE_CODE);
                }
            }
        });
        inputDialog.show();
    }

    private void confirmSaveThen(final Runnable runnable)
    {
        // This reads as (no file and no note) or unmodified. In either case nothing needs saving,
        // and the action runs at once.
        if (currentFile == null && noteId == -1 || !modified)
        {
            runnable.run();
        }
        else
        {
            ConfirmDialog confirmDlg = new ConfirmDialog(this, "当前内容已经被修改，确定保存吗？保存后，原有内容将被覆盖，不可撤销。");
            confirmDlg.setResultListener(new ResultListener()
            {
                @Override
                public void onResult(boolean confirmed)
                {
                    if (!confirmed)
                    {
                        speakTitle();
                        return;
                    }
                    if (currentFile != null)
                    {
                        saveToFile(currentFile, false, false);
                    }
                    else
                    {
                        saveToNote(null, false);
                    }
                    // saveToFile with bSaveAs false and saveToNote run synchronously here. If
                    // modified is still true, the save failed and the pending action is dropped.
                    if (modified)
                    {
                        return;
                    }
                    runnable.run();
                }
            });
            confirmDlg.show();
        }
    }

    /**
     * Stored clips whose content equals the text as opened are deleted, and provider failures are
     * only logged. The edited text is then put on the system clipboard, and originalContent
     * follows so the next back sees no change.
     */
    private void updateClipboard(boolean finishAfter)
    {
        try
        {
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            getContentResolver().delete(uri, "content=?", new String[] {originalContent});
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        String content = editText.getText().toString();
        AppUtils.copyToClipboard(content, this);
        AppConfig.logWarning("更新成功。");
        originalContent = content;
        if (finishAfter)
        {
            finish();
        }
    }

    /**
     * For kind 0 the local clip row is updated by id. Success, meaning at least one row changed,
     * also sets an activity result carrying the new text, and with finishAfter the editor closes.
     */
    private void updateClip(final boolean finishAfter)
    {
        final String content = editText.getText().toString();
        if (clipType == 0)
        {
            ContentValues values = new ContentValues();
            values.put("content", content);
            Uri uri = Uri.parse("content://com.elvator.inputmethod/clips");
            if (getContentResolver().update(uri, values, "id=" + clipId, null) > 0)
            {
                originalContent = content;
                AppConfig.logWarning("更新成功");
                Intent data = new Intent();
                data.putExtra("ContentDetail", content);
                setResult(RESULT_OK, data);
                if (finishAfter)
                {
                    finish();
                }
            }
        }
        else
        {
            // Cloud items are checked before any request is sent: kind 2 allows 5000 characters
            // and kind 1 allows 300. A longer text is refused with a spoken message.
            int length = content.length();
            if (clipType == 2 && length > 5000)
            {
                AppConfig.log("同步失败，内容超出长度，云剪贴板最大长度为5000字!");
            }
            else if (clipType == 1 && length > 300)
            {
                AppConfig.log("同步失败，内容超出长度，云短语最大长度为300字!");
            }
            else
            {
                RequestDialog request = new RequestDialog(this, "更新");
                request.addHeader("content", content);
                request.addHeader("id", String.valueOf(clipId));
                request.addHeader("type", clipType == 1 ? "SENTENCE" : "CLIP");
                request.addHeader("token", AccountSession.getInstance().getAuthToken());
                request.addHeader("temp", String.valueOf(System.currentTimeMillis()));
                // The signature covers the parameters gathered so far, so secret_key must be added
                // last. Any header added after it would not be signed.
                request.addHeader("secret_key", SignatureHelper.signParams(this, request.getParams()));
                request.post(SpeakManager.getInstance().getString("supperedit_cloud_clip_url", "http://cloud.example:8080/api/cloud/addorupdateclip.do"), new RequestDialog.OnResultListener()
                {
                    @Override
                    public void onSuccess(String response)
                    {
                        originalContent = content;
                        AppConfig.logWarning("更新成功");
                        if (finishAfter)
                        {
                            finish();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sync needs a signed-in session. When logged out, the first device account of the app's type
     * is signed in, and on result code 200 the method calls itself again. With no accounts the
     * account chooser opens.
     */
    private void syncToCloudClipboard()
    {
        if (!AccountSession.isLoggedIn())
        {
            // 未登录时先用本机的第一个账号登录，成功后再同步；没有账号时打开账号选择
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.elvator.dmaccount");
            if (accounts != null && accounts.length > 0)
            {
                AccountSession.getInstance().login(this, accounts[0], getPackageName(), new ResultCodeListener()
                {
                    @Override
                    public void onResultCode(int resultCode)
                    {
                        if (resultCode == 200)
                        {
                            syncToCloudClipboard();
                        }
                        else
                        {
                            AppConfig.log("您需要登陆一个云帆账户,之后才能进行同步");
                        }
                    }
                });
                return;
            }
            AppConfig.logWarning("您需要先登录到青禾账号");
            AccountSession.startAccountChooser(this);
            return;
        }
        // Chunk mode is always refused, because such a text is longer than 50000 characters.
        // Otherwise the field text must be at most 5000 characters.
        if (!chunkMode && editText.getText().length() <= 5000)
        {
            RequestDialog request = new RequestDialog(this, "同步到云剪贴板");
            request.addHeader("content", editText.getText().toString());
            request.addHeader("type", "CLIP");
            request.addHeader("token", AccountSession.getInstance().getAuthToken());
            request.addHeader("temp", String.valueOf(System.currentTimeMillis()));
            request.addHeader("secret_key", SignatureHelper.signParams(this, request.getParams()));
            request.post(SpeakManager.getInstance().getString("supperedit_cloud_clip_url", "http://cloud.example:8080/api/cloud/addorupdateclip.do"), new RequestDialog.OnResultListener()
            {
                @Override
                public void onSuccess(String response)
                {
                    AppConfig.logWarning("同步成功");
                }
            });
        }
        else
        {
            AppConfig.log("同步失败，内容超出长度，云剪贴板最大长度为5000字!");
        }
    }
    
    /**
     * Dialogs created with this activity as their dismiss listener re-announce the screen name
     * when they close.
     */
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        speakTitle();
    }
    
    /**
     * The screen name is spoken, followed by at most 5000 characters of the loaded field starting
     * at the cursor.
     */
    final void announceContent()
    {
        final CharSequence text = editText.getText();
        int start = getCursorPosition();
        CharSequence sequence = text.subSequence(start, Math.min(text.length(), start + 5000));
        SpeakManager.getInstance().speakNow(this, emptyPromptText + "：" + sequence);
    }
    
    /**
     * With a mark set, the cursor is the moving end of the highlight. With mark 5 and highlight
     * 5..9 it is 8. With highlight 2..6 it is 2, because the start lies before the mark.
     */
    final int getCursorPosition()
    {
        int position;
        if (hasSelection())
        {
            position = editText.getSelectionStart();
            int selectionEnd = editText.getSelectionEnd();
            if (position >= markStart)
            {
                position = selectionEnd - 1;
            }
        }
        else
        {
            position = editText.getSelectionStart();
        }
        return position;
    }

    final boolean hasSelection()
    {
        return markStart != -1;
    }

    final CharSequence getSelectedText()
    {
        return editText.getText().subSequence(editText.getSelectionStart(),
                editText.getSelectionEnd());
    }

    private void speakSelection()
    {
        if (hasSelection())
        {
            AppConfig.log(getSelectedText().toString());
        }
    }
    
    /**
     * Clearing the mark leaves a one-character highlight on the moving end, pulled back one place
     * when it lies after the mark. Setting the mark anchors it at the selection start, and the
     * highlight colour changes to show the mode.
     */
    final void toggleSelectionStart()
    {
        if (hasSelection())
        {
            int position = getCursorPosition();

            //确保选区内都有文字.
            if (position > markStart)
            {
                position--;
            }
            
            markStart = -1;
            editText.setHighlightColor(0xFF00CC00);
            AppConfig.log("已取消选中");
            editText.setSelection(position, position + 1);
        }
        else
        {
            markStart = editText.getSelectionStart();
            editText.setHighlightColor(0xffff0000);
            AppConfig.log("已设置起始点");
        }
    }

    /**
     * The removed text is spoken first, then replaceSelection("") deletes it and keeps fullText in
     * step.
     */
    final void deleteSelection()
    {
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        AppConfig.log("删除" + DeviceInfo.formatTextForSpeech(editText.getText().subSequence(start, end).toString()));
         
        replaceSelection("");
    }

    /**
     * With a mark set, the marked range is deleted. After a segment-wise move, the segment holding
     * the character before the cursor goes. Otherwise a collapsed cursor deletes the previous
     * character and a one-character highlight deletes that character.
     */
    private void deleteBackward()
    {
        if (!hasSelection())
        {
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // When the cursor is collapsed, the segment is looked up from the character before it.
            // At offset 0 there is nothing to delete.
            if (lineSearched)
            {
                // 按词移动后删除光标所在的整个词
                if (start == end)
                {
                    if (start == 0)
                    {
                        AppConfig.log("到开头");
                        return;
                    }
                    start--;
                }
                int[] range = textNavigator.findCurrentSegment(editText, start);
                if (range[0] != -1)
                {
                    editText.setSelection(range[0], range[1]);
                    deleteSelection();
                    return;
                }
                AppConfig.log("到开头");
                return;
            }
            if (end <= start)
            {
                if (start <= 0)
                {
                    AppConfig.log("到开头");
                    return;
                }
                editText.setSelection(start - 1, start);
            }
        }
        deleteSelection();
    }
    
    /**
     * The mark is dropped and the edit is made in the field. In chunk mode the same change goes
     * into fullText, and chunkEnd moves by the length difference. For example, replacing local
     * 10..15 with "ab" at chunkStart 1000 changes fullText 1010..1015 and lowers chunkEnd by 3.
     */
    private void replaceSelection(String content)
    {
         int start = editText.getSelectionStart();
         int end = editText.getSelectionEnd();
         
         markStart = -1;
         editText.setSelection(start);
         editText.setHighlightColor(0xFF00CC00);
         editText.getText().replace(start, end, content);
         
         if (chunkMode)
         {
             fullText.replace(chunkStart + start, chunkStart + end, content);
             
             chunkEnd += content.length() - (end - start);
         }
          
         modified = true;
    }

    /**
     * Positions must be ascending and non-empty. Each replacement shifts later matches by the
     * length difference. For example, "ab" to "xyz" at {3, 10} edits 3..5 and then 11..13. Chunk
     * mode edits fullText, and moveCursorTo then reloads the window from it.
     */
    private void replaceAll(String word, String replacement, int[] positions)
    {
        int offset = 0;
        for (int i = 0; i < positions.length; i++)
        {
            int start = positions[i] + offset;
            int end = word.length() + start;
            if (chunkMode)
            {
                fullText.replace(start, end, replacement);
            }
            else
            {
                editText.getText().replace(start, end, replacement);
            }
            offset += replacement.length() - word.length();
        }
        modified = true;
        moveCursorTo(positions[0]);
        SpeakManager.getInstance().speakQueued("已替换");
    }

    // 文字输入框：确认时交回输入的文字，取消时执行 onCancel
    private void showInput(String title, String initialText, final Runnable onCancel, final TextResultListener listener)
    {
        // Null initial text becomes empty. The listener gets the typed text only on confirm, and
        // onCancel runs on any other outcome.
        final TextInputDialog dialog = new TextInputDialog(this, title);
        dialog.setInitialText(initialText == null ? "" : initialText);
        dialog.setInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setResultListener(new ResultListener()
        {
            @Override
            public void onResult(boolean confirmed)
            {
                if (confirmed)
                {
                    listener.onTextResult(dialog.getText());
                }
                else
                {
                    onCancel.run();
                }
            }
        });
        dialog.show();
    }

    private void startEditing(boolean quiet)
    {
        // With a mark set, the selected text is edited in a dialog. A changed result replaces the
        // selection, and the collapsed cursor goes back to where the selection began.
        if (hasSelection())
        {
            final String selected = getSelectedText().toString();
            final int selectionStart = editText.getSelectionStart();
            showInput("选区编辑界面", selected, new Runnable()
            {
                @Override
                public void run()
                {
                    speakTitle();
                }
            }, new TextResultListener()
            {
                @Override
                public void onTextResult(String text)
                {
                    if (!TextUtils.equals(selected, text))
                    {
                        replaceSelection(text);
                        editText.setSelection(selectionStart);
                    }
                }
            });
        }
        else
        {
            // Without a mark, the field switches to text input and the soft keyboard opens. quiet
            // suppresses the extra announcement spoken for the companion input method.
            AppConfig.logWarning("进入编辑状态。");
            if (!quiet && AppUtils.isElvatorInputMethod(this))
            {
                SpeakManager.getInstance().speakAsync("中文输入");
            }
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
        }
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        // The settings screen or the teleprompter may have changed the split settings and text
        // size, so a new splitter supplies them.
        if (reloadNeeded)
        {
            float fontSize;
            textNavigator = new TextSplitter(false);
            fontSize = textNavigator.getTextSize();
            editText.setTextSize(fontSize);
            reloadNeeded = false;
        }

        // The flag suppresses only the next resume's title announcement, and later resumes speak
        // it again.
        if (!suppressTitleSpeak)
        {
            speakTitle();
        }
        suppressTitleSpeak = false;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        // Only a file whose load created the history object records progress. The saved triple
        // matches the {start, end, cursor} that the load callback restores.
        if (currentFile == null || historyRecords == null)
        {
            return;
        }
        // 记录阅读进度
        int cursorPosition = getCursorPosition();
        historyRecords.saveReadPosition(currentFile, chunkStart, chunkEnd, cursorPosition);
    }

    final void speakTitle()
    {
        if (emptyPromptText != null)
        {
            // The screen name is cut after the first "界面" and the shortened value is kept. For
            // example, "文档编辑器界面，已保存" becomes "文档编辑器界面". A name without the marker, or with it at
            // index 0, is spoken unchanged.
            int index = emptyPromptText.indexOf("界面");
            if (index > 0)
            {
                emptyPromptText = emptyPromptText.substring(0, index + 2);
            }
        }
        SpeakManager.getInstance().speakAsync(emptyPromptText);
    }
    
    /**
     * searchSpeakId is the id of a chained reading utterance, or -1 when no chained reading is
     * running. speakListener continues only while it is set.
     */
    int searchSpeakId = -1;
    
    String lastSpeakWord;

    /**
     * The same text is not restarted while it is still being spoken, so repeated presses at the
     * start or end of the text do not stack up speech.
     */
    private void speakIfChanged(String text)
    {
        if (!TextUtils.equals(text, this.lastSpeakText) || lastSpeakId == -1)
        {
            this.lastSpeakText = text;
            this.lastSpeakId = SpeakManager.getInstance().speakWithCallback(0, text, new IndexChangeListener()
            {
                @Override
                public void onSelectionChanged(int id, int state)
                {
                    ContentDetailEditor.this.lastSpeakId = -1;
                    ContentDetailEditor.this.lastSpeakText = null;
                }
            });
        }
    }

    // 连续朗读时，读完一段后接着读下一段
    IndexChangeListener speakListener = new IndexChangeListener()
    {
        @Override
        public void onSelectionChanged(int id, int state)
        {
            // When a chained utterance finishes, the next segment is selected and spoken with this
            // listener again. The chain runs until moveByWord finds no further segment and speaks
            // the end notice.
            if (searchSpeakId != -1)
            {
                searchSpeakId = -1;
                moveByWord(1, true);
            }
        }
    };

    /**
     * position is a field offset. In chunk mode the window shifts when the target comes within
     * 5000 characters of an edge that still has more text beyond it. position and markStart are
     * then shifted into the new window before the highlight is set.
     */
    private void selectPosition(boolean forward, int position, boolean feedback)
    {
        if (chunkMode)
        {
            int absolute = chunkStart + position;
            if (forward)
            {
                // 接近已加载段的末尾时向后加载
                if (chunkEnd < fullText.length() && chunkEnd - absolute < 5000)
                {
                    // Forward example: window 0..50000 of 120000 and position 46000. The target
                    // goes to 56000, giving window 6000..56000 and shift -6000, so the position
                    // becomes 40000.
                    int length = fullText.length();
                    absolute += 10000;
                    int end = Math.min(length, absolute);
                    int start = Math.max(0, end - 50000);
                    if (hasSelection())
                    {
                        // With a mark, the window start is pulled back to keep at least 10000
                        // characters before the mark loaded, as long as the window still ends at
                        // end.
                        start = Math.max(0, Math.min(chunkStart + markStart - 10000, end - 50000));
                    }
                    int shift = chunkStart - start;
                    loadChunk(start, end);
                    position += shift;
                    if (hasSelection())
                    {
                        markStart += shift;
                    }
                }
            }
            else if (chunkStart > 0 && absolute - chunkStart < 5000)
            {
                // 接近已加载段的开头时向前加载
                absolute -= 10000;
                // Backward example: window 30000..80000 and position 3000, so absolute is 33000.
                // The window becomes 23000..73000 and the shift is 7000, so the position becomes
                // 10000.
                int start = Math.max(0, absolute);
                int end = Math.min(fullText.length(), start + 50000);
                // With a mark, the window end is pushed out to keep 10000 characters after the
                // mark loaded, even beyond 50000 characters.
                int chunkLimit = hasSelection() ? Math.min(fullText.length(), Math.max(chunkStart + markStart + 10000, 50000 + start)) : end;
                int shift = chunkStart - start;
                loadChunk(start, chunkLimit);
                position += shift;
                if (hasSelection())
                {
                    markStart += shift;
                }
            }
        }
        // The highlight includes the characters at both ends. Mark 5 and position 9 select 5..10,
        // and position 2 selects 2..6.
        if (hasSelection())
        {
            if (markStart >= position)
            {
                editText.setSelection(position, markStart + 1);
            }
            else
            {
                editText.setSelection(markStart, position + 1);
            }
        }
        else
        {
            editText.setSelection(position, position + 1);
        }
        if (feedback)
        {
            DeviceInfo.playFeedback(this);
            EffectType effectType = EffectType.EFFECT_TYPE_LINE_SWITCH;
            SpeakManager.getInstance().speakEffect(effectType);
        }
    }

    /**
     * step gives only the direction, and the loop repeats only to skip blank segments. It returns
     * whether the cursor reached a segment. autoRead chains spoken reading through speakListener,
     * while manual moves play feedback and set lineSearched.
     */
    private boolean moveByWord(int step, boolean autoRead)
    {
        boolean moved = false;
        while (step != 0)
        {
            int position = getCursorPosition();
            int[] range = textNavigator.findSegmentAt(editText, position, step);
            int start = range[0];
            // At either end a manual move speaks the current segment followed by an end or start
            // notice, and chained reading just reports the end.
            if (start == -1)
            {
                if (!autoRead)
                {
                    int[] current = textNavigator.findCurrentSegment(editText, position);
                    CharSequence sequence = current[0] == -1 ? "" : editText.getText().subSequence(current[0], current[1]);
                    speakIfChanged(new StringBuilder().append(sequence)
                            .append(step > 0 ? ",已到末尾" : ",已到开头").toString());
                }
                else
                {
                    AppConfig.log(",已到末尾");
                }
                break;
            }
            if (!autoRead)
            {
                lineSearched = true;
            }
            String word = editText.getText().subSequence(start, range[1]).toString();
            // Blank segments are selected silently and the loop continues from them, so the user
            // lands on the next segment with text.
            if (textNavigator.isBlankLine(word))
            {
                selectPosition(step > 0, start, false);
                continue;
            }
            selectPosition(step > 0, start, !autoRead);
            if (autoRead)
            {
                searchSpeakId = SpeakManager.getInstance().speakWithCallback(0, word, speakListener);
            }
            else
            {
                lastSpeakWord = word;
                AppConfig.log(word);
            }
            moved = true;
            break;
        }
        return moved;
    }

    /**
     * The move goes from the current cursor in the direction of step. Leaving the loaded text
     * speaks a boundary message, including the character count at the end, and returns false.
     * Carriage returns are stepped over without speaking.
     */
    private boolean moveByChar(int step)
    {
        boolean moved = false;
        while (step != 0)
        {
            int position = getCursorPosition() + step;
            if (position >= editText.getText().length())
            {
                speakIfChanged("已到末尾,共" + editText.getText().length() + "个字符");
                break;
            }
            if (position < 0)
            {
                speakIfChanged("已到开头");
                break;
            }
            lineSearched = false;
            lastSpeakWord = null;
            char ch = editText.getText().charAt(position);
            if (ch == '\r')
            {
                selectPosition(step > 0, position, false);
                continue;
            }
            selectPosition(step > 0, position, true);
            // Without a mark, a cursor on the first or last character of a number or link speaks
            // the whole item instead of the single character.
            if (!hasSelection())
            {
                // 光标位于号码、链接等整体内容的首尾时读出整体
                int selectionStart = editText.getSelectionStart();
                int[] range = TextSplitter.findLinkOrNumber(editText, selectionStart);
                if (range[0] != -1 && (selectionStart == range[0] || selectionStart == range[1] - 1))
                {
                    AppConfig.log(editText.getText().subSequence(range[0], range[1]).toString());
                    return true;
                }
            }
            AppConfig.log(DeviceInfo.formatForSpeech(ch));
            moved = true;
            break;
        }
        return moved;
    }

    /**
     * A local description of the character is spoken when one exists. Otherwise the character is
     * sent to the speech service for an explanation.
     */
    private void explainCurrentChar()
    {
        int position = getCursorPosition();
        if (position < editText.getText().length())
        {
            char ch = editText.getText().charAt(position);
            String explanation = DeviceInfo.describeChar(ch, true, true);
            if (explanation != null)
            {
                SpeakManager.getInstance().speak(explanation);
            }
            else
            {
                Intent intent = SpeakManager.newServiceIntent();
                intent.putExtra("speakNowWithExplanation", String.valueOf(ch));
                startService(intent);
            }
        }
    }

    /**
     * Any mark is cleared first. Reading then starts at the cursor, not at the segment start, and
     * continues through speakListener segment by segment.
     */
    private void readToSentenceEnd()
    {
        if (hasSelection())
        {
            toggleSelectionStart();
        }
        int selectionStart = editText.getSelectionStart();
        int[] range = textNavigator.findCurrentSegment(editText, selectionStart);
        if (range[0] != -1)
        {
            CharSequence sequence = editText.getText().subSequence(Math.max(range[0], selectionStart), range[1]);
            searchSpeakId = SpeakManager.getInstance().speakWithCallback(0, sequence.toString(), speakListener);
        }
        else
        {
            AppConfig.log(",已到末尾");
        }
    }

    private void startTeleprompter(List list)
    {
        // 拆分完成后的再次调用不受防连击限制
        if (list != null || !FastClickGuard.isFastClick())
        {
            // A null list starts an asynchronous split of the whole document, which is fullText in
            // chunk mode. The callback calls this method again with the finished list.
            if (list == null)
            {
                CharSequence sequence = chunkMode ? fullText : editText.getText();
                String reg = textNavigator.getCurrentSplitMode().getReg();
                textNavigator.splitText(this, sequence, reg, new ResultCallback()
                {
                    @Override
                    public void onResult(Object result)
                    {
                        if (result != null)
                        {
                            startTeleprompter((List) result);
                        }
                    }
                });
            }
            else
            {
                // 提词器从光标所在的段开始，返回时把光标移到最后停留的段
                int cursor = chunkStart + getCursorPosition();
                // The chosen item is the last one starting at or before the document cursor. For
                // items at 0, 120 and 300 and cursor 200, index is 1. An empty list passes -1.
                int index = 0;
                while (index + 1 < list.size() && ((MenuItem) list.get(index + 1)).position <= cursor)
                {
                    index++;
                }
                TeleprompterActivity.start(this, textNavigator, list, list.isEmpty() ? -1 : index, FOCUS_POSITION);
                reloadNeeded = true;
            }
        }
    }

    /**
     * The system chooser lets the user pick any app that accepts plain text.
     */
    private void share(String text)
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "选择分享途径"));
    }

    /**
     * The user confirms first, then the text goes to the translator app as its keyword extra.
     */
    private void translate(final String text)
    {
        ConfirmDialog.showConfirm(this, "翻译", new ResultListener()
        {
            @Override
            public void onResult(boolean confirmed)
            {
                if (!confirmed)
                {
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClassName("com.elvator.translator", "com.elvator.translator.Translator");
                intent.putExtra("KeyWord", text);
                startActivity(intent);
            }
        });
    }

    private void showSuperEditMenu()
    {
        if (!hasSelection())
        {
            int selectionStart = editText.getSelectionStart();
            int[] range = TextSplitter.findLinkOrNumber(editText, selectionStart);
            // A cursor on the first or last character of a link or number opens the quick actions
            // for that item instead of the edit menu.
            if (range[0] != -1 && (selectionStart == range[0] || selectionStart == range[1] - 1))
            {
                showQuickActions(null, editText.getText().subSequence(range[0], range[1]).toString());
                return;
            }
        }
        final CharSequence sequence = chunkMode ? fullText : editText.getText();
        // In chunk mode this is a document offset, because sequence is then fullText.
        final int position = chunkStart + editText.getSelectionEnd();
        int[] lines;
        if (TextUtils.isEmpty(sequence))
        {
            lines = new int[] {0, 0};
        }
        else
        {
            // 统计总行数和光标所在行
            Matcher matcher = Pattern.compile("\n").matcher(sequence);
            int count = 0;
            int current = 0;
            while (matcher.find())
            {
                count++;
                if (position >= matcher.end())
                {
                    current = count;
                }
            }
            if (sequence.charAt(sequence.length() - 1) != '\n')
            {
                count++;
            }
            lines = new int[] {count, current == 0 ? 1 : current + 1};
        }
        final int lineCount = lines[0];
        final int currentLine = lines[1];
        final String title;
        if (hasSelection())
        {
            title = "超级编辑选区菜单";
        }
        else
        {
            title = "超级编辑菜单";
        }
        // Menu item ids are fixed. The handlers switch on them, so the lists here and in
        // onItemSelected must change together.
        NavigationDialog.show(this, title, new ListPage()
        {
            @Override
            public String getTitle()
            {
                return title;
            }

            @Override
            public void loadItems(List<ListItem> items)
            {
                items.add(new MenuItem(0, "第" + currentLine + "行，共" + lineCount + "行"));
                items.add(new MenuItem(1, hasSelection() ? "取消选中" : "设置起始点"));
                items.add(new MenuItem(2, "编辑"));
                items.add(new MenuItem(3, "查找替换"));
                items.add(new MenuItem(4, "保存"));
                items.add(new MenuItem(5, "朗读"));
                items.add(new MenuItem(6, "分享"));
                items.add(new MenuItem(7, "翻译"));
                items.add(new MenuItem(8, "打开历史"));
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                switch (item.position)
                {
                case 0:
                    AppConfig.log(title + "，第" + currentLine + "行，共" + lineCount + "行");
                    break;
                case 1:
                    dialog.dismiss();
                    toggleSelectionStart();
                    break;
                case 2:
                    dialog.dismiss();
                    startEditing(false);
                    break;
                case 3:
                    showSearchMenu(dialog);
                    break;
                case 4:
                    showSaveMenu(dialog);
                    break;
                case 5:
                    showReadMenu(dialog);
                    break;
                case 6:
                    share(hasSelection() ? getSelectedText().toString() : sequence.toString());
                    break;
                case 7:
                    translate(hasSelection() ? getSelectedText().toString() : sequence.toString());
                    break;
                case 8:
                    showHistory(dialog);
                    break;
                }
            }
        }, this);
    }

    private void showSearchMenu(NavigationDialog navDialog)
    {
        ListPage navList = new ListPage()
        {
            @Override
            public String getTitle()
            {
                return "查找替换";
            }

            @Override
            public void loadItems(List<ListItem> items)
            {
                items.add(new MenuItem(0, "查找"));
                items.add(new MenuItem(1, "替换"));
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                inputSearchText(dialog, item.position == 1);
            }
        };
        // Without a parent dialog a new one is created, otherwise the search page is pushed onto
        // the open dialog.
        if (navDialog == null)
        {
            new NavigationDialog(this, navList);
        }
        else
        {
            navDialog.navigateTo(navList);
        }
    }

    private void showSaveMenu(NavigationDialog navDialog)
    {
        navDialog.navigateTo(new ListPage()
        {
            @Override
            public String getTitle()
            {
                return "保存";
            }

            @Override
            public void loadItems(List<ListItem> items)
            {
                items.add(new MenuItem(0, "保存为记事"));
                items.add(new MenuItem(1, "另存为文件"));
                items.add(new MenuItem(2, "同步到云剪贴板"));
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                switch (item.position)
                {
                case 0:
                    inputTitleAndSave(true, false);
                    break;
                case 1:
                    inputTitleAndSave(false, false);
                    break;
                case 2:
                    syncToCloudClipboard();
                    break;
                }
            }
        });
    }

    private void showReadMenu(NavigationDialog navDialog)
    {
        navDialog.navigateTo(new ListPage()
        {
            @Override
            public String getTitle()
            {
                return "朗读";
            }

            @Override
            public void loadItems(List<ListItem> items)
            {
                items.add(new MenuItem(0, "朗读选区"));
                items.add(new MenuItem(1, "朗读到句末"));
                items.add(new MenuItem(2, "字义解释"));
                items.add(new MenuItem(3, "提词器"));
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                // Every read action closes the menu first, so speech is not cut off by the menu
                // closing.
                dialog.dismiss();
                switch (item.position)
                {
                case 0:
                    speakSelection();
                    break;
                case 1:
                    readToSentenceEnd();
                    break;
                case 2:
                    explainCurrentChar();
                    break;
                case 3:
                    startTeleprompter(null);
                    break;
                }
            }
        });
    }

    /**
     * Each item's position is an offset that moveCursorTo accepts, a document offset in chunk
     * mode.
     */
    private void showItemList(NavigationDialog navDialog, final List<MenuItem> items)
    {
        navDialog.navigateTo(new ListPage()
        {
            @Override
            public String getTitle()
            {
                return "结果列表";
            }

            @Override
            public void loadItems(List<ListItem> list)
            {
                list.addAll(items);
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                dialog.dismiss();
                moveCursorTo(item.position);
            }
        });
    }

    private void showHistory(NavigationDialog navDialog)
    {
        final RecentFiles history = getHistory();
        if (history.isHistoryEmpty())
        {
            AppConfig.log("没有打开历史记录");
        }
        else
        {
            navDialog.navigateTo(new ListPage()
            {
                @Override
                public String getTitle()
                {
                    return "打开历史";
                }

                @Override
                public void loadItems(List<ListItem> items)
                {
                    List<String> paths = history.getHistory();
                    for (int i = 0; i < paths.size(); i++)
                    {
                        items.add(new MenuItem(i, paths.get(i)));
                    }
                    items.add(new MenuItem(-1, "清空文件历史"));
                }

                @Override
                public void onItemSelected(NavigationDialog dialog, MenuItem item)
                {
                    // Item ids are indexes into the history list, and -1 is the clear entry. The
                    // file opens only after any unsaved edits are saved or declined.
                    if (item.position == -1)
                    {
                        confirmDeleteHistory(dialog, history, null);
                        return;
                    }
                    final File file = new File(history.getHistory().get(item.position));
                    confirmSaveThen(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            launchForFile(ContentDetailEditor.this, file);
                            finish();
                        }
                    });
                }
            });
        }
    }

    /**
     * A null path clears the whole history, otherwise only that entry is removed. The history page
     * is then pushed again so it shows the new list.
     */
    private void confirmDeleteHistory(final NavigationDialog navDialog, final RecentFiles history, final String path)
    {
        ConfirmDialog.showConfirm(this,
                path != null ? "确定要删除该条历史记录吗？" : "确定要清空所有文件历史吗？",
                new ResultListener()
                {
                    @Override
                    public void onResult(boolean confirmed)
                    {
                        if (!confirmed)
                        {
                            return;
                        }
                        if (path != null)
                        {
                            history.removeHistory(path);
                        }
                        else
                        {
                            history.clearHistory();
                        }
                        showHistory(navDialog);
                    }
                });
    }

    /**
     * Replace mode asks twice: first for the search text, then for the replacement. Cancelling
     * either dialog speaks the screen name.
     */
    private void inputSearchText(final NavigationDialog navDialog, final boolean replace)
    {
        final Runnable cancelCallback = new Runnable()
        {
            @Override
            public void run()
            {
                speakTitle();
            }
        };
        showInput("请输入查找的内容", null, cancelCallback, new TextResultListener()
        {
            @Override
            public void onTextResult(final String text)
            {
                if (replace)
                {
                    showInput("请输入替换的内容", null, cancelCallback, new TextResultListener()
                    {
                        @Override
                        public void onTextResult(String replacement)
                        {
                            searchText(navDialog, true, text, replacement);
                        }
                    });
                }
                else
                {
                    searchText(navDialog, false, text, null);
                }
            }
        });
    }

    /**
     * All non-overlapping matches are collected. Chunk mode searches fullText, so result positions
     * are document offsets. Each result gets a 1-based line and column and a context snippet.
     * Choosing a result moves the cursor there or, in replace mode, replaces that one occurrence.
     */
    private void searchText(final NavigationDialog navDialog, final boolean replace, final String word, final String replacement)
    {
        final List<MenuItem> results = new ArrayList<>();
        List<Integer> positions = new ArrayList<>();
        Editable text = editText.getText();
        StringBuilder content;
        if (chunkMode)
        {
            content = fullText;
        }
        else
        {
            content = new StringBuilder(text);
        }
        int from = 0;
        while (true)
        {
            int indexOf = content.indexOf(word, from);
            // Searching continues after the end of each match. "aa" in "aaa" matches only at 0. An
            // empty word ends the loop at once and yields no results.
            if (indexOf == -1 || word.length() == 0)
            {
                break;
            }
            positions.add(Integer.valueOf(indexOf));
            from = indexOf + word.length();
        }
        if (!positions.isEmpty())
        {
            // Each newline closes a line spanning lineStart up to and including that newline.
            // Matches are assigned to the line containing their start.
            int lineEnd = 0;
            int length = content.length();
            Pattern pattern = Pattern.compile("\n");
            int line = 1;
            Matcher matcher = pattern.matcher(content);
            int lineStart = 0;
            while (matcher.find())
            {
                lineEnd = matcher.end();
                for (Integer position : positions)
                {
                    if (position.intValue() >= lineStart && position.intValue() < lineEnd)
                    {
                        int column = position.intValue() - lineStart + 1;
                        // 结果前后各取最多20个字，遇到标点或换行截止
                        int before = Math.max(0, position.intValue() - 20);
                        for (int i = position.intValue() - 1; i >= before; i--)
                        {
                            if (content.substring(i, i + 1).matches("[\\p{P}\\n]"))
                            {
                                before = i + 1;
                                break;
                            }
                        }
                        int after = Math.min(length, position.intValue() + word.length() + 20);
                        for (int i = position.intValue() + word.length(); i < after; i++)
                        {
                            if (content.substring(i, i + 1).matches("[\\p{P}\\n]"))
                            {
                                after = i + 1;
                                break;
                            }
                        }
                        // The snippet keeps up to 20 characters on each side, stopping just after
                        // punctuation or a newline. At least one neighbouring character is kept
                        // unless the match touches the text edge.
                        CharSequence prefix = position.intValue() == 0 ? ""
                                : content.subSequence(Math.max(0, Math.min(before, position.intValue() - 1)),
                                position.intValue());
                        CharSequence suffix = position.intValue() + word.length() == length ? ""
                                : content.subSequence(Math.min(length - 1, position.intValue() + word.length()),
                                Math.min(length, Math.max(position.intValue() + word.length() + 1, after)));
                        String snippet = prefix + word + suffix;
                        results.add(new MenuItem(position.intValue(), "第" + line + "行第" + column + "字", snippet)
                        {
                            @Override
                            public String getSpeakString()
                            {
                                return (replace ? "替换" : "") + item + "，" + description;
                            }
                        });
                    }
                }
                line++;
                lineStart = lineEnd;
            }
            // Text after the last newline forms one more line. Its snippets use a 4-character
            // margin and stop only at punctuation.
            if (lineEnd <= length - 1)
            {
                // 最后一行之后没有换行符
                for (Integer position : positions)
                {
                    if (position.intValue() >= lineStart && position.intValue() < length)
                    {
                        int column = position.intValue() - lineStart + 1;
                        int before = Math.max(0, position.intValue() - 4);
                        for (int i = position.intValue() - 1; i >= before; i--)
                        {
                            if (content.substring(i, i + 1).matches("\\p{P}"))
                            {
                                before = i + 1;
                                break;
                            }
                        }
                        int after = Math.min(length, position.intValue() + word.length() + 4);
                        for (int i = position.intValue() + word.length(); i < after; i++)
                        {
                            if (content.substring(i, i + 1).matches("\\p{P}"))
                            {
                                after = i + 1;
                                break;
                            }
                        }
                        CharSequence prefix = position.intValue() == 0 ? ""
                                : content.subSequence(Math.max(0, Math.min(before, position.intValue() - 1)),
                                position.intValue());
                        CharSequence suffix = position.intValue() + word.length() == length ? ""
                                : content.subSequence(Math.min(length - 1, position.intValue() + word.length()),
                                Math.min(length, Math.max(position.intValue() + word.length() + 1, after)));
                        String snippet = prefix + word + suffix;
                        results.add(new MenuItem(position.intValue(), "第" + line + "行第" + column + "字", snippet)
                        {
                            @Override
                            public String getSpeakString()
                            {
                                return (replace ? "替换" : "") + item + "，" + description;
                            }
                        });
                    }
                }
            }
        }
        if (results.isEmpty())
        {
            SpeakManager.getInstance().speak("没有找到" + word);
        }
        else
        {
            SpeakManager.getInstance().speakQueued("共找到" + results.size() + "条结果。");
            navDialog.navigateTo(new ListPage()
            {
                @Override
                public String getTitle()
                {
                    return "查找结果";
                }

                @Override
                public void loadItems(List<ListItem> list)
                {
                    list.addAll(results);
                }

                @Override
                public void onItemSelected(NavigationDialog dialog, MenuItem item)
                {
                    dialog.dismiss();
                    // Replace mode replaces only the chosen occurrence, not every match in the
                    // list.
                    if (replace)
                    {
                        replaceAll(word, replacement, new int[] {item.position});
                    }
                    else
                    {
                        moveCursorTo(item.position);
                    }
                }
            });
        }
    }

    /**
     * navDialog is null when called directly from the cursor's link or number. Only then is
     * copying offered, and a new dialog is shown.
     */
    private void showQuickActions(NavigationDialog navDialog, final String searchWord)
    {
        final boolean lastRecurse = navDialog == null;

        String mobileNumber = "((1[3-9][0-9])\\d{8})";
        String landlineNumber = "((\\(?(\\d{3,4})\\)?[- ]?)?(\\d{3,4})[- ]?(\\d{4,5}))";
        String serviceNumber = "(\\d{5,6})";

        // The whole word must match a mobile, landline or short service number pattern, a web
        // address, or an e-mail address. Actions are offered for each pattern that matches.
        final boolean phoneNumber =  Pattern.matches(mobileNumber + "|" + landlineNumber + "|" + serviceNumber, searchWord);
        final boolean shortUrl =  Pattern.matches("((http://|https:" + "//|www\\.)([\\w-]+\\.)+[\\w-]+(/[\\w-./?%#&=+_]*)?)", searchWord);
        final boolean emailAddress = Pattern.matches("[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+", searchWord);

        ListPage navList = new ListPage()
        {
            @Override
            public String getTitle()
            {
                return "快捷操作菜单";
            }

            @Override
            public void loadItems(List<ListItem> items)
            {
                if (phoneNumber)
                {
                    items.add(new MenuItem(0, "拨打电话"));
                    items.add(new MenuItem(1, "短信"));
                }
                
                if (emailAddress)
                {
                    items.add(new MenuItem(2, "写邮件"));
                }
                
                if (shortUrl)
                {
                    items.add(new MenuItem(3, "打开链接"));
                }
                
                if (lastRecurse)
                {
                    items.add(new MenuItem(4, "复制到剪贴板"));
                }
            }

            @Override
            public void onItemSelected(NavigationDialog dialog, MenuItem item)
            {
                Intent intent;
                switch (item.position)
                {
                case 0:
                    intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + searchWord));
                    startActivity(intent);
                    break;
                case 1:
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("smsto:" + searchWord));
                    startActivity(intent);
                    break;
                case 2:
                    intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:" + searchWord));
                    startActivity(intent);
                    break;
                case 3:
                    String link = searchWord.toLowerCase(Locale.ENGLISH).startsWith("http") ? searchWord : "http://" + searchWord;
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(link));
                    startActivity(intent);
                    break;
                case 4:
                    AppUtils.copyToClipboard(searchWord, ContentDetailEditor.this);
                    break;
                }
            }
        };

        if (navDialog != null)
        {
            navDialog.navigateTo(navList);
        }
        else
        {
            NavigationDialog.show(this, "快捷操作菜单", navList, ContentDetailEditor.this);
        }
    }
    
    /**
     * Every key press is first given to keyHandler, which turns press and release pairs into short
     * or long presses. The normal activity key handling still runs afterwards.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        keyHandler.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (2 == event.getKeyCode())
        {
            editText.setInputType(InputType.TYPE_NULL);
        }
        keyHandler.onKeyUp(keyCode);
        return super.onKeyUp(keyCode, event);
    }
    
}
