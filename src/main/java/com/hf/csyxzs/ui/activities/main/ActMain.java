/*
 * Runs the app's main screen as a tab container of five child activities, switched through a radio
 * group, under a shared top bar with search, QR, downloads and an avatar. If the app is not yet
 * initialized, creation hands off to the welcome screen and passes along any push payload.
 * Otherwise it builds the tabs, shows cached hot search words and refreshes them, loads the config
 * to offer an update, prefetches ads once per process, registers for login and user-info events,
 * and handles a push payload. Push payloads that arrive later through onNewIntent take the same
 * path.
 */
package com.hf.csyxzs.ui.activities.main;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.hanks.htextview.HTextView;
import com.hanks.htextview.HTextViewType;
import com.hf.csyxzs.MyApplication;
import com.hf.csyxzs.MyJPushReceiver;
import com.hf.csyxzs.R;
import com.hf.csyxzs.WelcomeActivity;
import com.hf.csyxzs.WelcomeActivity_;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.bean.AppSearchKeyword;
import com.hf.csyxzs.bean.JPushBaseData;
import com.hf.csyxzs.event.LoginEvent;
import com.hf.csyxzs.event.UserInfoChangeEvent;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.service.UpdateService;
import com.hf.csyxzs.ui.activities.app.ActAppDownloadManager_;
import com.hf.csyxzs.ui.activities.common.ActQRCode_;
import com.hf.csyxzs.ui.activities.search.ActSearch_;
import com.hf.csyxzs.utils.LightweightTimer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.parceler.Parcels;

import rx.android.schedulers.AndroidSchedulers;

/**
 * 这个页面比较特殊定义成TabActivity，通过点击不同Tab切换子Activity
 */
@EActivity(R.layout.act_tab_main)
public class ActMain extends TabActivity {
    /**
     * Static, so it outlives this activity: the ad list is requested at most once per process,
     * even if the main screen is recreated.
     */
    private static boolean adsRequested = false;
    @ViewById(R.id.main_radio)
    RadioGroup rg;
    @ViewById(R.id.tab_recommend)
    RadioButton tabRecommend;
    @ViewById(R.id.tab_rank)
    RadioButton tabRank;
    @ViewById(R.id.tab_game)
    RadioButton tabGame;
    @ViewById(R.id.tab_app)
    RadioButton tabApp;
    @ViewById(R.id.tab_manager)
    RadioButton tabManager;
    @ViewById(R.id.tv_update_content)
    TextView tvUpdateContent;
    @ViewById(R.id.fl_update_tip)
    ViewGroup flUpdateTip;
    @ViewById(R.id.tv_search)
    HTextView tvSearch;
    @ViewById(R.id.nav_bar)
    ViewGroup navBar;
    @ViewById(R.id.nav_iv)
    ImageView iv;
    /**
     * Drives the hot-word rotation; it is replaced each time showHotSearchwords runs and stopped
     * in onDestroy.
     */
    private LightweightTimer timer;
    private TabHost mTabHost;
    private Handler handler = new Handler();
    @Pref
    UserPrefs_ prefs;

    @AfterViews
    void initViews() {
        final Intent intent = getIntent();
        // Until the app is initialized, the welcome screen starts instead and this activity
        // finishes with no transition animation; when a "push_data" extra is present, the whole
        // extras bundle is copied so the welcome screen receives it.
        if (!WelcomeActivity.isInit) {
            if (intent != null && intent.getExtras() != null && intent.getExtras().getParcelable("push_data") != null) {
                Intent _intent = WelcomeActivity_.intent(this).get();
                _intent.putExtras(intent.getExtras());
                startActivity(_intent);
                finish();
                overridePendingTransition(0, 0);
            } else {
                WelcomeActivity_.intent(this).start();
                finish();
                overridePendingTransition(0, 0);
            }
        } else {
            DimenProvider.getInstance().init(this);
            // This reference is cleared in onDestroy while it still points here, so it points here
            // only while this activity is alive.
            MyApplication.currentActivity = this;
            mTabHost = getTabHost();
            TabWidget widget = mTabHost.getTabWidget();
            widget.setStripEnabled(false);
            // The order in which tabs are added fixes indices 0 to 4, which the radio listener
            // relies on, and the back key treats tab 0 as home.
            mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0").setContent(ActRecommend_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1").setContent(ActRank_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2").setContent(ActGames_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG4").setIndicator("3").setContent(ActApps_.intent(this).get()));
            mTabHost.addTab(mTabHost.newTabSpec("TAG5").setIndicator("4").setContent(ActManager_.intent(this).get()));
            // The nav bar is made visible on every tab change and hidden again only for the
            // manager tab, index 4.
            rg.setOnCheckedChangeListener((group, checkedId) -> {
                navBar.setVisibility(View.VISIBLE);
                if (checkedId == R.id.tab_recommend) {
                    mTabHost.setCurrentTab(0);
                } else if (checkedId == R.id.tab_rank) {
                    mTabHost.setCurrentTab(1);
                } else if (checkedId == R.id.tab_game) {
                    mTabHost.setCurrentTab(2);
                } else if (checkedId == R.id.tab_app) {
                    mTabHost.setCurrentTab(3);
                } else if (checkedId == R.id.tab_manager) {
                    mTabHost.setCurrentTab(4);
                    navBar.setVisibility(View.GONE);
                }
            });
            mTabHost.setCurrentTab(0);

            displayAvatar();
            tvSearch.setAnimateType(HTextViewType.EVAPORATE);
            // Cached words from an earlier run are shown at once. The network result is cached for
            // next time but shown only when the cache was empty, so a running rotation is not
            // restarted.
            List<AppSearchKeyword> words = CacheProvider.getInstance().getListObject("search_hot_words", AppSearchKeyword.class);
            if(words != null && words.size()>=1){
                showHotSearchwords(words);
            }
            ApiClient.getInstance().getService().getSearchKeywords()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        if (result != null && result.size() > 0) {
                            CacheProvider.getInstance().putJson("search_hot_words", result);
                            if(words == null || words.size() == 0) {
                                showHotSearchwords(result);
                            }
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                    });
            // Config is fetched only when DataProvider holds none; the update tip appears only
            // when the installed versionCode is below the server's, e.g. 12 installed and 13
            // offered. Fetch errors are ignored.
            if (DataProvider.getInstance().getConfig() == null) {
                ApiClient.getInstance().getService().getWelcomeData()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(data -> {
                            if (data.getConfig() != null) {
                                DataProvider.getInstance().setConfig(data.getConfig());
                                try {
                                    int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                                    if (version < data.getConfig().getVersionCode()) {
                                        popUpdateView(data.getConfig());
                                    }
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, throwable -> {
                        });
            }
            if (!adsRequested) {
                adsRequested = true;
                ApiClient.getInstance().getService().getADList(0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(result -> {
                            if (result != null) {
                                CacheProvider.getInstance().putJson("ads", result);
                                // Each image is loaded with an empty listener only to fill the
                                // image loader's cache ahead of displaying the ads.
                                for (AD ad : result) {
                                    ImageLoader.getInstance().loadImage(ad.picUrl, new SimpleImageLoadingListener() {
                                    });
                                }
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                        });
            }
            // Registration pairs with the unregister in onDestroy, and the onEventMainThread
            // methods only receive events while registered.
            EventBus.getDefault().register(this);
            processPushInfo(getIntent());
        }
    }

    /**
     * A forced update keeps the tip visible, so closing has no effect then; the back key also goes
     * through this method.
     */
    @Click(R.id.btn_update_close)
    void closeUpdateTip() {
        AppConfig config = DataProvider.getInstance().getConfig();
        if (!config.isForceUpdate()) {
            flUpdateTip.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the tip and starts UpdateService to fetch the new build.
     */
    @Click(R.id.btn_update_confirm)
    void startToDownloadUpdateFile() {
        flUpdateTip.setVisibility(View.GONE);
        startService(new Intent(this, UpdateService.class));
    }

    private void popUpdateView(AppConfig config) {
        // The user preference can suppress the tip, but the config stays stored either way.
        if(prefs.autoPopUpdateInfo().get()) {
            tvUpdateContent.setText(config.getUpdateContent());
            flUpdateTip.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Index of the next word to animate, wrapping to 0 after the last; with three words the order
     * is 0 (set directly), then 1, 2, 0, 1 and so on.
     */
    private int wordIndex;

    private void showHotSearchwords(List<AppSearchKeyword> words) {
        // Any running timer is stopped first, so two rotations never run at once.
        if (timer != null) {
            timer.stop();
            timer = null;
        }
        // An empty list leaves the text unchanged and starts no timer.
        if (words.size() == 1) {
            tvSearch.setText(words.get(0).getKeyword());
        } else if (words.size() > 1) {
            tvSearch.setText(words.get(0).getKeyword());
            wordIndex = 1;
            // cycle through the hot words every 3 seconds
            timer = new LightweightTimer(() -> {
                tvSearch.animateText(words.get(wordIndex).getKeyword());
                wordIndex++;
                if (wordIndex >= words.size()) {
                    wordIndex = 0;
                }
            }, 3000);
            timer.start();
        }
    }

    /**
     * Tapping the avatar checks the manager radio button, so the group listener both switches to
     * tab 4 and hides the nav bar.
     */
    @Click(R.id.nav_iv)
    void navIv() {
        rg.check(R.id.tab_manager);
    }

    @Click(R.id.nav_qrcode)
    void qrcode() {
        ActQRCode_.intent(this).start();
    }

    @Click(R.id.nav_search_bar)
    void search() {
        ActSearch_.intent(this).start();
    }

    @Click(R.id.nav_download)
    void download() {
        ActAppDownloadManager_.intent(this).start();
    }

    /**
     * Both events refresh the avatar; EventBus delivers onEventMainThread methods on the main
     * thread.
     */
    public void onEventMainThread(LoginEvent event) {
        displayAvatar();
    }

    public void onEventMainThread(UserInfoChangeEvent event) {
        displayAvatar();
    }

    /**
     * Handles the push payload of an intent delivered to this already running activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        processPushInfo(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Stopping the timer keeps the rotation from animating a destroyed view; the shared reference
     * is cleared only if it still points here.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.stop();
        }
        if (MyApplication.currentActivity == this) {
            MyApplication.currentActivity = null;
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Logged-in users see their avatar thumbnail, others a default drawable.
     */
    private void displayAvatar() {
        if (DataProvider.getInstance().isLogin()) {
            ImageLoader.getInstance().displayImage(DataProvider.getInstance().getUser().getAvatarThumbUrl(), iv, DisplayImageHelper.avatarList());
        } else {
            iv.setImageResource(R.drawable.load_me_head);
        }
    }

    /**
     * The extra is removed after unwrapping, so the same intent never triggers the jump twice.
     */
    private void processPushInfo(Intent intent) {
        if (intent != null && intent.getExtras() != null && intent.getExtras().getParcelable("push_data") != null) {
            JPushBaseData data = Parcels.unwrap(intent.getExtras().getParcelable("push_data"));
            intent.removeExtra("push_data");
            MyJPushReceiver.jumpToActivity(this, data);
        }
    }

    /**
     * Exit prompt state: backTimes is nonzero once the prompt is armed, and backStartTime records
     * when it was armed.
     */
    private Toast toast;
    private int backTimes = 0;
    private long backStartTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Back steps are applied in order. From any other tab, back returns to the first tab.
            // On the first tab, back closes a visible update tip as its close button does, so a
            // forced one stays. Otherwise it arms the exit prompt.
            if (mTabHost.getCurrentTab() != 0) {
                rg.check(R.id.tab_recommend);
            } else {
                if (flUpdateTip.getVisibility() == View.VISIBLE) {
                    closeUpdateTip();
                } else {
                    if (backTimes == 0) {
                        backTimes++;
                        backStartTime = System.currentTimeMillis();
                        toast = Toast.makeText(this, "再按一次退出" + getResources().getString(R.string.app_name), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // A second press within 2000 ms cancels the toast and finishes, e.g.
                        // presses at 1000 and 2500 exit. A later press only resets the counter,
                        // and the press after that shows the prompt again.
                        if (System.currentTimeMillis() - backStartTime <= 2000) {
                            toast.cancel();
                            this.finish();
                        } else {
                            backTimes = 0;
                        }
                    }
                }
            }
            // Back is consumed in every branch, so the default handler never finishes the activity
            // on its own.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
