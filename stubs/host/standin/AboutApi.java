// Stand-in for the app's settings/content web API (AppUrl.urlsettings): "link.php?page_id=N" names
// the address of page N, and "page.php?page_id=N" serves its HTML. The pages (1 = About) are this
// server's state, set by whoever runs it.
package standin;

import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AboutApi {
    public static final Map<String, String> pages = new ConcurrentHashMap<>();

    public static void start() throws Exception {
        Server.route("/link.php", r -> {
            String id = pageId(r);
            if (!pages.containsKey(id)) return Server.Response.json(200, "{\"responseCode\":404}");
            String uri = "{\"uri\":" + quote("http://127.0.0.1:" + Server.PORT + "/page.php?page_id=" + id) + "}";
            return Server.Response.json(200, "{\"responseCode\":200,\"response\":" + quote(uri) + "}");
        });
        Server.route("/page.php", r -> {
            String html = pages.get(pageId(r));
            return html == null ? Server.Response.json(404, "{}") : Server.Response.json(200, "{\"response\":" + quote(html) + "}");
        });
        Server.start();
    }

    private static String pageId(Server.Request r) {
        for (String pair : String.valueOf(r.query).split("&"))
            if (pair.startsWith("page_id=")) return pair.substring(8);
        return "";
    }

    private static String quote(String s) {
        return new Gson().toJson(s);
    }
}
