package api;

import json.JsonName;

/**
 * Body of authenticate; only the data object is read from it.
 */
public final class AuthenticationResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
