/*
 * Describes one vision board: slug, title, description, both dates, an image url and an Image
 * object. It has getters only, so nothing in this class changes a value once the object is filled.
 */
package models;

/**
 * A vision board. date is the Persian date, dateTime the Gregorian date and time it was made.
 */
public final class VisionBoardItem {
    private String slug;
    private String title;
    private String description;
    private String date;
    private String dateTime;
    private String imageUrl;
    private Image image;

    public final String getSlug() {
        return this.slug;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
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
}
