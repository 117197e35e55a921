/*
 * Gson wrapper for authenticate's reply; everything useful sits inside the ContentData object.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class AuthenticationResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
