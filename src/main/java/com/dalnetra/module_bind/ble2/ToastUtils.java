/*
 * Shows short toasts through one shared Toast, cancelling any toast still on screen first so rapid
 * messages replace each other instead of queueing.
 */
package com.dalnetra.module_bind.ble2;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils
{

    private static Toast mToast;

    public static void showBottomToast(Context context, String msg)
    {
        if (mToast!=null)
        {
            mToast.cancel();
            mToast = Toast.makeText(context, msg,
                    Toast.LENGTH_SHORT);


        }else
        {
            mToast = Toast.makeText(context, msg,
                    Toast.LENGTH_SHORT);

        }

        mToast.show();


    }
}
