/*
 * Shows either a remote page or a local HTML fragment in a WebView, optionally with an app card
 * above it whose download progress updates live. The launching Intent supplies the title, html or
 * url, an optional serialized App under "app", and a "from_ad" flag. The download listener is
 * registered only when an app card exists, and onDestroy unregisters it under the same condition.
 * Back navigation, from the button or the hardware key, opens the main screen before closing when
 * the page came from an ad.
 */
package com.hf.csyxzs.common;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hf.csyxzs.BaseActivity;
import com.hf.csyxzs.R;
import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.download.filedownload.DownloadStatusInfo;
import com.hf.csyxzs.download.filedownload.SimpleFileDownloadStatusListener;
import com.hf.csyxzs.provider.SocialProvider;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.hf.csyxzs.ui.viewholders.CommonAppViewHolder;
import com.hf.csyxzs.utils.FileUtils;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;

import org.wlf.filedownloader.FileDownloader;

public class ActWebHtml extends BaseActivity {

    @Bind(R.id.btn_nav_back)
    TextView tvTitle;
    @Bind(R.id.web_view)
    WebView webView;
    @Bind(R.id.pb)
    ProgressBar pb;
    @Bind(R.id.indicator)
    AVLoadingIndicatorView indicatorView;
    @Bind(R.id.root)
    ViewGroup root;
    private String title;
    private String html;
    private String url;
    private SocialProvider socialProvider;
    /**
     * Set from the "from_ad" extra in onCreate, and read by back() to choose between simply
     * finishing and first starting the main activity.
     */
    private boolean isFromAd = false;

    @OnClick(R.id.btn_nav_back)
    void back() {
        // When opened from an ad, back starts the main activity first, so leaving this page lands
        // on the main screen rather than simply closing.
        if (isFromAd) {
            ActMain_.intent(context).start();
            finish();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the hardware back key so it follows the same ad-aware path as the back button.
        // Other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_html);
        ButterKnife.bind(this);
        isFromAd = getIntent().getBooleanExtra("from_ad",false);
        if (getIntent() != null) {
            // An App extra adds a CommonAppViewHolder card to the root layout, bound first with no
            // download status. Without that extra, holder stays null and no download listener is
            // registered.
            if (getIntent().getSerializableExtra("app") != null) {
                app = (App) getIntent().getSerializableExtra("app");
                holder = CommonAppViewHolder.create(context);
                root.addView(holder.itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                holder.bindApp(app, null, false);
            }
        }
        initViews(savedInstanceState);
        // Registered only when a card exists to update. onDestroy unregisters under the same
        // holder check, so registration and removal stay paired.
        if (holder != null) {
            FileDownloader.registerDownloadStatusListener(simpleFileDownloadStatusListener);
        }
    }

    private App app;
    private CommonAppViewHolder holder;

    /**
     * Rebinds the card with the latest status only for events whose download URL equals this app's
     * file URL. It ignores other downloads and events that carry no info.
     */
    private SimpleFileDownloadStatusListener simpleFileDownloadStatusListener = new SimpleFileDownloadStatusListener() {
        @Override
        public void onStatusChange(DownloadStatusInfo info) {
            if (holder != null) {
                if (info.info != null && app != null) {
                    if (info.info.getUrl().equals(app.getFileUrl())) {
                        holder.bindApp(app, info, false);
                    }
                }
            }
        }
    };

    @OnClick(R.id.btn_share)
    void share() {
        // SocialProvider is created on the first share and reused afterwards.
        if (socialProvider == null) {
            socialProvider = new SocialProvider(this);
        }
        socialProvider.shareApp();
    }

    @Override
    protected void onDestroy() {
        if (holder != null) {
            FileDownloader.unregisterDownloadStatusListener(simpleFileDownloadStatusListener);
        }
        super.onDestroy();
    }

    private void initViews(Bundle savedInstanceState) {
        // Title, html and url all come from the Intent. The title is shown in the back button's
        // text view.
        title = getIntent().getStringExtra("title");
        html = getIntent().getStringExtra("html");
        url = getIntent().getStringExtra("url");
        tvTitle.setText(title);
        initWebViews();
    }

    @SuppressWarnings("deprecation")
    private void initWebViews() {
        // JavaScript is enabled, password and form-data saving are off, and pages get a wide
        // viewport with zoom supported but no on-screen zoom controls.
        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultFontSize(16);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setSupportZoom(true);
        //缩放操作
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 both the bar and the loading indicator are hidden. Below that, the bar's
                // progress is set against a max of 100, so 40 shows 40 of 100.
                if (newProgress == 100) {
                    pb.setVisibility(View.GONE);
                    indicatorView.setVisibility(View.GONE);
                } else {
                    pb.setMax(100);
                    pb.setProgress(newProgress);
                }
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }
        };

        webView.setWebChromeClient(chromeClient);

        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String reqUrl) {
                // Returning false lets the WebView load each followed link itself instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The loading indicator is also hidden on load errors and SSL errors, so it stops
                // spinning however the load ends.
                indicatorView.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                indicatorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The default handling cancels the load on an SSL error, and the indicator is then
                // hidden as well.
                super.onReceivedSslError(view, handler, error);
                indicatorView.setVisibility(View.GONE);
            }
        });
        // With no url, the html extra replaces the {{content}} placeholder in the raw template.
        // The API server URL is used as the base, so relative links and images resolve against it.
        if (TextUtils.isEmpty(url)) {
            String htmlStr = FileUtils.getFileContent(getResources().openRawResource(R.raw.html_template));
            htmlStr = htmlStr.replace("{{content}}", html);
            webView.loadDataWithBaseURL(ApiClient.SERVER_URL, htmlStr, "text/html", "UTF-8", "");
        } else {
            webView.loadUrl(url);
        }

    }
}
