package com.app.posterity;

import com.app.posterity.API.ApiClient;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Starts the backend replacement (stubs/server) with its README command, once for the test run,
 * unless a server already answers at ApiClient.BASE_URL.
 */
public final class Backend {

    private Backend() {
    }

    public static synchronized void ensureRunning() throws Exception {
        URL url = new URL(ApiClient.BASE_URL);
        if (answers(url)) return;
        new File("target").mkdirs();
        final Process server = new ProcessBuilder("java", "stubs/server/BackendServer.java", String.valueOf(url.getPort()))
                .redirectErrorStream(true).redirectOutput(new File("target/backend.log")).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int i = 0; i < 300 && !answers(url); i++) Thread.sleep(100);
        if (!answers(url)) throw new IllegalStateException("backend did not start, see target/backend.log");
    }

    private static boolean answers(URL url) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(url.getHost(), url.getPort()), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
