/*
 * Audio data that is read-only except for unread, which markAsRead clears; the other fields have
 * no setter in this class.
 */
package models;

/**
 * An audio of a meditation; with no audioUrl it is locked.
 */
public final class Audio {
    private String title;
    private String imageUrl;
    private String audioUrl;
    private boolean unread;

    public final String getTitle() {
        return this.title;
    }

    public final String getImageUrl() {
        return this.imageUrl;
    }

    public final String getAudioUrl() {
        return this.audioUrl;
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
