/*
 * Calls init on thirteen generated ServiceInit classes one after another; each of those registers
 * its implementations with ServiceLoader. The class keeps no state of its own.
 */
package com.sankuai.waimai.router.generated;

/**
 * Runs every generated ServiceInit, so that ServiceLoader holds all the registered services and
 * route initializers; ServiceLoader calls it on first use.
 */
public class ServiceLoaderInit {
    
    /**
     * The calls do not depend on one another's results, and the hashed class names are used as
     * they stand. A ServiceInit class that is not listed here is never run by this method.
     */
    public static void init() {
        com.sankuai.waimai.router.generated.service.ServiceInit_242ec00acefb67f5f768156bbda6f04f.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_506538ada851ea84382b97079a655889.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_5514ed986496020c8ad426bf1bfdfa44.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_6b64df72b1d6d9eb0089fddcc46a1269.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_71e03ab5025b0a045f4b9115366bb942.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_7230c42c9174fb8d7123807d86cb0c0f.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_811649e073de54b8262f5f2331138570.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_862f5a9397ac78248b24ae95fecddc9.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_9c0786973e402b747c7701391b339d37.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_a082217b2e39b0b16ab855f9d9b67c7c.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_c7f3605f5a423d386f5cbc59e6b1e20a.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_ea4acedf0278028f1b09c813433a8c88.init();
        com.sankuai.waimai.router.generated.service.ServiceInit_f01286860b03c5be05cb42f4976ae18a.init();
    }
    
}
