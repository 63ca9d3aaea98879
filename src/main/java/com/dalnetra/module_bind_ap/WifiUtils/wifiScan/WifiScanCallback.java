package com.dalnetra.module_bind_ap.WifiUtils.wifiScan;

/**
 * Carries no results itself; it only signals that results are ready.
 */
public interface WifiScanCallback {
  /**
   * Gets called when the WifiManager has returned some scanResults.
   */
  void onScanResultsReady();
}
