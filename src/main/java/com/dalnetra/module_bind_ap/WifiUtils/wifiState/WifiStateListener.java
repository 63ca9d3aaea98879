/*
 * Single-method callback that receives one boolean success flag.
 */
package com.dalnetra.module_bind_ap.WifiUtils.wifiState;

public interface WifiStateListener {
  void isSuccess(boolean isSuccess);
}
