/*
 * Caches which kinds of network link are connected and turns them into one type code.
 * refreshNetworkType queries ConnectivityManager for Wi-Fi, mobile, Bluetooth, Ethernet and WiMAX,
 * stores each result through the setters, then returns getNetworkType. isNetworkConnected is that
 * refresh compared with TYPE_NONE. The eagerly created singleton holds the flags, so
 * getNetworkType alone reports whatever the last refresh or setter call left.
 */
package com.norremex.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

public class NetworkStatus {

	/**
	 * The mobile, Wi-Fi, WiMAX, Bluetooth and Ethernet codes equal the matching
	 * ConnectivityManager TYPE_ constants; TYPE_NONE is a value local to this class.
	 */
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;
	public static final int TYPE_NONE = 2;
	public static final int TYPE_WIMAX = 6;
	public static final int TYPE_BLUETOOTH = 7;
	public static final int TYPE_ETHERNET = 9;

	private static NetworkStatus instance = new NetworkStatus();

	private boolean mobileConnected = false;
	private boolean wifiConnected = false;
	private boolean bluetoothConnected = false;
	private boolean wimaxConnected = false;
	private boolean ethernetConnected = false;
	private static boolean airplaneModeOn = false;

	private NetworkStatus() {
	}

	public static NetworkStatus getInstance() {
		return instance;
	}

	public void setMobileConnected(boolean connect) {
		mobileConnected = connect;
	}

	public void setWifiConnected(boolean connect) {
		wifiConnected = connect;
	}

	public void setBluetoothConnected(boolean connect) {
		bluetoothConnected = connect;
	}

	public void setWimaxConnected(boolean connect) {
		wimaxConnected = connect;
	}

	public void setEthernetConnected(boolean connect) {
		ethernetConnected = connect;
	}

	/**
	 * Uses a fixed priority when several links are up: Wi-Fi, then mobile, WiMAX, Bluetooth and
	 * Ethernet. For example, Wi-Fi and Ethernet both true gives TYPE_WIFI (1).
	 */
	public int getNetworkType() {
		int type = TYPE_NONE;
		if (wifiConnected) {
			type = TYPE_WIFI;
		} else if (mobileConnected) {
			type = TYPE_MOBILE;
		} else if (wimaxConnected) {
			type = TYPE_WIMAX;
		} else if (bluetoothConnected) {
			type = TYPE_BLUETOOTH;
		} else if (ethernetConnected) {
			type = TYPE_ETHERNET;
		}
		return type;
	}

	private boolean isWimaxConnected(final ConnectivityManager conn) {
		// The WiMAX lookup runs only on API level 8 and above; below that, WiMAX counts as not
		// connected.
		if (android.os.Build.VERSION.SDK_INT >= 8) {
			NetworkInfo wi_max = conn.getNetworkInfo(ConnectivityManager.TYPE_WIMAX);
			if (wi_max != null && wi_max.isConnected()) {
				return true;
			}
		}
		return false;
	}

	public boolean isNetworkConnected(Context context) {
		return refreshNetworkType(context) != TYPE_NONE;
	}

	public int refreshNetworkType(Context context) {

		// With a null context nothing is queried, and the flags cached by earlier calls decide the
		// result.
		if (context != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo bluetooth = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_BLUETOOTH);
			NetworkInfo ethernet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			// The airplane mode key is chosen by API level, with level 17 and above using the
			// Settings.Global key; the result goes to a static field, not to the instance.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
			} else {
				airplaneModeOn = Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
			}

			// WiMAX is overwritten on every refresh, unlike the other types below.
			setWimaxConnected(isWimaxConnected(connectivityManager));
			// A null NetworkInfo leaves that type's flag at its previous value instead of clearing
			// it.
			if (bluetooth != null) {
				if (bluetooth.isConnected()) {
					setBluetoothConnected(true);
				} else {
					setBluetoothConnected(false);
				}
			}
			if (wifi != null) {
				if (wifi.isConnected()) {
					setWifiConnected(true);
				} else {
					setWifiConnected(false);
				}
				if (!wifi.isAvailable() && CommonUtils.isEmptyString(mobile != null ? mobile.getReason() : "")) {
				}
			}
			if (mobile != null) {
				if (mobile.isConnected()) {
					setMobileConnected(true);
				} else {
					setMobileConnected(false);
				}
				if (!mobile.isAvailable() && CommonUtils.isEmptyString(mobile.getReason())) {
				}
			}
			if (ethernet != null) {
				if (ethernet.isConnected()) {
					setEthernetConnected(true);
				} else {
					setEthernetConnected(false);
				}
				if (!ethernet.isAvailable() && CommonUtils.isEmptyString(ethernet.getReason())) {
				}
			}
		}
		return this.getNetworkType();

	}
}
