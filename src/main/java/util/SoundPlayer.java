/*
 * A process-wide singleton around a SoundPool limited to one stream. It loads five raw sounds and
 * keeps their pool ids by index in soundIds. play stops the current stream, reloads the pool if it
 * was released, then plays. release frees the pool, so the next play rebuilds it. All the methods
 * synchronize on the instance.
 */
package util;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.bravetix.R;

import cn.bigorange.app.libcommon.BaseApplication;

/**
 * 提示音播放器：res/raw 里的短音，下标与提示音页面的单选按钮一一对应
 */
public class SoundPlayer {

    /**
     * The order fixes the index, because play(i) plays SOUNDS[i].
     */
    private static final int[] SOUNDS = {R.raw.sound_1, R.raw.sound_2, R.raw.sound_3, R.raw.sound_4, R.raw.sound_5};

    private static SoundPlayer instance;

    private SoundPool soundPool;
    private final int[] soundIds = new int[SOUNDS.length];
    private int streamId;

    public static synchronized SoundPlayer getInstance() {
        if (instance == null) {
            instance = new SoundPlayer();
        }
        return instance;
    }

    /**
     * 加载全部提示音；已加载时什么都不做
     */
    public synchronized void init(Context context) {
        if (soundPool != null) {
            return;
        }
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        // With one stream, a new sound always takes the only playback slot.
        soundPool = new SoundPool.Builder().setMaxStreams(1).setAudioAttributes(attributes).build();
        Context appContext = context.getApplicationContext();
        for (int i = 0; i < SOUNDS.length; i++) {
            // load works in the background. A play that comes before loading finishes gets stream
            // id 0 and is silent.
            soundIds[i] = soundPool.load(appContext, SOUNDS[i], 1);
        }
    }

    /**
     * 播放第 index 个提示音（先停掉正在播放的）；已被 release 时先重新加载
     */
    public synchronized void play(int index) {
        // An index out of range returns before stop, so the sound already playing keeps going.
        if (index < 0 || index >= SOUNDS.length) {
            return;
        }
        stop();
        init(BaseApplication.getContext());
        // The arguments are full left and right volume, priority 1, no loop and normal rate. A
        // result of 0 means nothing played, and stop treats it that way.
        streamId = soundPool.play(soundIds[index], 1f, 1f, 1, 0, 1f);
    }

    public synchronized void stop() {
        if (soundPool != null && streamId != 0) {
            soundPool.stop(streamId);
        }
        streamId = 0;
    }

    public synchronized void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        // Resetting the id stops stop() from addressing a stream of the pool that was just freed.
        streamId = 0;
    }
}
