/*
 * Robolectric tests drive the feedback screen through its views and check the result in toasts,
 * the finishing state, started intents and what the StandInServer rule received. Each test that
 * needs the network first calls server.start with the JSON text "{}", and server.feedbacks() then
 * returns every posted feedback as a JsonObject. Submission finishes asynchronously, so the tests
 * poll with waitFor before asserting on its outcome.
 */
package com.bravetix;

import static com.bravetix.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProblemsFeedbackActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private ProblemsFeedbackActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its views exist before
        // any test types into them.
        activity = Robolectric.buildActivity(ProblemsFeedbackActivity.class).setup().get();
    }

    private void type(String content) {
        ((EditText) activity.findViewById(R.id.editText)).setText(content);
    }

    private void submit() {
        activity.findViewById(R.id.okButton).performClick();
    }

    @Test
    public void feedbackIsPostedStoredThankedAndClosed() throws Exception {
        server.start("{}");
        // The counter counts the raw text: one space, two characters, one space, "a&b=c" and one
        // space make 10. The stored content is trimmed, and the '&' and '=' arrive unaltered.
        type(" 按钮 a&b=c ");
        assertEquals("10/1000字", ((TextView) activity.findViewById(R.id.contentCount)).getText().toString());
        ((EditText) activity.findViewById(R.id.qqEdit)).setText("12345");
        submit();
        // The post completes off the test thread, so the toast and the server checks below only
        // hold once waitFor sees the activity finishing.
        waitFor(() -> activity.isFinishing());
        assertEquals("意见反馈成功！感谢您的意见和建议！", ShadowToast.getTextOfLatestToast());
        List<JsonObject> stored = server.feedbacks();
        assertEquals(1, stored.size());
        assertEquals("按钮 a&b=c", stored.get(0).get("content").getAsString());
        assertEquals("12345", stored.get(0).get("contact").getAsString());
        // The deviceInfo field is only checked for the line carrying the package name.
        assertTrue(stored.get(0).get("deviceInfo").getAsString().contains("应用包名：com.bravetix"));
    }

    @Test
    public void blankAndTooLongTextAreRefused() throws Exception {
        server.start("{}");
        type("   ");
        submit();
        assertEquals("请输入您遇到的问题、意见、建议", ShadowToast.getTextOfLatestToast());
        // 1001 characters is one over the 1000 limit shown in the counter.
        char[] text = new char[1001];
        Arrays.fill(text, '字');
        type(new String(text));
        submit();
        assertEquals("输入字数不能超过1000个", ShadowToast.getTextOfLatestToast());
        // Neither refusal closes the screen or sends anything to the server.
        assertFalse(activity.isFinishing());
        assertEquals(0, server.feedbacks().size());
    }

    @Test
    public void serverDownKeepsScreenWithToast() throws Exception {
        // The server is never started here, so the post fails, and waitFor polls until the error
        // toast appears.
        type("建议");
        submit();
        waitFor(() -> "无法访问服务器，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void serviceAndDialButtonsOpenContacts() {
        activity.findViewById(R.id.serviceButton).performClick();
        assertEquals("https://www.vendor.example", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.findViewById(R.id.dialButton).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());
    }
}
