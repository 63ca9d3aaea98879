/*
 * Builds module proxies by reflection into one static list, sorts it by ascending priority and
 * calls onInit on each; terminate walks the same list in the same order.
 */
package com.calvemex.android.router.module;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 模块加载
 */
public class ModuleLoader {
  private static List<IModule> mModules = new ArrayList<>();

  private static void registerModule(String name) {
    if (name == null)
      return;
    Class<?> clazz = null;
    try {
      // A missing class or no public no-arg constructor is printed and skipped so the other
      // modules still load; objects that are not an IModule are dropped silently.
      clazz = Class.forName(name);
      Object obj = clazz.getConstructor().newInstance();
      if (obj instanceof IModule) {
        registerModule((IModule) obj);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private static void registerModule(IModule iModule) {
    if (iModule == null)
      return;
    mModules.add(iModule);
  }

  public static void unRegisterModule(IModule iModule) {
    if (iModule == null)
      return;
    mModules.remove(iModule);
  }

  private static Comparator<IModule> moduleComparator = new Comparator<IModule>() {
    @Override
    public int compare(IModule o1, IModule o2) {
      // Lower priority sorts first: priorities 3 and 1 give 2, so the priority-1 module runs
      // onInit first; the sort is stable, so ties keep load order.
      return o1.getPriority() - o2.getPriority();
    }
  };

  public static void init() {
    loadModules();
    Collections.sort(mModules, moduleComparator);
    for (IModule module : mModules) {
      module.onInit();
    }
  }

  /**
   * 整个应用程序结束的时候调用这个方法
   */
  public static void terminate() {
    for (IModule module : mModules) {
      module.onTerminate();
    }
  }

  private static void loadModules() {
    List<String> list = new ArrayList<>();
    list.add(ModuleConstant.PROXY_CLASS_PACKAGE_NAME + ".X$$MainModule$$Proxy");
    list.add(ModuleConstant.PROXY_CLASS_PACKAGE_NAME + ".X$$WebViewModule$$Proxy");
    for (String cls : list) {
      registerModule(cls);
    }
  }
}
