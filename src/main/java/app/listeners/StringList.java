/*
 * An ArrayList of strings that starts out holding the one string passed in.
 */
package app.listeners;

import java.util.ArrayList;

public final class StringList extends ArrayList<String> {
    public StringList(String string) {
        super();
        this.add(string);
    }
}
