/*
 * Tests custom widgets inside a bare Activity that is rebuilt before each test. MyButton has to
 * turn its normal, pressed and disabled attributes into a state list. VerifyButton has to send an
 * SMS code through SMSSDK, count down on the main looper, check the code and re-enable, or
 * re-enable at once after a failed send. PagerIndicator_ has to keep its radio tabs and a
 * ViewPager in step both ways. Countdown and paging both run on the paused main looper, so the
 * tests advance time with idleFor.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.hf.csyxzs.provider.DimenProvider;
import com.hf.csyxzs.ui.MyButton;
import com.hf.csyxzs.ui.PagerIndicator_;
import com.hf.csyxzs.ui.widgets.VerifyButton;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.smssdk.SMSSDK;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * Serves as the context and window for every widget a test creates.
     */
    private Activity activity;

    @Before
    public void createActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void myButtonBuildsItsStateListFromItsAttributes() {
        // The attributes give the normal background, a pressed drawable and a disabled drawable.
        MyButton button = new MyButton(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.background, "@drawable/btn_download_blue_normal")
                .addAttribute(R.attr.mb1Pressed, "@drawable/btn_download_blue_pressed")
                .addAttribute(R.attr.mb2Disabled, "@drawable/but_xiazai_continue")
                .build());
        // StateListDrawable.getCurrent follows the view's state, so reading it after each state
        // change captures that state's drawable.
        StateListDrawable states = (StateListDrawable) button.getBackground();

        button.setPressed(true);
        Drawable pressed = states.getCurrent();
        button.setPressed(false);
        Drawable normal = states.getCurrent();
        button.setEnabled(false);
        Drawable disabled = states.getCurrent();

        // Three different drawables prove that each attribute became its own state entry.
        assertNotSame(pressed, normal);
        assertNotSame(disabled, normal);
        assertNotSame(disabled, pressed);
    }

    @Test
    public void verifyButtonSendsACodeCountsDownAndChecksIt() {
        VerifyButton button = new VerifyButton(activity);
        AtomicBoolean verified = new AtomicBoolean();
        // Only success is recorded. An error simply leaves the flag false, so a failed check shows
        // up as a wait that never ends.
        button.setOnVerifyCallback(new VerifyButton.OnVerifyCallback() {
            @Override
            public void success() {
                verified.set(true);
            }

            @Override
            public void error() {
            }
        });

        button.sendVerify("13800000009");
        // The send completes off the main thread, so this waits for the label to read 120 seconds.
        // The button stays disabled while it counts.
        ServerTest.waitFor(() -> "120秒".contentEquals(button.getText()));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three seconds of looper time takes 120 down to 117, one per second.
        assertEquals("117秒", button.getText().toString());

        // SMSSDK.lastCode returns the code last issued for this number, so the right code is
        // submitted.
        button.submitVerifyCode("13800000009", SMSSDK.lastCode("13800000009"));
        ServerTest.waitFor(verified::get);
        // The remaining 117 seconds end the countdown. The label switches to the retry text and
        // the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(117));
        assertEquals("重新获取", button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void verifyButtonAsksAgainAfterAFailedSend() {
        VerifyButton button = new VerifyButton(activity);
        // The send for this number fails, as the test name says, so the button re-enables without
        // counting down and keeps its first label.
        button.sendVerify("23800000009");
        ServerTest.waitFor(button::isEnabled);
        assertEquals("获取验证码", button.getText().toString());
    }

    @Test
    public void pagerIndicatorKeepsItsTabAndThePagerInStep() {
        // DimenProvider is initialised with this activity before the indicator is created.
        DimenProvider.getInstance().init(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        PagerIndicator_ indicator = new PagerIndicator_(activity, null);
        // The indicator is built in code rather than inflated from XML, so onFinishInflate is
        // called by hand to run its finish-inflate step.
        indicator.onFinishInflate();
        ViewPager pager = new ViewPager(activity, null);
        // The pager comes from code with no XML id, so it is given a generated one.
        pager.setId(View.generateViewId());
        // Six plain text pages. Each page is added to the container when created and removed when
        // destroyed, and the page view itself serves as its key.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(activity);
                page.setText("page " + position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        root.addView(indicator);
        // The pager gets a fixed height of 400 so it can lay out its pages.
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 400));
        activity.setContentView(root);
        // The pager is linked only after the layout is attached to the activity.
        indicator.setViewPager(pager);
        RadioGroup tabs = (RadioGroup) indicator.findViewById(R.id.page_tabs);

        // Clicking the tab at index 3 must move the pager to page 3. Setting the pager to page 1
        // must then check the tab at index 1, which tests both directions.
        tabs.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, pager.getCurrentItem());

        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());
    }
}
