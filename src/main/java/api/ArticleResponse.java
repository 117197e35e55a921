package api;

import json.JsonName;

/**
 * Body of fetchArticle; only the data wrapper is read here.
 */
public final class ArticleResponse {
    @JsonName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
