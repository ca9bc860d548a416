package com.drabetro.cloud;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the stand-in server on the port of the server_url setting, a fresh one per test class. */
public abstract class ServerTestBase {
    protected static String serverUrl;
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        String strings = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"server_url\">([^<]+)<").matcher(strings);
        m.find();
        serverUrl = m.group(1);
        int port = new URL(serverUrl).getPort();
        server = new ProcessBuilder("python3", "stubs/cms_server.py", "--port", "" + port).redirectErrorStream(true).start();
        for (int i = 0; i < 100; i++) {
            try (Socket ignored = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(50);
            }
        }
        fail("stand-in server did not start");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.destroy();
        server.waitFor();
    }

    /** Runs the main looper until the condition holds (requests answer from background threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /** Waits until no thread of that name runs (request and save workers). */
    protected static void waitForThreadsToEnd(String name) throws Exception {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(name)));
    }

    /** GET on the stand-in server, for checking what it stored. */
    protected static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(serverUrl + path).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
