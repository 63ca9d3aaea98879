/*
 * Callback reporting, as one boolean, whether a connection attempt succeeded.
 */
package com.dalnetra.module_bind_ap.WifiUtils.wifiConnect;

public interface ConnectionSuccessListener {
  /**
   * @param isSuccess 是否连接成功
   */
  void isSuccessful(boolean isSuccess);
}
