// Stand-in for the phone's media store (the system media provider behind MediaStore, authority
// "media"): keeps the image rows put into it (path, date added, type) and answers queries over
// them. Tests install it with Robolectric.setupContentProvider(MediaStoreStandin.class, MediaStore.AUTHORITY).
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.RuntimeEnvironment;

public class MediaStoreStandin extends ContentProvider {
    private SQLiteDatabase db;

    /** Puts a JPEG photo's row into the installed media store, as the system does for a new photo. */
    public static void add(String path, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, path);
        row.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, date_added INTEGER, mime_type TEXT)");
        return true;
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
}
