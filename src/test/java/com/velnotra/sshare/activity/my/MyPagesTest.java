/*
 * Drives the app from its consent screen through the "my" area and its info pages, checking each
 * result on screen, in the intents it sends or in the business service. Each test builds a Device
 * through start(), optionally with permissions denied, and waits for the main activity before
 * clicking rows by view id. UpdateServer.shared() is one server for all tests: @Before resets it
 * to offer nothing, and a test calls offer() again before the step that should see a different
 * reply. The tests cover the frame-rate setting, the permission rows, the info and help links, and
 * the update check with its download.
 */
package com.velnotra.sshare.activity.my;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.velnotra.host.Device;
import com.velnotra.host.HostContextImpl;
import com.velnotra.host.UpdateServer;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.BaseDialog;
import com.velnotra.sshare.activity.WebviewVideoActivity;
import com.velnotra.sshare.application.CastScreenConfig;
import com.velnotra.sshare.data.type.FpsType;
import com.velnotra.sshare.service.BusinessService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings, permissions list, info pages and the update check, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class MyPagesTest {
    /**
     * Base address for most info and help pages: a row's expected URL is this plus a page name, so
     * the "privacy_protocol" row must open PAGES + "privacy_protocol".
     */
    private static final String PAGES = "https://www.vendor-docs.example/api/smartlink/";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Held as a field so a test can change the offer after start(), as the update test does
     * between its three checks.
     */
    private UpdateServer updates;

    /**
     * Runs before every test, so start() never meets an update dialog left from an earlier test's
     * offer.
     */
    @Before
    public void offerNoUpdate() throws IOException {
        updates = UpdateServer.shared();
        updates.offer(0, null, null);
    }

    /**
     * Each Device gets a fresh temporary folder, so no settings or downloads carry over between
     * tests. The permissions are denied before tv_sure is clicked, so the app sees them refused
     * from its first check on.
     */
    private Device start(String... denied) throws IOException {
        Device device = new Device("T", "0123456789abcdef", folder.newFolder());
        device.deny(denied);
        device.click("tv_sure");
        device.await("the main screen", () -> device.top() instanceof SmartConnectMainActivity, 5000);
        return device;
    }

    /**
     * Reads the first view with that id name as a TextView; a view of another type fails here with
     * a ClassCastException.
     */
    private static String text(Device device, String idName) {
        return ((TextView) device.view(idName, 0)).getText().toString();
    }

    @Test
    public void aFrameRateChosenOnTheWheelIsStoredAndShownAgain() throws IOException {
        Device device = start();
        device.click("ll_my_info");
        device.click("rl_settings");
        // The test first waits for the value 30 from the service's config, so the later 15 is
        // known to come from the wheel and not from a value that was already shown.
        device.await("the service's config", () -> "30".equals(text(device, "tv_rl_framerate_value")), 5000);

        device.click("rl_framerate");
        // Sets the wheel to 15; coming back from it should update both the frame-rate row and the
        // quality row.
        device.type("loopView", "15");
        device.back();
        assertEquals("15", text(device, "tv_rl_framerate_value"));
        // A frame rate set by hand moves the screen-quality label to its custom mode.
        assertEquals("自定义模式", text(device, "tv_screen_quality_value"));
        // The binder is taken straight from the running service, so the test checks the stored
        // config itself and not only what the settings screen shows.
        BusinessService.BusinessServiceBind service = (BusinessService.BusinessServiceBind)
                HostContextImpl.service(BusinessService.class).onBind(new Intent());
        CastScreenConfig config = service.getCastScreenConfig();
        assertEquals(FpsType.FPS_15, config.getVideoConfig().getFps());

        device.back();
        device.click("rl_settings");
        // Leaving and reopening settings reloads the value, so 15 must come back from the kept
        // config rather than from the old screen's state.
        device.await("the kept config", () -> "15".equals(text(device, "tv_rl_framerate_value")), 5000);
    }

    @Test
    public void thePermissionsListShowsGrantedAndDeniedAndOpensTheAppSettings() throws Exception {
        // Only the camera is denied, so the rights list should show a mix of refused and granted
        // rows.
        Device device = start(Manifest.permission.CAMERA);
        device.click("ll_my_info");
        device.click("rl_privacy");
        device.click("rl_got_rights_list_control");
        // The first row offers to go to settings, which fits the denied camera, while the fourth
        // reads as already enabled.
        assertEquals("去设置", text(device, "tv_value1"));
        assertEquals("已开启", text(device, "tv_value4"));

        device.click("rl_goto_camera_right_setting");
        // The last external intent recorded is the one the camera row just sent; it is parsed back
        // from its URI form to check its action and package data.
        Intent settings = Intent.parseUri(device.externalIntents().get(device.externalIntents().size() - 1), 0);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.velnotra.sshare", settings.getDataString());
    }

    /**
     * Checks that the row opens the web page activity with that URL in the WEB_URL extra, then
     * goes back so the next row can be clicked on the same list. The row id is used as the
     * assertion message.
     */
    private static void opensPage(Device device, String row, String url) {
        device.click(row);
        assertTrue(row, device.top() instanceof WebviewVideoActivity);
        assertEquals(row, url, device.top().getIntent().getStringExtra("WEB_URL"));
        device.back();
    }

    @Test
    public void eachInfoRowOpensItsPage() throws Exception {
        Device device = start();
        device.click("ll_my_info");
        device.click("rl_privacy");
        opensPage(device, "privacy_protocol", PAGES + "privacy_protocol");
        opensPage(device, "privacy_protect", PAGES + "privacy_protect");
        opensPage(device, "personal_info_collection_list", PAGES + "personal_info_collection_list");
        opensPage(device, "third_party_info_share_list", PAGES + "third_party_info_share_list");
        device.back();
        device.click("rl_about");
        // The about page's two agreements use another host and a different page name from their
        // row ids, so their URLs are written out in full.
        opensPage(device, "agreement_one", "https://www.app-vendor.example/api/smartlink/service_protocol");
        opensPage(device, "agreement_two", "https://www.app-vendor.example/api/smartlink/privacy_policy");
        // Two backs return from the about page and the "my" area to the main screen, where the
        // local smart-connect tile is.
        device.back();
        device.back();

        device.click("ll_local_smart_conn");
        device.click("tv_hideview_tips");
        // Index i is for row help_info_(i+1): help_info_1 opens how_install_on_pc, and rows 2, 3
        // and 4 all expect the same using_on_android page.
        String[] help = {"how_install_on_pc", "using_on_android", "using_on_android", "using_on_android",
                "a2pc_wifi_error", "revert_control", "av_tuning", "pc_phone_same_wifi"};
        for (int i = 0; i < help.length; i++) {
            opensPage(device, "help_info_" + (i + 1), PAGES + help[i]);
        }
    }

    @Test
    public void theUpdateCheckOffersOnlyANewerVersionAndDownloadsIt() throws Exception {
        // Offers version code 10142 with a file, before start(), so the check that runs when the
        // main screen opens meets this offer.
        updates.offer(10142, "same", folder.newFile("same.apk"));
        Device device = start();
        // The check is taken as done once the main screen logs appVersionCode==10142, the same
        // code as the offer; a missing dialog then shows that an equal version is not offered.
        device.await("the main screen's check", () -> ShadowLog.getLogsForTag("SmartConnect_Main").stream()
                .anyMatch(log -> log.msg.contains("appVersionCode==10142")), 5000);
        assertNull(device.dialog());

        // An offer of version 0 should make the about page's manual check report the app as up to
        // date.
        updates.offer(0, null, null);
        device.click("ll_my_info");
        device.click("rl_about");
        device.click("rl_screen_quality");
        // The toast's view must be a TextView whose text is the up-to-date message.
        device.await("the up-to-date toast", () -> ShadowToast.getLatestToast() != null
                && ShadowToast.getLatestToast().getView() instanceof TextView
                && "已是最新版本".contentEquals(((TextView) ShadowToast.getLatestToast().getView()).getText()), 5000);

        File apk = folder.newFile("sshare-1.9.0.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3, 4});
        // Version 10143 is one above the app's logged 10142, so this time the dialog must appear,
        // showing the offered notes.
        updates.offer(10143, "新版本说明", apk);
        device.click("rl_screen_quality");
        device.await("the version dialog", () -> device.dialog() instanceof BaseDialog, 5000);
        assertEquals("新版本说明", text(device, "tv_msg"));
        device.click("versionchecklib_version_dialog_commit");
        // The download is expected in the app's external Downloads folder under the APK's own
        // name, holding the same four bytes.
        File downloaded = new File(RuntimeEnvironment.getApplication()
                .getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), apk.getName());
        device.await("the download", downloaded::isFile, 5000);
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(downloaded.toPath()));
    }
}
