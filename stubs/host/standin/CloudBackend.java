// Stand-in for the cloud SDK's backend (sign-in, users, things, password reset, app-version status),
// served under /cloud/ by Server. It keeps what it is sent: the users it created, the tokens it
// issued, the things associated and the reset requests. The app-version status is its own setting.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CloudBackend {

    /** A thing as the backend keeps it. */
    public static final class Thing {
        public String owner, physicalId, firmware, model, name;
        public JsonElement lastSeen;
        public final JsonArray reportedStatuses = new JsonArray();
    }

    private static final Map<String, JsonObject> users = new ConcurrentHashMap<>();
    private static final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private static final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private static final Map<String, Thing> things = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<String> resetRequests = new CopyOnWriteArrayList<>();
    private static volatile String versionStatus = "Ok";

    /** Starts with no state and the version status Ok. */
    public static void start() throws Exception {
        users.clear();
        accessTokens.clear();
        refreshTokens.clear();
        things.clear();
        resetRequests.clear();
        versionStatus = "Ok";
        Server.route("/cloud/", CloudBackend::handle);
        Server.start();
    }

    /** User id to the device details sent at sign-up. */
    public static Map<String, JsonObject> users() {
        return users;
    }

    /** Live access token to user id. */
    public static Map<String, String> accessTokens() {
        return accessTokens;
    }

    public static Map<String, String> refreshTokens() {
        return refreshTokens;
    }

    public static Map<String, Thing> things() {
        return things;
    }

    /** The e-mail of each password-reset request. */
    public static List<String> resetRequests() {
        return resetRequests;
    }

    /** Ok, NewVersionRecommended or NotSupported. */
    public static void setVersionStatus(String status) {
        versionStatus = status;
    }

    private static synchronized Server.Response handle(Server.Request r) {
        String path = r.method + " " + r.path.substring("/cloud/".length());
        JsonObject body = r.body.length == 0 ? new JsonObject() : JsonParser.parseString(r.text()).getAsJsonObject();
        switch (path) {
            case "POST auth/signup/anonymous":
                String id = "user-" + (users.size() + 1);
                users.put(id, body);
                return session(id);
            case "POST auth/refresh":
                String owner = body.has("refreshToken") ? refreshTokens.remove(body.get("refreshToken").getAsString()) : null;
                if (owner == null) return error(401);
                accessTokens.values().removeIf(owner::equals);
                return session(owner);
            case "POST users/reset-password":
                String email = body.has("email") ? body.get("email").getAsString() : "";
                if (!email.matches("[^@\\s]+@[^@\\s]+")) return error(400);
                resetRequests.add(email);
                return ok(new JsonObject());
            case "GET app/version-status":
                JsonObject status = new JsonObject();
                status.addProperty("versionStatus", versionStatus);
                return ok(status);
        }
        String user = userOf(r);
        if (user == null) return error(401);
        if (path.equals("POST auth/logout")) {
            accessTokens.values().removeIf(user::equals);
            refreshTokens.values().removeIf(user::equals);
            return ok(new JsonObject());
        }
        if (path.equals("GET users/me")) {
            JsonObject me = new JsonObject(), u = new JsonObject();
            u.addProperty("id", user);
            me.add("user", u);
            return ok(me);
        }
        if (path.equals("GET things")) {
            JsonArray list = new JsonArray();
            for (Thing t : things.values()) if (user.equals(t.owner)) list.add(json(t));
            return ok(list);
        }
        if (path.equals("POST things")) {
            if (!body.has("physicalId")) return error(400);
            Thing t = things.computeIfAbsent(body.get("physicalId").getAsString(), k -> new Thing());
            if (t.owner != null && !t.owner.equals(user)) return error(409);
            t.owner = user;
            t.physicalId = body.get("physicalId").getAsString();
            t.firmware = body.has("firmware") ? body.get("firmware").getAsString() : null;
            t.model = body.has("model") ? body.get("model").getAsString() : null;
            return ok(json(t));
        }
        String[] parts = path.split("[ /]");
        Thing t = parts.length > 2 && parts[1].equals("things") ? things.get(parts[2]) : null;
        if (path.matches("GET things/[^/]+/can-associate")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("canAssociate", t == null || user.equals(t.owner));
            return ok(answer);
        }
        if (path.matches("PUT things/[^/]+")) {
            if (t == null) return error(404);
            if (!user.equals(t.owner)) return error(403);
            if (body.has("name")) t.name = body.get("name").getAsString();
            if (body.has("firmware")) t.firmware = body.get("firmware").getAsString();
            if (body.has("status")) {
                JsonObject s = body.getAsJsonObject("status");
                t.lastSeen = s.get("lastSeen");
                if (s.has("reportedStatuses")) t.reportedStatuses.addAll(s.getAsJsonArray("reportedStatuses"));
            }
            return ok(json(t));
        }
        return error(404);
    }

    /** The user whose access token the request carries, or null. */
    static String userOf(Server.Request r) {
        String auth = r.header("Authorization");
        return auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
    }

    private static Server.Response session(String userId) {
        String access = UUID.randomUUID().toString(), refresh = UUID.randomUUID().toString();
        JsonObject s = new JsonObject();
        s.addProperty("userId", userId);
        s.addProperty("accessToken", access);
        s.addProperty("refreshToken", refresh);
        accessTokens.put(access, userId);
        refreshTokens.put(refresh, userId);
        return ok(s);
    }

    private static JsonObject json(Thing t) {
        JsonObject info = new JsonObject(), thing = new JsonObject(), status = new JsonObject();
        info.addProperty("physicalId", t.physicalId);
        info.addProperty("firmware", t.firmware);
        info.addProperty("model", t.model);
        info.addProperty("name", t.name);
        status.add("lastSeen", t.lastSeen);
        status.add("reportedStatuses", t.reportedStatuses);
        thing.add("thingInfo", info);
        thing.add("status", status);
        return thing;
    }

    static Server.Response ok(JsonElement json) {
        return Server.Response.json(200, new Gson().toJson(json));
    }

    static Server.Response error(int status) {
        return Server.Response.json(status, "{}");
    }
}
