package com.app.posterity;

import com.app.posterity.API.ApiClient;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Starts the backend replacement (stubs/server) with its README command, once for the test run,
 * unless a server already answers at ApiClient.BASE_URL.
 */
public final class Backend {

    /** The log of the server that the tests start; a server started by hand may log elsewhere. */
    public static final File LOG = new File("target/backend.log");

    public static final String PASSWORD = "secret12";

    private static final AtomicInteger users = new AtomicInteger();

    private Backend() {
    }

    /** Calls an endpoint directly, as another user's device would, and returns the JSON text. */
    public static String call(String endpoint, String... keysAndValues) throws Exception {
        return answer(open(endpoint, keysAndValues));
    }

    /**
     * Posts files as an upload from another user's device does: the parts are given as name, file
     * name and bytes, repeated. Returns the JSON text.
     */
    public static String upload(String endpoint, String[] keysAndValues, Object... parts) throws Exception {
        HttpURLConnection connection = open(endpoint, keysAndValues);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=xyz");
        try (OutputStream out = connection.getOutputStream()) {
            for (int i = 0; i < parts.length; i += 3) {
                out.write(("--xyz\r\nContent-Disposition: form-data; name=\"" + parts[i] + "\"; filename=\"" + parts[i + 1]
                        + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                out.write((byte[]) parts[i + 2]);
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write("--xyz--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        return answer(connection);
    }

    private static HttpURLConnection open(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiClient.BASE_URL + endpoint + query).openConnection();
        connection.setRequestMethod("POST");
        return connection;
    }

    private static String answer(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** A value of the JSON text, by key (the first one found). */
    public static String value(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\":\\s*\"?([^\",}]*)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    /** The last code the server "mailed" to an address. */
    public static String code(String email) throws Exception {
        String code = null;
        List<String> lines = Files.readAllLines(LOG.toPath());
        for (String line : lines) {
            if (line.startsWith("CODE " + email + " ")) code = line.substring(line.lastIndexOf(' ') + 1);
        }
        return code;
    }

    /** A new unique e-mail address for a test user. */
    public static String newEmail() {
        return "user" + System.nanoTime() + "-" + users.incrementAndGet() + "@family.test";
    }

    /** Signs up a new user with PASSWORD, as another user's device would, and returns the e-mail. */
    public static String newUser(String firstName, String lastName) throws Exception {
        ensureRunning();
        String email = newEmail();
        call("send_confirmation", "email", email, "first_name", firstName);
        call("verify_confirmation", "email", email, "confirmation_token", code(email));
        call("sign_up", "email", email, "password", PASSWORD, "first_name", firstName, "last_name", lastName, "gender", "Female");
        return email;
    }

    /** Creates a circle as the user with the token would, and returns its id. */
    public static String circle(String token, String name) throws Exception {
        return value(call("create_circle", "authentication_token", token, "circle_name", name), "family_circle_id");
    }

    /** Logs a user in directly and returns the auth token. */
    public static String token(String email) throws Exception {
        return value(call("login", "email", email, "password", PASSWORD), "auth_token");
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
