/*
 * A bound service that returns the IMEI for a slot through the IImei binder. getImei looks up
 * TelephonyManager.getImei(int) by reflection and returns null if the method is absent or the call
 * throws.
 */
package com.elvator.phonepackage;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.elvator.telephony.IImei;

import java.lang.reflect.Method;

public class ImeiService extends Service
{

	/**
	 * Created once per service instance, and the same binder is returned to every client that
	 * binds.
	 */
	private final IImei.Stub binder = new IImei.Stub()
	{

		@Override
		public String getImei(int slot) 
		{
			String imei = null;
			
			try
			{
				Object tm = ImeiService.this.getSystemService(Context.TELEPHONY_SERVICE);
				Method getImei = TelephonyManager.class.getMethod("getImei", int.class);
				imei = (String) getImei.invoke(tm, slot);
			}
			catch (Exception e)
			{
			}
			return imei;
		}
	};
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}
}
