/*
 * Drives the app's launch path under Robolectric by building real activities and stepping the
 * paused main-looper clock. launch starts the welcome screen from the package's launcher intent,
 * and next advances that clock and then takes the next activity the screen started. The tests
 * cover the first-run hand-off to onboarding and then to main, a second run going straight to
 * main, a cached ad's countdown and click, back presses that cancel the timed hand-off, and the
 * main screen's tabs, bar buttons and double-back exit. The first-run preference and the "ads"
 * cache entry decide which path the welcome screen takes.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.hf.csyxzs.bean.AD;
import com.hf.csyxzs.provider.CacheProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.app.ActAppDownloadManager_;
import com.hf.csyxzs.ui.activities.common.ActQRCode_;
import com.hf.csyxzs.ui.activities.main.ActMain_;
import com.hf.csyxzs.ui.activities.main.ActManager_;
import com.hf.csyxzs.ui.activities.main.ActRank_;
import com.hf.csyxzs.ui.activities.main.ActRecommend_;
import com.hf.csyxzs.ui.activities.search.ActSearch_;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartFlowTest extends ServerTest {

    /**
     * Building from the launcher intent gives the welcome screen the same intent a real launch
     * would, and setup() runs it through create, start and resume.
     */
    private Activity launch() {
        Intent intent = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return Robolectric.buildActivity(WelcomeActivity_.class, intent).setup().get();
    }

    /**
     * Messages posted with a delay run only once the clock passes their time.
     * getNextStartedActivity removes the intent it returns, so each call sees only activities
     * started since the previous one, or null.
     */
    private static Intent next(Activity activity, Duration after) {
        shadowOf(Looper.getMainLooper()).idleFor(after);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void firstRunGoesThroughOnboardingToMainAndSecondRunStraightToMain() {
        Activity welcome = launch();
        // Nothing has started at 1000 ms but onboarding has by 1600 ms, which pins the first-run
        // hand-off between those two times.
        assertNull(next(welcome, Duration.ofMillis(1000)));
        Intent splash = next(welcome, Duration.ofMillis(600));
        assertEquals(SplashActivity_.class.getName(), splash.getComponent().getClassName());

        Activity onboarding = Robolectric.buildActivity(SplashActivity_.class, splash).setup().get();
        ViewPager pager = (ViewPager) onboarding.findViewById(R.id.pager);
        // There are five pages, so index 4 passed to setCurrentItem is the last one.
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // Idling one second lets the page-change callbacks run before the indicator's visibility
        // is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, onboarding.findViewById(R.id.indicator).getVisibility());
        View lastPage = pager.getChildAt(pager.getChildCount() - 1);
        lastPage.findViewById(R.id.btn_start).performClick();
        assertEquals(ActMain_.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        // Pressing start clears the first-run flag, which is why the launch below skips
        // onboarding.
        assertFalse(new UserPrefs_(application).isSplashFirst().get());

        Activity again = launch();
        // The same 1600 ms is enough on a second run, but this time the target is main.
        assertEquals(ActMain_.class.getName(), next(again, Duration.ofMillis(1600)).getComponent().getClassName());
    }

    @Test
    public void cachedAdCountsDownAndOpensItsApp() {
        // The ad is cached under "ads" before launch so the welcome screen shows it. Its picture
        // comes from the test server, and appId 3 is what the detail intent must carry.
        AD ad = new AD();
        ad.appId = 3;
        ad.picUrl = server.url() + "media/img/ad.png";
        CacheProvider.getInstance().putJson("ads", Collections.singletonList(ad));
        Activity welcome = launch();
        Button skip = (Button) welcome.findViewById(R.id.btn_skip);
        assertEquals("5秒 跳过", skip.getText().toString());

        assertNull(next(welcome, Duration.ofSeconds(2)));
        // The label starts at 5 and reads 3 two seconds later, so it drops by one each second.
        assertEquals("3秒 跳过", skip.getText().toString());
        welcome.findViewById(R.id.iv).performClick();

        Intent detail = shadowOf(welcome).getNextStartedActivity();
        assertEquals(ActAppDetail_.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("appId", 0));
        assertTrue(detail.getBooleanExtra("fromAd", false));
        // Five more seconds runs past the end of the countdown, yet nothing starts, so tapping the
        // ad stops the timed hand-off.
        assertNull(next(welcome, Duration.ofSeconds(5)));
    }

    @Test
    public void backOnTheWelcomeWithOrWithoutAnAdOpensNothingLater() {
        // The first pass runs before this test caches any ad. The second runs after the empty AD
        // cached at the end of the first pass.
        for (int ads = 0; ads < 2; ads++) {
            ActivityController<WelcomeActivity_> welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup();
            welcome.get().onBackPressed();
            welcome.pause().stop().destroy();
            // Six seconds is longer than both the 5-second countdown and the 1.6-second hand-off,
            // so any hand-off still pending would show here.
            assertNull(next(welcome.get(), Duration.ofSeconds(6)));
            CacheProvider.getInstance().putJson("ads", Collections.singletonList(new AD()));
        }
    }

    @Test
    public void mainScreenSwitchesTabsOpensBarScreensAndLeavesOnTwoBacks() {
        // Main is built directly, without the welcome flow, and this static flag is set first.
        WelcomeActivity.isInit = true;
        Activity main = Robolectric.buildActivity(ActMain_.class).setup().get();
        TabHost tabs = ((ActMain_) main).getTabHost();
        assertEquals(ActRecommend_.class.getName(), currentTab(tabs));

        main.findViewById(R.id.tab_rank).performClick();
        assertEquals(ActRank_.class.getName(), currentTab(tabs));
        main.findViewById(R.id.tab_manager).performClick();
        assertEquals(ActManager_.class.getName(), currentTab(tabs));
        // The manager tab hides the nav bar. A back press there returns to the recommend tab and
        // brings the bar back instead of leaving.
        assertEquals(View.GONE, main.findViewById(R.id.nav_bar).getVisibility());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActRecommend_.class.getName(), currentTab(tabs));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nav_bar).getVisibility());

        main.findViewById(R.id.nav_qrcode).performClick();
        assertEquals(ActQRCode_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.nav_search_bar).performClick();
        assertEquals(ActSearch_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.nav_download).performClick();
        assertEquals(ActAppDownloadManager_.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The update tip is hidden so the back presses below meet the exit handling with no tip on
        // screen.
        main.findViewById(R.id.fl_update_tip).setVisibility(View.GONE);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The clock is not advanced between the two presses, so the second one comes right after
        // the first. The first press only shows the toast and the second finishes the activity.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /**
     * The current tab is named by the class in its content intent, which is the activity that tab
     * hosts.
     */
    private static String currentTab(TabHost tabs) {
        return shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
    }
}
