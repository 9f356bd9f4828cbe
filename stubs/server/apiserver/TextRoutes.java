// Part of the API stand-in (see ApiServer): the texts the university publishes (conditions,
// annotations, notices), kept in the data under "texts" by the path they are asked for.
package apiserver;

import org.json.JSONObject;

class TextRoutes {

    /** Registered last: any GET whose path is a key of "texts" answers that text's object. */
    static void register(ApiServer api) {
        api.route("GET", "**", r -> {
            JSONObject texts = api.data.getJSONObject("texts");
            if (!texts.has(r.param(0))) throw new ApiServer.Refused(404, "no text " + r.param(0));
            return ApiServer.Reply.json(texts.getJSONObject(r.param(0)));
        });
    }
}
