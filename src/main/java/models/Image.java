/*
 * Read-only pair of strings, path and url, with getters and no setters.
 */
package models;

/**
 * An image the server stores, by its path and its address, both relative to its host.
 */
public final class Image {
    private String path;
    private String url;

    public final String getPath() {
        return this.path;
    }

    public final String getUrl() {
        return this.url;
    }
}
