/*
 * Runs the phone-and-password login screen. A tap on login checks the input, shows a blocking
 * progress HUD and sends the login request. A successful, non-banned user is stored through
 * DataProvider and the screen closes. The activity is also registered on EventBus from init until
 * onDestroy, so a RegisterAccountEvent posted after a successful registration closes it too.
 */
package com.hf.csyxzs.ui.activities.account;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.EditText;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.RegisterAccountEvent;
import com.hf.csyxzs.provider.DataProvider;
import com.kaopiz.kprogresshud.KProgressHUD;

import de.greenrobot.event.EventBus;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_login_v2)
public class ActLogin extends BaseActivity {

    @ViewById(R.id.edit_phone)
    EditText editPhone;

    @ViewById(R.id.edit_password)
    EditText editPwd;

    @AfterViews
    void init() {
        EventBus.getDefault().register(this);
    }

    @Click(R.id.btn_register)
    void register() {
        startActivity(new Intent(context, ActRegister.class));
    }

    @Click(R.id.btn_login)
    void login() {
        final String phone = editPhone.getText().toString();
        String pwd = editPwd.getText().toString();
        // The blank check uses the trimmed text, but the length check below uses the raw text. Any
        // 11 characters pass, spaces included.
        if (TextUtils.isEmpty(phone.trim())) {
            toast("请输入手机号!");
            return;
        }
        if (phone.length() != 11) {
            toast("手机号格式不正确！");
            return;
        }
        if (TextUtils.isEmpty(pwd)) {
            toast("请输入密码！");
            return;
        }
        // The HUD cannot be cancelled, so it stays up until onError or onNext dismisses it.
        final KProgressHUD hud = KProgressHUD.create(this).setLabel("正在登录中...").show();
        hud.setCancellable(false);
        LoginParam param = new LoginParam(phone, pwd);
        // Each response is held for 100 ms before it reaches the subscriber. It is then observed
        // on the main thread so the HUD, the toasts and finish run on the UI thread.
        api.login(param).delay(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<ApiPostResponse<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hud.dismiss();
                toastNetworkError();
            }

            @Override
            public void onNext(ApiPostResponse<User> ar) {
                hud.dismiss();
                // A success flag with a null result still counts as a failure and shows the
                // server's error text.
                if (ar.isSuccess() && ar.getResult() != null) {
                    User user = ar.getResult();
                    // A banned account only gets a toast with the ban reason. It is not stored and
                    // the screen stays open.
                    if (user.getIsBan()) {
                        toast("您的账号被禁止登录，原因如下：" + user.getBanReason());
                    }else {
                        DataProvider.getInstance().login(ar.getResult());
                        finish();
                    }
                } else {
                    toast("登录失败：" + ar.getError());
                }
            }
        });

    }

    /**
     * EventBus delivers this on the main thread. It is posted by ActRegister after a successful
     * registration, so login closes one second later and the user does not return to it.
     */
    public void onEventMainThread(RegisterAccountEvent event) {
        Handler handler = new Handler();
        handler.postDelayed(() -> finish(), 1000);
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * This pairs with the register call in init, so EventBus keeps no reference to the destroyed
     * activity.
     */
    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
