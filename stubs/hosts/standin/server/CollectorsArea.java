/*
 * STAND-IN for the two analytics collectors (Kibana and SEB analytics), part of StandInServer:
 * takes the event batches that the data tracking module posts and keeps their events, by
 * collector, in the order received.
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CollectorsArea implements StandInServer.Area {

    public static final String KIBANA = "kibana";
    public static final String SEBANALYTICS = "sebanalytics";

    private static final Map<String, List<JsonObject>> EVENTS = new HashMap<>();

    /** The events a collector has received since the last reset. */
    public static synchronized List<JsonObject> events(String collector) {
        return new ArrayList<>(EVENTS.getOrDefault(collector, Collections.emptyList()));
    }

    @Override
    public void register(StandInServer server) {
        server.route("POST", "/(kibana)/[^/]+/events", this::receive);
        server.route("POST", "/(sebanalytics)/[^/]+/events", this::receive);
    }

    private StandInServer.Response receive(StandInServer.Request request) {
        JsonObject batch = StandInServer.GSON.fromJson(request.body, JsonObject.class);
        if (batch == null || !batch.has("events")) {
            return StandInServer.Response.json(400, Collections.singletonMap("error", "events are required"));
        }
        synchronized (CollectorsArea.class) {
            List<JsonObject> events = EVENTS.computeIfAbsent(request.group(1), key -> new ArrayList<>());
            for (JsonElement event : batch.getAsJsonArray("events")) {
                events.add(event.getAsJsonObject());
            }
        }
        return StandInServer.Response.empty(200);
    }

    @Override
    public void reset() {
        synchronized (CollectorsArea.class) {
            EVENTS.clear();
        }
    }
}
