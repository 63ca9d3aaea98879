/*
 * Decides whether the installed app must, may or need not upgrade by comparing its version name
 * with the model's minimum and latest versions, then shows a non-cancelable dialog accordingly.
 * check turns the two comparisons into 0, 1 or 2; checkUpgrade shows an optional dialog for 1 and
 * a forced one for 2, whose cancel button finishes the activity. The update button hands the model
 * to DownloadHelper.
 */
package com.dalnetra.module_mine.upgrade;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnetra.lib_util.toast.ToastUtil;
import com.dalnetra.module_base.model.UpgradeModel;

public class UpgradeHelper {
    /**
     * Returns 0 when the remote version is not newer, 1 when a newer optional version exists, and 2
     * when a newer forced version exists or the local version is below the minimum version.
     */
    private static int check(Context context, UpgradeModel upgradeModel) {
        String local = getVerName(context);
        int localMinVersion = compareVersion(local, upgradeModel.getMiniVersion());
        if (localMinVersion < 0) {
            return 2;
        } else {
            // compareVersion returns -1, 0 or 1, so result is -1 when the local version is newer;
            // checkUpgrade treats anything below 1 as up to date.
            int result = compareVersion(upgradeModel.getVersion(), local);
            return 1 <= result && upgradeModel.isForce() ? 2 : result;
        }
    }

    //获取版本名
    private static String getVerName(Context context) {
        // Stays empty if the package lookup fails.
        String versionName = "";

        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Compares dot-separated numeric versions segment by segment, returning 1, 0 or -1; every
     * segment must parse as an integer or parseInt throws. An empty version2 counts as equal, so a
     * missing minimum version never forces an upgrade.
     */
    private static int compareVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version2)) {
            return 0;
        } else if (version1.equals(version2)) {
            return 0;
        } else {
            String[] versionArr1 = version1.split("\\.");
            String[] versionArr2 = version2.split("\\.");
            int idx = 0;
            int minLen = Math.min(versionArr1.length, versionArr2.length);
            int diff = 0;

            // Stops at the first differing segment; "1.2.3" against "1.10" compares 2 with 10
            // numerically and returns -1.
            for (diff = 0; idx < minLen && (diff = Integer.parseInt(versionArr1[idx]) - Integer.parseInt(versionArr2[idx])) == 0; ++idx) {
            }
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            } else {
                // With the shared prefix equal, the longer version is greater only if a remaining
                // segment is nonzero, so "1.2.0" equals "1.2" while "1.2.1" beats it.
                int k;
                for (k = idx; k < versionArr1.length; ++k) {
                    if (Integer.parseInt(versionArr1[k]) > 0) {
                        return 1;
                    }
                }

                for (k = idx; k < versionArr2.length; ++k) {
                    if (Integer.parseInt(versionArr2[k]) > 0) {
                        return -1;
                    }
                }

                return 0;
            }
        }
    }

    public static void checkUpgrade(AppCompatActivity activity, UpgradeModel upgradeModel, boolean showToastIfLatest) {
        // Nothing runs, not even the up-to-date toast, for an activity that is finishing or
        // destroyed.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            int result = check(activity, upgradeModel);
            if (0 < result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("更新提示");
                builder.setCancelable(false);
                builder.setMessage(upgradeModel.getVersionDesc());
                // A forced upgrade's cancel closes the dialog and finishes the activity, so the
                // user cannot keep using it without updating; the optional dialog's null listener
                // only dismisses.
                if (2 == result) {
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            dialog.dismiss();
                            activity.finish();
                        }
                    });
                } else {
                    builder.setNegativeButton("取消", null);
                }
                builder.setPositiveButton("更新", null);
                // Checked again right before showing, since a dialog needs a live activity window.
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    final AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                    // The positive button's listener is set after show(), which replaces
                    // the default auto-dismiss. A forced dialog stays open after the download
                    // starts, and an empty download URL makes the click do nothing.
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (!TextUtils.isEmpty(upgradeModel.getDownloadUrl())) {
                                DownloadHelper.download(activity, upgradeModel);
                                if (2 != result) {
                                    alertDialog.dismiss();
                                }
                            }

                        }
                    });
                }
            } else if (showToastIfLatest) {
                ToastUtil.show(activity, "已经是最新版本了");
            }

        }
    }
}
