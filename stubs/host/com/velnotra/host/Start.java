// Stand-in for the device's owner: runs one instance of the app (see README, "Start") and takes typed commands.
package com.velnotra.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final String HELP = "commands: screen | click ID [N] | tap ID [N] | type ID TEXT | back | home | notification [N] | png FILE | wait MS | quit";

    @Test
    public void run() throws Exception {
        String name = System.getProperty("device.name", "SShare-" + UUID.randomUUID().toString().substring(0, 4));
        String id = System.getProperty("device.id", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 16));
        File storage = new File(System.getProperty("device.storage", new File(System.getProperty("java.io.tmpdir"), "sshare-" + name).getPath()));
        Device device = new Device(name, id, storage, System.getProperty("device.activity"));
        System.out.println("device " + name + " (" + id + "), storage " + storage + "\n" + HELP);
        System.out.print(device.screen());

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) {
                    lines.add(line);
                }
            } catch (Exception ignored) {
                // end of input
            }
            lines.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        while (true) {
            String line = lines.poll(100, TimeUnit.MILLISECONDS);
            if (line == null) {
                device.settle(50);
                continue;
            }
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "quit":
                        System.exit(0);
                        return;
                    case "screen":
                        break;
                    case "click":
                        device.click(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                        break;
                    case "tap":
                        device.tap(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                        break;
                    case "type":
                        device.type(words[1], words.length > 2 ? words[2] : "");
                        break;
                    case "back":
                        device.back();
                        break;
                    case "home":
                        device.home();
                        break;
                    case "notification":
                        device.notification(words.length > 1 ? Integer.parseInt(words[1]) : 0);
                        break;
                    case "png":
                        device.png(new File(words[1]));
                        System.out.println("saved " + words[1]);
                        break;
                    case "wait":
                        device.settle(Long.parseLong(words[1]));
                        break;
                    default:
                        System.out.println(HELP);
                        continue;
                }
                System.out.print(device.screen());
            } catch (RuntimeException e) {
                System.out.println("error: " + e.getMessage());
            }
        }
    }
}
