/*
 * Robolectric tests of the about screen, run against the local AppServer through StandInServer.
 * Each test picks the config JSON the server returns, or starts no server, then opens the
 * activity, clicks a row and waits for the dialog, toast or intent that the response leads to. The
 * update test follows the whole path from the version check through the install-permission request
 * to the DownloadService start. The other tests cover the up-to-date, unreachable-server and
 * unparseable-config toasts, sharing, the navigation rows, the hidden debug entry and
 * AboutUsActivity.
 */
package com.bravetix.activity;

import static com.bravetix.StandInServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bravetix.AboutUsActivity;
import com.bravetix.HelpActivity;
import com.bravetix.ProblemsFeedbackActivity;
import com.bravetix.R;
import com.bravetix.StandInServer;
import com.bravetix.service.DownloadService;
import com.jauker.widget.BadgeView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AboutThisSoftwareActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    private AboutThisSoftwareActivity activity;

    @Before
    public void setUp() {
        // Every test starts without permission to install packages, so the update path has to ask
        // for it first.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    private void open() {
        activity = Robolectric.buildActivity(AboutThisSoftwareActivity.class).setup().get();
        // After this clear, getNextStartedService returns only services that the activity itself
        // starts, which the update test relies on.
        shadowOf(activity).clearStartedServices(); // the application's InitializeService
    }

    private void checkUpdate() {
        activity.findViewById(R.id.ll_check_update).performClick();
    }

    private static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void newerVersionShowsBadgeAndDialogThenDownloadsAfterInstallPermission() throws Exception {
        // sameVersionSaysUpToDate uses 233 and gets the up-to-date toast naming V2.3.3, so 234 is
        // one above the current version and leads to the update dialog.
        server.start("{\"newVersionCode\": 234, \"downloadUrl\": \"https://config.vendor.example/app.apk\","
                + " \"updateMessage\": \"修复若干问题\"}");
        open();
        checkUpdate();
        // The wait also requires the md_title view, so an earlier dialog of another kind does not
        // end it.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.md_title) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修复若干问题", ((TextView) dialog.findViewById(R.id.md_message)).getText().toString());
        View target = activity.findViewById(R.id.tv_update_badge);
        // The BadgeView is taken as the second child of tv_update_badge's parent, so this
        // assertion depends on that position in the view tree.
        BadgeView badge = (BadgeView) ((ViewGroup) target.getParent()).getChildAt(1);
        assertEquals("新版本", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        dialog.findViewById(R.id.md_right).performClick(); // 立即更新, install permission missing
        // getNextStartedActivityForResult also takes the intent off the queue, so the assertNull
        // further down sees only new requests.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());
        assertEquals("package:com.bravetix", ask.getDataString());

        // After a cancel result, both queues must stay empty: no second settings request and no
        // DownloadService start.
        activity.onActivityResult(777, Activity.RESULT_CANCELED, null); // declined: not asked again
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(shadowOf(activity).getNextStartedService());

        // Permission is granted before the result arrives. receiveResult delivers RESULT_OK with
        // the request code recorded when ask was started, and the activity then starts
        // DownloadService with the apk URL in the apkUrl extra.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        Intent download = shadowOf(activity).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("https://config.vendor.example/app.apk", download.getStringExtra("apkUrl"));
    }

    @Test
    public void sameVersionSaysUpToDate() throws Exception {
        server.start("{\"newVersionCode\": 233, \"downloadUrl\": \"https://config.vendor.example/app.apk\"}");
        open();
        checkUpdate();
        waitForToast("当前已是最新版本：V2.3.3");
    }

    @Test
    public void serverDownShowsToast() throws Exception {
        // No server is started, so nothing listens on the port and the request fails to connect.
        open();
        checkUpdate();
        waitForToast("无法访问服务器，请稍后重试");
    }

    @Test
    public void unreadableConfigIsNetworkError() throws Exception {
        // The server answers text that is not a JSON object with a 500 result; the app must show
        // the network-error toast for this, not the unreachable-server toast.
        server.start("not json");
        open();
        checkUpdate();
        waitForToast("网络错误，网络连接失败，请稍后重试");
    }

    @Test
    public void shareSendsServerShareContent() throws Exception {
        server.start("{\"shareContent\": \"好用的随机数生成器\"}");
        open();
        activity.findViewById(R.id.ll_share).performClick();
        // peek leaves the intent queued, so getNextStartedActivity can take it on the next line.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("好用的随机数生成器", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rowsOpenTheirScreensAndRateWithoutMarketToasts() throws Exception {
        open();
        int[] rows = {R.id.ll_help_center, R.id.ll_about_us, R.id.ll_problems_feedback,
                R.id.tv_user_protocol, R.id.tv_private_policy};
        Class<?>[] screens = {HelpActivity.class, AboutUsActivity.class, ProblemsFeedbackActivity.class,
                ProtocolActivity.class, PolicyActivity.class};
        // rows and screens are paired by index; each click must start the screen at the same
        // index, which is read off the started-activity queue in order.
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // checkActivities(true) makes startActivity throw ActivityNotFoundException for intents
        // that no installed activity resolves, so the rate row's market intent fails and the
        // activity shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.findViewById(R.id.ll_rate).performClick();
        assertEquals("您没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    private Intent enterDebugPassword(boolean right) {
        open();
        for (int i = 0; i < 10; i++) activity.findViewById(R.id.tv_debug_trigger).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The input is found by type, by walking the dialog's decor view, since no id is used to
        // look it up.
        EditText input = findEditText(dialog.getWindow().getDecorView());
        // The right password comes from the activity's own getDatePassword, so the test does not
        // depend on the current date; the wrong one is a fixed string.
        input.setText(right ? activity.getDatePassword() : "000000000000");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle lets the click's posted work run; getNextStartedActivity then gives null when
        // nothing was started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static EditText findEditText(View view) {
        // Depth-first search: the first EditText in child order wins, and null comes back when the
        // tree has none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void datePasswordOpensDebugScreenWithFacts() {
        Intent intent = enterDebugPassword(true);
        assertEquals(DebugInfoActivity.class.getName(), intent.getComponent().getClassName());
        // The started intent is passed to a new DebugInfoActivity, so that screen is built from
        // the extras the about screen sent.
        DebugInfoActivity debug = Robolectric.buildActivity(DebugInfoActivity.class, intent).setup().get();
        String text = ((TextView) debug.findViewById(R.id.tv_debug_info)).getText().toString();
        // The full text is the assertion message, so a failure shows the whole debug output.
        assertTrue(text, text.contains("checkHavePaid: false") && text.contains("应用包名：com.bravetix"));
    }

    @Test
    public void wrongPasswordOpensNothing() {
        assertNull(enterDebugPassword(false));
    }

    @Test
    public void aboutUsShowsVersionAndBackCloses() {
        // Needs no server: the version text is read from the app itself.
        AboutUsActivity aboutUs = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
        assertEquals("V2.3.3", ((TextView) aboutUs.findViewById(R.id.tv_about_us_version)).getText().toString());
        aboutUs.findViewById(R.id.ctv_back).performClick();
        assertTrue(aboutUs.isFinishing());
    }
}
