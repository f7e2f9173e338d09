package com.elvator.settings.appsmanager;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DMAliasEditActivity$1 implements AdapterView.OnItemClickListener {

    final DMAliasEditActivity activity;

    DMAliasEditActivity$1(DMAliasEditActivity dmaliaseditactivity)
    {
        activity = dmaliaseditactivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int index, long id)
    {
        // The row position equals the appList index because refreshList adds one row per entry, in
        // order.
        AppInfo appInfo = activity.appList.get(index);
        Intent intent = new Intent();
        intent.putExtra("is_dm", activity.isDm);
        intent.putExtra("func_id", activity.funcId);
        intent.putExtra("key_short_cut_save", activity.shortCutKey);
        intent.putExtra("val_app_info", appInfo);
        // -1 is RESULT_OK. The incoming extras are sent back so the caller can match the result to
        // its request.
        activity.setResult(-1, intent);
        activity.finish();
    }

}
