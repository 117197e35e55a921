package api;

import java.util.List;
import json.JsonName;
import model.Audio;
import model.Challenge;
import model.Help;
import model.InboxItem;
import model.Meditation;
import model.Motivational;
import model.PlannerItem;
import model.Product;
import model.User;
import model.VisionBoardItem;

/**
 * One shape shared by every response. Each call fills only some fields, and the rest stay null.
 */
public final class ContentData {
    @JsonName("accessDate")
    private String accessDate;
    @JsonName("audios")
    private List<Audio> audios;
    @JsonName("challenge")
    private List<Challenge> challenges = null;
    @JsonName("help")
    private List<Help> helps;
    @JsonName("meditation")
    private List<Meditation> meditations;
    @JsonName("messages")
    private List<InboxItem> messages;
    @JsonName("motivational")
    private List<Motivational> motivationals;
    @JsonName("planner")
    private List<PlannerItem> planners;
    @JsonName("products")
    private List<Product> products;
    /**
     * Several JSON keys contain hyphens, so the names differ from the field names.
     */
    @JsonName("single-meditation")
    private Meditation singleMeditation;
    @JsonName("single-planner")
    private PlannerItem singlePlanner;
    @JsonName("vision-board")
    private List<VisionBoardItem> visionBoards;
    /**
     * The single message string is separate from the messages list.
     */
    @JsonName("message")
    private String message;
    @JsonName("single-vision-board")
    private VisionBoardItem singleVisionBoard;
    /**
     * An int, so a missing status reads as 0.
     */
    @JsonName("status")
    private int status;
    /**
     * An Integer, so a missing count stays null rather than 0.
     */
    @JsonName("totalCount")
    private Integer totalCount;
    @JsonName("user")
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
