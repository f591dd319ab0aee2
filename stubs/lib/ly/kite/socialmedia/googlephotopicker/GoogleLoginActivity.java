// Stand-in for ly.kite.socialmedia.googlephotopicker.GoogleLoginActivity of the vendored
// social-media photo picker module (not served by a registry here). The Google sign-in service is
// not stood in: no account is ever signed in, so "googleLogout" has nothing to end, any other
// action reports "not signed in" to the listener, and the activity finishes with RESULT_CANCELED.
package ly.kite.socialmedia.googlephotopicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ly.kite.socialmedia.googlephotopicker.model.GoogleAlbumEntry;
import ly.kite.socialmedia.googlephotopicker.model.GooglePhotoEntry;

import java.util.ArrayList;
import java.util.List;

public class GoogleLoginActivity extends Activity {

    private static final String EXTRA_PHOTO_PATH = "photoPath";
    private static final String EXTRA_ACTION = "action";
    private static AlbumFetchingListener albumFetchingListener;

    public interface AlbumFetchingListener {
        void onAlbumFetchSuccessFromServer(String nextToken, String photoPath, String nextPageToken, ArrayList<GooglePhotoEntry> googlePhotoEntryArrayList);

        void onAlbumFetchSuccessFromLocal(String photoPath, List<GoogleAlbumEntry> albumEntries);

        void onLoginSuccess(String photoPath, String userName, String displayName);

        void onAlbumFetchError(Exception e);

        void onAlbumHasNextToken(String nextToken, String photoPath);
    }

    public static void startGoogleActivity(Activity activity, String photoPath, String action, AlbumFetchingListener listener) {
        albumFetchingListener = listener;
        Intent intent = new Intent(activity, GoogleLoginActivity.class);
        intent.putExtra(EXTRA_PHOTO_PATH, photoPath);
        intent.putExtra(EXTRA_ACTION, action);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlbumFetchingListener listener = albumFetchingListener;
        albumFetchingListener = null;
        if (listener != null && !"googleLogout".equals(getIntent().getStringExtra(EXTRA_ACTION))) {
            listener.onAlbumFetchError(new Exception("not signed in"));
        }
        setResult(RESULT_CANCELED);
        finish();
    }
}
