package api;

import json.JsonName;

/**
 * Body of addOrder; whatever it returns is read from data.
 */
public final class OrderResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
