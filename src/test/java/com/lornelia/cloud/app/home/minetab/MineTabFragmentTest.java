/*
 * Drives the home screen's mine tab for a member set up by MemberHome, against the backend held in
 * `session`. The first test walks the tab's entries in a fixed order: the credited bean balance,
 * the recharge page, a pushed message, the message center, the comment dialog and the feedback
 * dialog. It tracks the red dot on the bottom bar's third item as it is shown and hidden, so each
 * step sees the dot state the step before it left. The second test seeds the user-info cache
 * before home opens and only checks that the nickname appears.
 */
package com.lornelia.cloud.app.home.minetab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lornelia.cloud.R;
import com.lornelia.cloud.activity.WebViewActivity;
import com.lornelia.cloud.app.home.HomePageActivity;
import com.lornelia.cloud.app.home.MemberHome;
import com.lornelia.cloud.app.message.MessageActivity;
import com.lornelia.cloud.bean.UserInfo;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.AppConstants;
import com.lornelia.cloud.wiget.dialog.CommentDialog;
import com.lornelia.cloud.wiget.dialog.FeedbackDialog;
import com.lornelia.gamestream.core.widget.bottomnavigationbar.BottomBar;
import com.lornelia.host.StreamSession;
import com.lornelia.host.SystemPart;
import com.lornelia.host.Views;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mine tab of a stored member: user info with the cloud-bean balance, an entry to a web page, the red dot and
 * message icon on a pushed message, comment and feedback dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabFragmentTest extends MemberHome {
    @Test
    public void mineTabShowsUserEntriesDotAndDialogs() throws Exception {
        // The credit is made before the home screen opens, so the balance read when the tab shows
        // is expected to be 37.
        session.backend.sessions.credit(PHONE, 37);
        HomePageActivity home = home();
        Views.click(home.getWindow().getDecorView(), "我的");
        View tab = home.currentFragment.getView();
        Views.awaitText(tab, "用户0002");
        TextView beans = tab.findViewById(R.id.minetab_integral_yundou_text);
        assertTrue(StreamSession.await(() -> "37".equals(beans.getText().toString()), 5000));
        // getItem(2) is the bottom bar's third item, the one the mine tab marks. Its dot starts
        // out visible because no recharge page has been opened yet.
        View dot = ((BottomBar) home.findViewById(R.id.bottom_bar_home)).getItem(2).findViewById(R.id.bottom_bar_tab_dot);
        assertEquals("recharge not opened today", View.VISIBLE, dot.getVisibility());

        StreamSession.await(() -> false, 600); // taps closer than 500 ms apart count once
        Views.click(tab, "云豆充值");
        // The started WebViewActivity carries the recharge address in its extras, and opening it
        // is what hides the dot on the next line.
        assertTrue(SystemPart.awaitStarted(WebViewActivity.class).getExtras().toString().contains(AppConstants.ADD_MONEY_URL));
        assertEquals(View.GONE, dot.getVisibility());

        // the message center's push on the app's websocket, opened by the login
        String push = "{\"type\":\"message_center\",\"msgid\":\"m1\",\"data\":{\"title\":\"新消息\"}}";
        // The push is retried for up to 5 s until the call returns 1. The login's websocket may
        // not be connected yet when the tab first shows.
        assertTrue(StreamSession.await(() -> session.backend.push().push(PHONE, push) == 1, 5000));
        StreamSession.await(() -> false, 600);
        assertTrue("a new message", StreamSession.await(() -> dot.getVisibility() == View.VISIBLE, 5000));
        // Opening the message center is expected to clear the dot that the push set.
        tab.findViewById(R.id.minetab_msg).performClick();
        SystemPart.awaitStarted(MessageActivity.class);
        assertEquals(View.GONE, dot.getVisibility());

        StreamSession.await(() -> false, 600);
        Views.click(tab, "好评有礼");
        // The dialog's check always passes, so the latest CommentDialog is confirmed. The activity
        // it starts is then read back from the Robolectric shadow of the application.
        StreamSession.awaitDialog(CommentDialog.class, d -> true).findViewById(R.id.dialog_hint_confirm).performClick();
        Intent market = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + home.getPackageName(), market.getDataString());

        StreamSession.await(() -> false, 600);
        Views.click(tab, "意见反馈");
        FeedbackDialog feedback = StreamSession.awaitDialog(FeedbackDialog.class, d -> true);
        ((RadioGroup) feedback.findViewById(R.id.feedback_levels)).check(3);
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("画面很清楚");
        // The backend records a submission as "phone level text". With level 3 and the typed text,
        // that is the string asserted below, once the list stops being empty within 5 s.
        feedback.findViewById(R.id.feedback_submit).performClick();
        StreamSession.await(() -> !session.backend.home().feedback.isEmpty(), 5000);
        assertEquals(PHONE + " 3 画面很清楚", session.backend.home().feedback.get(0));
    }

    /** A stored member whose cached user info has no VIP grade (pre-sale 1) still gets the tab with the name. */
    @Test
    public void userInfoWithoutGradeStillShowsTheUser() throws Exception {
        // Only uname, nickname and preSell are given, so Gson leaves every other UserInfo field,
        // the grade among them, at its default.
        AppCacheHelper.saveUserInfo(new Gson().fromJson("{\"uname\":\"" + PHONE + "\",\"nickname\":\"用户0002\",\"preSell\":1}", UserInfo.class));
        HomePageActivity home = home();
        Views.click(home.getWindow().getDecorView(), "我的");
        Views.awaitText(home.currentFragment.getView(), "用户0002");
    }
}
