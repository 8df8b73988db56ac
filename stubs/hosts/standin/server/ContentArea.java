/*
 * STAND-IN part of the maker's cloud: the content tree (FAQ sections and documents, legal pages,
 * external links) and the after-sales (SAV) pages, served from standin/data/content. Read only.
 */
package standin.server;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer.Request;
import standin.server.StandInServer.Response;

public final class ContentArea implements StandInServer.Area {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/api/v2/contents", request -> {
            List<Map<String, Object>> found = new ArrayList<>();
            collect(tree(), null, request, found);
            return Response.json(found);
        });
        server.route("GET", "/api/v2/contents/([^/]+)", request -> {
            Map<String, Object> node = find(tree(), null, request.group(1));
            return node == null ? Response.json(404, "{\"error\":\"unknown content\"}") : Response.json(node);
        });
        server.route("GET", "/api/v2/sav", request -> Response.json(StandInServer.data("content/sav.json")));
    }

    @Override
    public void reset() {
    }

    private static List<Map<String, Object>> tree() {
        String text = StandInServer.data("content/contents.json").replace("${server}", StandInServer.URL);
        return StandInServer.GSON.fromJson(text, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> children(Map<String, Object> node) {
        Object children = node.get("children");
        return children == null ? new ArrayList<>() : (List<Map<String, Object>>) children;
    }

    /** Gives the node, and every node below it, the id of its parent. */
    private static void setParents(Map<String, Object> node, String parentId) {
        node.put("parentId", parentId);
        for (Map<String, Object> child : children(node)) {
            setParents(child, (String) node.get("id"));
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> nodes, String parentId, String id) {
        for (Map<String, Object> node : nodes) {
            if (id.equals(node.get("id"))) {
                setParents(node, parentId);
                return node;
            }
            Map<String, Object> found = find(children(node), (String) node.get("id"), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Every node at any depth whose type, and domain, parent and appliance when asked, match. */
    private static void collect(List<Map<String, Object>> nodes, String parentId, Request request, List<Map<String, Object>> found) {
        String type = request.query.get("type");
        String domain = request.query.get("domain");
        String parent = request.query.get("parent");
        String appliance = request.query.get("appliance");
        for (Map<String, Object> node : nodes) {
            Object appliances = node.get("appliances");
            if ((type == null || type.equalsIgnoreCase((String) node.get("type")))
                    && (domain == null || domain.equals(node.get("domain")))
                    && (parent == null || parent.equals(parentId))
                    && (appliance == null || (appliances != null && ((List<?>) appliances).contains(appliance)))) {
                setParents(node, parentId);
                found.add(node);
            } else {
                collect(children(node), (String) node.get("id"), request, found);
            }
        }
    }
}
