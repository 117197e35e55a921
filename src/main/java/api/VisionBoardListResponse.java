/*
 * Gson wrapper for vision-board list and search replies around one ContentData.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class VisionBoardListResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
