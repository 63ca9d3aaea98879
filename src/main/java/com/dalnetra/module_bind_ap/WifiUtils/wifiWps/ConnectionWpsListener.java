/*
 * Callback reporting, as one boolean, whether a WPS connection succeeded.
 */
package com.dalnetra.module_bind_ap.WifiUtils.wifiWps;

public interface ConnectionWpsListener {
  /**
   * @param isSuccess 是否连接成功
   */
  void isSuccessful(boolean isSuccess);
}
