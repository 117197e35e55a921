/*
 * Gson wrapper returned by fetchProducts; products are read from ContentData's products list.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class PlannerDetailResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
