/*
 * Adds a generated UriAnnotationInit class to the router's ServiceLoader as an IUriAnnotationInit,
 * keyed by its own fully qualified class name, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_811649e073de54b8262f5f2331138570 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_592e4ad7ed313a9c925f8fcb0981eeae", com.sankuai.waimai.router.generated.UriAnnotationInit_592e4ad7ed313a9c925f8fcb0981eeae.class, false);
    }
    
}
