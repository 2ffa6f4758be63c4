package com.app.posterity;

import android.app.Activity;

import com.app.posterity.activity.HomeActivity;
import com.app.posterity.activity.IntroActivity;
import com.app.posterity.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertTrue;

/**
 * The start: the app from its launcher activity, as the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /** The app's calls in flight end within the test that made them. */
    @After
    public void settle() throws Exception {
        Screens.settle();
    }

    @Test
    public void firstRunReachesTheIntro() throws Exception {
        Screens.launch(SplashActivity.class);
        Activity screen = Screens.next();
        String texts = Screens.texts(screen.getWindow().getDecorView());
        System.out.println(screen.getClass().getSimpleName() + " shows:\n" + texts);
        Screens.savePng(screen, "target/screen.png");
        assertTrue(screen instanceof IntroActivity);
    }

    @Test
    public void storedLoginLandsOnHome() throws Exception {
        Screens.login(Backend.newUser("Ann", "Lee"), Backend.PASSWORD);
        Screens.launch(SplashActivity.class);
        assertTrue(Screens.next() instanceof HomeActivity);
    }
}
