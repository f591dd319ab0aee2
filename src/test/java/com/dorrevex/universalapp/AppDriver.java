package com.dorrevex.universalapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.view.activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Uses the app as a user would under Robolectric: opens screens, follows the ones the app starts, reads them. */
public class AppDriver {
    public final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screens.add(c);
        idle(0);
        return c.get();
    }

    /** Starts the app from its launcher and lets the splash screen's 5 s pass. */
    public void launch() {
        open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        idle(5100);
    }

    /** Opens the activity the app started last, if any; returns it or null. */
    @SuppressWarnings("unchecked")
    public Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return null;
        return open((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** Taps the view as a user would and lets the screen answer. */
    public static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(100);
    }

    /** Runs the main looper for the given time, with pauses so that background threads can post back. */
    public static void idle(long millis) {
        long step = Math.min(Math.max(millis, 1), 100);
        for (long t = 0; t <= millis; t += step) {
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
            try { Thread.sleep(2); } catch (InterruptedException ignored) { }
        }
    }

    /** Runs the main looper, with real time for background threads, until the condition holds (a minute at most). */
    public static void waitUntil(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 60_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            idle(50);
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The texts of the visible TextViews (buttons and check boxes included) of a screen. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The photos of the home screen's gallery grid, in order. */
    public static List<Gallery> gallery(Activity home) {
        RecyclerView grid = home.findViewById(R.id.recyclerViewGallery);
        List<Gallery> photos = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++)
            photos.add((Gallery) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBox).getTag());
        return photos;
    }

    /** Saves a PNG of the screen under target/ (needs @GraphicsMode(NATIVE)). */
    public static File shot(Activity a, String name) throws Exception {
        View root = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File f = new File("target/" + name + ".png");
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }
}
