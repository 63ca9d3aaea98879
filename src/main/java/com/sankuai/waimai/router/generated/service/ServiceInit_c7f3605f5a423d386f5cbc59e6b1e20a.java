/*
 * Adds one generated UriAnnotationInit class to the router's ServiceLoader as an
 * IUriAnnotationInit, using its fully qualified class name as key, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_c7f3605f5a423d386f5cbc59e6b1e20a {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_7b70b3f52521dbf83a38669a1cd6f8b7", com.sankuai.waimai.router.generated.UriAnnotationInit_7b70b3f52521dbf83a38669a1cd6f8b7.class, false);
    }
    
}
