package api;

import json.JsonName;

/**
 * Body of fetchHelp; the help list sits inside data.
 */
public final class HelpResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
