package com.hf.csyxzs.ui.activities.main;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.hf.csyxzs.R;
import com.hf.csyxzs.ServerTest;
import com.hf.csyxzs.WelcomeActivity;
import com.hf.csyxzs.server.StubServer;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;

/**
 * Screens reached from the main screen's tabs: the tab's activity as ActMain's TabHost starts it,
 * the pages of its pager, and what a user reads and taps on them.
 */
public abstract class TabTest extends ServerTest {

    /** Taps the main screen's tab and starts the activity of the tab's intent. */
    protected Activity tab(int tabId) {
        WelcomeActivity.isInit = true;
        ActMain_ main = Robolectric.buildActivity(ActMain_.class).setup().get();
        main.findViewById(tabId).performClick();
        TabHost tabs = main.getTabHost();
        // The tab's content is an intent. It is taken from the current tab spec and opened as its
        // own activity.
        return open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
    }

    protected static Intent started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so successive calls read
        // successive starts.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** The simple name of the activity class the intent starts. */
    protected static String screen(Intent intent) {
        String name = intent.getComponent().getClassName();
        // For a.b.ActWebHtml this gives ActWebHtml. A name with no dot comes back whole, since -1
        // + 1 is 0.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    /** The view of the pager's page at the position. */
    protected static View page(Activity activity, int position) {
        // This is the same tag FragmentPagerAdapter gives a page, so only instantiated pages of
        // the pager with id R.id.pager are found. Any other position has no fragment and throws.
        return activity.getFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
    }

    /** The shown TextView with that text, or null. */
    protected static TextView find(View root, String text) {
        // When the text repeats, the first match in depth-first order wins.
        return shown(root, 0).stream().filter(v -> v.getText().toString().equals(text)).findFirst().orElse(null);
    }

    /** Taps the text where it takes taps: on itself or on the row or cell holding it. */
    protected static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull("no " + text, view);
        // Walks up to the nearest ancestor with a click listener. If none has one, the walk leaves
        // the view tree and throws.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The shown texts of the views with that id, in order. */
    protected static List<String> texts(View root, int id) {
        return shown(root, id).stream().map(v -> v.getText().toString()).collect(Collectors.toList());
    }

    /** The shown TextViews with that id (any id: 0), in order. */
    protected static List<TextView> shown(View view, int id) {
        List<TextView> out = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, so nothing under it is listed.
        if (view.getVisibility() == View.VISIBLE) {
            if ((id == 0 || view.getId() == id) && view instanceof TextView) {
                out.add((TextView) view);
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(shown(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The ad page a banner shows. */
    protected static View shownAd(ViewPager banner) {
        for (int i = 0; i < banner.getChildCount(); i++) {
            // A page is shown when its left edge sits at the pager's scroll offset. Mid-scroll
            // none does, and the result is null.
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                return banner.getChildAt(i);
            }
        }
        return null;
    }

    /** Lets the main looper run half a second on. */
    protected static void settle() {
        // idleFor moves the clock forward and runs the tasks that fall due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A finger drag over the view, from one height to another, in half a second. */
    protected static void drag(View view, float fromY, float toY) {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Ten moves, 50 ms apart. From 900 to 100 they land at 820, 740, … 100.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50 * i, MotionEvent.ACTION_MOVE, x,
                    fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Swipes the list up until it is at its end. */
    protected static void swipeToEnd(View list) {
        do {
            // Each drag goes from 90% to 10% of the list's height, and the do-while swipes at
            // least once.
            drag(list, list.getHeight() * 0.9f, list.getHeight() * 0.1f);
            settle();
        } while (list.canScrollVertically(1));
    }

    /** Stops the stand-in server for the steps, then starts it again on its port. */
    protected static void whileServerIsDown(Runnable steps) {
        // The port is kept so the server comes back at the same url. The finally block restarts it
        // even when the steps throw.
        int port = URI.create(server.url()).getPort();
        server.stop();
        try {
            steps.run();
        } finally {
            server = StubServer.start(port);
        }
    }
}
