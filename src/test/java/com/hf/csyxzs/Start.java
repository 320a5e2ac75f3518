package com.hf.csyxzs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.hf.csyxzs.api.ApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stand-in server runs, Robolectric creates MyApplication from the
 * manifest and launches its launcher activity; the main looper runs through the welcome flow.
 * Each screen shown is printed with its visible texts and saved as target/screens/N-Name.png;
 * a first run goes through the onboarding's start button.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends ServerTest {

    /**
     * Numbers the saved screens in the order they are shown.
     */
    private int screens;

    @Test
    public void start() throws IOException {
        System.out.println("server: " + ApiClient.SERVER_URL);
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity activity = show(launch);
        while (true) {
            waitFor(() -> true);
            // Two seconds of looper time let the posts delayed within that time run.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
            if (activity instanceof SplashActivity) {
                // First run: the onboarding's last page has the start button.
                ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
                // The pager jumps straight to the last page, where the start button is.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                waitFor(() -> true);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                activity.findViewById(R.id.btn_start).performClick();
            }
            // The walk follows each activity the current one started and stops when none was
            // started.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null && activity instanceof TabActivity) {
                // Robolectric's TabHost keeps each tab's intent instead of embedding the tab's
                // activity, so the current tab is shown on its own.
                TabHost tabs = ((TabActivity) activity).getTabHost();
                show(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
                // The tab's screen is the last one shown.
                break;
            }
            if (next == null) {
                break;
            }
            activity = show(next);
        }
    }

    /**
     * Starts the activity the intent names, lets it load, prints and saves what it shows.
     */
    protected Activity show(Intent intent) throws IOException {
        Activity activity = open(intent);
        waitFor(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        // screens is incremented first, so numbering starts at 1, for example "1-SplashActivity".
        save(root, ++screens + "-" + activity.getClass().getSimpleName());
        return activity;
    }

    private static void printTexts(View view) {
        // A view that is not visible is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View root, String name) throws IOException {
        android.util.DisplayMetrics screen = root.getResources().getDisplayMetrics();
        // The view is measured and laid out at the display's exact size, so the bitmap has the
        // screen's size and is never 0 × 0.
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The directory may already exist, and that is fine.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
