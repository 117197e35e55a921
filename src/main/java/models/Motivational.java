/*
 * Holds one article's title, image, link and read state behind getters; markAsRead only ever
 * clears the unread flag, and nothing here sets it back to true.
 */
package models;

/**
 * A motivational article, opened by its url.
 */
public final class Motivational {
    private String title;
    private String imageUrl;
    private String url;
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

    public final boolean isUnread() {
        return this.unread;
    }

    public final void markAsRead() {
        this.unread = false;
    }
}
