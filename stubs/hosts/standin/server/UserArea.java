/*
 * STAND-IN for the DCP's user area and the RCU account service: accounts (sign-up, sign-in with
 * e-mail and password, sign-out, password reset), the authenticated profile with its preferences,
 * household members, measures (paged reads) and products, all in memory. The accounts it starts
 * with are in standin/data/user_accounts.json.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UserArea implements StandInServer.Area {

    private static final String PREFIX = "/user/v1";

    /** One account: its password, its profile and the household the profile heads. */
    private static final class Account {
        final String accountId = UUID.randomUUID().toString();
        String password;
        JsonObject profile;
        final Map<String, JsonObject> members = new LinkedHashMap<>();
        final Map<String, JsonObject> products = new LinkedHashMap<>();
        final Map<String, JsonObject> measures = new LinkedHashMap<>();
        /** When each measure was created, and when each deleted one was deleted, in seconds. */
        final Map<String, Long> measureTimes = new HashMap<>();
        final Map<String, Long> deletedMeasures = new LinkedHashMap<>();

        String householdId() {
            return profile.getAsJsonObject("household").getAsJsonObject("identifier").get("functionalId").getAsString();
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();
    private final AtomicLong nextId = new AtomicLong(1000);

    public UserArea() {
        reset();
    }

    @Override
    public synchronized void reset() {
        accounts.clear();
        sessions.clear();
        JsonObject data = JsonParser.parseString(StandInServer.data("user_accounts.json")).getAsJsonObject();
        for (JsonElement element : data.getAsJsonArray("accounts")) {
            JsonObject seed = element.getAsJsonObject();
            Account account = createAccount(seed.get("email").getAsString(), seed.get("password").getAsString(),
                    seed.getAsJsonObject("profile").deepCopy());
            for (JsonElement member : seed.getAsJsonArray("members")) {
                addWithId(account.members, member.getAsJsonObject().deepCopy());
            }
        }
    }

    @Override
    public void register(StandInServer server) {
        server.route("POST", PREFIX + "/signup", this::signUp);
        server.route("POST", PREFIX + "/signin", this::signIn);
        server.route("POST", PREFIX + "/password/reset", this::resetPassword);
        server.route("POST", PREFIX + "/signout", request -> withAccount(request, account -> {
            sessions.values().removeIf(held -> held == account);
            return StandInServer.Response.empty(204);
        }));
        server.route("GET", PREFIX + "/profile", request -> withAccount(request, this::profile));
        server.route("PUT", PREFIX + "/profile", request -> withAccount(request, account -> {
            JsonObject sent = request.bodyAs(JsonObject.class);
            sent.add("identifier", account.profile.get("identifier"));
            sent.add("household", account.profile.get("household"));
            account.profile = sent;
            return profile(account);
        }));
        server.route("GET", PREFIX + "/households/([^/]+)/members", request -> inHousehold(request, account ->
                StandInServer.Response.json(collection(account.members.values()))));
        server.route("POST", PREFIX + "/households/([^/]+)/members", request -> inHousehold(request, account -> {
            List<JsonObject> created = new ArrayList<>();
            for (JsonElement member : request.bodyAs(JsonObject.class).getAsJsonArray("collection")) {
                if (!member.getAsJsonObject().has("modificationDate")) {
                    // The server dates the members it creates.
                    member.getAsJsonObject().addProperty("modificationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
                }
                created.add(addWithId(account.members, member.getAsJsonObject()));
            }
            return StandInServer.Response.json(201, collection(created));
        }));
        server.route("PUT", PREFIX + "/members/([^/]+)", request -> withAccount(request, account ->
                replace(account.members, request.group(1), request.bodyAs(JsonObject.class))));
        server.route("DELETE", PREFIX + "/households/([^/]+)/members/([^/]+)", request -> inHousehold(request, account ->
                StandInServer.Response.empty(account.members.remove(request.group(2)) != null ? 204 : 404)));
        server.route("GET", PREFIX + "/households/([^/]+)/measures", request -> inHousehold(request, account ->
                measurePage(account, request.query)));
        server.route("POST", PREFIX + "/profiles/([^/]+)/measures", request -> withAccount(request, account -> createMeasures(account, request)));
        server.route("DELETE", PREFIX + "/measures/([^/]+)", request -> withAccount(request, account -> {
            if (account.measures.remove(request.group(1)) == null) {
                return error(404, "UNKNOWN_MEASURE");
            }
            account.deletedMeasures.put(request.group(1), now());
            return StandInServer.Response.empty(204);
        }));
        server.route("POST", PREFIX + "/products", request -> withAccount(request, account ->
                StandInServer.Response.json(201, addWithId(account.products, request.bodyAs(JsonObject.class)))));
        server.route("PUT", PREFIX + "/products/([^/]+)", request -> withAccount(request, account ->
                replace(account.products, request.group(1), request.bodyAs(JsonObject.class))));
        server.route("DELETE", PREFIX + "/products/([^/]+)", request -> withAccount(request, account ->
                StandInServer.Response.empty(account.products.remove(request.group(1)) != null ? 204 : 404)));
    }

    private interface AccountRoute {
        StandInServer.Response handle(Account account);
    }

    private synchronized StandInServer.Response signUp(StandInServer.Request request) {
        JsonObject sent = request.bodyAs(JsonObject.class);
        String email = sent.get("email").getAsString();
        if (accounts.containsKey(email)) {
            return error(409, "USER_ALREADY_EXISTS");
        }
        JsonObject profile = new JsonObject();
        profile.addProperty("firstName", sent.get("firstName").getAsString());
        profile.addProperty("lastName", sent.get("lastName").getAsString());
        // The server dates the profile it creates, as it dates members.
        profile.addProperty("modificationDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").format(new Date()));
        return session(createAccount(email, sent.get("password").getAsString(), profile));
    }

    private synchronized StandInServer.Response signIn(StandInServer.Request request) {
        JsonObject sent = request.bodyAs(JsonObject.class);
        Account account = accounts.get(sent.get("email").getAsString());
        if (account == null || !account.password.equals(sent.get("password").getAsString())) {
            return error(401, "INVALID_CREDENTIALS");
        }
        return session(account);
    }

    private synchronized StandInServer.Response resetPassword(StandInServer.Request request) {
        String email = request.bodyAs(JsonObject.class).get("email").getAsString();
        return accounts.containsKey(email) ? StandInServer.Response.empty(204) : error(404, "UNKNOWN_ACCOUNT");
    }

    /** Runs a route for the account whose token the request carries, with the API key present. */
    private synchronized StandInServer.Response withAccount(StandInServer.Request request, AccountRoute route) {
        String apiKey = request.header("apikey");
        if (apiKey == null || apiKey.isEmpty()) {
            return error(403, "MISSING_API_KEY");
        }
        String authorization = request.header("Authorization");
        Account account = authorization != null && authorization.startsWith("Bearer ")
                ? sessions.get(authorization.substring("Bearer ".length())) : null;
        if (account == null) {
            return error(401, "INVALID_TOKEN");
        }
        return route.handle(account);
    }

    /** As withAccount, for a route under /households/{id} that must be the account's household. */
    private StandInServer.Response inHousehold(StandInServer.Request request, AccountRoute route) {
        return withAccount(request, account -> account.householdId().equals(request.group(1))
                ? route.handle(account) : error(403, "NOT_YOUR_HOUSEHOLD"));
    }

    private Account createAccount(String email, String password, JsonObject profile) {
        Account account = new Account();
        account.password = password;
        profile.add("identifier", identifier(String.valueOf(nextId.incrementAndGet())));
        profile.addProperty("email", email);
        JsonObject household = new JsonObject();
        household.add("identifier", identifier(String.valueOf(nextId.incrementAndGet())));
        profile.add("household", household);
        if (!profile.has("preferences")) {
            profile.add("preferences", new JsonArray());
        }
        account.profile = profile;
        accounts.put(email, account);
        return account;
    }

    private StandInServer.Response session(Account account) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, account);
        Map<String, String> body = new HashMap<>();
        body.put("accessToken", token);
        body.put("accountId", account.accountId);
        return StandInServer.Response.json(body);
    }

    /** The profile with its household's products as they are now. */
    private StandInServer.Response profile(Account account) {
        JsonObject profile = account.profile.deepCopy();
        JsonArray products = new JsonArray();
        account.products.values().forEach(products::add);
        profile.getAsJsonObject("household").add("products", products);
        return StandInServer.Response.json(profile);
    }

    private StandInServer.Response createMeasures(Account account, StandInServer.Request request) {
        String profileId = request.group(1);
        boolean ofHousehold = profileId.equals(account.profile.getAsJsonObject("identifier").get("functionalId").getAsString())
                || account.members.containsKey(profileId);
        if (!ofHousehold) {
            return error(404, "UNKNOWN_PROFILE");
        }
        List<JsonObject> created = new ArrayList<>();
        for (JsonElement element : request.bodyAs(JsonObject.class).getAsJsonArray("collection")) {
            JsonObject measure = element.getAsJsonObject();
            measure.add("profileId", identifier(profileId));
            JsonObject stored = addWithId(account.measures, measure);
            account.measureTimes.put(stored.getAsJsonObject("identifier").get("functionalId").getAsString(), now());
            created.add(stored);
        }
        return StandInServer.Response.json(201, collection(created));
    }

    /** The measures created and deleted since the given time (seconds), one page of them. */
    private StandInServer.Response measurePage(Account account, Map<String, String> query) {
        long since = Long.parseLong(query.getOrDefault("since", "0"));
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        int size = Integer.parseInt(query.getOrDefault("size", "100"));
        List<JsonObject> changed = new ArrayList<>();
        for (Map.Entry<String, JsonObject> entry : account.measures.entrySet()) {
            if (account.measureTimes.get(entry.getKey()) >= since) {
                changed.add(entry.getValue());
            }
        }
        JsonArray measures = new JsonArray();
        for (JsonObject measure : changed.subList(Math.min(page * size, changed.size()), Math.min((page + 1) * size, changed.size()))) {
            measures.add(measure);
        }
        JsonArray deleted = new JsonArray();
        account.deletedMeasures.forEach((id, time) -> {
            if (time >= since) {
                deleted.add(id);
            }
        });
        JsonObject metadata = new JsonObject();
        metadata.addProperty("pages", (changed.size() + size - 1) / size);
        metadata.addProperty("latest", now());
        JsonObject body = new JsonObject();
        body.add("measures", measures);
        body.add("deleted", deleted);
        body.add("metadata", metadata);
        return StandInServer.Response.json(body);
    }

    private JsonObject addWithId(Map<String, JsonObject> items, JsonObject item) {
        String id = String.valueOf(nextId.incrementAndGet());
        item.add("identifier", identifier(id));
        items.put(id, item);
        return item;
    }

    private static StandInServer.Response replace(Map<String, JsonObject> items, String id, JsonObject item) {
        if (!items.containsKey(id)) {
            return error(404, "UNKNOWN_ITEM");
        }
        item.add("identifier", identifier(id));
        items.put(id, item);
        return StandInServer.Response.empty(204);
    }

    private static JsonObject identifier(String functionalId) {
        JsonObject identifier = new JsonObject();
        identifier.addProperty("sourceSystem", "PRO");
        identifier.addProperty("functionalId", functionalId);
        return identifier;
    }

    private static JsonObject collection(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        items.forEach(array::add);
        JsonObject body = new JsonObject();
        body.add("collection", array);
        return body;
    }

    private static StandInServer.Response error(int status, String errorCode) {
        Map<String, String> body = new HashMap<>();
        body.put("errorCode", errorCode);
        body.put("message", errorCode.toLowerCase().replace('_', ' '));
        return StandInServer.Response.json(status, body);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }
}
