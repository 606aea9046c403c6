package effect;

import org.json.JSONObject;

/** An event a call sends its peer over the signalling channel: {"e": kind, "k": what, ...}. */
public final class EffectMessage {

    public final JSONObject json;

    private EffectMessage(JSONObject json) {
        this.json = json;
    }

    public static EffectMessage create(JSONObject json) {
        return new EffectMessage(json);
    }

    public String getType() {
        return json.optString("e");
    }
}
