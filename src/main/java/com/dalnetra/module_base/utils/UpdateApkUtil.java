/*
 * Checks for a newer app build. Once storage permission is granted, it fetches an upgrade
 * descriptor, but only in the release environment. It then decides whether to prompt the user, and
 * on each successful fetch it posts the result on the event bus. A version the user chose to
 * ignore is remembered; it suppresses the prompt but not the event.
 */
package com.dalnetra.module_base.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.dalnetra.lib_base.http.ObservableCall;
import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.lib_net.ExceptionHandler;
import com.dalnetra.lib_net.entry.CommonEntry;
import com.dalnetra.lib_util.util.CommonUtil;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.api.IflyosApi;
import com.dalnetra.module_base.dialog.TipsDialog;
import com.dalnetra.module_base.event.XEvent;
import com.dalnetra.module_base.model.UpgradeBean;
import com.dalnetra.module_base.net.RequestServer;
import com.dalnetra.module_base.router.RouterJump;

public class UpdateApkUtil {

    //请求权限
    public static void checkPermission(Context context, XViewModel viewModel, boolean isAuto) {
        // When permission is missing the context must be an Activity because it is cast; the
        // request is issued and the update check is not run from here.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, XEvent.permissionsRequestCode);
        } else {
            checkUpdate(context, viewModel, isAuto);
        }
    }

    private static void checkUpdate(Context context, XViewModel viewModel, boolean isAuto){
        //判断环境
        String env = SPUtils.getData("environment", "release");
        if (!TextUtils.equals(env, "release")){
            return;
        }

        //获取OSS服务器json
        RequestServer.getInstance().getApiService(IflyosApi.class, "https://config-bucket.oss.example/appconfig/soundbox/").checkUpgrade().observe(viewModel, new ObservableCall.Callback<CommonEntry<UpgradeBean>>() {
            @Override
            public void onSuccess(CommonEntry<UpgradeBean> commonEntry) {
                UpgradeBean data = commonEntry.getEntry();
                //进行更新弹窗
                showSelect(context, isAuto, data);
            }

            @Override
            public void onError(ExceptionHandler.ResponseThrowable e) {

            }
        });
    }

    //展示更新弹窗
    private static void showSelect(Context context, boolean isAuto, UpgradeBean data) {
        int skippedVersion = SPUtils.getData("sp_update_cancel_key", 0);
        // Example: installed 10, server 12, skipped 12 gives no prompt; a server 13 with skipped
        // 12 prompts again.
        boolean needUpdate = (data.getVersionCode() > skippedVersion) && data.getVersionCode() > CommonUtil.getVersionCode(); //取消过的版本无需更新
        // Only automatic checks show the dialog; a manual check with isAuto false only posts the
        // event.
        if (needUpdate && isAuto){
            TipsDialog dialog = new TipsDialog(context);
            TipsDialog.OnDialogClick onDialogClick = new TipsDialog.OnDialogClick() {
                @Override
                public void onLeftClick() {
                    // Ignoring stores the version only when the checkbox is ticked; otherwise the
                    // next check prompts again.
                    if (dialog.isSelected()) {
                        SPUtils.putData("sp_update_cancel_key", data.getVersionCode());
                    }
                }

                @Override
                public void onRightClick() {
                    RouterJump.toWeb(context, data.getDownloadUrl());
                }
            };
            
            dialog.setOnDialogClick(onDialogClick);
            dialog.show();
            dialog.setTitle("发现新版本");
            String des = needUpdate ? data.getVersionDesc() : "当前已是最新版本";
            dialog.setDes(des);
            dialog.setRightText("更新版本");
            dialog.setLeftText("忽略");
            dialog.setCheckBox("不再提示");
        }

        // The flag compares with the installed version only and ignores the skipped one, so
        // listeners still see an update whose dialog was suppressed.
        data.setUpdate(data.getVersionCode()> CommonUtil.getVersionCode());
        //发送更新提示事件
        LiveEventBus.get("event_update_apk_tip").post(data);
    }
}
