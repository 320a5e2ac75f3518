/*
 * Subclass of LoginService that gives its annotated methods their threads. socialLoginAsync is
 * queued on BackgroundExecutor, and the two result methods are posted to the main thread through
 * UiThreadExecutor, the login result after 100 ms. Each override runs the parent's body inside its
 * task. getInstance_ returns a new object on every call.
 */
package com.hf.csyxzs.provider;

import android.content.Context;

import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.bean.User;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class LoginService_
        extends LoginService
{

    private Context context_;

    private LoginService_(Context context) {
        context_ = context;
        init_();
    }

    public static LoginService_ getInstance_(Context context) {
        return new LoginService_(context);
    }

    private void init_() {
    }

    /**
     * Replaces the stored Context; init_ does nothing, so no other state is reset.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    void showSocialLoginError() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginService_.super.showSocialLoginError();
            }

        }
                , 0);
    }

    @Override
    void showSocialLoginResult(final ApiPostResponse<User> response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                LoginService_.super.showSocialLoginResult(response);
            }

        }
                , 100);
    }

    @Override
    void socialLoginAsync() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    LoginService_.super.socialLoginAsync();
                } catch (Throwable e) {
                    // The parent already catches Exception, so only Errors reach this point, and
                    // they are passed to the default handler as if uncaught on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
