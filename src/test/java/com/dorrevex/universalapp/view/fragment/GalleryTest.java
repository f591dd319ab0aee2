/*
 * Checks the home screen's storage and camera permission paths, the album gallery, the photo
 * detail actions, downloads of remote photos and camera capture under Robolectric. freshPhone sets
 * up the providers before each test; putPhoto writes a file together with its media-store row, and
 * the dateAdded value orders the grid. The permission helpers stand in for the system dialog by
 * handing the screen the activity result that dialog would return; the tests then read what the
 * app started through Robolectric shadows. Most tests begin with openHome, which clicks the app's
 * dialog and then grants the request it makes, an order these tests keep. The three remote tests
 * run a local Server and stop it at the end.
 */
package com.dorrevex.universalapp.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.utilities.AndroidUtilities;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.model.screen.Gallery;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.CollageLayoutActivity;
import com.dorrevex.universalapp.view.activity.DemoEditPhotoActivity;
import com.dorrevex.universalapp.view.activity.FindDeviceActivity;
import com.dorrevex.universalapp.view.activity.ImageDetailActivity;
import com.dorrevex.universalapp.view.activity.MainActivity;
import com.dorrevex.universalapp.view.activity.OpenSettingActivity;
import com.dorrevex.universalapp.view.activity.SelectPrintAreaActivity;
import com.dorrevex.universalapp.view.activity.SettingsActivity;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import standin.CameraStandin;
import standin.MediaStoreStandin;
import standin.PhotoHost;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h1000dp")
public class GalleryTest {
    /**
     * Granted directly in the application shadow, as if the user had allowed storage in the system
     * settings.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Its screens list holds the controllers of the screens opened, in order; several tests pause,
     * restart or destroy them through it.
     */
    private final AppDriver app = new AppDriver();

    @Before
    public void freshPhone() {
        Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY);
        // Declared in the manifest; a phone starts it with the app, Robolectric does not.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // FileProvider keeps the storage roots of the first test's phone.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** A photo put on the phone: the file, and its row in the media store. */
    private static File putPhoto(String path, long dateAdded) throws Exception {
        // path is relative to external storage, and the file's folder becomes its album.
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), CameraStandin.frame());
        MediaStoreStandin.add(file.getPath(), dateAdded);
        return file;
    }

    /**
     * The latest dialog must be an androidx AlertDialog; idle(0) runs the tasks the click posted.
     */
    private static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle(0);
    }

    /** The system's permission dialog answers the screen's last request (granted or denied). */
    private static void answerPermissions(Activity a, int result) {
        // Answers every permission of the last request with the same result.
        String[] asked = shadowOf(a).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[asked.length];
        Arrays.fill(results, result);
        // The grant is recorded only on success, so later permission checks agree with the answer.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Delivered as the result of the activity the request started, with the platform's
        // permission-name and result extras.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        AppDriver.idle(100);
    }

    /** The system's permission dialog is closed without an answer: the result arrays are empty. */
    private static void interruptPermissions(Activity a) {
        // Empty arrays, as when the system dialog is closed without an answer.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[0]));
        AppDriver.idle(100);
    }

    /** Opens the home screen and grants storage from its dialog, as on first use. */
    private MainActivity openHome() {
        MainActivity main = app.open(MainActivity.class, new Intent());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        return main;
    }

    private static List<String> grid(Activity a) {
        // File names in the order the gallery lists them.
        return AppDriver.gallery(a).stream().map(Gallery::getFileName).collect(Collectors.toList());
    }

    private static void pickAlbum(Activity a, String name) {
        a.findViewById(R.id.textViewSelectedAlbum).performClick();
        AppDriver.idle(100);
        ListView list = a.findViewById(R.id.listViewAlbums);
        // Clicks every row whose first text equals name.
        for (int i = 0; i < list.getChildCount(); i++)
            if (AppDriver.texts(list.getChildAt(i)).get(0).equals(name)) list.getChildAt(i).performClick();
        AppDriver.idle(100);
    }

    private static String nextStarted() {
        // Each call takes the next started activity off the application's queue, so consecutive
        // calls see successive starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void storageDeniedGoesToSettingsAndBackToGalleryWithTempFolderCleared() throws Exception {
        // A leftover file in the app's temp folder, which the test expects to be gone once the
        // gallery is built.
        File temp = new File(Environment.getExternalStorageDirectory(), "DCIM/" + Constants.IMAGE_DIRECTORY + "/temp/old.jpg");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        MainActivity main = app.open(MainActivity.class, new Intent());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        answerPermissions(main, PackageManager.PERMISSION_DENIED);
        // The refusal opens OpenSettingActivity for the "media" permission type.
        Activity openSetting = app.follow();
        assertEquals("media", openSetting.getIntent().getStringExtra("permission_type"));
        openSetting.findViewById(R.id.btnGotoSetting).performClick();
        Intent system = shadowOf(openSetting).getNextStartedActivityForResult().intent;
        // Storage is granted while the system settings screen is shown, and the return then
        // arrives as a cancel, as after pressing back.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(openSetting).receiveResult(system, Activity.RESULT_CANCELED, null);
        // With storage now granted the settings screen closes itself.
        assertTrue(openSetting.isFinishing());
        // The home screen receives the result the closed screen set, as if it had returned
        // normally.
        shadowOf(main).receiveResult(new Intent(main, OpenSettingActivity.class), shadowOf(openSetting).getResultCode(), null);
        AppDriver.idle(100);
        assertEquals("All Photos", ((TextView) main.findViewById(R.id.textViewSelectedAlbum)).getText().toString());
        // Building the gallery removed the whole temp folder.
        assertFalse(temp.getParentFile().exists());
    }

    /** Storage refused on an earlier install: the settings dialog. Back from settings the gallery is built once; later returns keep the temp folder. */
    @Test
    public void backFromSettingsBuildsTheGalleryOnceAndLaterReturnsKeepTheTempFolder() throws Exception {
        // A stored permission status makes the home screen show its settings dialog instead of
        // asking.
        RuntimeEnvironment.getApplication().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE).edit()
                .putBoolean(Manifest.permission.CAMERA, true).commit();
        MainActivity main = app.open(MainActivity.class, new Intent());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_PERMISSION_SETTING, settings.requestCode);
        ActivityController<?> home = app.screens.get(0);
        // The home screen is stopped while system settings is on top, and the result arrives
        // before it restarts, as it does on a device.
        home.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        shadowOf(main).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        home.restart().resume();
        AppDriver.idle(100);
        assertEquals("All Photos", ((TextView) main.findViewById(R.id.textViewSelectedAlbum)).getText().toString());
        File temp = new File(Environment.getExternalStorageDirectory(), "DCIM/" + Constants.IMAGE_DIRECTORY + "/temp/edit.jpg");
        temp.getParentFile().mkdirs();
        assertTrue(temp.createNewFile());
        // Another stop and restart without a settings result must leave the new temp file in
        // place.
        home.pause().stop().restart().resume(); // another screen opened and closed
        AppDriver.idle(100);
        assertTrue(temp.exists());
    }

    /** A permission request the system ends without an answer counts as refused: the settings screen for it. */
    @Test
    public void interruptedPermissionRequestsOpenTheSettingsScreen() throws Exception {
        MainActivity main = app.open(MainActivity.class, new Intent());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        interruptPermissions(main);
        // An unanswered storage request opens the settings screen for "media".
        assertEquals("media", app.follow().getIntent().getStringExtra("permission_type"));

        MainActivity home = openHome();
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(1);
        AppDriver.idle(100);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        interruptPermissions(home);
        // An unanswered camera request opens the settings screen for "camera".
        assertEquals("camera", app.follow().getIntent().getStringExtra("permission_type"));
    }

    /** Started without a permission type, the settings screen stays open on the return from settings. */
    @Test
    public void openSettingWithoutATypeStaysOpenAfterSettings() throws Exception {
        Activity openSetting = app.open(OpenSettingActivity.class, new Intent());
        openSetting.findViewById(R.id.btnGotoSetting).performClick();
        Intent system = shadowOf(openSetting).getNextStartedActivityForResult().intent;
        // With no permission type in its intent, the screen does not finish on the return.
        shadowOf(openSetting).receiveResult(system, Activity.RESULT_CANCELED, null);
        assertFalse(openSetting.isFinishing());
    }

    @Test
    public void albumsShowFoldersNewestFirstWithCountsThenSocialSources() throws Exception {
        putPhoto("DCIM/Camera/IMG_1.jpg", 1000);
        putPhoto("Pictures/Shots/SHOT_1.png", 2000);
        // Dates 1000, 2000 and 3000 set the order, so the grid interleaves folders newest first.
        putPhoto("DCIM/Camera/IMG_2.jpg", 3000);
        MainActivity main = openHome();
        assertEquals(Arrays.asList("IMG_2.jpg", "SHOT_1.png", "IMG_1.jpg"), grid(main));
        // The static postman refers to the gallery fragment once the home screen has been built.
        assertTrue(BaseActivity.postman instanceof MainGalleryFragment);

        main.findViewById(R.id.textViewSelectedAlbum).performClick();
        AppDriver.idle(100);
        // Each album row gives its name, then its photo count, or "Not connected" for the three
        // remote sources.
        assertEquals(Arrays.asList("All Photos", "3", "Camera", "2", "Shots", "1", "Instagram", "Not connected",
                "Facebook", "Not connected", "Google", "Not connected"), AppDriver.texts(main.findViewById(R.id.listViewAlbums)));
        // Closes the list again, because pickAlbum opens it itself.
        main.findViewById(R.id.textViewSelectedAlbum).performClick();
        pickAlbum(main, "Camera");
        assertEquals("Camera", ((TextView) main.findViewById(R.id.textViewSelectedAlbum)).getText().toString());
        assertEquals(Arrays.asList("IMG_2.jpg", "IMG_1.jpg"), grid(main));
        pickAlbum(main, "Instagram");
        // An unconnected remote album shows an empty grid.
        assertEquals(0, grid(main).size());

        main.findViewById(R.id.imageViewSettings).performClick();
        // The settings and printer icons start these screens directly.
        assertEquals(SettingsActivity.class.getName(), nextStarted());
        main.findViewById(R.id.imageViewPrinter).performClick();
        assertEquals(FindDeviceActivity.class.getName(), nextStarted());
    }

    @Test
    public void gridGrowsByPagesThroughTheLoaderRow() throws Exception {
        for (int i = 0; i < 45; i++) putPhoto("DCIM/Camera/IMG_" + i + ".jpg", 1000 + i);
        MainActivity main = openHome();
        RecyclerView rv = main.findViewById(R.id.recyclerViewGallery);
        // The first page holds 40 of the 45 photos.
        assertEquals(40, rv.getAdapter().getItemCount());
        rv.scrollToPosition(39);
        // Scrolling to the last row of the page, position 39, loads the remaining five.
        AppDriver.idle(100);
        assertEquals(45, rv.getAdapter().getItemCount());
        assertEquals(1, rv.getAdapter().getItemViewType(44));
    }

    @Test
    public void tapOpensDetailWithSelectionAndAlbumThenShareEditCollagePrint() throws Exception {
        File older = putPhoto("DCIM/Camera/IMG_1.jpg", 1000);
        File newer = putPhoto("DCIM/Camera/IMG_2.jpg", 2000);
        MainActivity main = openHome();
        RecyclerView rv = main.findViewById(R.id.recyclerViewGallery);
        ((CheckBox) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkBox)).performClick();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();

        Activity detail = app.follow();
        Intent sent = detail.getIntent();
        assertEquals(ImageDetailActivity.class, detail.getClass());
        assertEquals("imagepath", sent.getStringExtra("key"));
        assertEquals(newer, sent.getSerializableExtra("image"));
        assertEquals("All Photos", sent.getStringExtra("SELECTED_BUCKET_NAME"));
        List<String> selected = new ArrayList<>();
        for (Gallery g : (ArrayList<Gallery>) sent.getSerializableExtra("SELECTED_IMAGE")) selected.add(g.getFilePath());
        // The selection passed on holds both photos, newer first.
        assertEquals(Arrays.asList(newer.getPath(), older.getPath()), selected);

        detail.findViewById(R.id.layout_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Share starts a chooser, which wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a FileProvider URI under the app's provider authority and its external
        // root, not a file path.
        assertEquals("content://com.dorrevex.universalapp.provider/external/DCIM/Camera/IMG_2.jpg", stream.toString());

        detail.findViewById(R.id.linearlayout_edit_photo).performClick();
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DemoEditPhotoActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(newer.getPath(), edit.getStringExtra("image"));
        detail.findViewById(R.id.linearlayout_create_collage).performClick();
        Intent collage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CollageLayoutActivity.class.getName(), collage.getComponent().getClassName());
        // The collage starts from the photo shown in detail only, not from the whole selection.
        assertEquals(Arrays.asList(newer.getPath()), collage.getStringArrayListExtra("SELECT_IMAGE_FILE_PATH_LIST"));
        detail.findViewById(R.id.linearlayout_print_preview).performClick();
        // Print is started for a result, with request code 101.
        ShadowActivity.IntentForResult print = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(SelectPrintAreaActivity.class.getName(), print.intent.getComponent().getClassName());
        assertEquals(101, print.requestCode);
        assertEquals(newer, print.intent.getSerializableExtra("PRINTIMAGE"));
    }

    @Test
    public void remotePhotoIsDownloadedBeforeItIsShared() throws Exception {
        Server.start();
        PhotoHost.register();
        byte[] photo = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        // PhotoHost serves these bytes under /photos/, so the downloaded copy can be compared byte
        // for byte.
        PhotoHost.put("https-beach.jpg", photo);
        // The screen treats a path holding "https" as remote; the stand-in host is plain http on 127.0.0.1.
        String url = "http://127.0.0.1:" + Server.PORT + "/photos/https-beach.jpg";
        Gallery remote = new Gallery();
        remote.setFilePath(url);
        Activity detail = app.open(ImageDetailActivity.class, new Intent().putExtra("key", "gallery")
                .putExtra("image", remote).putExtra("SELECTED_BUCKET_NAME", "Google"));
        File local = new File(Environment.getExternalStorageDirectory(), "DCIM/" + Constants.IMAGE_DIRECTORY + "/temp/Google/https-beach.jpg");
        // The screen stores its download target in camerapictureFile; the poll waits until it is
        // set to the local copy.
        AppDriver.waitUntil(() -> local.equals(ReflectionHelpers.getField(detail, "camerapictureFile")));
        assertArrayEquals(photo, Files.readAllBytes(local.toPath()));
        detail.findViewById(R.id.layout_share).performClick();
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing uses the local copy, not the URL.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/temp/Google/https-beach.jpg"));
        Server.stop(); // frees the port for test classes of other sandboxes (their own Server class)
    }

    /** A photo from a remote album, once downloaded, goes to print once and to the collage as the local copy. */
    @Test
    public void remotePhotoOnceDownloadedGoesOnceToPrintAndLocallyToCollage() throws Exception {
        Server.start();
        PhotoHost.register();
        PhotoHost.put("https-dune.jpg", CameraStandin.frame());
        Gallery remote = new Gallery();
        remote.setFilePath("http://127.0.0.1:" + Server.PORT + "/photos/https-dune.jpg");
        Activity detail = app.open(ImageDetailActivity.class, new Intent().putExtra("key", "gallery")
                .putExtra("image", remote).putExtra("SELECTED_BUCKET_NAME", "Google"));
        File local = new File(Environment.getExternalStorageDirectory(), "DCIM/" + Constants.IMAGE_DIRECTORY + "/temp/Google/https-dune.jpg");
        AppDriver.waitUntil(() -> local.equals(ReflectionHelpers.getField(detail, "camerapictureFile")));
        detail.findViewById(R.id.linearlayout_print_preview).performClick();
        // Print gets a list with only the local copy in it.
        List<Gallery> printed = (List<Gallery>) shadowOf(detail).getNextStartedActivityForResult().intent.getSerializableExtra("SELECTED_IMAGE");
        assertEquals(Arrays.asList(local.getPath()), printed.stream().map(Gallery::getFilePath).collect(Collectors.toList()));
        detail.findViewById(R.id.linearlayout_create_collage).performClick();
        Intent collage = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Arrays.asList(local.getPath()), collage.getStringArrayListExtra("SELECT_IMAGE_FILE_PATH_LIST"));
        // Both collage extras carry the local path, the list of paths and the list of Gallery
        // items.
        assertEquals(local.getPath(), ((List<Gallery>) collage.getSerializableExtra("SELECT_IMAGE_FILE_PATH_LIST1")).get(0).getFilePath());
        Server.stop();
    }

    /** The photo screen is closed while a remote photo is still coming down: its end finds no screen, and no crash. */
    @Test
    public void remotePhotoScreenClosedBeforeItsDownloadEnds() throws Exception {
        Server.start();
        byte[] photo = CameraStandin.frame();
        CountDownLatch sent = new CountDownLatch(1);
        // The route blocks until the latch is released, so the download is still in flight when
        // the screen closes.
        Server.route("/slow/", r -> {
            sent.await();
            return new Server.Response(200, "image/jpeg", photo);
        });
        Gallery remote = new Gallery();
        remote.setFilePath("http://127.0.0.1:" + Server.PORT + "/slow/https-cliff.jpg");
        Activity detail = app.open(ImageDetailActivity.class, new Intent().putExtra("key", "gallery")
                .putExtra("image", remote).putExtra("SELECTED_BUCKET_NAME", "Google"));
        detail.findViewById(R.id.layout_cross).performClick();
        assertTrue(detail.isFinishing());
        // The detail screen is the only one opened, so it is destroyed here before the reply is
        // sent.
        app.screens.get(0).pause().stop().destroy();
        sent.countDown();
        File local = new File(Environment.getExternalStorageDirectory(), "DCIM/" + Constants.IMAGE_DIRECTORY + "/temp/Google/https-cliff.jpg");
        // The download still finishes and sets the field on the destroyed screen; the test passes
        // if nothing throws.
        AppDriver.waitUntil(() -> local.equals(ReflectionHelpers.getField(detail, "camerapictureFile")));
        Server.stop();
    }

    /** After the home screen was recreated (e.g. turned), a capture still goes first in the restored gallery. */
    @Test
    @Config(shadows = {CameraStandin.class, MediaStoreStandin.Scanner.class})
    public void captureAfterTheHomeScreenWasRecreatedIsShownFirstInGallery() throws Exception {
        putPhoto("DCIM/Camera/IMG_1.jpg", 1000);
        // Camera is granted in advance, so opening the camera page asks nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        openHome();
        // recreate builds a new MainActivity instance; home.get returns it, not the one openHome
        // opened.
        ActivityController<? extends Activity> home = app.screens.get(0).recreate();
        AppDriver.idle(100);
        MainActivity main = (MainActivity) home.get();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        AppDriver.idle(100);
        SurfaceView preview = main.findViewById(R.id.surfaceViewCamera);
        // A surface size of 1080x1920 lets the camera page start its preview.
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        main.findViewById(R.id.imageViewCapture).performClick();
        // After the capture the pager goes back to the gallery page.
        AppDriver.waitUntil(() -> pager.getCurrentItem() == 0);
        File[] saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), Constants.IMAGE_DIRECTORY).listFiles();
        assertEquals(1, saved.length);
        // The capture is first in the gallery that was built after the screen was recreated.
        assertEquals(saved[0].getName(), grid(main).get(0));
    }

    @Test
    @Config(shadows = {CameraStandin.class, MediaStoreStandin.Scanner.class})
    public void captureIsSavedAsJpegAndShownFirstInGallery() throws Exception {
        putPhoto("DCIM/Camera/IMG_1.jpg", 1000);
        MainActivity main = openHome();
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(1);
        AppDriver.idle(100);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The camera request uses request code 16.
        assertEquals(16, shadowOf(main).getLastRequestedPermission().requestCode);
        answerPermissions(main, PackageManager.PERMISSION_GRANTED);
        // The system's permission dialog pauses the screen; the window then gives the preview its size.
        app.screens.get(0).pause().resume();
        SurfaceView preview = main.findViewById(R.id.surfaceViewCamera);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 1080, 1920);
        NewCameraFragment page = (NewCameraFragment) main.getSupportFragmentManager().getFragments().get(1);
        // After permission and a surface size, the page's camera is previewing.
        assertTrue(shadowOf((Camera) ReflectionHelpers.getField(page, "camera")).isPreviewing());

        main.findViewById(R.id.imageViewCapture).performClick();
        AppDriver.waitUntil(() -> pager.getCurrentItem() == 0);
        File[] saved = new File(main.getExternalFilesDir(Environment.DIRECTORY_DCIM), Constants.IMAGE_DIRECTORY).listFiles();
        assertEquals(1, saved.length);
        byte[] jpeg = Files.readAllBytes(saved[0].toPath());
        // More than 100 bytes, starting with the JPEG start-of-image marker 0xFF 0xD8.
        assertTrue(jpeg.length > 100 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        // Waits until the media list has the capture at its head before reading the grid.
        AppDriver.waitUntil(() -> AndroidUtilities.giveAllMedia().indexOf(saved[0].getPath()) == 0);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(saved[0].getName(), grid(main).get(0));
    }
}
