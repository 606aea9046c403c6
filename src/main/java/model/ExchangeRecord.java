package model;

import org.json.JSONObject;

/**
 * One redemption of mine: order id, item name and picture, the e-mail it goes to, when, its status
 * (2 not handled yet) and the crystals it cost.
 */
public class ExchangeRecord {
    public final String orderId;
    public final String itemName;
    public final String imageUrl;
    public final String email;
    public final long time;
    public final int status;
    public final int crystals;

    public ExchangeRecord(JSONObject o) {
        orderId = o.optString("_id");
        itemName = o.optString("t");
        imageUrl = o.optString("img");
        email = o.optString("e");
        time = o.optLong("ts");
        status = o.optInt("st");
        crystals = o.optInt("c");
    }
}
