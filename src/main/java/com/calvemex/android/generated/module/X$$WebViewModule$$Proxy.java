/*
 * Forwards every IModule call to one WebViewModule created with the proxy, and its implicit public
 * no-arg constructor lets ModuleLoader instantiate it by name.
 */
package com.calvemex.android.generated.module;

import com.calvemex.android.router.module.IModule;
import com.dalnetra.module_webview.module.WebViewModule;

public class X$$WebViewModule$$Proxy implements IModule {
  private WebViewModule mModule = new WebViewModule();

  @Override
  public void onInit() {
    mModule.onInit();
  }

  @Override
  public int getPriority() {
    return mModule.getPriority();
  }

  @Override
  public void onTerminate() {
    mModule.onTerminate();
  }
}
