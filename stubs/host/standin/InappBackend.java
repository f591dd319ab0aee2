// Stand-in for the in-app messages part of the cloud SDK's backend, served under /cloud/inapp/ by
// Server next to CloudBackend, whose tokens it checks. The configuration and the messages are its
// own settings; it keeps which user was shown which message and stops listing those to that user.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class InappBackend {

    private static volatile JsonObject configuration;
    private static final List<JsonObject> messages = new CopyOnWriteArrayList<>();
    private static final Map<String, List<String>> displayed = new ConcurrentHashMap<>();
    private static final List<String> requests = new CopyOnWriteArrayList<>();

    /** Starts CloudBackend too; no messages, activated, one message an hour at most. */
    public static void start() throws Exception {
        messages.clear();
        displayed.clear();
        requests.clear();
        configure(true, 3600);
        Server.route("/cloud/inapp/", InappBackend::handle);
        CloudBackend.start();
    }

    public static void configure(boolean activated, int minSecondsBetweenMessages) {
        JsonObject c = new JsonObject();
        c.addProperty("activated", activated);
        c.addProperty("authorizationType", "basic");
        c.addProperty("minTimeFromPreviousInteractionInSeconds", minSecondsBetweenMessages);
        c.addProperty("messagesPollingIntervalMillis", 60_000);
        configuration = c;
    }

    /** A dialog shown when the event is logged; the first button may carry an app navigation command. */
    public static void addMessage(String id, String triggerEvent, String appNavigation, String title, String body, String... buttons) {
        JsonObject model = new JsonObject(), report = new JsonObject(), message = new JsonObject();
        JsonArray list = new JsonArray();
        for (String b : buttons) list.add(b);
        report.addProperty("message_id", id);
        model.addProperty("title", title);
        model.addProperty("body", body);
        model.add("buttons", list);
        model.addProperty("appNavigation", appNavigation);
        model.add("report", report);
        message.addProperty("id", id);
        message.addProperty("triggerEventName", triggerEvent);
        message.addProperty("ignoreTouchpointPolicy", false);
        message.add("model", model);
        messages.add(message);
    }

    /** User id to the ids of the messages the app said it displayed. */
    public static Map<String, List<String>> displayed() {
        return displayed;
    }

    /** "user path" of each request answered, e.g. "user-1 configuration". */
    public static List<String> requests() {
        return requests;
    }

    private static Server.Response handle(Server.Request r) {
        String user = CloudBackend.userOf(r);
        if (user == null) return CloudBackend.error(401);
        String path = r.path.substring("/cloud/inapp/".length());
        String[] parts = path.split("/");
        if (parts[0].equals("users") && !parts[1].equals(user)) return CloudBackend.error(403);
        requests.add(user + " " + (parts[0].equals("users") ? path.substring(parts[1].length() + 7) : path));
        JsonElement answer;
        if (r.method.equals("GET") && path.equals("configuration")) {
            answer = configuration;
        } else if (r.method.equals("GET") && path.equals("users/" + user + "/messages")) {
            JsonArray list = new JsonArray();
            for (JsonObject m : messages) if (!displayed.getOrDefault(user, List.of()).contains(m.get("id").getAsString())) list.add(m);
            answer = list;
        } else if (r.method.equals("POST") && path.matches("users/[^/]+/messages/[^/]+/displayed")) {
            displayed.computeIfAbsent(user, k -> new CopyOnWriteArrayList<>()).add(parts[3]);
            answer = new JsonObject();
        } else {
            return CloudBackend.error(404);
        }
        return CloudBackend.ok(answer);
    }
}
