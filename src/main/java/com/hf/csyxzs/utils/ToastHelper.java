/*
 * Shows short toasts through a Handler bound to the constructing thread's Looper, so show can be
 * called from other threads.
 */
package com.hf.csyxzs.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastHelper {

    private Context context;
    private Handler handler = new Handler();

    public ToastHelper(Context context) {
        this.context = context;
    }

    public void show(String msg){
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showLong(String msg){

    }

}
