/*
 * Base activity that the app's screens extend. In onCreate it initialises the shared DimenProvider
 * with this activity and records the activity as MyApplication.currentActivity when it has no
 * parent. It also gives subclasses the shared ApiService and a ToastHelper. onResume and onPause
 * report to MobclickAgent analytics. An optional pair of transition animations, stored by
 * setFinishAnimation, is applied whenever finish() runs.
 */
package com.hf.csyxzs;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.utils.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends AppCompatActivity {

    protected ApiService api;
    protected Context context;

    protected ToastHelper toastHelper;
    private int finishEnterAnimation;
    private int finishExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs right after super.onCreate, so a subclass's onCreate can read dimensions once its
        // own super call returns.
        DimenProvider.getInstance().init(this);
        // An activity embedded in a parent activity does not become current, which matches the
        // check in onDestroy.
        if (getParent() == null) {
            MyApplication.currentActivity = this;
        }
        context = this;
        api = ApiClient.getInstance().getService();
        toastHelper = new ToastHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Call before finish(). Both ids must be non-zero to take effect, so leaving either at its
     * default 0 keeps the system transition.
     */
    protected void setFinishAnimation(int enterAnimation, int exitAnimation) {
        this.finishEnterAnimation = enterAnimation;
        this.finishExitAnimation = exitAnimation;
    }

    @Override
    protected void onDestroy() {
        // Cleared only while this is the current one, so neither a child activity nor an activity
        // that started a newer one clears it.
        if (MyApplication.currentActivity == this) {
            MyApplication.currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // overridePendingTransition has to come right after super.finish() to replace the exit
        // transition.
        if (finishEnterAnimation != 0 && finishExitAnimation != 0) {
            overridePendingTransition(finishEnterAnimation, finishExitAnimation);
        }
    }

    protected boolean isLogin() {
        return DataProvider.getInstance().isLogin();
    }

    public void toast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void toastLong(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a fixed short message through toast.
     */
    protected void toastNetworkError() {
        toast("网络不给力哦！");
    }
}
