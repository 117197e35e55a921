package api;

import json.JsonName;

/**
 * Body of the planner list and search calls, data only.
 */
public final class PlannerResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
