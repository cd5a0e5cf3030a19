package com.velnotra.sshare.activity.my;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.garrario.usercenter.server.UserCenterServer;
import com.velnotra.host.Device;
import com.velnotra.sshare.utils.SharePrefManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicLong;

/** The account pages from the main screen's my-info tile, against the account server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /** Phones not used elsewhere, one per login, since the server's users outlive a test. */
    private static final AtomicLong PHONES = new AtomicLong(13512340000L);

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    private UserCenterServer server;
    private Device device;

    @Before
    public void openMyInfo() throws Exception {
        device = new Device("A", "0123456789abcdef", storage.getRoot());
        server = UserCenterServer.shared();
        device.click("tv_sure");
        device.click("ll_my_info");
    }

    private static String token() {
        return SharePrefManager.getString("LOGIN_TOKEN", "");
    }

    private String text(String id) {
        return ((TextView) device.view(id, 0)).getText().toString();
    }

    private boolean shown(String id) {
        try {
            device.view(id, 0);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Opens the login dialog, accepts the terms and asks for a code; returns the phone. */
    private String askCode() {
        String phone = String.valueOf(PHONES.getAndIncrement());
        device.click("tv_login");
        device.click("check_look_xieyi");
        device.click("tv_phone_login");
        device.type("et_phone_number", phone);
        device.click("tv_get_code");
        device.await("the code", () -> server.sentCode(phone) != null, 5000);
        return phone;
    }

    private String logIn() {
        String phone = askCode();
        device.type("et_code_number", server.sentCode(phone));
        device.click("tv_login");
        device.await("the login", () -> !token().isEmpty() && device.dialog() == null, 5000);
        return phone;
    }

    @Test
    public void wrongCodeIsRefusedIssuedCodeLogsInAndLogOutEndsIt() {
        String phone = askCode();
        String code = server.sentCode(phone);
        device.type("et_code_number", code.substring(1) + (code.charAt(0) == '0' ? '1' : '0'));
        device.click("tv_login");
        device.await("the server's message", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("", token());

        device.type("et_code_number", code);
        device.click("tv_login");
        device.await("my info", () -> shown("ll_user_info") && !text("tv_user_name").isEmpty(), 5000);
        UserCenterServer.User user = server.userOf(token());
        assertEquals(phone, user.phone);
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text("tv_user_name"));
        assertEquals("UID:" + user.userId, text("tv_user_uid"));

        String loggedIn = token();
        device.click("goto_user_info");
        device.click("tv_login_out");
        device.click("tv_goto");
        device.await("the logged-out page", () -> device.top() instanceof MyInfoActivity && shown("tv_login"), 5000);
        assertFalse(shown("ll_user_info"));
        assertEquals("", token());
        assertNull(server.userOf(loggedIn));
    }

    @Test
    public void deletionRefusedKeepsTheTokenAndDeletionDoneEndsTheAccount() {
        logIn();
        String loggedIn = token();
        device.click("goto_user_info");
        SharePrefManager.putString("LOGIN_TOKEN", "expired-token");
        device.click("rl_sign_out");
        device.click("sign_out_checkBox");
        device.click("tv_sign_out");
        device.await("the server's refusal", () -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("expired-token", token());
        assertTrue(device.top() instanceof SignOutActivity);

        SharePrefManager.putString("LOGIN_TOKEN", loggedIn);
        device.back();
        device.click("goto_user_info");
        device.click("rl_sign_out");
        device.click("sign_out_checkBox");
        device.click("tv_sign_out");
        device.await("the token gone", () -> token().isEmpty() && device.top() instanceof MyInfoActivity, 5000);
        assertNull(server.userOf(loggedIn));
    }

    @Test
    public void phoneChangeBindsTheNewNumberWithTheNewToken() {
        String phone = logIn();
        String loggedIn = token();
        device.click("rl_accountsecurity");
        device.click("rl_update_phone");
        device.click("positiveButton");
        device.click("goto_user_login");
        device.await("the code to the bound phone", () -> server.sentCode(phone) != null, 5000);
        device.type("et_check_code_number", server.sentCode(phone));
        device.click("tv_check_code_login");
        device.await("the new token", () -> !token().equals(loggedIn), 5000);

        String newPhone = String.valueOf(PHONES.getAndIncrement());
        device.click("check_look_xieyi1");
        device.type("et_phone_number", newPhone);
        device.click("tv_get_code");
        device.await("the code to the new phone", () -> server.sentCode(newPhone) != null, 5000);
        device.type("et_code_number", server.sentCode(newPhone));
        device.click("tv_login");
        device.await("the account page", () -> device.top() instanceof AccountSecurityActivity && device.dialog() == null, 5000);
        assertEquals(newPhone, server.userOf(token()).phone);
        device.await("the new number", () -> text("tv_user_phone").equals(newPhone), 5000);
    }

    @Test
    public void feedbackNeedsTextAndIsSentWithItsPictures() throws Exception {
        File picture = new File(storage.getRoot(), "shot.png");
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        int before = server.feedbacks().size();
        device.click("rl_feedback");
        device.type("et_user_feedback_context", "   ");
        device.click("submit_feedback");
        assertEquals("请输入反馈信息！", ShadowToast.getTextOfLatestToast());
        device.settle(300);
        assertEquals(before, server.feedbacks().size());

        device.type("et_user_feedback_context", "投屏时偶尔卡顿");
        device.type("et_user_phone", "13800138000");
        device.click("iv_select_pic");
        device.click("shot.png");
        device.click("完成");
        device.view("iv_select_bitmap", 0);
        device.click("submit_feedback");
        device.await("the feedback", () -> server.feedbacks().size() > before && device.top() instanceof MyInfoActivity, 5000);
        UserCenterServer.Feedback feedback = server.feedbacks().get(before);
        assertEquals("投屏时偶尔卡顿", feedback.content);
        assertEquals("13800138000", feedback.phone);
        assertArrayEquals(Files.readAllBytes(picture.toPath()), feedback.files.get("shot.png"));
    }
}
