// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Marks the method that provides a service's instance. */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface RouterProvider {
}
