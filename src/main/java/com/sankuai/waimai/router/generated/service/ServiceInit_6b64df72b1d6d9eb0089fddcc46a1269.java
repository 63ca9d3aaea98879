/*
 * Adds one generated UriAnnotationInit class to the router's ServiceLoader under
 * IUriAnnotationInit, using its fully qualified class name as key, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_6b64df72b1d6d9eb0089fddcc46a1269 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_ec3ca12f673ac73391ac0547a49b3a20", com.sankuai.waimai.router.generated.UriAnnotationInit_ec3ca12f673ac73391ac0547a49b3a20.class, false);
    }
    
}
