/*
 * Exercises screens reached from other screens through inherited helpers that open the started
 * intent as a live activity. It covers an app page's article row opening a web page, the about row
 * loading inline HTML, an ad that opens a web page and leaves to main on back, and the screenshot
 * gallery's page counter.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.bean.AppConfig;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.server.Store;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.hf.csyxzs.ui.activities.main.ActManager_;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

/** The articles tab of the app page, the web page (ActWebHtml) and the image gallery. */
public class WebAndGalleryTest extends ScreenTest {

    /**
     * Each web screen here uses the same web_view id, so one lookup serves every test.
     */
    private static WebView web(Activity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    @Test
    public void articlesTabOpensTheArticlePageWithTheApp() throws Exception {
        Activity page = appPage(1, 3);
        // The row holding this article title opens a web screen whose back label is fixed. It
        // loads article id 1 under the server URL and still shows the app's name.
        row(waitForText(page, "全新资料片今日上线")).performClick();
        Activity web = open(started(page));
        assertEquals("资讯详情", textOf(web, R.id.btn_nav_back));
        assertEquals(ApiClient.SERVER_URL + "app/article/?id=1", shadowOf(web(web)).getLastLoadedUrl());
        assertNotNull(text(web.findViewById(R.id.root), "剑影江湖"));
    }

    @Test
    public void webPageShowsGivenHtmlAndFromAnAdBackGoesToMain() throws Exception {
        // The server's config is written to JSON and read back as an AppConfig, which gives the
        // data provider the about text the server holds.
        DataProvider.getInstance().setConfig(Store.GSON.fromJson(Store.GSON.toJson(server.store().config), AppConfig.class));
        Activity manager = open(ActManager_.intent(application).get());
        manager.findViewById(R.id.ll_about).performClick();
        // The about page is loaded as data rather than by URL. The base URL is the server URL, and
        // the about text sits between newline-separated body tags.
        ShadowWebView.LoadDataWithBaseURL html = shadowOf(web(open(started(manager)))).getLastLoadDataWithBaseURL();
        assertEquals(ApiClient.SERVER_URL, html.baseUrl);
        assertTrue(html.data.contains("<body>\n" + server.store().config.aboutus + "\n</body>"));

        AD ad = new AD();
        // This ad has a url but no appId, so tapping it opens the web screen on that url instead
        // of an app detail.
        ad.url = ApiClient.SERVER_URL + "app/article/?id=2";
        ad.picUrl = ApiClient.SERVER_URL + "media/img/ad.png";
        CacheProvider.getInstance().putJson("ads", List.of(ad));
        Activity welcome = open(application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
        welcome.findViewById(R.id.iv).performClick();
        Activity web = open(started(welcome));
        assertEquals(ad.url, shadowOf(web(web)).getLastLoadedUrl());
        // Because the web screen was opened from the ad, back starts main and finishes, rather
        // than returning to the welcome screen.
        web.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActMain_.class.getName(), started(web).getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void galleryOpensAtTheTappedScreenshotAndSwipes() throws Exception {
        Activity page = appPage(1, 0);
        // The outer pager's first child is the details page, and the inner pager's second child is
        // the second screenshot.
        ViewGroup details = (ViewGroup) ((ViewPager) page.findViewById(R.id.pager)).getChildAt(0);
        ((ViewGroup) details.findViewById(R.id.pager)).getChildAt(1).findViewById(R.id.list_img).performClick();
        Activity gallery = open(started(page));
        TextView counter = (TextView) gallery.findViewById(R.id.tv_page);
        // The counter is 1-based over three screenshots, so tapping index 1 shows "2/3".
        assertEquals("2/3", counter.getText().toString());
        drag(gallery.findViewById(R.id.pager), 300, 200, 20, 200);
        // The drag moves to the next screenshot. The counter updates only after the pager settles,
        // hence the wait.
        waitFor(() -> "3/3".equals(counter.getText().toString()));
    }
}
