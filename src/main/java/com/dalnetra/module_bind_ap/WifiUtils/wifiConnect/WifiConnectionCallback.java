package com.dalnetra.module_bind_ap.WifiUtils.wifiConnect;

/**
 * Success and failure arrive through separate methods, not a flag.
 */
public interface WifiConnectionCallback {
  /** Gets called if the connection attempt was successful. */
  void successfulConnect();

  /** Gets called if the connection attempt was unsuccessful. */
  void errorConnect();
}
