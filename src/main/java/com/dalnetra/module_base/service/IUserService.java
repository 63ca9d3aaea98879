/*
 * Contract for a user service that returns the current UserModel and starts an upgrade check.
 */
package com.dalnetra.module_base.service;

import android.content.Context;

import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.module_base.model.UserModel;

public interface IUserService {

    UserModel getUser();

    void checkUpgrade(Context context, XViewModel viewModel, boolean isAuto);
}
