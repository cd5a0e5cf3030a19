/*
 * Runs a file upload between a TransferFilesClient and a TransferFilesServer, both on loopback,
 * and checks the files the server writes to its save folder. connect() binds the server with the
 * test's accept or refuse decision, then connects the client to the port the server got. send()
 * builds a batch with id 7 from real files and hands it to the client on its event loop, and
 * Recorders take the progress calls of both sides. Actions put in a Recorder run when that call
 * happens, which lets a test cancel, block or note a thread at the moment of progress.
 */
package com.velnotra.sshare.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnotra.sshare.Recorder;
import com.velnotra.sshare.application.GeneralMethod;
import com.velnotra.sshare.data.TransferFile;
import com.velnotra.sshare.data.UploadTransferFile;
import com.velnotra.sshare.service.transfer.UploadProgressListener;
import com.velnotra.sshare.service.transfer.client.TransferFilesClient;
import com.velnotra.sshare.service.transfer.server.ServerTransferFilesHandler;
import com.velnotra.sshare.service.transfer.server.TransferFilesServer;

import io.netty.channel.Channel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * A sender's TransferFilesClient and a receiver's TransferFilesServer on loopback, with progress
 * listeners of the test.
 */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Takes the sending side's progress calls, which come from the batch's listener.
     */
    private final Recorder sender = new Recorder();
    /**
     * Takes the receiving side's calls, which come from the listener that the accept decision
     * passes in.
     */
    private final Recorder receiver = new Recorder();
    private File saveDir;
    private TransferFilesClient client;
    private Channel server;
    private Channel channel;

    private void connect(ServerTransferFilesHandler.UploadStatusListener receiverDecision) throws Exception {
        saveDir = new File(folder.getRoot(), "received");
        // The port comes from the bound channel's address, so the server is not tied to one fixed
        // port.
        server = new TransferFilesServer(saveDir, receiverDecision).bind().sync().channel();
        client = new TransferFilesClient();
        channel = client.connect("127.0.0.1", ((InetSocketAddress) server.localAddress()).getPort()).sync().channel();
    }

    private UploadTransferFile send(File... files) throws Exception {
        UploadTransferFile batch = new UploadTransferFile();
        // Id 7 is the number the cancel test passes to cancelFileTransfer.
        batch.setId(7);
        batch.setTransferFiles(Arrays.stream(files).map(file -> {
            TransferFile transferFile = new TransferFile();
            transferFile.setName(file.getName());
            transferFile.setSize(file.length());
            transferFile.setType("document/application/octet-stream");
            transferFile.setPath(file.getAbsolutePath());
            transferFile.setMd5(GeneralMethod.getMD5(file));
            return transferFile;
        }).collect(Collectors.toList()));
        batch.setUploadProgressListener(sender.of(UploadProgressListener.class, null));
        // Queued behind channelActive, which runs in the event-loop task that completed the connect.
        channel.eventLoop().submit(() -> client.addUploadFile(batch)).sync();
        return batch;
    }

    private File file(String name, int size) throws Exception {
        byte[] bytes = new byte[size];
        // The random source is seeded with the size, so a file of one size always gets the same
        // bytes.
        new Random(size).nextBytes(bytes);
        File file = new File(folder.newFolder(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void anAcceptedBatchArrivesByteIdentical() throws Exception {
        UploadProgressListener receiving = receiver.of(UploadProgressListener.class, null);
        connect((batch, callBack) -> callBack.allow(receiving));
        File big = file("photo.jpg", 23456);
        File small = file("notes.txt", 12);

        send(big, small);

        @SuppressWarnings("unchecked")
        List<TransferFile> received = (List<TransferFile>) receiver.next("onDone")[0];
        sender.next("onDone");
        for (File sent : new File[]{big, small}) {
            assertArrayEquals(Files.readAllBytes(sent.toPath()), Files.readAllBytes(new File(saveDir, sent.getName()).toPath()));
        }
        // The first file of the received list is the one written into the save folder under the
        // sent name.
        assertEquals(new File(saveDir, "photo.jpg").getAbsolutePath(), received.get(0).getAbsolutePath());
    }

    @Test
    public void aRefusedBatchReachesTheSendersTransmissionRefused() throws Exception {
        connect((batch, callBack) -> callBack.refuse());

        send(file("photo.jpg", 100));

        // The sender's transmissionRefused is checked with 1 as its first argument.
        assertEquals(1, sender.next("transmissionRefused")[0]);
    }

    @Test
    public void aCancelledBatchLeavesNoPartialFile() throws Exception {
        UploadProgressListener receiving = receiver.of(UploadProgressListener.class, null);
        connect((batch, callBack) -> callBack.allow(receiving));
        // The first progress call of the sender cancels the batch at once, while most of the
        // 200000 bytes are still unsent.
        sender.actions.put("onProgress", () -> client.cancelFileTransfer(7));

        send(file("video.mp4", 200000));

        receiver.next("cancel");
        // After the receiver's cancel the save folder must exist and be empty, so the part already
        // received was removed.
        assertArrayEquals(new String[0], saveDir.list());
    }

    @Test
    public void closingTheConnectionAfterAFinishedBatchEndsTheServerWithoutAnInterruption() throws Exception {
        AtomicBoolean discontinued = new AtomicBoolean();
        receiver.actions.put("onDiscontinue", () -> discontinued.set(true));
        UploadProgressListener receiving = receiver.of(UploadProgressListener.class, null);
        connect((batch, callBack) -> callBack.allow(receiving));
        send(file("photo.jpg", 100));
        receiver.next("onDone");

        client.close();

        // Closing the client must end the server's event loop within 10 s, and the onDiscontinue
        // action set above must not have run.
        assertTrue(server.eventLoop().terminationFuture().await(10, TimeUnit.SECONDS));
        assertFalse(discontinued.get());
    }

    @Test
    public void closingWhileTheChannelIsFullEndsTheUpload() throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        // The receiver stops reading after the first bytes, so the sender's channel fills up.
        receiver.actions.put("onProgress", () -> {
            try {
                held.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Built after the actions are set, so the receiver's listener blocks from its first
        // progress call.
        UploadProgressListener receiving = receiver.of(UploadProgressListener.class, null);
        connect((batch, callBack) -> callBack.allow(receiving));
        AtomicReference<Thread> upload = new AtomicReference<>();
        // The thread that reports the sender's progress is noted as the upload thread that the
        // test joins at the end.
        sender.actions.put("onProgress", () -> upload.set(Thread.currentThread()));
        // 24 << 20 is 25165824 bytes, far more than the blocked receiver takes in, so the sender
        // has unsent data waiting.
        send(file("video.mp4", 24 << 20));
        // Waits up to 10 s, checking every 50 ms, until the client's channel is no longer
        // writable.
        for (long end = System.currentTimeMillis() + 10000; channel.isWritable() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertFalse(channel.isWritable());

        client.close();

        // The upload must end within 10 s of the close, while the receiver is still blocked; only
        // then is the receiver released.
        upload.get().join(10000);
        held.countDown();
        assertFalse(upload.get().isAlive());
    }
}
