/*
 * Registers one generated UriAnnotationInit class under IUriAnnotationInit in the router's
 * ServiceLoader, with its fully qualified class name as key, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_862f5a9397ac78248b24ae95fecddc9 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_1e1a8e3b87ff0f27bc7269a0a01a0847", com.sankuai.waimai.router.generated.UriAnnotationInit_1e1a8e3b87ff0f27bc7269a0a01a0847.class, false);
    }
    
}
