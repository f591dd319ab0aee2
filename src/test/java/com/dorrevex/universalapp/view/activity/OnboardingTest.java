package com.dorrevex.universalapp.view.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dorrevex.universalapp.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final AppDriver app = new AppDriver();

    @Test
    public void freshStartShowsConsentAfterSplash() throws Exception {
        app.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        AppDriver.idle(5100);
        assertEquals(AgreeActivity.class, app.follow().getClass());
    }
}
