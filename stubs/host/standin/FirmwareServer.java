// Stand-in for the firmware server: the version lists the app's version_file* string resources
// name (/firmware/<list>.json) and the firmware, CNX and TMD files they point to
// (/firmware/<list>/<kind>). It holds the files; each list is built from them, a file's version
// being the text it starts with.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FirmwareServer {
    private static final String[] KINDS = {"firmware", "cnx", "tmd"};
    private static final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private static final Map<String, Integer> requests = new ConcurrentHashMap<>();

    public static void register() {
        Server.route("/firmware/", request -> {
            String name = request.path.substring("/firmware/".length());
            requests.merge(name, 1, Integer::sum);
            if (!name.endsWith(".json")) {
                byte[] file = files.get(name);
                return file == null ? Server.Response.json(404, "{}") : new Server.Response(200, "application/octet-stream", file);
            }
            String list = name.substring(0, name.length() - ".json".length());
            StringBuilder data = new StringBuilder();
            for (String kind : KINDS) {
                byte[] file = files.get(list + "/" + kind);
                if (file == null) return Server.Response.json(404, "{}");
                String version = new String(file, 0, 8, StandardCharsets.US_ASCII).split(" ")[0];
                data.append(data.length() == 0 ? "" : ",").append('"').append(kind).append("\":{\"version\":").append(version)
                        .append(",\"url\":\"http://127.0.0.1:").append(Server.PORT).append("/firmware/").append(list).append('/').append(kind).append("\"}");
            }
            return Server.Response.json(200, "{\"data\":{" + data + "}}");
        });
    }

    /** Holds new files for the list: 10000 placeholder bytes each, starting with its version text ("2.10" firmware, "13" CNX or TMD). */
    public static void publish(String list, String firmware, String cnx, String tmd) {
        String[] versions = {firmware, cnx, tmd};
        for (int kind = 0; kind < 3; kind++) {
            byte[] file = new byte[10000];
            for (int i = 0; i < file.length; i++) file[i] = (byte) ('a' + (i + kind) % 26);
            byte[] head = (versions[kind] + " ").getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(head, 0, file, 0, head.length);
            files.put(list + "/" + KINDS[kind], file);
        }
    }

    /** Holds no files any more, so it lists nothing (end of a test). */
    public static void clear() {
        files.clear();
    }

    /** A file held for the list (kind 0 firmware, 1 CNX, 2 TMD), or null. */
    public static byte[] file(String list, int kind) {
        return files.get(list + "/" + KINDS[kind]);
    }

    /** How often the list or file was asked for ("version_file1_N.json", "version_file1_N/cnx"). */
    public static int requests(String name) {
        return requests.getOrDefault(name, 0);
    }
}
