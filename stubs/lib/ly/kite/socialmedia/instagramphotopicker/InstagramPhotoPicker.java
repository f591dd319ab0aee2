// Stand-in for ly.kite.socialmedia.instagramphotopicker.InstagramPhotoPicker of the vendored
// social-media photo picker module (not served by a registry here). Logging out removes the
// stored access token from the picker's preferences file (read by the gallery album adapters).
// The Instagram and Facebook sign-in services are not stood in: logging in signs no one in, so no
// token is ever stored.
package ly.kite.socialmedia.instagramphotopicker;

import android.app.Activity;
import android.content.Context;

public class InstagramPhotoPicker {

    private static final String PREFERENCE_FILE = "ly.kite.instagramphotopicker.PREFERENCE_FILE";
    private static final String PREFERENCE_ACCESS_TOKEN = "ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN";
    private static final String PREFERENCE_FB_ACCESS_TOKEN = "ly.kite.instagramphotopicker.PREFERENCE_FB_ACCESS_TOKEN";

    public static void loginInsta(Activity activity) {
    }

    public static void loginFb(Activity activity) {
    }

    public static void logoutInsta(Activity activity) {
        removeToken(activity, PREFERENCE_ACCESS_TOKEN);
    }

    public static void logoutFb(Activity activity) {
        removeToken(activity, PREFERENCE_FB_ACCESS_TOKEN);
    }

    private static void removeToken(Context context, String key) {
        context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).edit().remove(key).apply();
    }
}
