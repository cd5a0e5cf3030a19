/*
 * Runs document casting end to end: the app on a Device, and a peer made of the project's
 * SignalingTcpClient, whose listener calls go into a Recorder. start() opens the app, waits for
 * the signalling port and connects the peer, and then each test drives one side of a cast.
 * Outgoing casts use requestCast() and answer(); received ones are driven by writing request,
 * upload, control and close messages on the channel. Steps wait on peer.next(), which takes the
 * next call of that name from the peer's listener, and on screen conditions through await(). The
 * generated video, picture and text files are stored in the device's own storage folder, where its
 * pickers and player read them.
 */
package com.velnotra.sshare.activity.smartscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.huantansheng.easyphotos.ui.EasyPhotosActivity;
import com.mx.video.MXVideoStd;
import com.velnotra.host.Device;
import com.velnotra.host.HostContextImpl;
import com.velnotra.sshare.Recorder;
import com.velnotra.sshare.SmartConnectMainActivity;
import com.velnotra.sshare.activity.smartscreen.fileselect.FilePreviewActivity;
import com.velnotra.sshare.activity.smartscreen.fileselect.FileSelectActivity;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.data.DeviceInfo;
import com.velnotra.sshare.data.DocumentScreenUpload;
import com.velnotra.sshare.data.ScreencastFileClose;
import com.velnotra.sshare.data.ScreencastFileRequest;
import com.velnotra.sshare.data.ScreencastFileResponse;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.VideoControl;
import com.velnotra.sshare.data.type.AbilityType;
import com.velnotra.sshare.data.type.CurrentBusinessStatusType;
import com.velnotra.sshare.data.type.DeviceOsType;
import com.velnotra.sshare.data.type.VideoControlType;
import com.velnotra.sshare.service.BusinessListener;
import com.velnotra.sshare.service.BusinessService;
import com.velnotra.sshare.service.signaling.client.SignalingTcpClient;
import com.velnotra.sshare.service.transfer.UploadProgressListener;

import io.netty.channel.Channel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/**
 * Document casting (jobs 11 and 12) from the app's start, with the peer played by the project's
 * signalling client and a listener of the test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DocumentCastingTest {

    /**
     * Each test makes its own device storage folder under this rule's root, named after the side
     * it plays.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Records the calls the app makes to the peer's BusinessListener; a test reads them in order
     * with next().
     */
    private final Recorder peer = new Recorder();
    private Device device;
    private File storage;
    private BusinessService.BusinessServiceBind service;
    /**
     * The peer's signalling connection; it is set only once start() has connected, which is why
     * close() checks it for null.
     */
    private Channel channel;

    @After
    public void close() {
        // Closing the peer's connection first lets the app react to the loss while settle() still
        // runs its main thread.
        if (channel != null) {
            channel.close();
        }
        // Delivers what is still queued for the main thread, so the next test's events are not held behind it.
        if (device != null) {
            device.settle(100);
        }
    }

    /** Opens the app past the privacy consent and connects the peer to it. */
    private void start(String name) throws Exception {
        storage = folder.newFolder(name);
        device = new Device(name, "0123456789abcdef", storage);
        device.click("tv_sure");
        device.await("the main screen", () -> device.top() instanceof SmartConnectMainActivity, 10000);
        // A null intent is passed to onBind here, unlike MyPagesTest's empty one; the binder is
        // only used to read the service's state.
        service = (BusinessService.BusinessServiceBind) HostContextImpl.service(BusinessService.class).onBind(null);
        // The signalling server starts after the main screen, so the port is null until it is
        // bound, and connecting earlier would fail.
        device.await("the signalling server", () -> service.getSignalingPort() != null, 10000);
        DeviceInfo peerInfo = new DeviceInfo();
        peerInfo.setDeviceId("fedcba9876543210");
        peerInfo.setDeviceName("Peer");
        peerInfo.setOs(DeviceOsType.ANDROID);
        // A peer without FILE_MIRRORING might not be listed for document casting, so the ability
        // is set on purpose.
        peerInfo.setAbility(Collections.singletonList(AbilityType.FILE_MIRRORING));
        channel = new SignalingTcpClient(peer.of(BusinessListener.class, peerInfo))
                .connect("127.0.0.1", service.getSignalingPort()).sync().channel();
        // connectDeviceInfo is the app's first call to the peer; taking it here keeps it out of
        // the recorded calls the tests read later.
        peer.next("connectDeviceInfo");
        device.await("the peer connected", () -> !service.getRemoteConnectDevice().isEmpty(), 10000);
    }

    /** As a user: the smart-share tile, then the peer in the device list and "sure" in the confirmation. */
    private void requestCast() throws InterruptedException {
        // has("text") waits for the peer's row in the device list, so the click in choosePeer()
        // does not fail on a list that is still empty.
        device.click("ll_smart_share_documents");
        device.await("the peer in the list", () -> has("text"), 10000);
        choosePeer();
    }

    private void choosePeer() throws InterruptedException {
        device.click("text");
        device.click("tv_sure");
        // Once the app has asked the peer to take documents, the peer's answer() can be written.
        peer.next("requestToSubmitDocuments");
    }

    /**
     * Skips controls of other types, such as progress updates, until one of the asked type
     * arrives, and then returns it; if none comes, peer.next decides when the wait ends.
     */
    private VideoControl nextControl(VideoControlType type) throws InterruptedException {
        VideoControl control;
        do {
            control = (VideoControl) peer.next("videoControl")[0];
        } while (control.getType() != type);
        return control;
    }

    /**
     * Sends the peer's reply to a cast request: the tests use 0 to accept and 1 to refuse.
     */
    private void answer(int result) {
        ScreencastFileResponse response = new ScreencastFileResponse();
        response.setResult(result);
        channel.writeAndFlush(response);
    }

    /** The peer casts a file as the sender's service does. */
    private void send(File file, String type) {
        TransferFile transferFile = new TransferFile();
        transferFile.setName(file.getName());
        transferFile.setSize(file.length());
        transferFile.setType(type);
        transferFile.setPath(file.getAbsolutePath());
        transferFile.setMd5(GeneralMethod.getMD5(file));
        DocumentScreenUpload upload = new DocumentScreenUpload();
        upload.setTransferFile(transferFile);
        // The upload's progress goes to a Recorder of its own that the tests never read, so those
        // calls stay apart from the peer's recorded calls.
        upload.setUploadProgressListener(new Recorder().of(UploadProgressListener.class, null));
        channel.writeAndFlush(upload);
    }

    private static VideoControl control(VideoControlType type, Integer data) {
        VideoControl control = new VideoControl();
        control.setType(type);
        control.setData(data);
        return control;
    }

    /** An MP4 file of 8 s: the header the device's player reads. */
    private File video(String name) throws IOException {
        // Builds only a moov box around an mvhd box of 108 bytes; the moov size 116 is its 8-byte
        // header plus that box. Timescale 1000 and duration 8000 give 8000 / 1000 = 8 s, and the
        // other header fields stay zero.
        ByteBuffer mvhd = ByteBuffer.allocate(108).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt(8000);
        File file = new File(storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(ByteBuffer.allocate(8).putInt(116).put("moov".getBytes()).array());
            out.write(mvhd.array());
        }
        return file;
    }

    private File picture(String name) throws IOException {
        File file = new File(storage, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8 by 8 PNG, so the file decodes to a real drawable in the image view.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private File file(String name, String text) throws IOException {
        File file = new File(storage, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Device.view throws IllegalArgumentException when no view of that id can be found, which is
     * read here as absent.
     */
    private boolean has(String id) {
        try {
            device.view(id, 0);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    private <T extends View> T child(Class<T> type) {
        return child(device.top().getWindow().getDecorView(), type);
    }

    /**
     * Searches depth first and returns the first visible view of the type. A hidden match is
     * skipped, but its children are still searched.
     */
    private static <T extends View> T child(View view, Class<T> type) {
        if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = child(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The player's first visible button; its text is the label of the action it will do next, so
     * 暂停 (pause) means the video is playing and 播放 (play) means it is paused.
     */
    private String playButton() {
        return child(device.view("mxVideoStd", 0), Button.class).getText().toString();
    }

    /**
     * A dialog over the activity counts as not on top, so waits that use this also make sure that
     * no prompt is open.
     */
    private boolean onTop(Class<? extends Activity> screen) {
        return screen.isInstance(device.top()) && device.dialog() == null;
    }

    @Test
    public void bShowsEachReceivedFileFollowsTheVideoAndClosesWhenTheSenderEnds() throws Exception {
        start("B");
        // The peer's request should make the app ask the user, so the dialog's tv_sure accepts it.
        channel.writeAndFlush(new ScreencastFileRequest());
        device.await("the request", () -> device.dialog() != null, 10000);
        device.click("tv_sure");
        device.await("the waiting screen", () -> onTop(WaitingReceiveDocActivity.class), 10000);
        peer.next("agreeScreencastFile");
        // Lets the app finish switching screens after agreeing, before the first file is sent.
        device.settle(300);

        send(picture("beach.png"), "image/png");
        device.await("the picture", () -> onTop(ReceivingFilesActivity.class) && has("iv_smart_image")
                && ((ImageView) device.view("iv_smart_image", 0)).getDrawable() != null, 10000);
        // Showing a received file puts the service into DOCUMENT_DISPLAY, which the close at the
        // end must undo.
        assertEquals(CurrentBusinessStatusType.DOCUMENT_DISPLAY, service.getCurrentBusinessStatusData().getCurrentBusinessStatusType());

        send(video("clip.mp4"), "video/mp4");
        device.await("the video playing", () -> has("mxVideoStd") && playButton().equals("暂停"), 10000);
        // A new file replaces the old one: when the video is shown, the picture's view must be
        // gone.
        assertFalse(has("iv_smart_image"));

        channel.writeAndFlush(control(VideoControlType.PAUSE, null));
        device.await("the video paused", () -> playButton().equals("播放"), 10000);
        channel.writeAndFlush(control(VideoControlType.SEEK_TO, 5));
        // The seek bar's progress counts seconds here, so SEEK_TO 5 from the peer must leave it at
        // 5.
        device.await("the video at 5 s", () -> child(device.view("mxVideoStd", 0), SeekBar.class).getProgress() == 5, 10000);

        channel.writeAndFlush(new ScreencastFileClose());
        device.await("the main screen", () -> onTop(SmartConnectMainActivity.class), 10000);
        assertEquals(CurrentBusinessStatusType.NONE, service.getCurrentBusinessStatusData().getCurrentBusinessStatusType());
        // Both receiving screens must be finished, not only hidden under the main screen.
        assertTrue(device.activities().stream().noneMatch(a -> a instanceof ReceivingFilesActivity || a instanceof WaitingReceiveDocActivity));
    }

    @Test
    public void aRefusalShowsANoticeAPreviewedDocumentReachesThePeerAndStaysWhenThePickerIsLeft() throws Exception {
        start("A");
        File report = file("report.docx", "quarterly report");
        file("notes.pdf", "notes");
        requestCast();
        // Result 1 makes the app show a notice whose message contains 拒绝 (refused); tv_sure
        // dismisses it before the same peer is chosen again.
        answer(1);
        device.await("the refusal", () -> device.dialog() != null
                && ((TextView) device.view("tv_message", 0)).getText().toString().contains("拒绝"), 10000);
        device.click("tv_sure");

        choosePeer();
        answer(0);
        device.await("the choice of what to cast", () -> onTop(DocumentScreenShareActivity.class), 10000);
        device.click("ll_select_file");
        // The picker is asked to list Word files, so report.docx is listed and notes.pdf, made in
        // the same folder, is not on the screen.
        device.await("the Word files", () -> onTop(FileSelectActivity.class) && has("tv_item_file_name"), 10000);
        assertEquals("report.docx", ((TextView) device.view("tv_item_file_name", 0)).getText().toString());
        assertFalse(device.screen().contains("notes.pdf"));
        device.click("tv_item_file_preview");
        device.await("the preview", () -> onTop(FilePreviewActivity.class), 10000);
        // Casting from the preview should open the sender screen and send the peer the list of
        // files being shown.
        device.click("tv_tou_doc");

        device.await("the document on the sender screen", () -> onTop(SenderFilesActivity.class) && has("doc_content"), 10000);
        @SuppressWarnings("unchecked")
        List<TransferFile> shown = (List<TransferFile>) peer.next("screencastDocumentDisplay")[0];
        // The path in the peer's list must point to a file with the report's bytes, so the copy
        // the app cast matches the original.
        assertArrayEquals(Files.readAllBytes(report.toPath()), Files.readAllBytes(new File(shown.get(0).getAbsolutePath()).toPath()));

        // Choosing again and backing out of the picker keeps the document on screen.
        device.click("tv_xtoast_back");
        device.await("the picker", () -> onTop(FileSelectActivity.class), 10000);
        device.back();
        assertTrue(onTop(SenderFilesActivity.class) && has("doc_content"));
    }

    @Test
    public void aVideosPauseAndSeekReachThePeerAndEndingReturnsToTheMainScreen() throws Exception {
        start("A");
        video("clip.mp4");
        requestCast();
        answer(0);
        device.await("the choice of what to cast", () -> onTop(DocumentScreenShareActivity.class), 10000);
        device.click("ll_select_video");
        device.await("the album", () -> device.top() instanceof EasyPhotosActivity, 10000);
        // The album's first row is the generated clip, the only video in storage; the first
        // visible button then confirms the choice.
        ListView album = child(ListView.class);
        album.performItemClick(album.getChildAt(0), 0, 0);
        child(Button.class).performClick();
        device.await("the video playing", () -> onTop(SenderFilesActivity.class) && has("mxVideoStd") && playButton().equals("暂停"), 10000);
        // Takes the display call so that nextControl() only reads the controls that come after it.
        peer.next("screencastDocumentDisplay");

        child(device.view("mxVideoStd", 0), Button.class).performClick();
        nextControl(VideoControlType.PAUSE);
        MXVideoStd player = (MXVideoStd) device.view("mxVideoStd", 0);
        // Calls on the player directly resume playback and seek to 6 s, and the 1200 ms settle
        // gives the app time to send the new position.
        player.continuePlay();
        player.seekTo(6);
        device.settle(1200);
        int seek = nextControl(VideoControlType.SEEK_TO).getData();
        // Playback can move on after the seek, so any whole second from 6 up to the clip's 8 s end
        // is accepted.
        assertTrue(seek >= 6 && seek < 8);

        device.click("tv_xtoast_close_share");
        // Closing the share asks for confirmation first; only then does the peer get
        // closeSubmissionDocument.
        device.click("tv_sure");
        peer.next("closeSubmissionDocument");
        device.await("the main screen", () -> onTop(SmartConnectMainActivity.class), 10000);
        assertNotNull(device.top());
    }
}
