package com.android.internal.telephony.msim;

import android.os.IBinder;

/**
 * Inert implementation: both calls report false, and no Binder is attached.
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
  
  public boolean isRinging(int subscription)
  {
    return false;
  }
}
