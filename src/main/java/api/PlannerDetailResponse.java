package api;

import json.JsonName;

/**
 * Body of fetchProducts; the products list sits inside data.
 */
public final class PlannerDetailResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
