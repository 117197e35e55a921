/*
 * Gson wrapper for fetchMessages' reply; the messages are in ContentData's messages list.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class MessageResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
