package api;

import json.JsonName;

/**
 * Body of the vision board list and search calls, data only.
 */
public final class VisionBoardListResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
