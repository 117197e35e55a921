package api;

import json.JsonName;

/**
 * Body of fetchUrl; only the data wrapper is read here.
 */
public final class VisionBoardResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
