// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a class as the implementation of services under keys; the registrations themselves are the
 * generated ServiceInit classes.
 */
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface RouterService {
    Class[] interfaces();

    String[] key() default {};

    boolean singleton() default false;
}
