/*
 * Help entry with a title, a slug and an unread flag; markAsRead clears the flag in this object
 * only.
 */
package models;

/**
 * A help page; its slug names the page on the site.
 */
public final class Help {
    private String title;
    private String slug;
    private boolean unread;

    public final String getTitle() {
        return this.title;
    }

    public final String getSlug() {
        return this.slug;
    }

    public final boolean isUnread() {
        return this.unread;
    }

    public final void markAsRead() {
        this.unread = false;
    }
}
