// Stand-in for the app's own web API, the part that receives a printer's print count
// (UpdatePrintCountAPI posts device_address and print_count to <AppUrl.urlsettings>print_count).
// It keeps the last count received for each printer.
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AppApiPrintCount {
    private static final Map<String, String> counts = new ConcurrentHashMap<>();

    public static void register() {
        Server.route("/print_count", request -> {
            Map<String, String> form = new ConcurrentHashMap<>();
            for (String pair : request.text().split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            String address = form.get("device_address"), count = form.get("print_count");
            if (address == null || count == null) return Server.Response.json(400, "{\"error\":\"device_address and print_count needed\"}");
            counts.put(address, count);
            return Server.Response.json(200, "{\"print_count\":" + count + "}");
        });
    }

    /** The last count received for the printer, or null. */
    public static String count(String deviceAddress) {
        return counts.get(deviceAddress);
    }
}
