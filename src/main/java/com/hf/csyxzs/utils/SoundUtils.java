/*
 * Plays the device's default notification sound once on the notification stream, and skips
 * playback when that stream's volume is zero. Each call builds its own MediaPlayer and releases it
 * when playback completes, when prepare fails, or when playback is skipped.
 */
package com.hf.csyxzs.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class SoundUtils {

    /**
     * 播放系统默认通知音，通知音量为0时不播放
     * @param context
     */
    public static void playNotifySound(Context context){
        MediaPlayer player = new MediaPlayer();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            // A failed setDataSource is only logged, so the method goes on to the volume check
            // and, if the volume is not zero, to prepare.
            player.setDataSource(context, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Checked after setDataSource, so with zero volume the player is built but never prepared
        // or started, and is released at once.
        if(manager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0){
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setLooping(false);
            // No reference to the player survives the call, so releasing it in the completion
            // callback is what frees it once the sound ends.
            player.setOnCompletionListener(MediaPlayer::release);
            try {
                player.prepare();
            } catch (Exception e) {
                e.printStackTrace();
                player.release();
                return;
            }
            player.start();
        } else {
            player.release();
        }
    }

}
