/*
 * Shows the detail screen for one app. It takes an App extra or loads the app by appId, and then
 * bindUI fills the header, builds the tab fragments and wires the pager, tabs, download progress
 * and like state. The ViewPager, the CommonTabLayout and the bottom buttons are kept in step by
 * page-change listeners, and page 1 (comments) swaps like, share and download for the comment
 * button. One shared reply panel is opened by showKeyboard with either a Comment or a
 * CommentReply, and send posts against whichever was set last. The download listener is registered
 * in bindUI and unregistered in onDestroy, while the app-bar offset listener lives from onResume
 * to onPause.
 */
package com.hf.csyxzs.ui.activities.app;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.OnClick;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.bean.Comment;
import com.hf.csyxzs.bean.CommentReply;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.event.CreateCommentReplyEvent;
import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.provider.SocialProvider;
import com.hf.csyxzs.ui.activities.LazyFrag;
import com.hf.csyxzs.ui.activities.account.ActLogin_;
import com.hf.csyxzs.ui.activities.article.FragArticles;
import com.hf.csyxzs.ui.activities.comment.ActCommentCreate_;
import com.hf.csyxzs.ui.activities.gift.FragGifts;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.hf.csyxzs.ui.widgets.DetailDownloadButton;
import com.hf.csyxzs.ui.widgets.TabEntity;
import com.hf.csyxzs.utils.DisplayUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.nineoldandroids.view.ViewHelper;
import com.xiaochen.progressroundbutton.AnimDownloadProgressButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.wlf.filedownloader.FileDownloader;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.android.schedulers.AndroidSchedulers;

@EActivity(R.layout.act_app_v2_detail)
public class ActAppDetail extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Read only when no App extra was supplied.
     */
    @Extra
    public int appId;
    @ViewById
    ImageView iv;
    @ViewById(R.id.top_ic_back)
    ImageView ivBack;
    @ViewById
    TextView tv_title;
    @ViewById
    TextView tv_desc;
    @ViewById
    TextView tv_notice;
    @ViewById
    DetailDownloadButton btn_progress_download;
    @ViewById
    AnimDownloadProgressButton btn_post_comment;
    @ViewById
    ViewPager pager;
    @ViewById
    TextView tv_sub_title;
    @ViewById(R.id.btn_download)
    ImageView btnDownload;
    @ViewById(R.id.btn_share)
    Button btnShare;
    @ViewById(R.id.btn_like)
    Button btnLike;
    @ViewById(R.id.nav_title)
    TextView tvNavTitle;
    @ViewById
    CollapsingToolbarLayout collapsing_toolbar;
    @ViewById
    AppBarLayout appbar;
    @ViewById
    ViewGroup topContent;
    @ViewById(R.id.nav_bar)
    ViewGroup navBar;
    @ViewById(R.id.top_title)
    TextView tvTitle;
    @ViewById(R.id.ll_keyboard)
    ViewGroup llKeyboard;
    @ViewById(R.id.edit_text)
    EditText editText;
    @ViewById(R.id.emotion_button)
    ImageView emotionButton;
    @ViewById(R.id.emotion_layout)
    RelativeLayout emotionLayout;
    @ViewById(R.id.tl)
    CommonTabLayout tl;
    /**
     * When present, init binds at once; otherwise init fills it from the server response.
     */
    @Extra
    public App app;
    /**
     * frags and titles are built together in bindUI, so index i of each is page i and tab i; the
     * Adapter reads frags, so the list must exist before initFrags sets the adapter.
     */
    private List<LazyFrag> frags;
    private SocialProvider socialProvider;
    private List<String> titles;
    /**
     * Used to delay the forced soft keyboard until the focus request has taken effect.
     */
    private Handler handler = new Handler();
    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private InputMethodManager im;
    /**
     * Each showKeyboard sets one of reply and comment and clears the other; send uses whichever is
     * non-null as the target.
     */
    private CommentReply reply;
    private Comment comment;

    @AfterViews
    void init() {
        im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // If no App was passed, the screen loads it by appId behind a progress HUD. If the call
        // succeeds but the body is null, or the screen is already closing, the HUD is dismissed
        // and the screen stays empty without binding.
        if (app == null) {
            KProgressHUD hud = KProgressHUD.create(context);
            hud.show();
            api.getApp(appId, new Callback<App>() {
                @Override
                public void success(App app, Response response) {
                    hud.dismiss();
                    if (app != null && !isFinishing()) {
                        ActAppDetail.this.app = app;
                        bindUI();
                    }

                }

                @Override
                public void failure(RetrofitError retrofitError) {
                    hud.dismiss();
                    toast("很抱歉，获取应用详情失败，请重试！");
                    // Finishing 1.5 s later lets the toast be seen before the screen closes.
                    new Handler().postDelayed(() -> finish(), 1500);
                }
            });
        } else {
            bindUI();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here so back() can close the reply panel or go to the main screen
        // instead of only finishing.
        boolean ret = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                back();
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }
        return ret;
    }

    @Click(R.id.btn_share)
    void share() {
        // Created lazily on the first share and reused afterwards.
        if (socialProvider == null) {
            socialProvider = new SocialProvider(this);
        }
        socialProvider.shareApp();
    }

    @Click(R.id.btn_post_send)
    void send() {
        if (!isLogin()) {
            ActLogin_.intent(context).start();
            toast("您尚未登录，请先登录！");
            return;
        }
        // Both targets are still null until showKeyboard has been called, so there is nothing to
        // reply to.
        if (comment == null && reply == null) {
            return;
        }

        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        closeKeyboard();

        int comment_id;
        Map<String, String> params = new HashMap<>();
        // The phone model is sent only when the platform reports one.
        if (!TextUtils.isEmpty(Build.MODEL)) {
            params.put("phone_model", Build.MODEL);
        }
        // A top-level comment replies to its own id. A reply targets its parent comment and adds
        // the replied user, e.g. a reply with commentId 42 by user 7 sends comment_id=42 and
        // reply_user_id=7.
        if (comment != null) {
            comment_id = comment.getId();
        } else {
            comment_id = reply.getCommentId();
            params.put("reply_user_id", "" + reply.getUserId());
        }
        params.put("comment_id", "" + comment_id);
        api.createCommentReply(comment_id, content, params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> {
                    if (ar.isSuccess()) {
                        toast("回复成功！");
                        editText.setText("");
                        // Marks the reply as created on this device before broadcasting it, so
                        // subscribers can insert it without reloading.
                        ar.getResult().isClientAdd = true;
                        EventBus.getDefault().post(new CreateCommentReplyEvent(ar.getResult()));
                    } else {
                        toast("回复失败：" + ar.getError());
                    }
                }, throwable -> toast("回复失败，请重试！"));


    }

    /**
     * Opens the reply panel for a top-level comment and clears any reply target.
     */
    public void showKeyboard(Comment comment) {
        this.reply = null;
        this.comment = comment;
        llKeyboard.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setHint("我也说一句...");
        editText.requestFocus();
        // The 100 ms delay gives requestFocus time to settle before the soft input is forced.
        handler.postDelayed(() -> {
            im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }, 100);
    }

    /**
     * Opens the reply panel for an existing reply, with the replied user's nick in the hint.
     */
    public void showKeyboard(CommentReply reply) {
        this.reply = reply;
        this.comment = null;
        llKeyboard.setVisibility(View.VISIBLE);
        editText.setFocusable(true);
        editText.setHint("回复：" + reply.getUser().getNick());
        editText.requestFocus();
        handler.postDelayed(() -> {
            im.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
        }, 100);
    }

    /**
     * The reply and comment targets are not cleared here, so they stay until the next
     * showKeyboard.
     */
    public void closeKeyboard() {
        llKeyboard.clearFocus();
        im.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        llKeyboard.setVisibility(View.GONE);
    }

    /**
     * Ignores status events without info, events that arrive before the app is set, and events
     * whose URL differs from this app's file; the rest update the progress button.
     */
    private SimpleFileDownloadStatusListener listener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (info.info == null || app == null || !app.getFileUrl().equals(info.info.getUrl())) {
                return;
            }
            btn_progress_download.setApp(app, info);

        }
    };

    /**
     * Requires app to be non-null. The steps run in order: titles and frags first, then bindViews,
     * the adapter and tabs, which read them, then button state once the pager has pages.
     */
    final void bindUI() {
        if (TextUtils.isEmpty(app.getNotice())) {
            tv_notice.setVisibility(View.GONE);
        } else {
            tv_notice.setText(app.getNotice());
        }
        btn_progress_download.setCurrentText("下载");
        btn_progress_download.setButtonRadius(5);
        btn_progress_download.setTextSize(DisplayUtils.sp2px(context, 16));
        // Starts with no download status; the status listener refreshes the button later.
        btn_progress_download.setApp(app, null);

        btn_post_comment.setCurrentText("评论");
        btn_post_comment.setButtonRadius(5);
        btn_post_comment.setTextSize(DisplayUtils.sp2px(context, 16));
        // Tapping this button opens comment creation for this app's id.
        btn_post_comment.setOnClickListener(v ->
                ActCommentCreate_.intent(context).appId(app.getId()).start());

        tvNavTitle.setText(app.getName());
        // The nav title starts hidden and fades in through onOffsetChanged as the bar collapses.
        ViewHelper.setAlpha(tvNavTitle, 0);
        frags = new ArrayList<>();
        titles = new ArrayList<>();
        titles.add("详情");
        // The comment count is shown in the tab label only when it is nonzero.
        if (app.getComments() == 0) {
            titles.add("评论");
        } else {
            titles.add("评论(" + StringUtils.formatComments(app.getComments()) + ")");
        }
        Bundle bundle = new Bundle();
        // Every fragment receives the same bundle carrying the app.
        bundle.putSerializable("app", app);
        frags.add(FragAppDetail.create(FragAppDetail.class, true, bundle));
        frags.add(FragAppComments.create(FragAppComments.class, false, bundle));
        // Gifts and articles pages are added only when their counts are positive, so there are 2
        // to 4 pages, with gifts always before articles.
        if (app.getGifts() > 0) {
            frags.add(FragGifts.create(FragGifts.class, false, bundle));
            titles.add("礼包");
        }

        if (app.getArticles() > 0) {
            titles.add("资讯");
            frags.add(FragArticles.create(FragArticles.class, false, bundle));
        }

        // Setting the limit to the page count keeps every page alive, e.g. 4 tabs give a limit of
        // 4.
        pager.setOffscreenPageLimit(titles.size());
        bindViews();
        initFrags();
        initTabs();
        initCollapsingToolbar();
        updateBottomButtonState();
        // Any scroll closes the reply panel. A selection refreshes the bottom buttons and tells
        // the page's fragment it became visible.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                closeKeyboard();
            }

            @Override
            public void onPageSelected(int position) {
                updateBottomButtonState();
                frags.get(position).onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        FileDownloader.registerDownloadStatusListener(listener);

        // Sets the initial like state. Errors are swallowed, so the button stays unselected.
        api.isFavApp(app.getId()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ar -> btnLike.setSelected(ar.getResult()), throwable -> {

                });
    }

    @Click(R.id.btn_like)
    void like() {
        if (!isLogin()) {
            ActLogin_.intent(context).start();
            toast("请先登录");
            return;
        }
        // Nothing is liked before the app has loaded.
        if (app == null) return;
        // The like toggle is optimistic. The selected state flips first and is reverted only if
        // the request fails or the server refuses it.
        if (btnLike.isSelected()) {
            // Unliking: if the server refuses or the call fails, the button is selected again.
            btnLike.setSelected(false);
            api.disFavApp(app.getId()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        if (!ar.isSuccess()) btnLike.setSelected(true);
                    }, throwable -> {
                        btnLike.setSelected(true);
                        toastNetworkError();
                    });
        } else {
            // Liking: if the server refuses or the call fails, the button is unselected again.
            btnLike.setSelected(true);
            api.favApp(app.getId()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ar -> {
                        if (!ar.isSuccess()) btnLike.setSelected(false);
                    }, throwable -> {
                        btnLike.setSelected(false);
                        toastNetworkError();
                    });
        }

    }

    @Click(R.id.btn_download)
    void download() {
        ActAppDownloadManager_.intent(context).start();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in bindUI.
        FileDownloader.unregisterDownloadStatusListener(listener);
        super.onDestroy();
    }

    /**
     * Page 1 (comments) hides like and share while keeping their space, shows the comment button
     * and removes the download button. All other pages do the reverse.
     */
    private void updateBottomButtonState() {
        btnLike.setVisibility(pager.getCurrentItem() == 1 ? View.INVISIBLE : View.VISIBLE);
        btnShare.setVisibility(btnLike.getVisibility());
        btn_post_comment.setVisibility(pager.getCurrentItem() == 1 ? View.VISIBLE : View.GONE);
        btn_progress_download.setVisibility(pager.getCurrentItem() == 1 ? View.GONE : View.VISIBLE);
    }

    /**
     * Disables the scrims and the built-in title so the custom nav bar alone shows the collapse
     * effect.
     */
    private void initCollapsingToolbar() {
        collapsing_toolbar.setContentScrim(null);
        collapsing_toolbar.setScrimsShown(false);
        collapsing_toolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsing_toolbar.setTitleEnabled(false);
        collapsing_toolbar.setExpandedTitleGravity(Gravity.TOP);
    }

    @Click(R.id.top_ic_back)
    void back() {
        // When the screen was opened from an ad, back leads to the main screen; otherwise it first
        // closes an open reply panel and finishes on the next press.
        if (fromAd) {
            ActMain_.intent(context).start();
            finish();
        } else if (llKeyboard.getVisibility() == View.VISIBLE) {
            closeKeyboard();
        } else {
            finish();
        }
    }

    @OnClick(R.id.btn_post_comment)
    void postComment() {
        // Opens comment creation without passing an appId.
        ActCommentCreate_.intent(context).start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The offset listener is attached only while the screen is resumed.
        appbar.addOnOffsetChangedListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appbar.removeOnOffsetChangedListener(this);
    }

    /**
     * Serves pages from frags and reports 0 pages until bindUI has built the list.
     */
    private class Adapter extends FragmentPagerAdapter {
        public Adapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public Fragment getItem(int position) {
            return frags.get(position);
        }

        @Override
        public int getCount() {
            return frags == null ? 0 : frags.size();
        }
    }

    @Extra
    boolean fromAd;

    private void bindViews() {
        DisplayImageHelper.displayImage(app.getPicUrl(), iv, DisplayImageHelper.appList());
        tv_title.setText(app.getName());

        tv_sub_title.setText(String.format("%s次下载   大小：%s", StringUtils.formatDownloads(app.getDownloads()),
                app.getFileSizeStr()));
        //标签


        String tag = "";
        // Tag words are appended with a trailing space, e.g. debut plus safe with category X gives
        // "首发版 安全 X ".
        int i = 0;
        if (app.isDebut()) {
            tag += "首发版 ";
            i++;
        }

        if (app.isBt()) {
            tag += "变态版 ";
            i++;
        }

        if (app.isNoAd()) {
            tag += "无广告 ";
            i++;
        }

        if (app.isSafe()) {
            tag += "安全 ";
            i++;
        }

        // Category names are added only when non-empty.
        if (!TextUtils.isEmpty(app.getCrackCatName())) {
            tag += app.getCrackCatName() + " ";
        }

        if (!TextUtils.isEmpty(app.getCatName())) {
            tag += app.getCatName() + " ";
        }
        tv_desc.setText(tag);


    }

    private void initTabs() {
        // Builds one tab per title in the same order as frags.
        for (String tabName : titles) {
            mTabEntities.add(new TabEntity(tabName));
        }
        tl.setTabData(mTabEntities);
        tl.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // The tab moves the pager here, and initFrags' listener moves the tab back when
                // the pager is swiped, so the two stay in sync.
                pager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }

    private void initFrags() {
        pager.setAdapter(new Adapter(getSupportFragmentManager()));
        // Mirrors the selected page onto the tab strip.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                tl.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int maxScroll = appBarLayout.getTotalScrollRange();
        // percentage runs from 0 when expanded to 1 when collapsed, e.g. a range of 400 and an
        // offset of -360 give 0.9.
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        // The scrim is cleared again on every offset change.
        collapsing_toolbar.setContentScrim(null);
        // At 0.9 the nav bar, top content and title take alpha 0.9 over the details_bj background.
        // At 0.5 the background is transparent and all three use 0.5. At 0.1 the nav bar and top
        // content stay fully opaque while the title is at 0.1.
        if (percentage >= 0.8) {
            ViewHelper.setAlpha(navBar, percentage);
            ViewHelper.setAlpha(topContent, percentage);
            ViewHelper.setAlpha(tvNavTitle, percentage);
            navBar.setBackgroundResource(R.drawable.details_bj);
        } else {
            navBar.setBackgroundResource(R.drawable.transparent);
            ViewHelper.setAlpha(tvNavTitle, percentage);
            if (percentage <= 0.2) {
                ViewHelper.setAlpha(topContent, 1);
                ViewHelper.setAlpha(navBar, 1);
            } else {
                ViewHelper.setAlpha(topContent, percentage);
                ViewHelper.setAlpha(navBar, percentage);
            }
        }


    }
}
