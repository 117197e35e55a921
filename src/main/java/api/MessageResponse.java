package api;

import json.JsonName;

/**
 * Body of fetchMessages; the inbox items sit under data.
 */
public final class MessageResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
