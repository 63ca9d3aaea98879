/*
 * Static helpers that open in-app screens. Each builds a route URL from the RouteConstants scheme,
 * the host and a path, optionally adds query parameters, and hands it to XCRouter's singleton.
 * toWeb carries the real logic: it passes an already-routed web URL through, and otherwise turns a
 * full or relative address into an encoded query parameter of the web route. A few jumps add
 * intent flags or a Bundle; the rest use the plain startUri call.
 */
package com.dalnetra.module_base.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.lib_util.util.Urls;
import com.dalnetra.module_base.net.UrlConfig;

import java.util.Map;

public class RouterJump {


    public static String getRouteURL(String path) {
        return XCRouter.getRouteURL(RouteConstants.SCHEME_AI, RouteConstants.HOST, path, null);
    }


    public static String getRouteURL(String path, Map<String, String> map) {
        return XCRouter.getRouteURL(RouteConstants.SCHEME_AI, RouteConstants.HOST, path, map);
    }


    /**
     * An empty or null url returns without navigating. Any other string is passed to the router as
     * is, whatever its scheme.
     */
    public static void toAny(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return;
        XCRouter.getInstance().startUri(context, url);
    }


    public static void toMain(Context context) {
        // SINGLE_TOP together with CLEAR_TOP reuses an existing main activity and finishes any
        // activities above it, rather than stacking a new copy.
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_MAIN), null, Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    public static void toLogin(Context context) {
        // NEW_TASK with CLEAR_TASK removes the whole existing task before login starts, so Back
        // cannot return to earlier screens. NEW_TASK also lets ModulesObservableCall start this
        // screen from its application-level context.
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_LOGIN), null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }


    public static void toWeb(Context context, String url) {
        String scheme = Urls.getScheme(url);
        // A URL with the ai scheme and the web path is already in route form, so it is opened
        // directly.
        if (TextUtils.equals(scheme, RouteConstants.SCHEME_AI) && TextUtils.equals(Urls.getPath(url), RouteConstants.PATH_WEB)) {
            XCRouter.getInstance().startUri(context, url);
        } else {
            Map<String, String> map = new ArrayMap<>();
            // Only relative addresses get a host. URLs with the ai scheme (on any other path) or
            // starting with http (https included) keep their text. For example, in the "daily"
            // environment, "pages/a" becomes the daily H5 host followed by pages/a.
            if (!TextUtils.equals(scheme, RouteConstants.SCHEME_AI) && !url.startsWith(RouteConstants.SCHEME_XC_H5_HTTP)) {
                String environment = SPUtils.getData("environment", "release");
                switch (environment) {
                    case "daily":
                        url = UrlConfig.dailyH5 + url;
                        break;
                    case "gray":
                        url = UrlConfig.grayH5 + url;
                        break;
                    case "dev":
                        url = UrlConfig.devH5 + url;
                        break;
                    case "release":
                        url = UrlConfig.releaseH5 + url;
                        break;
                    // Unlike getBaseUrl, an unrecognized environment value is not replaced by
                    // release. The stored string itself becomes the prefix, so a full host stored
                    // there is used directly.
                    default:
                        url = environment + url;
                        break;
                }
            }
            // Every URL on this branch is encoded, including ai-scheme ones with other paths, so
            // the whole address travels as a single query value.
            url = XCRouter.encodeStr(url); //解码后的url肯定无法进行路由跳转，故需要进行encode处理一下
            map.put(RouteConstants.WEB_URL, url);
            XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_WEB, map));
        }
    }



    /**
     * This overload passes type and tag. The other overload passes a url under PARAMS_URL instead,
     * so the target page receives one set of parameters or the other.
     */
    public static void toWebIFly(Context context, String type, String tag) {
        Map<String, String> params = new ArrayMap<>();
        params.put(RouteConstants.PARAMS_TYPE, type);
        params.put(RouteConstants.PARAMS_TAG, tag);
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_WEB_IFLY, params));
    }

    public static void toWebIFly(Context context, String url) {
        Map<String, String> params = new ArrayMap<>();
        params.put(RouteConstants.PARAMS_URL, url);
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_WEB_IFLY, params));
    }

    public static void toIot(Context context, String tag) {
        Map<String, String> params = new ArrayMap<>();
        params.put(RouteConstants.PARAMS_TAG, tag);
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_WEB_IFLY_IOT, params));
    }

    public static void toIotGuild(Context context) {
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_WEB_IFLY_IOT_GUILD));
    }

    public static void toBindGuide(Context context, boolean fromInner) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(RouteConstants.PARAMS_FROMINNER, fromInner);
        // fromInner travels in a Bundle rather than in the route URL, and the task is cleared as
        // it is for login.
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_BIND_GUIDE), bundle, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    /**
     * 绑定硬件引导跳转
     */
    public static void toBind(Context context) {
        // This opens the PATH_BIND_PERMISSION route, not PATH_BIND itself.
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_BIND_PERMISSION));
    }

    public static void toDeleteUser(Context context) {
        XCRouter.getInstance().startUri(context, getRouteURL(RouteConstants.PATH_USER_DELETE));
    }
}
