/*
 * A button that requests an SMS verification code for a phone number, then counts down before it
 * allows a new request. sendVerify and submitVerifyCode call SMSSDK, and results come back through
 * one event handler. That handler is posted onto the view's Handler and drives a small state
 * machine (init, sending, counting, resend); updateState sets the text and enabled flag for each
 * state. A successful send starts a one-second LightweightTimer that decrements the remaining
 * seconds and stores them in CacheProvider under the cache key. Submission results are reported
 * through OnVerifyCallback.
 */
package com.hf.csyxzs.ui.widgets;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.OnSendMessageHandler;
import cn.smssdk.SMSSDK;

import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.utils.LightweightTimer;

import org.json.JSONObject;

public class VerifyButton
        extends MyButton {

    /**
     * One of the STATE_ constants. updateState reads it, so every change is followed by an
     * updateState call.
     */
    private int state = STATE_INIT;
    /**
     * Remaining countdown seconds. It is overwritten with 120 when a code is sent successfully, so
     * setCountDownSeconds only matters for a startCountDown called directly.
     */
    private int seconds = 0;
    /**
     * Created on the thread that builds the view, so SDK results posted to it run on that thread's
     * looper.
     */
    private Handler handler = new Handler();
    /**
     * Key under which each countdown tick writes the remaining seconds to CacheProvider.
     */
    private String cacheKey = "register_phone_code_time";
    /**
     * Created by the first startCountDown and reused afterwards.
     */
    private LightweightTimer timer;
    private OnVerifyCallback onVerifyCallback;

    private static final int STATE_INIT = 0;
    private static final int STATE_SENDING = 1;
    private static final int STATE_COUNTING = 2;
    private static final int STATE_RESEND = 3;

    public VerifyButton(Context context) {
        super(context);
        init();
    }

    public VerifyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VerifyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setOnVerifyCallback(OnVerifyCallback callback) {
        this.onVerifyCallback = callback;
    }

    public void setCountDownSeconds(int seconds) {
        this.seconds = seconds;
    }

    public void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    @Override
    protected void onDetachedFromWindow() {
        // The timer is stopped so that its ticks no longer change the text of a detached view.
        if (timer != null) {
            timer.stop();
        }
        // The handler was registered in init, so it is unregistered here to stop callbacks after
        // the view is gone; it is registered again when the view is attached again.
        SMSSDK.unregisterEventHandler(smsEventHandler);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    /**
     * Receives only the outcome of submitVerifyCode: success on a completed submit, error on a
     * failed one.
     */
    public interface OnVerifyCallback {

        void success();
        void error();

    }
    private EventHandler smsEventHandler = new EventHandler() {
        @Override
        public void afterEvent(final int event, final int result, final Object data) {
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                                    // 提交验证码成功
                                    if (onVerifyCallback != null) {
                                        onVerifyCallback.success();
                                    }
                                } else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                    // 获取验证码成功
                                    state = STATE_COUNTING;
                                    // After a successful send the countdown always starts from 120
                                    // seconds, whatever setCountDownSeconds set.
                                    seconds = 2 * 60;
                                    updateState();
                                    startCountDown();
                                } else if (event == SMSSDK.EVENT_GET_SUPPORTED_COUNTRIES) {
                                    //返回支持发送验证码的国家列表
                                    Log.d("data", data.toString());
                                }
                            } else {
                                // On failure, data is treated as a Throwable whose message is
                                // JSON. Any cast or parse failure is only logged. A failed send
                                // enables the button again, so a code can be asked for anew.
                                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                                    state = STATE_INIT;
                                    updateState();
                                }
                                try {
                                    if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE && onVerifyCallback != null) {
                                        onVerifyCallback.error();
                                    }
                                    ((Throwable) data).printStackTrace();
                                    Throwable throwable = (Throwable) data;
                                    JSONObject object = new JSONObject(throwable.getMessage());
                                    String detail = object.optString("detail");
                                    if (!TextUtils.isEmpty(detail)) {
                                        Toast.makeText(getContext(), detail, Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
            );
        }
    };


    public void startCountDown() {

        state = STATE_COUNTING;
        updateState();

        if (timer == null) {
            timer = new LightweightTimer(
                    new Runnable() {
                        @Override
                        public void run() {

                            // Each tick is one second. From 120, the text reads "119秒" after the
                            // first tick, and the state flips to resend once seconds reaches 0.
                            seconds--;
                            CacheProvider.getInstance().putInt(cacheKey, seconds);

                            // At zero or below, the button is enabled again with the resend label.
                            if (seconds <= 0) {
                                state = STATE_RESEND;
                                updateState();
                            } else {
                                state = STATE_COUNTING;
                                updateState();
                            }
                        }
                    },
                    1000L);
        } else {
            // An existing timer is stopped here and started again below, which restarts its ticks.
            timer.stop();
        }

        timer.start();
    }

    private void init() {

        // In the layout editor the SDK is not touched and the default text is left.
        if (isInEditMode()) {
            return;
        }

        setText("获取验证码");
        SMSSDK.registerEventHandler(smsEventHandler);
    }

    public void sendVerify(String phone) {
        state = STATE_SENDING;
        updateState();
        // The country code is fixed to "86". The state stays sending until the SDK event arrives
        // and either starts the countdown or resets to init.
        SMSSDK.getVerificationCode(
                "86",
                phone,
                new OnSendMessageHandler() {
                    @Override
                    public boolean onSendMessage(String country, String phone) {
                        return false;
                    }
                });
    }

    public void submitVerifyCode(String phone, String code) {
        // Uses the same fixed country code. The result arrives as a submit event and reaches
        // OnVerifyCallback.
        SMSSDK.submitVerificationCode("86", phone, code);
    }

    private void updateState() {

        // The default label is kept for init and for any unknown state value.
        String text = "获取验证码";

        switch (state) {
            case STATE_INIT:
                setEnabled(true);
                break;

            case STATE_SENDING:
                text = "获取中...";
                setEnabled(false);
                break;

            case STATE_COUNTING:
                setEnabled(false);
                // For example, 45 remaining seconds shows "45秒".
                text = String.format("%d秒", seconds);
                break;

            case STATE_RESEND:
                text = "重新获取";
                setEnabled(true);
                break;

            default:
                break;
        }

        setText(text);
    }
}
