/*
 * Gson wrapper for addOrder's reply; its data key maps to ContentData.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class OrderResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
