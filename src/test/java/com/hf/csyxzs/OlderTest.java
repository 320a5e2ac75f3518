package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.hf.csyxzs.bean.App;
import com.hf.csyxzs.dao.AppDao;
import com.hf.csyxzs.download.Core;
import com.hf.csyxzs.service.DownloadService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Base of the older screens' tests: a fresh older download engine (DownloadService's Core); the
 * screens opened are closed after each test.
 */
public abstract class OlderTest extends ServerTest {

    /**
     * Every controller from openScreen is kept here so that closeScreens can tear it down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void olderEngine() {
        // The database outlives a test; the older engine starts from an empty download list.
        for (App app : AppDao.getInstance().getAllDownload()) {
            AppDao.getInstance().delete(app.getId());
        }
        // The previous test's engine is ended before DownloadService is created again.
        Core.terminate();
        Robolectric.buildService(DownloadService.class).create();
    }

    @After
    public void closeScreens() {
        // Answers still on their way land while their screens are alive.
        long settled = System.currentTimeMillis() + 500;
        // This is a fixed half second of looper time, not a real condition. At 500 ms it stays
        // well inside waitFor's 10 s limit.
        waitFor(() -> System.currentTimeMillis() > settled);
        // Screens are paused, stopped and destroyed in the order they were opened.
        opened.forEach(c -> c.pause().stop().destroy());
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T openScreen(Intent intent) throws ReflectiveOperationException {
        // The activity class comes from the intent's component, so the intent must name an
        // explicit class.
        ActivityController<T> c = Robolectric.buildActivity(
                (Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        opened.add(c);
        // Runs the work the screen posted on creation, so its first load has begun before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    protected static Intent next(Activity from, Class<?> expected) {
        // This consumes the started intent. A second call gives the one after it, and with none
        // started the next line throws.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view under v (v included) that passes test, or null. */
    protected static View find(View v, Predicate<View> test) {
        if (test.test(v)) {
            return v;
        }
        // The search is depth-first with children in order, so the result is the first match in
        // tree order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first list or grid with an adapter under v, or null. */
    protected static AbsListView list(View v) {
        // The adapter check skips lists that are not bound yet.
        return (AbsListView) find(v, x -> x instanceof AbsListView && ((AbsListView) x).getAdapter() != null);
    }

    /** The row of the holder class whose title reads title, or null. */
    protected static View row(View v, Class<?> holder, String title) {
        return find(v, x -> holder.isInstance(x) && title.equals(text(x.findViewById(R.id.list_title))));
    }

    protected static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Drags the list up slowly, as a finger does, until its last row shows. */
    protected static void scrollDown(AbsListView list) {
        // Each drag is a DOWN near the bottom, then a MOVE every 20 px, 100 ms apart. For h = 400
        // the moves run from 375 to 15, which is 19 steps. The 1 s gap before UP keeps the release
        // slow.
        long t = SystemClock.uptimeMillis();
        int h = list.getHeight();
        // At most 20 drags are made. None are made if the last row already shows.
        for (int k = 0; k < 20 && list.getLastVisiblePosition() < list.getCount() - 1; k++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h - 5, 0));
            for (int y = h - 25; y >= 5; y -= 20) {
                t += 100;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
            }
            t += 1000;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
