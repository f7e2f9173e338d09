/*
 * Gathers a snapshot of the device into one shared instance. The snapshot holds the manufacturer,
 * brand, model, API level, IMEI, Wi-Fi MAC, the last known passive location, whether any of
 * several su paths exist, and the version codes of two packages. init fills the fields once, and
 * later calls return immediately, so the values are never refreshed. The static helpers read
 * single values straight from a Context. The bean getters and setters expose the fields to toJSON,
 * which serializes the instance with fastjson.
 */
package com.elvator.push;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.alibaba.fastjson.serializer.SerializerFeature;
import com.elvator.common.DeviceInfo;
import com.elvator.common.AppUtils;
import android.content.pm.PackageManager;

import java.io.File;

public class DeviceFeature 
{
    /**
     * Created eagerly, so getInstance never returns null; its fields stay at defaults until init
     * runs.
     */
    private static DeviceFeature instance = new DeviceFeature();

    private String vendor;
    private String brand;
    private String model;
    
    private String imei;
    private String mac;
    
    private double latitude;
    private double longitude;
    
    private int api;
    
    private int versionCode;
    private int elvatorCode;
    
    private boolean root;
    private boolean inited = false;
    
    /**
     * Returns the latitude of the last known passive location. Returns 0.0 without the
     * coarse location permission, when no location is cached, or when anything
     * throws. Since 0.0 is also a real latitude, the result cannot tell these cases apart.
     */
    public static double getGPSLatitude(Context context) 
    {
        try 
        {
            double latitude = 0.0;
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED)
            {
                Location location = ((LocationManager) context.getSystemService("location")).getLastKnownLocation("passive");
                if (location != null) 
                {
                	latitude = location.getLatitude();
                }
            }
            
            return latitude;
        }
        catch (Exception e)
        {
        }
        
        return 0.0;
    }

    /**
     * Works like getGPSLatitude for longitude, with the same 0.0 result for every failure.
     */
    public static double getGPSLongitude(Context context) 
    {
        try 
        {
            double longitude = 0.0;
            if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) 
            {
                Location location = ((LocationManager) context.getSystemService("location")).getLastKnownLocation("passive");
                if (location != null) 
                {
                	longitude = location.getLongitude();
                }
            }
            
            return longitude;
        }
        catch (Exception e)
        {
        }
        
        return 0.0;
    }
    
    public static String getIMEI(Context context)
    {
        return DeviceInfo.getImei(context);
    }

    public static DeviceFeature getInstance() {
        return instance;
    }

    public static String getMAC(Context context) 
    {
    	// Stays ffffffffffff when there is no Wi-Fi service or no connection info; otherwise it
    	// takes whatever getMacAddress returns.
    	String mac = "ffffffffffff";

    	WifiManager wifiManager = (WifiManager) context.getSystemService("wifi");
        WifiInfo wifiInfo = (wifiManager == null) ? null : wifiManager.getConnectionInfo();
        if (wifiInfo != null)
        {
        	mac = wifiInfo.getMacAddress();
        }
    	
        return mac;
    }

    public DeviceFeature()
    {
    }
    
    public int getApi() {
        return this.api;
    }

    public String getBrand() {
        return this.brand;
    }

    public int getElvatorCode() {
        return this.elvatorCode;
    }

    public String getImei() {
        return this.imei;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getMac() {
        return this.mac;
    }

    public String getModel() {
        return this.model;
    }

    public String getVendor() {
        return this.vendor;
    }

    public int getVersionCode() {
        return this.versionCode;
    }

    public void init(Context context)
    {
    	// Because of this guard, a second init with a different Context changes nothing; setters
    	// are the only way to change the values later.
    	if (inited)
    	{
    		return;
    	}
    	
        this.imei = getIMEI(context);
        this.mac = getMAC(context);

        this.vendor = Build.MANUFACTURER;
        this.brand = Build.BRAND;
        this.model = Build.MODEL;

        this.root = isRooted();
        this.api = Build.VERSION.SDK_INT;
        // Version codes are looked up by package name through AppUtils.
        this.versionCode = AppUtils.getVersionCode(context, "com.elvator.cloud");
        this.elvatorCode = AppUtils.getVersionCode(context, "com.elvator.phoneapp");
        
        try {
            // Each helper already catches its own exceptions and returns 0.0, so a missing
            // permission or location leaves both coordinates at 0.0.
            this.longitude = getGPSLongitude(context);
            this.latitude = getGPSLatitude(context);
        }
        catch (Exception e) 
        {
        }
        
        inited = true;
    }

    public boolean isRoot() {
        return this.root;
    }

    /**
     * Returns true as soon as any of the six listed su paths exists. It only checks whether the
     * files exist and does not run them.
     */
    public boolean isRooted() 
    {
        String[] paths = { "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su" };
        
        boolean rooted = false;
        for (String path : paths)
        {
            if (new File(path).exists())
            {
            	rooted = true;
                break;
            }
        }

        return rooted;
    }
    
    public void setApi(int api) {
        this.api = api;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setElvatorCode(int elvatorCode) {
        this.elvatorCode = elvatorCode;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setRoot(boolean root) {
        this.root = root;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String toJSON()
    {
        // PrettyFormat makes fastjson write indented, multi-line JSON.
        return com.alibaba.fastjson.JSON.toJSONString(this, SerializerFeature.PrettyFormat);
    }
}
