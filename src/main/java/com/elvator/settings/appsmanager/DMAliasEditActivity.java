/*
 * Lets the user pick one app from the manager's list and returns it to the caller. onCreate reads
 * the dm flag, function id and shortcut key from the launching intent, shows the cached list at
 * once and registers itself for the refreshed one. onAppListLoaded is called on the worker thread,
 * so it posts ShowLoadedAppsTask to swap appList and redraw on the UI thread. A tap returns the
 * chosen AppInfo with the three original extras, and the cancel hook returns RESULT_CANCELED.
 */
package com.elvator.settings.appsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

import java.util.List;

/**
 * 应用程序选择界面，选中后通过结果返回所选应用信息。
 */

public class DMAliasEditActivity extends ADMListActivity implements AppListCallback {

    int funcId;

    /**
     * Menu row i is built from appList entry i, and ReturnAppClickListener indexes appList by the
     * clicked position, so the shown rows and this list must stay in step.
     */
    List<AppInfo> appList = null;
    String shortCutKey = null;
    boolean isDm = false;
    
    private AdapterView.OnItemClickListener itemClickListener = new ReturnAppClickListener(this);

    private ItemSpec adapter2 = new ItemSpec(null, itemClickListener, null, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyPromptText = "应用程序选择界面";
        
        Intent intent = getIntent();
        isDm = intent.getBooleanExtra("is_dm", false);
        funcId = intent.getIntExtra("func_id", 0);
        shortCutKey = intent.getStringExtra("key_short_cut_save");
        
        appList = AppListManager.getInstance(this).getApps(isDm, this);
        refreshList();
    }

    /**
     * Rebuilds items from appList, using each index as the menu item id, then pushes a new level
     * with adapter2. Nothing happens while appList is null.
     */
    final void refreshList() {
        if(appList != null){
            items.clear();
            int size = appList.size();
            for (int i = 0; i < size; i++) {
                AppInfo appInfo = appList.get(i);
                MenuItem item = new MenuItem(i, appInfo.label, "");
                items.add(item);
            }
            pushLevel(this, adapter2);
        }
    }
    
    @Override
    public final void onAppListLoaded(List<AppInfo> appList) {
        // Swapping appList only on the UI thread keeps it consistent with the rows the click
        // listener indexes.
        DMAliasEditActivity.this.runOnUiThread(new ShowLoadedAppsTask(this, appList));
    }
    
    @Override
    protected final void onCancel() {
        DMAliasEditActivity.this.setResult(RESULT_CANCELED);
        onBackPressed();
    }

    static final class ReturnAppClickListener implements AdapterView.OnItemClickListener {

        final DMAliasEditActivity activity;

        ReturnAppClickListener(DMAliasEditActivity dmaliaseditactivity)
        {
            activity = dmaliaseditactivity;
        }

        @Override
        public final void onItemClick(AdapterView<?> adapterview, View view, int index, long id)
        {
            AppInfo appInfo = activity.appList.get(index);
            Intent intent = new Intent();
            intent.putExtra("is_dm", activity.isDm);
            intent.putExtra("func_id", activity.funcId);
            intent.putExtra("key_short_cut_save", activity.shortCutKey);
            intent.putExtra("val_app_info", appInfo);
            // -1 is the value of RESULT_OK; the caller receives the original extras back, so it
            // can tell which slot the choice was for.
            activity.setResult(-1, intent);
            activity.finish();
        }

    }

    static final class ShowLoadedAppsTask implements Runnable {
        final DMAliasEditActivity activity;
        final List<AppInfo> list;

        ShowLoadedAppsTask(DMAliasEditActivity dmaliaseditactivity, List<AppInfo> list1)
        {
            activity = dmaliaseditactivity;
            list = list1;
        }

        @Override
        public final void run()
        {
            activity.appList = list;
            activity.refreshList();
        }

    }
}
