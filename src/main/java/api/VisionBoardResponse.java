/*
 * Gson model mapping a reply's top-level data key onto a ContentData object.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class VisionBoardResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
