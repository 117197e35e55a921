/*
 * Gson wrapper for fetchHelp's reply; the entries come from ContentData's help list.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class HelpResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
