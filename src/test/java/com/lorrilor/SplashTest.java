package com.lorrilor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zaldarel.LoginActivity;
import com.zaldarel.WelcomeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The splash, in MyApp built from the manifest, routes a fresh install to the sign-in screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Rule
    public final TestPhone phone = new TestPhone();

    @Test
    public void freshInstallGoesToSignIn() throws Exception {
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The 20 s limit is wall-clock time. The looper clock moves 100 ms each turn, so any delay
        // the splash waits out on the looper passes faster than real time.
        Activity next = TestPhone.next(splash, 20000);
        assertEquals(LoginActivity.class, next.getClass());
    }
}
