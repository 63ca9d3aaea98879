/*
 * Registers one generated UriAnnotationInit class with the router's ServiceLoader as an
 * IUriAnnotationInit, keyed by its own fully qualified class name, flag false.
 */
package com.sankuai.waimai.router.generated.service;

import com.sankuai.waimai.router.service.ServiceLoader;

public class ServiceInit_5514ed986496020c8ad426bf1bfdfa44 {
    
    public static void init() {
        ServiceLoader.put(com.sankuai.waimai.router.common.IUriAnnotationInit.class, "com.sankuai.waimai.router.generated.UriAnnotationInit_cf3bea0164315c780c2e952ce034d7ad", com.sankuai.waimai.router.generated.UriAnnotationInit_cf3bea0164315c780c2e952ce034d7ad.class, false);
    }
    
}
