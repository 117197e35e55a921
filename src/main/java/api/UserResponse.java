package api;

import json.JsonName;

/**
 * Body of fetchUser; the user object sits inside data.
 */
public final class UserResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
