/*
 * Wraps a URL in an ACTION_VIEW intent that the caller must start itself.
 */
package com.dorrevex.universalapp.controller.util;

import android.content.Intent;
import android.net.Uri;

public class ExternalBrowserUtils {

    public static Intent createIntentForUrlInExternalBrowser(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

}
