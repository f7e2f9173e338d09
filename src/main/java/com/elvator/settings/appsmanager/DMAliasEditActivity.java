package com.elvator.settings.appsmanager;

import android.content.Intent;
import android.os.Bundle;
import android.widget.AdapterView;

import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

import java.util.List;

/**
 * 应用程序选择界面，选中后通过结果返回所选应用信息。
 */

public class DMAliasEditActivity extends ADMListActivity implements AppListCallback {

    int funcId;

    List<AppInfo> appList = null;
    String shortCutKey = null;
    boolean isDm = false;
    
    private AdapterView.OnItemClickListener itemClickListener = new DMAliasEditActivity$1(this);

    private ItemSpec adapter2 = new ItemSpec(null, itemClickListener, null, null);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        emptyPromptText = "应用程序选择界面";
        
        Intent intent = getIntent();
        isDm = intent.getBooleanExtra("is_dm", false);
        funcId = intent.getIntExtra("func_id", 0);
        shortCutKey = intent.getStringExtra("key_short_cut_save");
        
        // Returns a copy of the cached list right away, which can be empty on first use. The fresh
        // list arrives later through onAppListLoaded.
        appList = AppListManager.getInstance(this).getApps(isDm, this);
        refreshList();
    }

    /**
     * Each item id is its list index, which the click listener uses to index appList. Nothing is
     * rebuilt while appList is null.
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
        // This callback runs on the manager's worker thread, so the list swap and redraw are
        // posted to the UI thread.
        DMAliasEditActivity.this.runOnUiThread(new DMAliasEditActivity$2(this, appList));
    }
    
    @Override
    protected final void onCancel() {
        // Reports RESULT_CANCELED before leaving, so the caller gets no selection.
        DMAliasEditActivity.this.setResult(RESULT_CANCELED);
        onBackPressed();
    }

}
