/*
 * Puts a generated UriAnnotationInit class into the router's ServiceLoader for IUriAnnotationInit,
 * keyed by its fully qualified class name, with flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_9c0786973e402b747c7701391b339d37 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_f5a2e76022f7a6e2f4df405e88688209", com.sankuai.waimai.router.generated.UriAnnotationInit_f5a2e76022f7a6e2f4df405e88688209.class, false);
    }
    
}
