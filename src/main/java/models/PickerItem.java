/*
 * Pairs an int id with a name; both fields are public, so callers can change them after
 * construction.
 */
package models;

/**
 * A slogan of files/text.json: its index there and its text.
 */
public final class PickerItem {
    public int id;
    public String name;

    public PickerItem(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public PickerItem() {
        this.name = "";
    }
}
