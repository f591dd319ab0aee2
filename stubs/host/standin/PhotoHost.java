// Stand-in for the image host of the social photo services (where a signed-in album's photo URLs
// point), on the stand-in server: keeps each photo it is given and serves it at /photos/<name>.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoHost {
    private static final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    public static void put(String name, byte[] photo) {
        photos.put("/photos/" + name, photo);
    }

    public static void register() {
        Server.route("/photos/", r -> {
            byte[] photo = photos.get(r.path);
            return photo == null ? Server.Response.json(404, "{}") : new Server.Response(200, "image/jpeg", photo);
        });
    }
}
