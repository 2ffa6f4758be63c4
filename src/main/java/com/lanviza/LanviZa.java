package com.lanviza;

/**
 * Entry point of the library for the app. The app only names the signed-in user, whose id is
 * kept for the captures of this process.
 */
public final class LanviZa {

    private static volatile String userId;

    private LanviZa() {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static String getUserId() {
        return userId;
    }
}
