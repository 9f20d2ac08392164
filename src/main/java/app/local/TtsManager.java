/*
 * Wraps the platform TextToSpeech engine to speak lists of numbers in Chinese. init creates the
 * engine asynchronously; later, onTtsInit sets the language and the ready flag and reports to the
 * TtsCallback, so set the listener before calling init. setPitch, setSpeechRate and speakNumbers
 * do nothing until ready is true. shutdown releases the engine and clears ready, after which init
 * is needed again.
 */
package app.local;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class TtsManager {
    private TextToSpeech tts;

    private TtsCallback listener;

    /**
     * Set by the init callback and shutdown, and read by every public call. It stays false until
     * the language is accepted.
     */
    private final AtomicBoolean ready = new AtomicBoolean(false);

    public void setOnTTSInitListener(TtsCallback callback) {
        this.listener = callback;
    }

    private void onTtsInit(int status) {
        Log.d("TTSManager", "initTextToSpeech onInit: status = " + status);
        // tts can be null here if shutdown ran before the callback arrived.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            int result = tts.setLanguage(Locale.CHINA);
            // Only missing data or an unsupported language count as failure. Any other result
            // marks the engine ready.
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.w("TTSManager", "语音播报数据丢失或不支持，系统不支持中文播报 result = " + result);
                ready.set(false);
                if (listener != null) listener.onInitFailed();
            } else {
                Log.d("TTSManager", "语音播报初始化成功");
                ready.set(true);
                // Each successful init starts at normal pitch and normal rate.
                tts.setPitch(1.0f);
                tts.setSpeechRate(1.0f);
                if (listener != null) listener.onInitSuccess();
            }
        } else {
            Log.e("TTSManager", "语音播报初始化失败 status = " + status);
            ready.set(false);
            if (listener != null) listener.onInitFailed();
        }
    }

    public void init(Context context) {
        try {
            // The constructor returns before initialization finishes; the outcome arrives later in
            // onTtsInit.
            tts = new TextToSpeech(context, this::onTtsInit);
        } catch (Exception e) {
            // An exception from the constructor reports failure straight to the listener, which is
            // why the listener should be set first.
            Log.e("TTSManager", "TTS 初始化异常: ", e);
            ready.set(false);
            if (listener != null) listener.onInitFailed();
        }
    }

    public boolean setPitch(float pitch) {
        if (!ready.get()) return false;
        if (tts == null) {
            return false;
        }
        // Pitch is clamped to 0.5–2.0. For example, 3.0 becomes 2.0 and 0.2 becomes 0.5.
        float boundedPitch = Math.max(0.5f, Math.min(2.0f, pitch));
        try {
            return tts.setPitch(boundedPitch) == TextToSpeech.SUCCESS;
        } catch (Exception e) {
            Log.e("TTSManager", "Failed to set pitch", e);
            return false;
        }
    }

    public boolean setSpeechRate(float rate) {
        if (!ready.get()) return false;
        if (tts == null) {
            return false;
        }
        // Rate is clamped to 0.1–2.0. For example, 5 becomes 2.0.
        float boundedRate = Math.max(0.1f, Math.min(2.0f, rate));
        try {
            return tts.setSpeechRate(boundedRate) == TextToSpeech.SUCCESS;
        } catch (Exception e) {
            Log.e("TTSManager", "Failed to set speech rate", e);
            return false;
        }
    }

    public void shutdown() {
        if (tts != null) {
            // Stops any current speech before releasing the engine.
            tts.stop();
            tts.shutdown();
            tts = null;
            ready.set(false);
        }
    }

    public void speakNumbers(List<Integer> numbers) {
        if (!ready.get()) return;
        if (tts == null || numbers == null || numbers.isEmpty()) return;
        // Copies the list so that changes made by the caller while the loop runs do not affect it.
        List<Integer> safeCopy = new ArrayList<>(numbers);
        for (int i = 0; i < safeCopy.size(); i++) {
            Integer num = safeCopy.get(i);
            // Null entries are skipped without being spoken.
            if (num == null) continue;
            String text = Integer.toString(num);
            // The first number flushes any pending speech, and the rest queue after it. The flush
            // is tied to index 0, so a null first entry leaves earlier speech queued.
            int queueMode = (i == 0) ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD;
            int result;
            // API 21 and later take an utterance ID; the older overload takes none.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                result = tts.speak(text, queueMode, null, "lottery_utterance_" + i);
            } else {
                result = tts.speak(text, queueMode, null);
            }
            // A number that fails is logged, and the loop continues with the rest.
            if (result != TextToSpeech.SUCCESS) {
                Log.e("TTSManager", "speakLotteryNumbers Failed to speak number: " + text + " (index: " + i + ")");
            }
        }
    }


    public interface TtsCallback {
        void onInitSuccess();
        void onInitFailed();

    }
}
