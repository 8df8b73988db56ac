/*
 * STAND-IN part of the maker's cloud: the appliance catalogue (the scale and the measuring tape),
 * served from standin/data/appliance/appliances.json. Read only.
 */
package standin.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Response;

public final class ApplianceArea implements StandInServer.Area {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v2/appliances", request -> {
            List<Map<String, Object>> catalogue = StandInServer.GSON.fromJson(StandInServer.data("appliance/appliances.json"),
                    new TypeToken<List<Map<String, Object>>>() {}.getType());
            String domain = request.query.get("domain");
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> appliance : catalogue) {
                if (domain == null || ((List<?>) appliance.get("domains")).contains(domain)) {
                    found.add(appliance);
                }
            }
            return Response.json(found);
        });
    }

    @Override
    public void reset() {
    }
}
