package com.hf.csyxzs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.hf.csyxzs.bean.JPushAppData;
import com.hf.csyxzs.bean.JPushBaseData;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;

import org.parceler.Parcels;

import cn.jpush.android.api.JPushInterface;

/**
 * Opens what a push notification points at: the push's extra JSON becomes its data, handed to
 * the welcome screen under "push_data", which passes it on to the main screen.
 */
public class MyJPushReceiver extends BroadcastReceiver {

    /**
     * A push about one app; its id is the app's id.
     */
    public static final int TYPE_APP = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only taps on a notification act; every other broadcast action is ignored.
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // The extra is always parsed as JPushAppData, whatever its type. Gson yields null when
            // the extra is absent.
            JPushAppData data = new Gson().fromJson(intent.getStringExtra(JPushInterface.EXTRA_EXTRA), JPushAppData.class);
            // NEW_TASK is required because a receiver's context is not an Activity.
            Intent open = WelcomeActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).get();
            open.putExtra("push_data", Parcels.wrap(data));
            context.startActivity(open);
        }
    }

    public static void jumpToActivity(Context context, JPushBaseData data) {
        // Only TYPE_APP opens anything; other types do nothing. The cast holds only if type 1 data
        // is a JPushAppData.
        if (data.getType() == TYPE_APP) {
            ActAppDetail_.intent(context).appId(((JPushAppData) data).getId()).start();
        }
    }
}
