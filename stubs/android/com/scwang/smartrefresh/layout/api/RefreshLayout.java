// Stand-in for SmartRefreshLayout v1 (not served): the v1 name of the served v2 kernel's interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
