/*
 * Shows the app's top menu of four entries and opens the activity matching the chosen one. The
 * entries are string resource IDs passed to ItemSpec. The click listener switches on each item's
 * position field, which holds that resource ID rather than the list index. Analytics tracking is
 * paired with the pause and resume lifecycle.
 */
package com.elvator.phonepackage;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.analytics.agent.AnalyticsAgent;
import com.elvator.common.DeviceInfo;
import com.elvator.common.ItemSpec;
import com.elvator.common.MenuItem;

public class DMTXMainActivity extends CommonStartActivity {
  /**
   * Order of the menu entries; each ID is both label and switch key.
   */
  int[] menuItems = new int[] { R.string.phone,  R.string.contact, R.string.sms, R.string.history};

  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Any ID without a case is ignored.
      switch (((MenuItem)items.get(position)).position) {
      case R.string.history: {
          Intent intent = new Intent(getApplication(), CallHistoryActivity.class);
          startActivity(intent);
          break;
        }

        case R.string.phone:{
    	      Intent intent = new Intent(getApplication(), DirectDialActivity.class);
              startActivity(intent);
              break;
    	  }
        case R.string.sms:
        {
          Intent intent = new Intent(getApplication(), SmsActivity.class);
          startActivity(intent);
          break;
        }
        case R.string.contact:{
            Intent intent = new Intent(getApplication(), ContactActivity.class);
            startActivity(intent);
            break;
        }
        default:
            break;

      }
    }
  };

  protected void onPause()
  {
    super.onPause();
    AnalyticsAgent.onPause(this);
  }

  protected void onResume()
  {
    super.onResume();
    AnalyticsAgent.onResume(this);
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Logs the device signature that the call code matches against at error level.
    Log.e("Util_", "buildkey:"+ DeviceInfo.getDeviceSignature());
    ItemSpec itemSpec = new ItemSpec(this.menuItems, this.itemClickListener, null, null);

    itemSpec.setLabels(getString(R.string.app_name), "点明通讯主界面, 请触摸屏幕以选择各个功能");

    // Hands the menu spec and its labels to CommonStartActivity.
    pushLevel(this, itemSpec);
  }
}
