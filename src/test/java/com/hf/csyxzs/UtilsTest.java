/*
 * Checks small helpers on their own: how download counts and percentages are formatted, a zip
 * round trip that must close the archive, that notify-sound players are released, and that the
 * image helper ends on the most recently requested picture.
 */
package com.hf.csyxzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.media.AudioManager;
import android.widget.ImageView;

import com.hf.csyxzs.provider.DisplayImageHelper;
import com.hf.csyxzs.utils.SoundUtils;
import com.hf.csyxzs.utils.StringUtils;
import com.minodor.utils.ZipUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class UtilsTest extends ServerTest {

    @Test
    public void downloadCountsShowWanUpToOneYi() {
        // 9999 stays as plain digits. Counts from 10^4 are shown in 万 (10^4), so 25000000 becomes
        // 2500万. At 10^8 the unit changes to 亿, so 250000000 becomes 2.5亿.
        assertEquals("9999", StringUtils.formatDownloads(9999));
        assertEquals("100万", StringUtils.formatDownloads(1000000));
        assertEquals("2500万", StringUtils.formatDownloads(25000000));
        assertEquals("2.5亿", StringUtils.formatDownloads(250000000));
    }

    @Test
    public void percentShowsAWholeAsHundred() {
        assertEquals("100%", StringUtils.formatPercent(1f));
        assertEquals("100%", StringUtils.formatPercent(5f, 5f, 2));
        // A zero second argument gives 0% rather than a division result.
        assertEquals("0%", StringUtils.formatPercent(1f, 0f));
    }

    @Test
    public void zipOfAFileNamedAloneUnzipsAndLetsTheArchiveGo() throws Exception {
        File zip = File.createTempFile("pom", ".zip");
        File out = Files.createTempDirectory("unzip").toFile();
        ZipUtil.zip(new File("pom.xml"), zip);
        ZipUtil.unzip(zip, out);
        // The unzipped copy must match pom.xml byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("pom.xml").toPath()), Files.readAllBytes(new File(out, "pom.xml").toPath()));
        // On Linux each entry under /proc/self/fd links to a file this process has open. Resolving
        // every entry and finding none that is the zip shows that both zip and unzip closed it.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());
        }
    }

    @Test
    public void notifySoundReleasesItsPlayerWhenMutedOrUnplayable() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The create listener records the shadow of every MediaPlayer made from now on, so both
        // calls below can be checked.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = application.getSystemService(AudioManager.class);
        // With volume 0 the call plays nothing. With volume 5 it tries the sound but cannot play
        // it. Each call creates one player, and both must end in END, meaning released.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 0, 0);
        SoundUtils.playNotifySound(application);
        // The default sound can't be played here, so it is not prepared.
        audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
        SoundUtils.playNotifySound(application);
        assertEquals(2, players.size());
        players.forEach(p -> assertEquals(ShadowMediaPlayer.State.END, p.getState()));
    }

    @Test
    public void imageAskedForAgainAfterAnotherIsShownAgain() {
        ImageView iv = new ImageView(application);
        String first = "drawable://" + R.drawable.load_banner;
        DisplayImageHelper.displayImage(first, iv);
        // The helper's tag holds the uri it last showed, which is what the waits and the final
        // check read.
        waitFor(() -> first.equals(iv.getTag()));
        // A recycled row shows another picture, then the first again before that one has come.
        DisplayImageHelper.displayImage("drawable://" + R.drawable.load_head, iv);
        DisplayImageHelper.displayImage(first, iv);
        // Waiting one real second gives a late load of the second picture time to land. The tag
        // must still name the first picture.
        long settled = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > settled);
        assertEquals(first, iv.getTag());
    }
}
