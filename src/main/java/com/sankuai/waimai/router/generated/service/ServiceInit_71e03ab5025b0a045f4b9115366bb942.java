/*
 * Puts one generated UriAnnotationInit class into the router's ServiceLoader as an
 * IUriAnnotationInit, keyed by its fully qualified class name, with flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_71e03ab5025b0a045f4b9115366bb942 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_e12be8035ca0924588b0aaacbfab2db0", com.sankuai.waimai.router.generated.UriAnnotationInit_e12be8035ca0924588b0aaacbfab2db0.class, false);
    }
    
}
