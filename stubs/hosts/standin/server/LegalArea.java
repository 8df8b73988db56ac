/*
 * STAND-IN for the legal (cookie) page, part of StandInServer: a page where the user turns each
 * kind of tracker on or off; saving goes back to the app's callback address with the selection,
 * as Base64 of its JSON, in the trackerSelectionLite parameter. The selection expires in 180 days.
 */
package standin.server;

import java.util.Collections;

final class LegalArea implements StandInServer.Area {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/legal/[^/]+/cookies", request -> {
            String callbackUrl = request.query.get("callbackUrl");
            if (callbackUrl == null || request.query.get("apiKey") == null) {
                return StandInServer.Response.json(400, Collections.singletonMap("error", "apiKey and callbackUrl are required"));
            }
            String page = StandInServer.data("legal_cookies.html")
                    .replace("{{lang}}", request.query.getOrDefault("lang", ""))
                    .replace("{{callbackUrl}}", StandInServer.GSON.toJson(callbackUrl));
            return StandInServer.Response.text(200, "text/html; charset=utf-8", page);
        });
    }

    @Override
    public void reset() {
        // nothing kept
    }
}
