/*
 * Drives the login screen of an example host activity under Robolectric, against a shared local
 * user-centre server whose URL is handed over in a system property before the activity is built.
 * Each test types into the fields directly, clicks views, and uses await to run the main looper
 * while background requests finish. The tests cover button enabling, the send-code countdown, a
 * login that stores a token in AccountManager and moves to the account settings page, a rejected
 * code, and navigation on the account page.
 */
package com.garrario.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.TextView;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.garrario.usercenter.example.ExampleActivity;
import com.garrario.usercenter.server.UserCenterServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The usercenter library in its example host, against the user-centre stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterExampleTest {

    private static final String PHONE = "13800138000";
    private static final String TYPE = "com.garrario.usercenter";

    private UserCenterServer server;
    private ExampleActivity activity;
    private NavController nav;

    @Before
    public void startExample() throws Exception {
        server = UserCenterServer.shared();
        System.setProperty("usercenter.url", server.url());
        Intent intent = new Intent().setClassName("com.velnotra.sshare", ExampleActivity.class.getName());
        activity = Robolectric.buildActivity(ExampleActivity.class, intent).setup().get();
        nav = Navigation.findNavController(activity, R.id.usercenter_nav_host);
    }

    @Test
    public void loginEnablesOnlyWithBothFieldsFilled() {
        TextView login = activity.findViewById(R.id.tv_login);
        // Login stays disabled until both fields hold text and turns off again as soon as either
        // one is cleared.
        assertFalse(login.isEnabled());
        type(R.id.et_phone, PHONE);
        assertFalse(login.isEnabled());
        type(R.id.et_code, "123456");
        assertTrue(login.isEnabled());
        type(R.id.et_phone, "");
        assertFalse(login.isEnabled());
    }

    @Test
    public void countdownOnlyAfterSuccessfulSendAndIssuedCodeLogsIn() throws Exception {
        TextView send = activity.findViewById(R.id.tv_sendVerifyCode);
        type(R.id.et_phone, "12345");
        send.performClick();
        // A five-digit number is rejected before any countdown starts, so the button stays enabled
        // and keeps its original label.
        await(() -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(send.isEnabled());
        assertEquals("获取验证码", send.getText().toString());

        type(R.id.et_phone, PHONE);
        send.performClick();
        // With a valid phone the send succeeds; the button is disabled while its label counts
        // down.
        await(() -> !send.isEnabled());
        assertTrue(send.getText().toString().endsWith("秒后重新获取"));

        // The code the server recorded for this phone is typed in, so the login succeeds without
        // relying on a fixed code.
        type(R.id.et_code, server.sentCode(PHONE));
        activity.findViewById(R.id.tv_login).performClick();
        await(() -> nav.getCurrentDestination().getId() == R.id.zhangHuSheZhiFragment);
        // The token stored on the device must map back to the same phone on the server, which
        // shows that the login stored the token the server issued.
        String token = AccountManager.get(activity).peekAuthToken(new Account("usercenter", TYPE), "auth_token_type");
        assertEquals(PHONE, server.userOf(token).phone);

        // On a device AccountManager stores the token only for the app declaring the type's authenticator.
        ServiceInfo authenticator = activity.getPackageManager().queryIntentServices(
                new Intent("android.accounts.AccountAuthenticator").setPackage(activity.getPackageName()),
                PackageManager.GET_META_DATA).get(0).serviceInfo;
        XmlResourceParser xml = authenticator.loadXmlMetaData(activity.getPackageManager(),
                "android.accounts.AccountAuthenticator");
        // Moves the parser forward to the first start tag, the authenticator element, so its
        // accountType attribute can be read.
        while (xml.next() != XmlResourceParser.START_TAG) {
        }
        // The declared account type must equal the one the token was stored under, or a device
        // would not keep the token.
        assertEquals(TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"));
    }

    @Test
    public void wrongCodeShowsTheServersMessage() throws Exception {
        type(R.id.et_phone, PHONE);
        activity.findViewById(R.id.tv_sendVerifyCode).performClick();
        // A five-digit code cannot match the issued one, so the login fails, the screen stays on
        // the login destination and no account is added.
        type(R.id.et_code, "12345");
        activity.findViewById(R.id.tv_login).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.LoginFragment, nav.getCurrentDestination().getId());
        assertEquals(0, AccountManager.get(activity).getAccountsByType(TYPE).length);
    }

    @Test
    public void accountPageCancelPopsAndSubmitGoesToTheAction() {
        activity.findViewById(R.id.usercenter_example_account).performClick();
        // Idling the main looper lets the navigation to the account page finish, so its buttons
        // can be found.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(R.id.LoginFragment, nav.getCurrentDestination().getId());

        activity.findViewById(R.id.usercenter_example_account).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.tv_submit).performClick();
        assertEquals(R.id.zhangHuSheZhiFragment, nav.getCurrentDestination().getId());
        // Popping from the settings page returns to login, so submit pushed that page on top of
        // login rather than replacing it.
        nav.popBackStack();
        assertEquals(R.id.LoginFragment, nav.getCurrentDestination().getId());
    }

    private void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Runs the main looper until the background request's result has arrived. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times with 20 ms sleeps, about 10 seconds, idling the main looper on
        // each pass so posted results are delivered; the final assertion fails if the condition
        // never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
