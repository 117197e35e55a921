/*
 * Static mutable values shared by screens for the life of the process. Nothing here stores them,
 * so they return to their defaults when the process starts again.
 */
package config;

import models.PlannerItem;

/**
 * State shared between the screens while the app runs.
 */
public final class AppSettings {
    /**
     * Dates are shown in the Gregorian calendar instead of the Persian one (setting gregorian_date).
     */
    public static boolean gregorianDate = false;
    /**
     * A planner was added, edited or deleted, so the planner list reloads when it shows again.
     */
    public static boolean plannersChanged = false;
    /**
     * VisionBoardAddCallback sets this after a board has been added.
     */
    public static boolean visionBoardsChanged = false;
    /**
     * The planner opened for editing.
     */
    public static PlannerItem selectedPlanner;
    /**
     * The player holds another audio than the one being opened, so it loads the new one.
     */
    public static boolean shouldLoadNewAudio = false;
}
