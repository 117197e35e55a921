package api;

import json.JsonName;

/**
 * Body of the meditation list and search calls, through data.
 */
public final class MeditationResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
