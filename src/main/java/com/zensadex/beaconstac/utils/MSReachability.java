/*
 * Reports the device's current network connection from ConnectivityManager's active network.
 * getInstance keeps one lazily created instance and replaces its context on every call, so
 * getReachabilityState uses whichever context the latest getInstance supplied. getNetworkInfo is
 * static and needs no instance; it refines a mobile connection into a generation label.
 */
package com.zensadex.beaconstac.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class MSReachability {
	/**
	 * A single instance is shared by all callers once it has been created.
	 */
	private static MSReachability mInstance;
    private Context mAppContext;
    public enum ReachabilityState {
        reachabilityNone(0),
        reachabilityWifi(1),
        reachabilityMobile(2);

        /**
         * Numeric code for each state: none is 0, wifi is 1 and mobile is 2.
         */
        private int value;

        ReachabilityState(int value) {
            this.value = value;
        }
    }
	public static MSReachability getInstance(Context appContext) {
		if (mInstance == null) {
			mInstance = new MSReachability();
		}
        // The context is overwritten even when the instance already exists.
        mInstance.mAppContext = appContext;
		return mInstance;
	}
	
	private MSReachability () {
	}

	/**
	 * getInstance must have set mAppContext first. The result is None when there is no active
	 * network, when it is not connected, or when it is connected on a type other than wifi or
	 * mobile, such as ethernet.
	 */
	public ReachabilityState getReachabilityState() {
		ConnectivityManager cm = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnected()) {
	    	if (netInfo.getType() ==  ConnectivityManager.TYPE_WIFI) {
	    		return ReachabilityState.reachabilityWifi;
	    	} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
	    		return ReachabilityState.reachabilityMobile;
	    	}
	    }
	    return ReachabilityState.reachabilityNone;
	}
	
	/**
	 * Returns "WIFI", "2G", "3G", "4G", "?" or "Not Connected". For example, a mobile network with
	 * subtype LTE gives "4G", an unlisted mobile subtype gives "?", and a connected network that
	 * is neither wifi nor mobile also gives "?".
	 */
	public static String getNetworkInfo(Context context) {
		
		// Every branch below overwrites this empty default.
		String networkType = "";
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
		
		if (netInfo != null && netInfo.isConnected()) {
	    	if (netInfo.getType() ==  ConnectivityManager.TYPE_WIFI) {
	    		networkType = "WIFI";
	    	} else if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE ) {
	    		switch (netInfo.getSubtype()) {
	    		case TelephonyManager.NETWORK_TYPE_1xRTT:
		    	case TelephonyManager.NETWORK_TYPE_CDMA: 
		    	case TelephonyManager.NETWORK_TYPE_EDGE: 
		    	case TelephonyManager.NETWORK_TYPE_IDEN:
		    	case TelephonyManager.NETWORK_TYPE_GPRS: 
		    		networkType = "2G";
		    		break;
		    	case TelephonyManager.NETWORK_TYPE_HSDPA: 
		    	case TelephonyManager.NETWORK_TYPE_HSPA:
		    	case TelephonyManager.NETWORK_TYPE_HSUPA:
		    	case TelephonyManager.NETWORK_TYPE_UMTS:
		    	case TelephonyManager.NETWORK_TYPE_EHRPD: 
		    	case TelephonyManager.NETWORK_TYPE_EVDO_0: 
		    	case TelephonyManager.NETWORK_TYPE_EVDO_A: 
		    	case TelephonyManager.NETWORK_TYPE_EVDO_B: 
		    	case TelephonyManager.NETWORK_TYPE_HSPAP: 
		    		networkType = "3G";
		    		break;
		    	case TelephonyManager.NETWORK_TYPE_LTE:
		    		networkType = "4G";
		    		break;
		    	default:
		    		networkType = "?";
	    		}
	    	} else {
	    		networkType = "?";
	    	}
		} else {
			networkType = "Not Connected";
		}
		return networkType;
	}
}
