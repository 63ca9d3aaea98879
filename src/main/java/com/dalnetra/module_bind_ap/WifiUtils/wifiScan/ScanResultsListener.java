package com.dalnetra.module_bind_ap.WifiUtils.wifiScan;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * Copy any entries needed later, because the list is not available after this call returns.
 */
public interface ScanResultsListener {
  /**
   * Gets called when the WifiManager has returned some scan results. As soon as this method
   * returns, the list of returned scanresults will not be available anymore.
   *
   * @param scanResults List of {@link android.net.wifi.ScanResult}s or empty list if no
   *                   scanresults are available. This is guaranteed to be
   *                   non-null.
   */
   void onScanResults(@NonNull List<ScanResult> scanResults);
}
