// Stand-in for the WMRouter runtime (not served): a small router written from this app's callers.
package com.sankuai.waimai.router.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Services by interface and key, registered by the generated ServiceInit classes, which the
 * generated ServiceLoaderInit runs on first use.
 */
public class ServiceLoader {
    private static final Map<Class<?>, Map<String, Class<?>>> services = new HashMap<>();
    private static final Map<Class<?>, Object> singletons = new HashMap<>();
    private static final List<Class<?>> singletonClasses = new ArrayList<>();
    private static boolean loaded;

    public static synchronized void put(Class<?> interfaceClass, String key, Class<?> implClass, boolean singleton) {
        Map<String, Class<?>> map = services.get(interfaceClass);
        if (map == null) {
            map = new HashMap<>();
            services.put(interfaceClass, map);
        }
        map.put(key, implClass);
        if (singleton) {
            singletonClasses.add(implClass);
        }
    }

    /** A new instance of the class registered under the key (one shared for a singleton), or null. */
    public static synchronized <I> I get(Class<I> interfaceClass, String key) {
        Class<?> implClass = classes(interfaceClass).get(key);
        return implClass == null ? null : interfaceClass.cast(instance(implClass));
    }

    /** One instance of every class registered for the interface. */
    public static synchronized <I> List<I> getAll(Class<I> interfaceClass) {
        List<I> all = new ArrayList<>();
        for (Class<?> implClass : classes(interfaceClass).values()) {
            all.add(interfaceClass.cast(instance(implClass)));
        }
        return all;
    }

    private static Map<String, Class<?>> classes(Class<?> interfaceClass) {
        if (!loaded) {
            loaded = true;
            try {
                Class.forName("com.sankuai.waimai.router.generated.ServiceLoaderInit").getMethod("init").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Map<String, Class<?>> map = services.get(interfaceClass);
        return map == null ? new HashMap<>() : map;
    }

    private static Object instance(Class<?> implClass) {
        Object instance = singletons.get(implClass);
        if (instance == null) {
            try {
                instance = implClass.getConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            if (singletonClasses.contains(implClass)) {
                singletons.put(implClass, instance);
            }
        }
        return instance;
    }
}
