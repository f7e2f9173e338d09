package com.android.internal.telephony;

import android.os.IBinder;

/**
 * No-op implementation: every call returns false, and asBinder returns null because no Binder
 * backs it.
 */
public class ITelephonyMSim$Default
  implements ITelephonyMSim
{
  public IBinder asBinder()
  {
    return null;
  }
  
  public boolean endCall(int subscription)
  {
    return false;
  }
  
  public boolean showCallScreen()
  {
    return false;
  }
  
  public boolean showCallScreenWithDialpad(boolean showDialpad)
  {
    return false;
  }
}
