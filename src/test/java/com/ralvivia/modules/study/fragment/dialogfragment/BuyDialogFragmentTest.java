/*
 * Robolectric tests of BuyDialogFragment, shown in a bare FragmentActivity with the arguments for
 * priced course 3. They check its title and price, the order it fetches, buy-now to
 * PaymentActivity, the about link, and parents pay. Parents pay shares to WeChat or QQ when
 * installed, otherwise it opens a QR dialog. Setup logs in and runs the splash screen until it
 * starts its next activity, which means startup data is ready. Tests that need the order poll the
 * dialog's private orderId. Logged shares are counted by posting to the server's log endpoint and
 * subtracting the probes' own entries.
 */
package com.ralvivia.modules.study.fragment.dialogfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.ralvivia.AppTestBase;
import com.ralvivia.R;
import com.ralvivia.base.BaseApplication;
import com.ralvivia.base.SplashActivity;
import com.ralvivia.modules.course.activity.PaymentActivity;
import com.ralvivia.modules.study.activity.AboutParentsPayActivity;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BuyDialogFragmentTest extends AppTestBase {
    private FragmentActivity host;
    private BuyDialogFragment dialog;
    /**
     * Counts sharesLogged calls; each call is itself logged as a share, so the count is subtracted
     * from the server's total.
     */
    private int probes;

    @Before
    public void loginAndLoadStartupData() {
        // LocalBroadcastManager is a static: drop the receivers of earlier tests' dialogs
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        login("student", "123456");
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash screen only moves on once startup data has loaded, so its first started
        // activity is the signal to wait for.
        assertTrue(waitFor(() -> shadowOf(splash).getNextStartedActivity() != null));
    }

    @Test
    public void opensWithTitleAndPriceAndFetchesOrder() {
        show();
        assertEquals("声音的传播", ((TextView) dialog.getView().findViewById(R.id.tv_title)).getText().toString());
        // The "19.9" argument is shown with a ￥ prefix.
        assertEquals("￥19.9", ((TextView) dialog.getView().findViewById(R.id.tv_price)).getText().toString());
        waitForOrder();
    }

    @Test
    public void buyNowOpensPaymentAndCloses() {
        show();
        click(R.id.btn_buy);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("courseId", 0));
        assertTrue(waitFor(() -> !dialog.isAdded()));
    }

    @Test
    public void aboutOpensIntroPageWhenThereIsOneAndClosesEitherWay() {
        show();
        click(R.id.tv_about);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AboutParentsPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8765/page/parentspay", next.getStringExtra("chpIntroduceUrl"));
        assertTrue(waitFor(() -> !dialog.isAdded()));
        // Clearing the introduce URL on the shared startup data makes the second about-click start
        // nothing, yet the dialog still closes.
        BaseApplication.getStartupDataBean().chpIntroduceUrl = null;
        show();
        click(R.id.tv_about);
        // The first intent was already taken by getNextStartedActivity, so null here means no new
        // screen started.
        assertNull(shadowOf(host).getNextStartedActivity());
        assertTrue(waitFor(() -> !dialog.isAdded()));
    }

    @Test
    public void parentsPayBeforeOrderCameToasts() {
        show();
        // The click comes without waitForOrder, so there is no order yet and the dialog refuses
        // with a toast.
        click(R.id.btn_buy_parents);
        assertEquals("无下单信息，不能支付！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void parentsPaySharesToWeixinFirstAndLogsTheShare() {
        // With both apps installed the share goes to WeChat.
        parentsPay("com.tencent.mm", "com.tencent.mobileqq");
        Intent send = shared();
        assertEquals("com.tencent.mm", send.getPackage());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/page/pay-CO1001-3"));
        // the dialog has closed before the share ends
        assertTrue(waitFor(() -> sharesLogged() == 1));
    }

    @Test
    public void parentsPaySharesToQqAndLogsTheShare() {
        parentsPay("com.tencent.mobileqq");
        assertEquals("com.tencent.mobileqq", shared().getPackage());
        assertTrue(waitFor(() -> sharesLogged() == 1));
    }

    @Test
    public void parentsPayWithNeitherAppShowsQrDialog() {
        // With neither app installed, the "parentspay" dialog gets the order id, the pay page link
        // and the QR image link, all built from CO1001-3.
        parentsPay();
        assertTrue(waitFor(() -> host.getSupportFragmentManager().findFragmentByTag("parentspay") != null));
        Bundle args = host.getSupportFragmentManager().findFragmentByTag("parentspay").getArguments();
        assertEquals("CO1001-3", args.getString("orderId"));
        assertTrue(args.getString("shareUrl").endsWith("/page/pay-CO1001-3"));
        assertTrue(args.getString("qrCodeUrl").endsWith("/img/qr-CO1001-3.png"));
    }

    @Test
    public void weixinSharedBroadcastLogsTheShare() {
        show();
        waitForOrder();
        // The broadcast is sent directly, as WeChat's callback would send it. Because @Before
        // reset LocalBroadcastManager, only this dialog's receiver logs the one share.
        LocalBroadcastManager.getInstance(host).sendBroadcast(new Intent("weixin_shared_success"));
        assertTrue(waitFor(() -> sharesLogged() == 1));
    }

    @Test
    public void closeIconCloses() {
        show();
        click(R.id.iv_close);
        assertTrue(waitFor(() -> !dialog.isAdded()));
    }

    /* Shown as SectionActivity shows it, for the priced course 3. */
    private void show() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        dialog = new BuyDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", "声音的传播");
        args.putInt("courseId", 3);
        args.putString("price", "19.9");
        dialog.setArguments(args);
        // executePendingTransactions commits the show at once, so getView is non-null for the
        // first click.
        dialog.show(host.getSupportFragmentManager(), "");
        host.getSupportFragmentManager().executePendingTransactions();
    }

    private void click(int id) {
        dialog.getView().findViewById(id).performClick();
    }

    private void waitForOrder() {
        // The server's order id is stored in a private field, read here through ReflectionHelpers.
        assertTrue(waitFor(() -> "CO1001-3".equals(ReflectionHelpers.getField(dialog, "orderId"))));
    }

    private void parentsPay(String... installedApps) {
        for (String app : installedApps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // Packages are installed through the shadow package manager, so the dialog's check for
            // WeChat and QQ finds them.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        show();
        waitForOrder();
        click(R.id.btn_buy_parents);
    }

    /* The intent handed to the share sheet. */
    private Intent shared() {
        // peekNextStartedActivity waits without consuming the intent; the chooser wraps the real
        // send intent in EXTRA_INTENT.
        assertTrue(waitFor(() -> shadowOf(host).peekNextStartedActivity() != null));
        return shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /* Shares the server has logged for the order, not counting this probe's own. */
    private int sharesLogged() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/c/api/a/f/account/parentspay/log").openConnection();
            c.setDoOutput(true);
            // Posts the order number, shareType 0 and the user token as a form body, the same
            // request a share makes.
            c.getOutputStream().write(("orderNum=CO1001-3&shareType=0&token=" + BaseApplication.getUserData().token).getBytes());
            return JsonParser.parseReader(new InputStreamReader(c.getInputStream())).getAsJsonObject()
                    .getAsJsonObject("data").get("shareCount").getAsInt() - ++probes;
        } catch (Exception e) {
            // Checked exceptions are wrapped because the caller runs this inside a waitFor lambda.
            throw new RuntimeException(e);
        }
    }
}
