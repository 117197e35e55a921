/*
 * Gson wrapper for challenge list and search replies, read through ContentData's challenge list.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class ChallengeResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
