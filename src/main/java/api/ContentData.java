/*
 * A single Gson model shared by every response wrapper: each endpoint fills only the keys it
 * sends, and the other fields stay at their defaults.
 */
package api;

import java.util.List;
import com.google.gson.annotations.SerializedName;
import models.Audio;
import models.Challenge;
import models.Help;
import models.InboxItem;
import models.Meditation;
import models.Motivational;
import models.PlannerItem;
import models.Product;
import models.User;
import models.VisionBoardItem;

/**
 * Keys absent from the JSON leave reference fields null and status at 0, so callers must
 * null-check any list or item their endpoint does not send.
 */
public final class ContentData {
    @SerializedName("accessDate")
    private String accessDate;
    @SerializedName("audios")
    private List<Audio> audios;
    /**
     * The JSON key is singular and the field name plural; the explicit null equals the default, so
     * a reply without this key leaves it null.
     */
    @SerializedName("challenge")
    private List<Challenge> challenges = null;
    @SerializedName("help")
    private List<Help> helps;
    @SerializedName("meditation")
    private List<Meditation> meditations;
    @SerializedName("messages")
    private List<InboxItem> messages;
    @SerializedName("motivational")
    private List<Motivational> motivationals;
    @SerializedName("planner")
    private List<PlannerItem> planners;
    @SerializedName("products")
    private List<Product> products;
    @SerializedName("single-meditation")
    private Meditation singleMeditation;
    @SerializedName("single-planner")
    private PlannerItem singlePlanner;
    @SerializedName("vision-board")
    private List<VisionBoardItem> visionBoards;
    @SerializedName("message")
    private String message;
    @SerializedName("single-vision-board")
    private VisionBoardItem singleVisionBoard;
    /**
     * Status is a primitive, so a missing status reads as 0 and cannot be told apart from a real
     * 0.
     */
    @SerializedName("status")
    private int status;
    /**
     * Boxed, so it stays null when the key is missing, unlike status.
     */
    @SerializedName("totalCount")
    private Integer totalCount;
    @SerializedName("user")
    private User user;

    public final String getAccessDate() {
        return this.accessDate;
    }

    public final int getStatus() {
        return this.status;
    }

    public final List<Audio> getAudios() {
        return this.audios;
    }

    public final List<Challenge> getChallenges() {
        return this.challenges;
    }

    public final List<Help> getHelps() {
        return this.helps;
    }

    public final Meditation getSingleMeditation() {
        return this.singleMeditation;
    }

    public final List<Meditation> getMeditations() {
        return this.meditations;
    }

    public final List<InboxItem> getMessages() {
        return this.messages;
    }

    public final List<Motivational> getMotivationals() {
        return this.motivationals;
    }

    public final List<PlannerItem> getPlanners() {
        return this.planners;
    }

    public final PlannerItem getSinglePlanner() {
        return this.singlePlanner;
    }

    public final List<Product> getProducts() {
        return this.products;
    }

    public final User getUser() {
        return this.user;
    }

    public final List<VisionBoardItem> getVisionBoards() {
        return this.visionBoards;
    }

    public final VisionBoardItem getSingleVisionBoard() {
        return this.singleVisionBoard;
    }
}
