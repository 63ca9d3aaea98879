/*
 * Forwards each IModule call to one MainModule built with the proxy; its implicit public no-arg
 * constructor lets the loader create it by reflection.
 */
package com.calvemex.android.generated.module;

import com.calvemex.android.router.module.IModule;
import com.dalnetra.module_login.MainModule;

public class X$$MainModule$$Proxy implements IModule {
  private MainModule mModule = new MainModule();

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
