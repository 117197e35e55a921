/*
 * Meditation data with a title, a slug, a description and two image references: a plain imageUrl
 * string and an Image holding a path and a url. The only thing that changes is the unread flag,
 * through markAsRead.
 */
package models;

/**
 * A meditation; its audios come with its own page.
 */
public final class Meditation {
    private String title;
    private String slug;
    private String description;
    private String imageUrl;
    /**
     * This and imageUrl are kept side by side; this class does not choose between them.
     */
    private Image image;
    private boolean unread;

    public final String getTitle() {
        return this.title;
    }

    public final String getSlug() {
        return this.slug;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final Image getImage() {
        return this.image;
    }

    public final boolean isUnread() {
        return this.unread;
    }

    public final void markAsRead() {
        this.unread = false;
    }
}
