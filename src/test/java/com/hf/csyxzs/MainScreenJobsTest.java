/*
 * Drives the newer main screen under Robolectric against the test server. The first test covers
 * the update tip, the rotating search hint and the QR screen. The second checks that a forced
 * update tip stays up after close and back. The third follows an opened push notification from the
 * welcome screen to an app page. Each test uses the server field and helpers inherited from
 * JobTest, such as waitFor, next and pick.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.hf.csyxzs.common.ActWebHtml;
import com.hf.csyxzs.provider.DataProvider;
import com.hf.csyxzs.provider.UserPrefs_;
import com.hf.csyxzs.service.UpdateService;
import com.hf.csyxzs.ui.activities.app.ActAppDetail_;
import com.hf.csyxzs.ui.activities.main.ActMain_;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import cn.jpush.android.api.JPushInterface;

/** Reading a QR code needs the picture's real pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenJobsTest extends JobTest {

    @Test
    public void mainScreenTipsTheSelfUpdateCyclesHotWordsAndItsQrScreenOpensTheLink() throws Exception {
        // The cached config is cleared and the static init flag is set before the screen is built,
        // so the screen starts from that state and not from whatever an earlier test left.
        DataProvider.getInstance().setConfig(null);
        WelcomeActivity.isInit = true;
        Activity main = Robolectric.buildActivity(ActMain_.class).setup().get();
        View tip = main.findViewById(R.id.fl_update_tip);
        waitFor(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(server.store().config.updateContent, ((TextView) main.findViewById(R.id.tv_update_content)).getText().toString());
        TextView hotWord = (TextView) main.findViewById(R.id.tv_search);
        assertEquals("剑影江湖", hotWord.getText().toString());
        // Advancing the main looper's clock by three seconds runs the delayed posts due by then,
        // by which point the hint is expected to show the next word.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("消消乐", hotWord.getText().toString());
        main.findViewById(R.id.btn_update_confirm).performClick();
        assertEquals(View.GONE, tip.getVisibility());
        startedService(UpdateService.class);

        main.findViewById(R.id.nav_qrcode).performClick();
        Activity qr = next(main);
        qr.findViewById(R.id.btn_pick).performClick();
        String link = server.url() + "app/article/?id=1";
        // The link is encoded as a 200 by 200 module matrix, which the loop copies into a bitmap
        // that pick hands to the QR screen.
        BitMatrix code = new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 200, 200);
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 200 * 200; i++) {
            // The loop walks the pixels row by row, with x = i % 200 and y = i / 200, so i = 201
            // lands on (1, 1). Set modules become opaque black and the rest opaque white.
            picture.setPixel(i % 200, i / 200, code.get(i % 200, i / 200) ? 0xff000000 : 0xffffffff);
        }
        pick(qr, picture);
        Intent web = shadowOf(qr).getNextStartedActivity();
        assertEquals(ActWebHtml.class.getName(), web.getComponent().getClassName());
        assertEquals(link, web.getStringExtra("url"));
    }

    @Test
    public void backKeepsAForcedUpdateTipUpAsItsCloseButtonDoes() {
        DataProvider.getInstance().setConfig(null);
        server.store().config.forceUpdate = true;
        // The finally puts the flag back even if an assertion fails, so the store is left with a
        // normal update.
        try {
            WelcomeActivity.isInit = true;
            Activity main = Robolectric.buildActivity(ActMain_.class).setup().get();
            View tip = main.findViewById(R.id.fl_update_tip);
            waitFor(() -> tip.getVisibility() == View.VISIBLE);
            main.findViewById(R.id.btn_update_close).performClick();
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(View.VISIBLE, tip.getVisibility());
        } finally {
            server.store().config.forceUpdate = false;
        }
    }

    @Test
    public void pushForAnAppOpensItsPageThroughWelcomeAndMain() {
        // This test sets the init flag to false and turns the splash-first preference off, so the
        // opened notification has to pass through the welcome screen.
        WelcomeActivity.isInit = false;
        new UserPrefs_(application).isSplashFirst().put(false);
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED)
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":1,\"id\":3}");
        application.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Activity welcome = open(shadowOf(application).getNextStartedActivity());
        // Two seconds of looper time let the welcome screen's delayed step run before the next
        // activity is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Activity main = next(welcome);
        assertEquals(ActMain_.class, main.getClass());

        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActAppDetail_.class.getName(), detail.getComponent().getClassName());
        assertEquals(3, detail.getIntExtra("appId", 0));
    }
}
