/*
 * Gson wrapper returned by fetchUser; the user is read from ContentData's user.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class UserResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
