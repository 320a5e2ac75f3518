package com.hf.csyxzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiClient;
import com.hf.csyxzs.api.params.LoginParam;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.robolectric.Robolectric;

/** Base of the tests that go through the screens: sign-in, opening, finding texts, gestures. */
public abstract class ScreenTest extends ServerTest {

    @After
    public void signOut() {
        // DataProvider keeps sign-in across tests, so each test is left signed out.
        if (DataProvider.getInstance().isLogin()) {
            DataProvider.getInstance().logout();
        }
    }

    protected static void signIn(String phone) {
        // This is a blocking call on the test thread, always with the password 123456.
        DataProvider.getInstance().login(ApiClient.getInstance().getService()
                .login(new LoginParam(phone, "123456")).toBlocking().first().getResult());
    }

    /** The page of the server's app, on its tab n. */
    protected Activity appPage(int id, int tab) throws Exception {
        // The tabs are the children of R.id.tl, and tab is a zero-based child index.
        Activity page = open(ActAppDetail_.intent(application).app(serverApp(id)).get());
        ((ViewGroup) page.findViewById(R.id.tl)).getChildAt(tab).performClick();
        return page;
    }

    protected static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The first shown TextView under root whose text contains s, or null. */
    protected static TextView text(View root, String s) {
        // isShown also checks the ancestors, so text in hidden panels or unselected tabs never
        // matches.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) {
            return (TextView) root;
        }
        TextView found = null;
        // The loop stops at the first child subtree that holds a match.
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = text(((ViewGroup) root).getChildAt(i), s);
        }
        return found;
    }

    protected static TextView text(Activity activity, String s) {
        return text(activity.getWindow().getDecorView(), s);
    }

    protected static TextView waitForText(Activity activity, String s) {
        waitFor(() -> text(activity, s) != null);
        // The tree is searched again after the wait, and the first match at that moment is
        // returned.
        return text(activity, s);
    }

    protected static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The list row that holds the view. */
    protected static View row(View view) {
        // The view must sit inside a RecyclerView. The row returned is the RecyclerView's direct
        // child.
        return view.getParent() instanceof RecyclerView ? view : row((View) view.getParent());
    }

    /** A finger put down at (x0, y0) and moved in ten steps to (x1, y1) within 110 ms. */
    protected static void drag(View view, float x0, float y0, float x1, float y1) {
        // There are twelve events, with times 0 to 110 ms: i = 0 is DOWN, 1 to 10 are MOVE, and 11
        // is UP.
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // f is capped at 1. For example, i = 5 is halfway, and i = 11 lands on the same point
            // as i = 10.
            float f = Math.min(i, 10) / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x0 + (x1 - x0) * f, y0 + (y1 - y0) * f, 0));
        }
    }

    /** Swipes the list up (to load more) or down (to the top, then a pull) until the condition holds. */
    protected static void swipeUntil(View list, boolean up, BooleanSupplier condition) {
        waitFor(() -> {
            // Up drags y from 400 to 0; down drags it from 10 to 600. Each waitFor round makes one
            // drag, for up to 10 s.
            drag(list, 100, up ? 400 : 10, 100, up ? 0 : 600);
            return condition.getAsBoolean();
        });
    }
}
