/*
 * Gson wrapper for fetchArticle's reply, exposing its data object as ContentData.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class ArticleResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
