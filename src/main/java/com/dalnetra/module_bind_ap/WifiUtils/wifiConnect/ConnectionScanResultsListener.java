package com.dalnetra.module_bind_ap.WifiUtils.wifiConnect;

import android.net.wifi.ScanResult;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

public interface ConnectionScanResultsListener {
  /**
   * Gets called when the WifiManager has returned some scan results. As soon as this method
   * returns, the list of returned scanresults will not be available anymore.
   *
   * @param results    List of {@link android.net.wifi.ScanResult}s or empty list if no scanresults
   *                   are available. This is guaranteed to be
   *                   non-null.
   * @return 返回选择的Mac ScanResult
   */
  @Nullable
  ScanResult onConnectWithScanResult(@NonNull final List<ScanResult> results);

}
