package com.pelsarix.chinabrowserhd;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Host stand-in: Robolectric's networks carry no type name, while a device's always do
 * (NetAccessUtil.isCmwapNet reads it before every request). This names them by their type.
 * Registered for every run in robolectric.properties.
 */
@Implements(NetworkInfo.class)
public class ShadowNamedNetworkInfo extends ShadowNetworkInfo {

	@Implementation
	protected String getTypeName() {
		// Every type other than Wi-Fi is reported as MOBILE.
		return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}
}
