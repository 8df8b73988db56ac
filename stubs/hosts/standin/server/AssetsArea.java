/*
 * STAND-IN part of the maker's cloud: the app's static files under /assets/PRO_SIL/app (the
 * settings.json of each app version, the coaching pages, the "discover" page), served from
 * standin/data/assets. The coaching pages are the same for every <lang>-<market> folder.
 */
package standin.server;

import java.util.function.Function;

import standin.server.StandInServer.Response;

public final class AssetsArea implements StandInServer.Area {

    private static final String ROOT = "/assets/PRO_SIL/app/";

    @Override
    public void register(StandInServer server) {
        for (String method : new String[]{"GET", "HEAD"}) {
            serve(server, method, ROOT + "coaching/live/[^/]+/(.+)", path -> "assets/coaching/" + path);
            serve(server, method, ROOT + "(.+)", path -> "assets/" + path);
        }
    }

    private static void serve(StandInServer server, String method, String pathRegex, Function<String, String> file) {
        server.route(method, pathRegex, request -> {
            String name = file.apply(request.group(1));
            if (name.contains("..") || StandInServer.class.getResource("/standin/data/" + name) == null) {
                return Response.json(404, "{\"error\":\"not found\"}");
            }
            String type = name.endsWith(".json") ? "application/json; charset=utf-8" : "text/html; charset=utf-8";
            return "HEAD".equals(method) ? new Response(200, type, new byte[0])
                    : Response.text(200, type, StandInServer.data(name));
        });
    }

    @Override
    public void reset() {
    }
}
