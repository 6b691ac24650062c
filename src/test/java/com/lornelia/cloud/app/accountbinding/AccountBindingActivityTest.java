/*
 * Logs a member in, opens account binding, and waits for the masked phone number before every
 * test. Each test taps a row to bind an account and waits for the bound user's name and the
 * success text. It then taps the same row again to open the unbind dialog and confirm it. After
 * each answer, a helper checks that no dialog shown during the test is still up, so a spinner left
 * open fails the test.
 */
package com.lornelia.cloud.app.accountbinding;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.lornelia.cloud.R;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Account binding: QQ and WeChat through their sign-in stand-ins, bound to the member on the backend stand-in,
 * then unbound.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingActivityTest {
    private AppSession session;
    private Activity binding;
    private View screen;

    @Before
    public void openAccountBinding() throws Exception {
        session = new AppSession();
        Member.login(session, "13800000051", "pass51");
        binding = session.start(new Intent(RuntimeEnvironment.getApplication(), AccountBindingActivity.class));
        screen = binding.getWindow().getDecorView();
        // "138****0051" is the logged-in number with only its first three and last four digits
        // kept. Once it appears, the member's info has loaded and the rows can be tapped.
        Views.awaitText(screen, "138****0051");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void qqIsBoundThenUnbound() throws Exception {
        Member.tap(binding.findViewById(R.id.ll_qq_info));
        Views.awaitText(screen, "QQ测试用户");
        Views.awaitText(screen, "绑定成功");
        assertNothingOverThePage();

        Member.tap(binding.findViewById(R.id.ll_qq_info));
        // On a bound row, the tap opens a dialog instead of binding again. The unite button is
        // found in the latest dialog's own view tree, not in the page's view tree.
        Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), binding.getString(R.string.unite));
        Views.awaitText(screen, "解绑成功");
        assertNothingOverThePage();
    }

    @Test
    public void wechatIsBoundThenUnbound() throws Exception {
        Member.tap(binding.findViewById(R.id.ll_wechat_info));
        // session.next waits up to 5000 ms for that other activity, because the bound name can
        // only appear after it answers.
        session.next(5000); // WeChat answers through the app's WXEntryActivity
        Views.awaitText(screen, "微信测试用户");
        Views.awaitText(screen, "绑定成功");
        assertNothingOverThePage();

        Member.tap(binding.findViewById(R.id.ll_wechat_info));
        Views.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), binding.getString(R.string.unite));
        Views.awaitText(screen, "解绑成功");
        assertNothingOverThePage();
    }

    /** The spinner of the bind or unbind is gone with its answer. */
    private static void assertNothingOverThePage() {
        // getShownDialogs includes every dialog shown since the test began, so dialogs that were
        // already dismissed pass. A dialog still showing fails with its own description in the
        // message.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog + " still shows", dialog.isShowing());
        }
    }
}
