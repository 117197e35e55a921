/*
 * Inbox message data: a title, an image address, the url to open, two date strings and an unread
 * flag that markAsRead clears. Everything else is read-only.
 */
package models;

/**
 * A message of the inbox, opened by its url.
 */
public final class InboxItem {
    private String title;
    private String imageUrl;
    private String url;
    /**
     * date and dateTime are kept as the strings that were set; this class does no parsing.
     */
    private String date;
    private String dateTime;
    private boolean unread;

    public final String getTitle() {
        return this.title;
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

    public final boolean isUnread() {
        return this.unread;
    }

    public final void markAsRead() {
        this.unread = false;
    }
}
