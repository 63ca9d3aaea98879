package com.dalnetra.module_bind_ap.WifiUtils.wifiState;

/**
 * Only the enabled transition is reported through this interface.
 */
public interface WifiStateCallback {
  /**
   * This method is called by the {@link WifiManager} if the Wifi got really enabled after it was
   * disabled before.
   */
  void onWifiEnabled();
}
