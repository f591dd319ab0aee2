// Stand-in for the phone's media store (the system media provider behind MediaStore, authority
// "media"): keeps the image rows put into it (path, date added, type) and answers queries over
// them. Its scanner part makes a file the app asks to scan a row (MediaStore's "scan_file" call,
// which MediaScannerConnection makes) and answers that row's content URI. Tests install it with
// Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY) and
// @Config(shadows = MediaStoreStandin.Scanner.class), which lets MediaScannerConnection.scanFile
// reach it as on a phone (Robolectric's own shadow only records the paths).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.robolectric.util.reflector.Static;

import java.io.File;

import static org.robolectric.util.reflector.Reflector.reflector;

public class MediaStoreStandin extends ContentProvider {
    private SQLiteDatabase db;

    /** Puts a JPEG photo's row into the installed media store, as the system does for a new photo. */
    public static void add(String path, long dateAdded) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(path, dateAdded));
    }

    private static ContentValues row(String path, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        return row;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
        return true;
    }

    /** The scanner: an existing file becomes the newest row for its path (a gone one loses its row). */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        if (!"scan_file".equals(method)) return null;
        db.delete("images", "_data = ?", new String[]{path});
        Bundle out = new Bundle();
        if (new File(path).isFile()) {
            out.putParcelable(Intent.EXTRA_STREAM, insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row(path, System.currentTimeMillis() / 1000)));
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return db.query("images", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("images", values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("images", selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/image";
    }

    /** MediaScannerConnection.scanFile as the platform has it: scans each path through the media store on a background thread. */
    @Implements(MediaScannerConnection.class)
    public static class Scanner {
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback) {
            reflector(Platform.class).scanFile(context, paths, mimeTypes, callback);
        }

        @ForType(MediaScannerConnection.class)
        interface Platform {
            @Static
            @Direct
            void scanFile(Context context, String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener callback);
        }
    }
}
