package api;

import json.JsonName;

/**
 * Body of fetchAccessDate; accessDate is read from inside data.
 */
public final class AccessDateResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
