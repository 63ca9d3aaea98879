// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router.common;

/** Registers a module's route paths with the handler. */
public interface IUriAnnotationInit {
    void init(UriAnnotationHandler handler);
}
