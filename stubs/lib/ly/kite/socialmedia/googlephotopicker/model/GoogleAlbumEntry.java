// Stand-in for ly.kite.socialmedia.googlephotopicker.model.GoogleAlbumEntry of the vendored
// social-media photo picker module (not served by a registry here). The app only names the type
// in a listener signature, so it has no members.
package ly.kite.socialmedia.googlephotopicker.model;

public class GoogleAlbumEntry {
}
