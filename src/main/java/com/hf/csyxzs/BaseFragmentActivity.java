/*
 * Lighter base for activities that host fragments. Like BaseActivity, it sets up DimenProvider,
 * ApiService and a ToastHelper. It has no analytics calls and no finish animation.
 */
package com.hf.csyxzs;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.utils.ToastHelper;

public class BaseFragmentActivity extends AppCompatActivity {

    protected ApiService api;

    protected ToastHelper toastHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DimenProvider.getInstance().init(this);
        // Set unconditionally, even when a parent exists, unlike BaseActivity.
        MyApplication.currentActivity = this;
        api = ApiClient.getInstance().getService();
        toastHelper = new ToastHelper(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy(), and only while this is the current one, as in
        // BaseActivity.
        if (MyApplication.currentActivity == this) {
            MyApplication.currentActivity = null;
        }
        super.onDestroy();
    }
}
