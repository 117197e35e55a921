/*
 * Challenge data with getters only, apart from markAsRead, which clears unread in memory.
 */
package models;

/**
 * A challenge; with no url it is locked.
 */
public final class Challenge {
    private String title;
    private String description;
    private String imageUrl;
    private String url;
    /**
     * date and dateTime are kept as the strings that were set; this class does no parsing.
     */
    private String date;
    private String dateTime;
    /**
     * This class has no setter for joined.
     */
    private boolean joined;
    private boolean unread;

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getDate() {
        return this.date;
    }

    public final String getDateTime() {
        return this.dateTime;
    }

    public final boolean isJoined() {
        return this.joined;
    }

    public final boolean isUnread() {
        return this.unread;
    }

    /**
     * Changes only this object's flag; no request is made from here.
     */
    public final void markAsRead() {
        this.unread = false;
    }
}
