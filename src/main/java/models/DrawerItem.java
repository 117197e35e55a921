/*
 * Immutable drawer row that fixes its icon resource id, title and divider flag at construction.
 */
package models;

/**
 * A row of the home screen's drawer menu; showLine draws a divider under it.
 */
public final class DrawerItem {
    public final int iconRes;
    public final String title;
    public final boolean showLine;

    public DrawerItem(int iconRes, String title, boolean showLine) {
        this.iconRes = iconRes;
        this.title = title;
        this.showLine = showLine;
    }
}
