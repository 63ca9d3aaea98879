/*
 * Lets callers ask whether a user is logged in.
 */
package com.dalnetra.module_base.service;

/**
 * 登录服务
 */
public interface ILoginService {

    boolean isLogin();
}
