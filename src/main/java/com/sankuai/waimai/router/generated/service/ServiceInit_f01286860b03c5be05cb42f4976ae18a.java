package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

/**
 * Registers the main module's URI annotation initializer (the /main route), using the fully
 * qualified name of the same class as its key.
 */
public class ServiceInit_f01286860b03c5be05cb42f4976ae18a {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_fdd38042205337c762c341079c808718", com.sankuai.waimai.router.generated.UriAnnotationInit_fdd38042205337c762c341079c808718.class, false);
    }
    
}
