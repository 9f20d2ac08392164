/*
 * Tests SplashActivity's protocol dialog with no server involved. The cases are refusing twice,
 * opening the two links inside the dialog text, and the timed move to MainActivity when consent
 * was stored before. start builds the activity and idles the main looper once, so the dialog is
 * already showing when the test finds it through ShadowDialog.
 */
package com.bravetix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.bravetix.MainActivity;
import com.bravetix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.local.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity start() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    @Test
    public void disagreeOnceWarnsTwiceCloses() {
        SplashActivity splash = start();
        // The first refusal only shows a toast; the activity keeps running, and the dialog is
        // looked up again for the second click.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_protocol_disagree).performClick();
        assertEquals("您需要同意后才可以继续使用“随机数生成器”提供的服务", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_protocol_disagree).performClick();
        assertTrue(splash.isFinishing());
        // Refusing never stores consent, so the next start would show the dialog again.
        assertFalse(SharedPrefs.getBoolean("is_confirm_policy", false));
        // never destroyed here: onDestroy would end the test JVM (System.exit)
    }

    @Test
    public void linksOpenProtocolAndPolicy() {
        SplashActivity splash = start();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_protocol_content);
        Spanned text = (Spanned) content.getText();
        clickLink(content, text, splash.getString(R.string.user_protocol_link));
        assertEquals(ProtocolActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        clickLink(content, text, splash.getString(R.string.user_policy_link));
        assertEquals(PolicyActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    private static void clickLink(TextView view, Spanned text, String link) {
        // Exactly one ClickableSpan must cover the first character of the link text; if the link
        // text is not found, the span count check fails.
        int at = text.toString().indexOf(link);
        ClickableSpan[] spans = text.getSpans(at, at + 1, ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calling onClick directly skips touch handling; the span starts the activity itself.
        spans[0].onClick(view);
    }

    @Test
    public void laterStartSkipsDialog() {
        // Consent is stored before the activity is built, so the dialog is not shown.
        SharedPrefs.putValue("is_confirm_policy", true);
        SplashActivity splash = start();
        assertNull(ShadowDialog.getLatestDialog());
        // 2100 ms is past the 2 s splash wait with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
