package com.calvemex.android.router.module;

public class ModuleConstant {
  public static final String MODULE_INTERFACE = "com.calvemex.android.router.module.IModule";
  /**
   * Package, dot, prefix, module simple name and suffix give e.g.
   * com.calvemex.android.generated.module.X$$MainModule$$Proxy.
   */
  public static final String PROXY_CLASS_PREFIX = "X$$";
  public static final String PROXY_CLASS_SUFFIX = "$$Proxy";
  public static final String PROXY_CLASS_PACKAGE_NAME = "com.calvemex.android.generated.module";
}
