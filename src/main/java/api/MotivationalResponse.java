package api;

import json.JsonName;

/**
 * Body of the motivational list and search calls, data only.
 */
public final class MotivationalResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
