package com.dorrevex.universalapp;

import android.app.Activity;
import android.content.Intent;

import com.dorrevex.universalapp.view.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.AboutApi;
import standin.AppApiPrintCount;
import standin.FirmwareServer;
import standin.InappBackend;

/**
 * The app's start (README): starts the server stand-ins, runs the launcher activity in Robolectric,
 * follows each activity the app opens, and prints each screen's class and visible texts, with a PNG
 * of it under target/.
 * Not a test: surefire's default run does not pick it up; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        InappBackend.start();
        AboutApi.start();
        AppApiPrintCount.register();
        FirmwareServer.register();
        AppDriver app = new AppDriver();
        Activity screen = app.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        for (int i = 0; screen != null && i < 10; i++) {
            AppDriver.idle(1000);
            String name = screen.getClass().getSimpleName();
            System.out.println("SCREEN " + name + " " + AppDriver.texts(screen) + " -> " + AppDriver.shot(screen, i + "-" + name));
            AppDriver.idle(5000);
            screen = app.follow();
        }
    }
}
