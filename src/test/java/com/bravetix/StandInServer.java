/*
 * JUnit rule that lets one test JVM at a time use loopback port 443 and gives each test a fresh
 * temp directory for the server's config.json and feedback.jsonl. before takes an exclusive lock
 * on a shared file in the system temp directory. start writes the config and runs AppServer on
 * that directory. feedbacks reads back what the server appended, and after stops the server and
 * releases the lock. A test that never calls start leaves the port unserved, which is how the
 * server-down case is produced.
 */
package com.bravetix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import appserver.AppServer;

/**
 * Test rule around the stand-in app server (stubs/appserver) on this machine's port 443, with its own
 * config and feedback files. A file lock keeps the port to one test run at a time on this machine.
 */
public class StandInServer extends ExternalResource {
    private RandomAccessFile lockFile;
    private FileLock lock;
    private Path dir;
    private AppServer server;

    @Override
    protected void before() throws Throwable {
        lockFile = new RandomAccessFile(new File(System.getProperty("java.io.tmpdir"), "stand-in-app-server-443.lock"), "rw");
        // lock() blocks rather than failing, so a second run waits here until the first run's
        // after releases the lock or its JVM exits.
        lock = lockFile.getChannel().lock();
        dir = Files.createTempDirectory("stand-in-server");
    }

    @Override
    protected void after() {
        try {
            // server is still null when start was never called or never succeeded.
            if (server != null) server.stop();
            lock.release();
            lockFile.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts serving config (JSON text) on 127.0.0.1:443. */
    public void start(String config) throws Exception {
        Files.write(dir.resolve("config.json"), config.getBytes(StandardCharsets.UTF_8));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 443);
        // The loop makes up to 51 attempts 100 ms apart, about 5 s in all: i runs from 0 to 50,
        // and the attempt with i == 50 rethrows its BindException.
        for (int i = 0; ; i++) {
            try {
                // The keystore path and its password come from the system properties
                // stubserver.keystore and stubserver.storepass; if either property is missing,
                // this line throws a NullPointerException.
                server = AppServer.start(address, Paths.get(System.getProperty("stubserver.keystore")),
                        System.getProperty("stubserver.storepass").toCharArray(),
                        dir.resolve("config.json"), dir.resolve("feedback.jsonl"));
                return;
            } catch (BindException e) { // a server started by hand is still stopping
                if (i == 50) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Feedback records the server stored. */
    public List<JsonObject> feedbacks() throws Exception {
        List<JsonObject> list = new ArrayList<>();
        Path file = dir.resolve("feedback.jsonl");
        // A missing file means the server stored nothing, and an empty list is returned.
        if (!Files.exists(file)) return list;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            // Each line holds one JSON object; a line that is not an object makes getAsJsonObject
            // throw.
            list.add(JsonParser.parseString(line).getAsJsonObject());
        }
        return list;
    }

    /** Runs the main looper until condition holds (network work runs on RxJava's io threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 20 ms for up to 20 s of wall-clock time. Each round idles the main looper,
        // so results that background threads posted back to it are delivered before the condition
        // is checked.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }
}
