/*
 * Gson wrapper for planner lists, searches and @Url fetches, holding one ContentData.
 */
package api;

import com.google.gson.annotations.SerializedName;

public final class PlannerResponse {
    @SerializedName("data")
    private ContentData data;

    public final ContentData getData() {
        return this.data;
    }
}
