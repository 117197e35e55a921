package api;

import json.JsonName;

/**
 * Body of the challenge list and search calls, wrapping data.
 */
public final class ChallengeResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
