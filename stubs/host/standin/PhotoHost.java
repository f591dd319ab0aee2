// Stand-in for the image host of the social photo services (where a signed-in album's photo URLs
// point), on the stand-in server: keeps each photo PUT to /photos/<name> and serves it on GET.
package standin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PhotoHost {
    private static final Map<String, byte[]> photos = new ConcurrentHashMap<>();

    public static void register() {
        Server.route("/photos/", r -> {
            if ("PUT".equals(r.method)) {
                photos.put(r.path, r.body);
                return new Server.Response(201, "text/plain", new byte[0]);
            }
            byte[] photo = photos.get(r.path);
            return photo == null ? Server.Response.json(404, "{}") : new Server.Response(200, "image/jpeg", photo);
        });
    }
}
