/*
 * Describes one saved planner: its slug, both dates, an image url, an Image object and its
 * sections. Only the slug has a setter, so it is the one field callers can replace after the
 * object is built.
 */
package models;

/**
 * A daily planner. date is the Persian date, dateTime the Gregorian date and time it was made.
 */
public final class PlannerItem {
    private String slug;
    private String date;
    private String dateTime;
    private String imageUrl;
    private Image image;
    private PlannerContent sections;

    public final String getSlug() {
        return this.slug;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final Image getImage() {
        return this.image;
    }

    public final PlannerContent getSections() {
        return this.sections;
    }

    public final void setSlug(String slug) {
        this.slug = slug;
    }
}
