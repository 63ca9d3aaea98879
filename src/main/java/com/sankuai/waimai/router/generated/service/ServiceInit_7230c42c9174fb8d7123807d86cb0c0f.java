/*
 * Registers a generated UriAnnotationInit class with the router's ServiceLoader for
 * IUriAnnotationInit, its fully qualified class name serving as key, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_7230c42c9174fb8d7123807d86cb0c0f {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_89a9f144b8018fcef938c5d708edb15f", com.sankuai.waimai.router.generated.UriAnnotationInit_89a9f144b8018fcef938c5d708edb15f.class, false);
    }
    
}
