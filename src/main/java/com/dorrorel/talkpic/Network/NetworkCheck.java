/*
 * Reports whether the device has a usable connection by asking the system ConnectivityManager
 * about the Wi-Fi network and then the mobile network. Each private check returns true only when
 * its network is both available and connected. A missing ConnectivityManager or any exception
 * counts as unavailable.
 */
package com.dorrorel.talkpic.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

// 사용자 단말의 네트워크가 가용한지 체크합니다.
public class NetworkCheck
{
	// 네트워크 가용 여부
	public static boolean isAvailable(Context context)
	{
		// Short-circuit evaluation means the mobile network is queried only when Wi-Fi is not
		// usable.
		return IsWifiAvailable(context) || Is3GAvailable(context);
	}
	
	// wifi 가용 여부 체크
	private static boolean IsWifiAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) return false;

		try
		{
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			// If getNetworkInfo returns null, this line throws and the catch returns false.
			boolean isAvailable = info.isAvailable() && info.isConnected();
			
			return isAvailable;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
	
	// 3g 가용 여부 체크
	private static boolean Is3GAvailable(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm == null) return false;

		try
		{
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			
			boolean isAvailable = info.isAvailable() && info.isConnected();
			return isAvailable;
		}
		catch(Exception ex)
		{
			return false;
		}
	}
}
