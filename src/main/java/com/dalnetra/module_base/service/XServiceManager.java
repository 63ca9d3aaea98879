/*
 * Looks up the login and user services from the router by key, and reads or clears stored session
 * and warehouse values. A router lookup may yield null, so the wrappers fall back to null or false
 * instead of calling through.
 */
package com.dalnetra.module_base.service;

import com.sankuai.waimai.router.Router;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.UserModel;

public class XServiceManager {

    public static ILoginService getLoginService(){
        return Router.getService(ILoginService.class, "/login_service");
    }

    public static IUserService getUserService(){
        return Router.getService(IUserService.class, "/user_service");
    }

    /**
     * Clears the stored token and user info together; the warehouse name and ID keys are left
     * untouched.
     */
    public static void removeUserInfo(){
        SPUtils.removeKey("token");
        SPUtils.removeKey("userinfo");
    }

    public static UserModel getUser(){
        IUserService userService = getUserService();
        return userService != null ? userService.getUser() : null;
    }

    public static boolean isLogin(){
        ILoginService loginService = getLoginService();
        return loginService != null && loginService.isLogin();
    }

    /**
     * 门店名称
     */
    public static String getWareHouseName(){
        // Returns an empty string when no name has been stored yet.
        return SPUtils.getData("SP_WARE_HOUSE_NAME", "");
    }

    /**
     * 门店ID
     */
    public static String getWareHouseId(){
        return SPUtils.getData("SP_WARE_HOUSE_ID", "");
    }
}
