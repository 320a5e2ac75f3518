/*
 * Runs the account registration screen. sendCode asks VerifyButton to send an SMS code. The
 * register button is enabled only while the phone, password and code have plausible lengths. The
 * first tap on register submits the code through VerifyButton, whose success callback calls reg to
 * send the registration request. On success, reg clears the cached phone and code time, logs the
 * user in, posts RegisterAccountEvent so the login screen closes, and finishes.
 * isVerifyPhoneSuccess lets a retry after a failed request skip verification.
 */
package com.hf.csyxzs.ui.activities.account;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.params.RegisterParam;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.event.RegisterAccountEvent;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.widgets.LoadingDialog;
import com.hf.csyxzs.ui.widgets.VerifyButton;
import com.jakewharton.rxbinding.widget.RxTextView;

import de.greenrobot.event.EventBus;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func3;

public class ActRegister extends BaseActivity {

    @Bind(R.id.edit_password)
    EditText editPwd;

    @Bind(R.id.edit_phone)
    EditText editPhone;

    @Bind(R.id.edit_code)
    EditText editCode;

    @Bind(R.id.btn_register)
    TextView btnRegister;

    /**
     * initDialog replaces this dialog each time, so it always refers to the most recent one.
     */
    private LoadingDialog dialog;

    private Observable<CharSequence> pwdChangeOb;
    private Observable<CharSequence> phoneChangeOb;
    private Observable<CharSequence> codeChangeOb;

    @Bind(R.id.btn_verify)
    VerifyButton verifyButton;

    /**
     * This is set by the verify callbacks and cleared whenever a new code is sent, so each new
     * code must be verified again.
     */
    private boolean isVerifyPhoneSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        ButterKnife.bind(this);
        initViews();
    }

    void initViews() {
        initDialog("注册中");
        CacheProvider.getInstance().getInt("register_phone_code_time");
        // The phone saved by reg is restored, so reopening the screen keeps the number.
        String phone = CacheProvider.getInstance().get("register_phone");
        editPhone.setText(phone);
        verifyButton.setOnVerifyCallback(new VerifyButton.OnVerifyCallback() {
            @Override
            public void success() {
                isVerifyPhoneSuccess = true;
                // The verifying dialog is still open here. reg sees it showing and only changes
                // its text.
                reg();
            }

            @Override
            public void error() {
                // Verification failures close the dialog that register opened.
                dialog.dismiss();
                isVerifyPhoneSuccess = false;
                toast("验证码不正确");
            }
        });
        pwdChangeOb = RxTextView.textChanges(editPwd);
        phoneChangeOb = RxTextView.textChanges(editPhone);
        codeChangeOb = RxTextView.textChanges(editCode);
        // Enable the register button only while phone, password and code look valid
        Observable.combineLatest(phoneChangeOb, pwdChangeOb, codeChangeOb, new Func3<CharSequence, CharSequence, CharSequence, Boolean>() {
            @Override
            public Boolean call(CharSequence phone, CharSequence pwd, CharSequence code) {
                // The rule is exactly 11 phone characters, a code of at least 4 characters and a
                // password of 6 to 30. For example, "abc12" as the password keeps the button
                // disabled. RxTextView emits the current text on subscribe, so the button state is
                // set at once.
                return phone.length() == 11 && code.length() >= 4 && pwd.length() >= 6 && pwd.length() <= 30;
            }
        }).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean aBoolean) {
                btnRegister.setEnabled(aBoolean);
            }
        });
    }

    @OnClick(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * The dialog cannot be dismissed by back or an outside touch. Only the request callbacks close
     * it.
     */
    private void initDialog(String msg) {
        dialog = new LoadingDialog(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
    }

    private void reg() {
        // The phone is cached before the request and cleared only on success, so it survives a
        // failed attempt.
        CacheProvider.getInstance().put("register_phone", editPhone.getText().toString());
        if (!dialog.isShowing()) {
            initDialog("注册中");
            dialog.show();
        }else {
            dialog.setMessage("注册中");
        }
        api.register(new RegisterParam(editPhone.getText().toString(), editPwd.getText().toString()))
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ApiPostResponse<User>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dialog.dismiss();
                toast("网络不给力哦！");
            }

            @Override
            public void onNext(ApiPostResponse<User> ar) {
                dialog.dismiss();
                if (ar.isSuccess()) {
                    CacheProvider.getInstance().put("register_phone", "");
                    // A successful registration also resets the stored code time to 0.
                    CacheProvider.getInstance().putInt("register_phone_code_time", 0);
                    DataProvider.getInstance().login(ar.getResult());
                    toast("注册成功！");
                    // The event is posted before finish. ActLogin closes itself one second after
                    // it arrives.
                    EventBus.getDefault().post(new RegisterAccountEvent());
                    finish();
                } else {
                    toast("注册失败:" + ar.getError());
                }
            }
        });
    }

    @OnClick(R.id.btn_register)
    void register() {
        // Only the first attempt verifies the code. After a successful verify, a retry goes
        // straight to the registration request.
        if (!isVerifyPhoneSuccess) {
            initDialog("验证中");
            dialog.show();
            verifyButton.submitVerifyCode(editPhone.getText().toString(), editCode.getText().toString());
        } else {
            reg();
        }
    }

    @OnClick(R.id.btn_verify)
    void sendCode() {
        String phone = editPhone.getText().toString();
        if (phone.trim().isEmpty()) {
            toast("手机号不能为空！");
            return;
        }
        // Only numbers shorter than 11 characters are rejected here. Longer ones still get a code,
        // but the register button stays disabled.
        if (phone.length() < 11) {
            toast("请输入正确的手机号!");
            return;
        }
        // Sending a new code makes the earlier verification invalid.
        isVerifyPhoneSuccess = false;
        verifyButton.sendVerify(editPhone.getText().toString());
    }
}
