/*
 * Gson wrapper for the access-date reply; the date sits in data's accessDate.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class AccessDateResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
