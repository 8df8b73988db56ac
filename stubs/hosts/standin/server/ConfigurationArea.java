/*
 * STAND-IN for the DCP configuration service (part of StandInServer): answers the configuration of
 * the market that best matches the asked language and country, from data/configuration.json. The
 * first market stands for countries that no market lists; a market's first locale for languages
 * that it lacks.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Collections;

final class ConfigurationArea implements StandInServer.Area {

    @Override
    public void register(StandInServer server) {
        server.route("GET", "/configuration/v1/applications/[^/]+", request -> {
            JsonObject data = StandInServer.GSON.fromJson(StandInServer.data("configuration.json"), JsonObject.class);
            String lang = request.query.getOrDefault("lang", "");
            String country = request.query.getOrDefault("country", "");
            if (lang.isEmpty()) {
                return StandInServer.Response.json(400, Collections.singletonMap("error", "lang is required"));
            }
            JsonArray markets = data.getAsJsonArray("markets");
            JsonObject best = markets.get(0).getAsJsonObject();
            for (JsonElement market : markets) {
                for (JsonElement listed : market.getAsJsonObject().getAsJsonArray("countries")) {
                    if (listed.getAsString().equalsIgnoreCase(country)) {
                        best = market.getAsJsonObject();
                    }
                }
            }
            JsonArray locales = best.getAsJsonArray("locales");
            JsonElement bestLocale = locales.get(0);
            for (JsonElement locale : locales) {
                if (locale.getAsJsonObject().get("lang").getAsString().equalsIgnoreCase(lang)) {
                    bestLocale = locale;
                    break;
                }
            }
            JsonObject market = best.deepCopy();
            market.remove("countries");
            market.remove("locales");
            market.add("bestLocale", bestLocale);
            JsonObject configuration = new JsonObject();
            configuration.add("rcuClientId", data.get("rcuClientId"));
            configuration.add("bestMatchMarket", market);
            return StandInServer.Response.json(configuration);
        });
    }

    @Override
    public void reset() {
        // nothing kept: the configuration is read from its data file
    }
}
