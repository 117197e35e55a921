/*
 * Gson wrapper for meditation list and search replies around a shared ContentData.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class MeditationResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
