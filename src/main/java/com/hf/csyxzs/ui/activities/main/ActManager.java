/*
 * Shows the signed-in user's avatar, nickname and signature, and sends a tap on each row to
 * another screen. bindView fills that header from the user held by DataProvider. It runs once
 * after the views are bound, and again whenever a LoginEvent or UserInfoChangeEvent arrives
 * through EventBus, which the activity joins in init and leaves in onDestroy. The favourites,
 * comments and feedback rows open the login screen when isLogin() is false, and the gifts row does
 * the same through checkLogin. The about row shows HTML from the cached AppConfig, and first loads
 * and caches that config when none is held.
 */
package com.hf.csyxzs.ui.activities.main;

import android.content.Intent;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.widget.TextView;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.bean.User;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.event.LoginEvent;
import com.hf.csyxzs.event.UserInfoChangeEvent;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.activities.account.ActMyFavs_;
import com.hf.csyxzs.ui.activities.account.ActProfile_;
import com.hf.csyxzs.ui.activities.app.ActManagerCrackApps_;
import com.hf.csyxzs.ui.activities.app.ActUninstallApps_;
import com.hf.csyxzs.ui.activities.app.ActUpdateApps_;
import com.hf.csyxzs.ui.activities.comment.ActMyComments_;
import com.hf.csyxzs.ui.activities.gift.ActUserGifts_;
import com.hf.csyxzs.ui.activities.setting.ActFeedback_;
import com.hf.csyxzs.ui.activities.setting.ActSystemSetting_;
import com.hf.csyxzs.ui.widgets.RoundedImageView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_tab_manager)
public class ActManager extends BaseActivity {

    @ViewById(R.id.appbar)
    AppBarLayout appbar;
    @ViewById(R.id.main_content)
    CoordinatorLayout coordinator;
    @ViewById(R.id.scrollview)
    NestedScrollView scrollView;
    @ViewById(R.id.iv)
    RoundedImageView iv;
    @ViewById(R.id.tv_nick)
    TextView tvNick;
    @ViewById(R.id.tv_sign)
    TextView tvSign;

    /**
     * bindView needs the view fields, so it cannot run before this point. Registering after it
     * means an event only ever rebinds a header that is already filled.
     */
    @AfterViews
    void init() {
        bindView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so that EventBus stops holding this activity and stops
        // delivering events to views that are being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus matches this method by its name and calls it on the main thread, so bindView
     * touches the views from the UI thread. Both event types just read the user again.
     */
    public void onEventMainThread(LoginEvent event) {
        bindView();
    }

    public void onEventMainThread(UserInfoChangeEvent event) {
        bindView();
    }

    @Click(R.id.btn_nav_back)
    void back() {
        finish();
    }

    /**
     * The avatar image and the edit button share this handler. It opens the profile when logged in
     * and the login screen otherwise.
     */
    @Click({R.id.iv, R.id.btn_edit})
    void avatarClick() {
        if (isLogin()) {
            ActProfile_.intent(context).start();
        } else {
            ActLogin_.intent(context).start();
        }
    }

    @Click(R.id.ll_favs)
    void fav() {
        if (isLogin()) {
            ActMyFavs_.intent(context).start();
        } else {
            ActLogin_.intent(context).start();
        }
    }

    @Click(R.id.ll_comments)
    void comments() {
        if (isLogin()) {
            ActMyComments_.intent(context).start();
        } else {
            ActLogin_.intent(context).start();
        }
    }

    @Click(R.id.ll_crack)
    void cracks() {
        ActManagerCrackApps_.intent(context).start();
    }

    @Click(R.id.ll_update)
    void updates() {
        ActUpdateApps_.intent(context).start();
    }

    @Click(R.id.ll_feedback)
    void feedback() {
        if (isLogin()) {
            ActFeedback_.intent(context).start();
        } else {
            ActLogin_.intent(context).start();
        }
    }

    /**
     * Uses the AppConfig already cached in DataProvider. Only when none is held does it fetch the
     * welcome data, and it caches that config so later taps skip the request.
     */
    @Click(R.id.ll_about)
    void about() {
        AppConfig config = DataProvider.getInstance().getConfig();

        if (config != null) {
            displayAboutus(config);
        } else {
            // The HUD is dismissed in both the success and the error callbacks, so a failed
            // request never leaves it on screen. Results are observed on the main thread because
            // toast and startActivity touch the UI.
            final KProgressHUD hud = KProgressHUD.create(context).show();
            api.getWelcomeData()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            response -> {
                                hud.dismiss();
                                // A response without a config counts as a failure: it shows the
                                // same toast as the error path and caches nothing, so the next tap
                                // sends the request again.
                                if (response.getConfig() == null) {
                                    toast("获取数据失败，请重试！");
                                } else {
                                    DataProvider.getInstance().setConfig(response.getConfig());
                                    displayAboutus(response.getConfig());
                                }
                            },
                            error -> {
                                hud.dismiss();
                                error.printStackTrace();
                                toast("获取数据失败，请重试！");
                            }
                    );
        }
    }

    /**
     * When aboutus is null, nothing opens and no message is shown.
     */
    private void displayAboutus(AppConfig config) {
        if (config.aboutus != null) {
            // Passes the page title and the HTML body as the "title" and "html" extras.
            Intent it = new Intent(context, ActWebHtml.class);
            it.putExtra("title", "关于我们");
            it.putExtra("html", config.aboutus);
            startActivity(it);
        }
    }

    /**
     * Reads the current user from DataProvider on every call instead of keeping a copy, so each
     * rebind shows the latest state. With no user, the header falls back to a default avatar and a
     * not-logged-in label in both text fields.
     */
    private void bindView() {
        User user = DataProvider.getInstance().getUser();
        if (user != null) {
            ImageLoader.getInstance().displayImage(
                    user.getAvatarLargeUrl(),
                    iv,
                    DisplayImageHelper.profileAvatar()
            );
            tvNick.setText(user.getNick());
            // A null or empty signature falls back to a placeholder prompt, because
            // TextUtils.isEmpty covers both cases.
            if (TextUtils.isEmpty(user.getSign())) {
                tvSign.setText("没有个性签名你能忍？");
            } else {
                tvSign.setText(user.getSign());
            }
        } else {
            iv.setImageResource(R.drawable.load_me_head);
            tvNick.setText("未登录");
            tvSign.setText("未登录");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Click(R.id.ll_gifts)
    void gifts() {
        if (checkLogin()) {
            ActUserGifts_.intent(context).start();
        }
    }

    @Click(R.id.ll_uninstall)
    void uninstall() {
        ActUninstallApps_.intent(context).start();
    }

    @Click(R.id.ll_setting)
    void setting() {
        ActSystemSetting_.intent(context).start();
    }

    /**
     * Unlike the isLogin() checks above, this asks DataProvider directly and starts the login
     * screen itself when the answer is false, so callers only act when it returns true.
     */
    private boolean checkLogin() {
        if (DataProvider.getInstance().isLogin()) {
            return true;
        } else {
            ActLogin_.intent(context).start();
            return false;
        }
    }
}
