package com.dorrevex.universalapp.controller.async;

/**
 * Splash work; its listener is told when the work is done.
 */
public class SplashAsyncTask {

    public interface SplashAsyncTaskListener {
        void onSuccess();
    }
}
