package com.lornelia.cloud.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lornelia.base.db.SPController;
import com.lornelia.cloud.R;
import com.lornelia.cloud.app.accountbinding.AccountBindingActivity;
import com.lornelia.cloud.bean.PartnerData;
import com.lornelia.cloud.core.common.component.titlebar.DLTitleBar;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.util.DeviceUtils;
import com.lornelia.cloud.util.PartnerDataHolder;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.wiget.dialog.MessageDialog;
import com.lornelia.cloud.wiget.dialog.PayResultDialog;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;
import com.lornelia.standin.PayDesk;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.List;

/** The web page's JS bridge, called as the page calls it, and a charge through the pay stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String PHONE = "13800000001";
    private AppSession app;

    @Before
    public void setUp() throws Exception {
        app = new AppSession();
        // The backend account plus a stored phone and signed password make the app start as this
        // member.
        app.backend.accounts().add(PHONE, "pass1");
        SpUtil.put(RuntimeEnvironment.getApplication(), "UserPhoneNum", PHONE);
        SpUtil.put(RuntimeEnvironment.getApplication(), "UserPsw", SignUtil.sign("pass1"));
    }

    @After
    public void tearDown() {
        PayTask.answerWith(PayTask.UNPAID);
        WXAPIFactory.answerPayWith(WXAPIFactory.PAY_CANCELLED);
        OpenApiFactory.answerWith(OpenApiFactory.PAY_CANCELLED);
        app.stop();
    }

    /**
     * Starts the page with the title and URL extras it reads, through the session so that
     * app.next() and stop() see it.
     */
    private WebViewActivity open(String title, String url) throws Exception {
        return (WebViewActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(WebViewActivity.EXTRA_TITLE, title).putExtra(WebViewActivity.EXTRA_URL, url));
    }

    /**
     * newPage opens a second page with its title and URL, back closes it; an activity page gets the partner's params;
     * the login's cookies are set.
     */
    @Test
    public void newPageOpensASecondPageWithTitleAndUrl() throws Exception {
        // Auth and salt values that the page writes as login cookies; they are checked a few lines
        // below.
        SPController.getInstance().setStringValue("AUTH_VALUE", "auth1");
        SPController.getInstance().setStringValue("SALT_VALUE", "salt1");
        PartnerData partner = new PartnerData();
        partner.setAppKey("key1");
        partner.setPartnalId("p1");
        partner.setChannelId("c1");
        // Partner data whose channel, app key and partner id end up in the activity page's URL.
        PartnerDataHolder.setPartnerData(RuntimeEnvironment.getApplication(), partner);
        WebViewActivity page = open("充值", AppConstants.ADD_MONEY_URL);
        String cookies = CookieManager.getInstance().getCookie("http://wap.example/");
        assertTrue(cookies, cookies.contains("lCoH_2132_auth=auth1") && cookies.contains("lCoH_2132_saltkey=salt1"));

        page.newPage("签到", "http://wap.example/activity.php?id=1");
        // Waits up to 2 s for the screen that newPage starts.
        Activity second = app.next(2000);
        assertTrue(second instanceof WebViewActivity && second != page);
        assertEquals("签到", ((DLTitleBar) second.findViewById(R.id.webViewAct_titleBar)).getTitle());
        // Params are appended to the given URL. channelcode is the channel id, udid is the device
        // IMEI, and token is the URL-encoded signature of the app key followed by the partner id,
        // here sign("key1p1").
        assertEquals("http://wap.example/activity.php?id=1&channelcode=c1&udid=" + DeviceUtils.getImei(second)
                        + "&token=" + URLEncoder.encode(SignUtil.sign("key1p1"), "UTF-8"),
                shadowOf((WebView) second.findViewById(R.id.webViewAct_webView)).getLastLoadedUrl());
        ((WebViewActivity) second).back();
        assertTrue(second.isFinishing());
    }

    /** A secure page's plain-http scripts are blocked: mixed content stays in compatibility mode. */
    @Test
    public void mixedContentStaysInCompatibilityMode() throws Exception {
        WebView web = open("充值", AppConstants.ADD_MONEY_URL).findViewById(R.id.webViewAct_webView);
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
    }

    /** charge: the pay popup, Alipay, an order on the backend; the Alipay stand-in leaves it unpaid. */
    @Test
    public void chargeEndsUnpaid() throws Exception {
        WebViewActivity page = open("充值", AppConstants.ADD_MONEY_URL);
        page.charge("30", "act1");
        // Lets queued main-thread work run so that the pay popup is showing before it is read.
        StreamSession.idle();
        PopupWindow payPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        payPopup.getContentView().findViewById(R.id.pop_pay_alipay).performClick();

        // Waits up to 5 s for the cancel toast that ends the unpaid Alipay charge.
        assertTrue(StreamSession.await(() -> page.getString(R.string.pay_cancel).equals(ShadowToast.getTextOfLatestToast()), 5000));
        List<PayDesk.Order> orders = app.backend.payments.orders();
        assertEquals(1, orders.size());
        assertEquals("30", orders.get(0).money);
        // 32 is the pay type the Alipay button records; the next test passes the same value to
        // newcharge for Alipay.
        assertEquals(32, orders.get(0).paytype);
        assertFalse(orders.get(0).paid);
        assertEquals("out_trade_no=" + orders.get(0).paycode + "&total_amount=30", PayTask.orders.get(PayTask.orders.size() - 1));
    }

    /** Alipay's failure ends in the failed result; its "paid" is checked with the backend, which holds the order unpaid. */
    @Test
    public void alipaysAnswerIsCheckedWithTheBackend() throws Exception {
        PayTask.answerWith("4000");
        WebViewActivity page = open("充值", AppConstants.ADD_MONEY_URL);
        Member.pauseAfterTap(); // newcharge drops a call within 500 ms of the last tap
        page.newcharge("30", "32", "act1", "");
        assertTrue(StreamSession.awaitDialog(PayResultDialog.class, d -> page.getString(R.string.pay_failed)
                .equals(((TextView) d.findViewById(R.id.dialog_payresult_hint)).getText().toString())) != null);

        Member.pauseAfterTap();
        PayTask.answerWith("9000");
        page.newcharge("30", "32", "act1", "");
        assertTrue(StreamSession.awaitDialog(MessageDialog.class, d -> page.getString(R.string.pay_server_err)
                .equals(((TextView) d.findViewById(R.id.dialog_message_content)).getText().toString())) != null);
        // Each newcharge made one order on the backend, whatever Alipay answered.
        assertEquals(2, app.backend.payments.orders().size());
    }

    /**
     * WeChat pay and QQ wallet answer through the app's WXPayEntryActivity and QQ wallet's callback-scheme screen: a
     * cancel ends in the cancel toast; WeChat's answer of paid is checked with the backend for the stored order, which
     * a test has marked paid.
     */
    @Test
    public void walletAnswersComeBackThroughTheirScreens() throws Exception {
        WebViewActivity page = open("充值", AppConstants.ADD_MONEY_URL);
        // The first pass charges through WeChat (type 31) and the second through QQ wallet (type
        // 29). Each wallet answers cancel, and its answer screen shows the cancel toast and
        // finishes.
        for (Class<?> screen : new Class<?>[]{com.lornelia.cloud.wxapi.WXPayEntryActivity.class, QQPayResultActivity.class}) {
            Member.pauseAfterTap();
            page.newcharge("30", screen == QQPayResultActivity.class ? "29" : "31", "act1", "");
            Activity answer = app.next(5000);
            assertTrue(screen.isInstance(answer));
            assertEquals(page.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
            assertTrue(answer.isFinishing());
        }

        // WeChat now answers paid, so the page goes on to check the order with the backend.
        WXAPIFactory.answerPayWith(0);
        Member.pauseAfterTap();
        page.newcharge("30", "31", "act1", "");
        // Two cancelled charges plus this one make three orders. The third is marked paid on the
        // backend before the answer screen is taken.
        assertTrue(StreamSession.await(() -> app.backend.payments.orders().size() == 3, 5000));
        app.backend.payments.paid(app.backend.payments.orders().get(2).paycode);
        app.next(5000);
        assertTrue(StreamSession.awaitDialog(PayResultDialog.class, d -> page.getString(R.string.pay_succ)
                .equals(((TextView) d.findViewById(R.id.dialog_payresult_hint)).getText().toString())) != null);
    }

    /** wxPutforward with a bound WeChat shows its nickname in the cash-out popup; its button confirms the cash order. */
    @Test
    public void wxPutforwardConfirmsTheCashOrder() throws Exception {
        // Logs in and binds WeChat first, so the cash-out popup has a bound nickname to show.
        Member.login(app, PHONE, "pass1");
        Activity binding = app.start(new Intent(RuntimeEnvironment.getApplication(), AccountBindingActivity.class));
        Member.tap(binding.findViewById(R.id.ll_wechat_info));
        app.next(5000); // WeChat answers through the app's WXEntryActivity
        Views.awaitText(binding.getWindow().getDecorView(), "绑定成功");

        WebViewActivity page = open("提现", AppConstants.ADD_MONEY_URL);
        // The arguments are an open id, the nickname, an empty value and the backend's cash code
        // for this phone.
        page.wxPutforward("openid1", "小明", "", app.backend.accounts().cashCode(PHONE));
        StreamSession.idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("小明", ((TextView) popup.getContentView().findViewById(R.id.pop_wx_nickname)).getText().toString());
        Member.tap(popup.getContentView().findViewById(R.id.pop_wx_id_button));
        WebView web = page.findViewById(R.id.webViewAct_webView);
        // A confirmed cash order ends with the page loading the showSuccess() script.
        assertTrue(StreamSession.await(() -> "javascript:showSuccess()".equals(shadowOf(web).getLastLoadedUrl()), 5000));
    }
}
