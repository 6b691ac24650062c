/*
 * Logs a member in and opens account info, waiting for the default nickname before each test.
 * Child screens are started through the session. Their results are handed back to account info by
 * hand, because Robolectric does not pass results between activities. The tests cover saving a
 * nickname, refused nicknames, uploading and viewing an avatar, and the case with no cached user
 * info. They also cover logout, which must clear the stored login locally and end the login on the
 * backend too.
 */
package com.lornelia.cloud.app.accountinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.lornelia.cloud.R;
import com.lornelia.cloud.app.quicklogin.QuickLoginActivity;
import com.lornelia.cloud.mode.ApiFactory;
import com.lornelia.cloud.util.AppCacheHelper;
import com.lornelia.cloud.util.SpUtil;
import com.lornelia.cloud.util.UserUtil;
import com.lornelia.dlbaselib.util.SignUtil;
import com.lornelia.gamestream.core.ui.gallery.GalleryActivity;
import com.lornelia.host.AppSession;
import com.lornelia.host.Member;
import com.lornelia.host.StreamSession;
import com.lornelia.host.Views;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Account info and logout: a logged-in member's screen against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
    /**
     * The last four digits of this number make up the default nickname "用户0021". Setup waits for
     * that nickname, and the refusal of an unchanged nickname reuses it.
     */
    private static final String PHONE = "13800000021";
    private AppSession session;
    private Activity account;
    private View screen;

    @Before
    public void openAccountInfo() throws Exception {
        session = new AppSession();
        Member.login(session, PHONE, "pass21");
        account = session.start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class));
        screen = account.getWindow().getDecorView();
        Views.awaitText(screen, "用户0021");
    }

    @After
    public void stop() {
        session.stop();
    }

    @Test
    public void newNicknameIsSavedAndShown() throws Exception {
        Member.tap(account.findViewById(R.id.accountInfoAct_ll_nickname));
        // The nickname row starts its editor for a result. The request is kept so the test can
        // start that editor itself and later send its result back to this same intent.
        ShadowActivity.IntentForResult request = shadowOf(account).getNextStartedActivityForResult();
        Activity nickname = session.start(request.intent);
        ((EditText) nickname.findViewById(R.id.modifyNicknameAct_nickname)).setText("云端玩家");
        Member.tap(nickname.findViewById(R.id.title_bar_right));
        // The editor finishes only after the save goes through. await polls for up to 5000 ms and
        // returns false if that time runs out.
        assertTrue(StreamSession.await(nickname::isFinishing, 5000));

        // Without this hand-off, account info never gets the editor's result code and intent, and
        // the new name would not show.
        shadowOf(account).receiveResult(request.intent, shadowOf(nickname).getResultCode(), shadowOf(nickname).getResultIntent());
        Views.awaitText(screen, "云端玩家");
        assertEquals("云端玩家", AppCacheHelper.getUserInfo().getNickname());
        // Recreating the screen shows that the name is read back from the stored user info, not
        // only from the result intent.
        account.recreate();
        Views.awaitText(account.getWindow().getDecorView(), "云端玩家");
    }

    @Test
    public void nicknameTooLongSameOrEmptyIsRefused() throws Exception {
        Member.tap(account.findViewById(R.id.accountInfoAct_ll_nickname));
        Activity nickname = session.start(shadowOf(account).getNextStartedActivityForResult().intent);
        View save = nickname.findViewById(R.id.title_bar_right);
        assertEquals(account.getString(R.string.save), ((android.widget.TextView) save).getText().toString());
        EditText field = nickname.findViewById(R.id.modifyNicknameAct_nickname);
        // Each row holds an input and the message expected for it. The rows are an
        // eleven-character name, the member's current nickname, and an empty field, in that order.
        String[][] refusals = {{"十一个字的昵称太长了啊", account.getString(R.string.nick_toolong)},
                {"用户0021", account.getString(R.string.change_nickname_same)},
                {"", account.getString(R.string.input_new_nickname)}};
        for (String[] refusal : refusals) {
            field.setText(refusal[0]);
            Member.tap(save);
            Views.awaitText(nickname.getWindow().getDecorView(), refusal[1]);
        }
        // None of the three inputs may close the editor.
        assertTrue(!nickname.isFinishing());
    }

    @Test
    public void pickedAvatarIsUploadedAndOpensInTheViewer() throws Exception {
        // The permission is granted first so that the tap goes straight to the picker, which the
        // next lines expect as ACTION_PICK.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Member.tap(account.findViewById(R.id.accountInfoAct_ll_user_info));
        ShadowActivity.IntentForResult pick = shadowOf(account).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = new File(account.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 1200x900 PNG written to the cache directory is returned as a file Uri, the same way a
        // picker result carries its data.
        shadowOf(account).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Views.awaitText(screen, "头像修改成功");
        // The upload finishes in the background. Success is shown when the cached avatar address
        // points at avatar.php.
        assertTrue(StreamSession.await(() -> AppCacheHelper.getUserInfo().getAvatar().contains("avatar.php"), 5000));

        Member.tap(account.findViewById(R.id.accountInfoAct_portrait));
        Intent viewer = shadowOf(account).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer must receive exactly the cached address, not a local copy of the picked file.
        assertEquals(AppCacheHelper.getUserInfo().getAvatar(), viewer.getStringExtra("gallery_path"));
    }

    /** With no user info cached, a tap on the portrait or on the password item opens nothing. */
    @Test
    public void withoutCachedUserInfoPortraitAndPasswordOpenNothing() throws Exception {
        // A new activity is started after clearing the cache, because the one from setup still
        // holds the info it loaded earlier.
        AppCacheHelper.clearCache();
        Activity bare = session.start(new Intent(RuntimeEnvironment.getApplication(), AccountInfoActivity.class));
        Member.tap(bare.findViewById(R.id.accountInfoAct_portrait));
        Member.tap(bare.findViewById(R.id.accountInfoAct_pwd_note));
        // A null result means neither tap started any activity.
        assertNull(AppSession.nextStarted());
    }

    @Test
    public void logoutClearsTheStoredLoginAndShowsLogin() throws Exception {
        // The token is read before logout, because logout clears the stored login.
        String token = (String) SpUtil.get(account, "check_login_token_key", "");
        Member.tap(account.findViewById(R.id.accountInfoAct_btn_log_out));
        Activity login = session.next(5000);
        assertEquals(QuickLoginActivity.class, login.getClass());
        assertTrue(account.isFinishing());
        assertEquals("", SpUtil.get(account, "UserPsw", ""));
        assertEquals("", SpUtil.get(account, "UserToken", ""));
        assertEquals("", SpUtil.get(account, "UserPhoneNum", ""));
        assertEquals("visitor", UserUtil.getUserType());
        // The old phone, signed password and token sent straight to the API must now get status
        // 10003. This shows that logout also ended the login on the server.
        assertEquals(10003, ApiFactory.getYunApi().getUserInfo(PHONE, SignUtil.sign("pass21"), token).execute().body().getStatus());
    }
}
