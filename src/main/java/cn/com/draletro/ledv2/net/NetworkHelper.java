package cn.com.draletro.ledv2.net;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import cn.com.draletro.ledv2.common.ContextUtil;

public class NetworkHelper {

	/**
	 * The SSID of the Wi-Fi network the phone is on, without the quotes Android puts around it;
	 * "" when there is none.
	 */
	public static String GetWifiName() {
		WifiManager wifiManager = (WifiManager) ContextUtil.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
		String ssid = info == null ? null : info.getSSID();
		if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) {
			return "";
		}
		return ssid.replace("\"", "");
	}
}
