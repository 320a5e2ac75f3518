/*
 * Signs a user in through a social platform and then with the app's own server. init must run
 * first with the Activity; loginWithSocial then runs platform authorization and fetches the
 * profile, filling currentSocial with uid, platform code, nick and avatar. socialLoginAsync then
 * calls the server's login on a background thread, and the result is reported on the UI thread,
 * where a successful user is handed to DataProvider. One progress dialog is reused, its message
 * changed at each stage, and each failure, cancellation or result path shown dismisses it.
 */
package com.hf.csyxzs.provider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.ApiPostResponse;
import com.hf.csyxzs.api.ApiService;
import com.hf.csyxzs.bean.Social;
import com.hf.csyxzs.bean.User;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;

import java.util.Map;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class LoginService {
    Activity ctx;
    private UMSocialService mController;
    private ProgressDialog progressDialog;
    /**
     * Replaced at each successful authorization and read later by socialLoginAsync on a background
     * thread.
     */
    private Social currentSocial;

    private ApiService api;
    private DataProvider dataProvider;

    public void init(final Activity act) {
        ctx = act;
        api = ApiClient.getInstance().getService();
        dataProvider = DataProvider.getInstance();

        // A new dialog bound to this Activity is made on each init call, while the social
        // controller below is set up only once per instance.
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在登陆中，请稍等...");

        if (mController == null) {
            mController = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
            // 添加腾讯微博SSO授权
            mController.getConfig().setSsoHandler(new TencentWBSsoHandler());

            // 添加QQ、QZone平台
            QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(ctx, "", "");
            mController.getConfig().setSsoHandler(qZoneSsoHandler);

            // 添加新浪SSO授权
            mController.getConfig().setSsoHandler(new SinaSsoHandler());
        }
    }

    /**
     * The dialog is shown before authorization starts; the auth callbacks then change its message
     * or dismiss it.
     */
    public void loginWithSocial(SHARE_MEDIA shareMedia) {
        progressDialog.setMessage("正在加载登录组件，请稍等...");
        progressDialog.show();
        login(shareMedia);
    }

    // 授权、登陆
    private void login(final SHARE_MEDIA plat) {
        mController.doOauthVerify(ctx, plat, new SocializeListeners.UMAuthListener() {
            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                progressDialog.dismiss();
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // 获取uid
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    progressDialog.setMessage("授权成功，正在登陆中，请稍等...");
                    progressDialog.show();

                    currentSocial = new Social();
                    // Maps the platform to the server's numeric code: QQ gives 1, TENCENT 2 and
                    // SINA 3; any other platform keeps the starting value 1.
                    int pf = 1;
                    switch (platform) {
                        case QQ:
                            pf = 1;
                            break;
                        case TENCENT:
                            pf = 2;
                            break;
                        case SINA:
                            pf = 3;
                            break;
                    }
                    currentSocial.setPlatform(pf);

                    currentSocial.setUid(value.getString("uid"));
                    // 获取用户资料
                    mController.getPlatformInfo(ctx, platform, new SocializeListeners.UMDataListener() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onComplete(int status, Map<String, Object> info) {
                            // Only status 200 with a map counts as success; a missing avatar or
                            // nick is sent as an empty string rather than left null.
                            if (status == 200 && info != null) {
                                if (info.containsKey("profile_image_url")) {
                                    currentSocial.setAvatar(info.get("profile_image_url").toString());
                                } else {
                                    currentSocial.setAvatar("");
                                }

                                if (info.containsKey("screen_name")) {
                                    currentSocial.setNick(info.get("screen_name").toString());
                                } else {
                                    currentSocial.setNick("");
                                }

                                socialLoginAsync();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(ctx, "授权失败，请重试！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    progressDialog.dismiss();
                    Toast.makeText(ctx, "授权失败,请重试！", Toast.LENGTH_SHORT).show();
                    return;
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                progressDialog.dismiss();
                Toast.makeText(ctx, "您取消了登陆！", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart(SHARE_MEDIA platform) {
                progressDialog.setMessage("正在等待授权...");
                progressDialog.show();
            }
        });
    }

    @Background
    void socialLoginAsync() {
        try {
            ApiPostResponse<User> response = api.login(currentSocial.getUid(), currentSocial.getPlatform(), currentSocial.getNick(), currentSocial.getAvatar());
            showSocialLoginResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            showSocialLoginError();
        }
    }

    @UiThread
    void showSocialLoginError() {
        progressDialog.dismiss();
        Toast.makeText(ctx, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
    }

    @UiThread(delay = 100)
    void showSocialLoginResult(ApiPostResponse<User> response) {
        progressDialog.dismiss();
        if (response == null) {
            Toast.makeText(ctx, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
            return;
        } else if (response.getCode() == 0) {
            Toast.makeText(ctx, "登录失败：" + response.getError(), Toast.LENGTH_SHORT).show();
            return;
        }

        if (response.getResult() == null) {
            Toast.makeText(ctx, "与服务器通信出现异常，请重试！", Toast.LENGTH_SHORT).show();
            return;
        } else {
            dataProvider.login(response.getResult());
            Toast.makeText(ctx, "登录成功", Toast.LENGTH_SHORT).show();
        }
    }
}
