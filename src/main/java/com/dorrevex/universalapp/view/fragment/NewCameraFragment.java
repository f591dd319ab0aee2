/*
 * Opening and releasing the camera follows the page lifecycle, while the surface callbacks track
 * the preview holder. The preview can start only once both the camera and the holder exist.
 * startPreview is therefore tried from onResume and from surfaceChanged, and whichever of them
 * comes second starts the preview. The shutter's JPEG callback hands the bytes to SaveImageAsync.
 * That task writes the file on a worker thread and finishes its follow-up steps on the main
 * thread.
 */
package com.dorrevex.universalapp.view.fragment;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.view.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.shipbook.shipbooksdk.Log;

/**
 * The camera page of the home screen: the camera's preview and a shutter. MainActivity asks for
 * the camera permission (code 16) when this page is selected; the camera is held only while the
 * page is resumed. A photo is saved as a JPEG in the app's photo folder and shown first in the
 * gallery page.
 */
public class NewCameraFragment extends Fragment implements SurfaceHolder.Callback {

    private static final String TAG = "NewCameraFragment";
    /**
     * Null while the page is paused, when permission is missing or when opening failed; every use
     * checks for null.
     */
    private Camera camera;
    /**
     * Set by surfaceChanged and cleared by surfaceDestroyed; startPreview does nothing without it.
     */
    private SurfaceHolder surfaceHolder;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new_camera, container, false);
        ((SurfaceView) view.findViewById(R.id.surfaceViewCamera)).getHolder().addCallback(this);
        view.findViewById(R.id.imageViewCapture).setOnClickListener(v -> {
            if (camera != null) {
                // Only the third callback, the JPEG one, is given; its byte array is the encoded
                // photo.
                camera.takePicture(null, null, (data, c) -> new SaveImageAsync(data).execute());
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the permission nothing is opened, the camera stays null and the shutter does
        // nothing.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            try {
                // Camera.open() with no arguments opens the first back-facing camera and returns
                // null if there is none; it throws a RuntimeException when the camera is in use or
                // fails to connect.
                camera = Camera.open();
            } catch (RuntimeException e) {
                Log.e(TAG, "onResume: camera not available " + e.getMessage());
            }
            if (camera != null) {
                // The page is upright and the sensor lies on its side.
                camera.setDisplayOrientation(90);
                Camera.Parameters parameters = camera.getParameters();
                // setRotation applies to the saved JPEG, while setDisplayOrientation above affects
                // only the preview, so both need the 90.
                parameters.setRotation(90);
                camera.setParameters(parameters);
                // Succeeds here only if the surface already exists; otherwise surfaceChanged
                // starts the preview later.
                startPreview();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            // Released on every pause so the camera is free for others; the next onResume opens a
            // new instance.
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera != null && surfaceHolder != null) {
            try {
                // If setPreviewDisplay throws, the error is logged and the preview is not started.
                camera.setPreviewDisplay(surfaceHolder);
                camera.startPreview();
            } catch (IOException e) {
                Log.e(TAG, "startPreview: " + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        surfaceHolder = holder;
        if (camera != null) {
            // Stopped before it is attached again, because the surface's size or format may have
            // changed.
            camera.stopPreview();
        }
        startPreview();
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // Cleared so any later startPreview call skips until a new surface arrives.
        surfaceHolder = null;
        if (camera != null) {
            camera.stopPreview();
        }
    }

    /**
     * Writes the JPEG to a new file off the main thread, then has the media store scan it and
     * shows it first in the gallery.
     */
    private class SaveImageAsync extends AsyncTask<Void, Void, File> {
        /**
         * The JPEG data from the takePicture callback.
         */
        private final byte[] bytes;
        private final Context context;

        SaveImageAsync(byte[] bytes) {
            this.bytes = bytes;
            // Taken in the constructor on the main thread while the fragment is attached; the
            // background work and the scan then do not depend on getActivity later.
            context = getActivity().getApplicationContext();
        }

        @Override
        protected File doInBackground(Void... voids) {
            // try-with-resources closes the stream on both the success and the error path.
            File file = AppUtil.getOutputMediaFile(context, Constants.IMAGE);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
                return file;
            } catch (IOException e) {
                Log.e(TAG, "SaveImageAsync: " + e.getMessage());
                // Null tells onPostExecute that the write failed.
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            // Skips the remaining steps when the write failed or the fragment is no longer
            // attached, since the last step needs getActivity.
            if (file == null || !isAdded()) {
                return;
            }
            // The scan's completion callback is null and is not awaited, so the new path is also
            // added to Global's list directly.
            MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
            Global.addNewImgPathToList(file.getPath());
            Global.photoCaptured = true;
            ((MainActivity) getActivity()).setCurrentItem(0);
        }
    }
}
