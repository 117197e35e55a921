/*
 * Groups a planner's six lists of text entries with the id of its slogan, read only through
 * getters. Each getter returns the field itself, so callers share and can change the same list.
 * Nothing in the class fills a field, so any of them can be null.
 */
package models;

import java.util.List;

/**
 * The six sections of a planner, and typeId, the index of its slogan in files/text.json.
 */
public final class PlannerContent {
    private String typeId;
    private List<String> dailyThanks;
    private List<String> todayPlans;
    private List<String> affirmations;
    private List<String> dailyExpenses;
    private List<String> goodThings;
    private List<String> workTomorrow;

    /**
     * typeId is a string, so a caller that uses it to index the slogan list must parse it first.
     */
    public final String getTypeId() {
        return this.typeId;
    }

    public final List<String> getDailyThanks() {
        return this.dailyThanks;
    }

    public final List<String> getTodayPlans() {
        return this.todayPlans;
    }

    public final List<String> getAffirmations() {
        return this.affirmations;
    }

    public final List<String> getDailyExpenses() {
        return this.dailyExpenses;
    }

    public final List<String> getGoodThings() {
        return this.goodThings;
    }

    public final List<String> getWorkTomorrow() {
        return this.workTomorrow;
    }
}
