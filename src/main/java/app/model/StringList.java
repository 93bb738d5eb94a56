/*
 * Serializable wrapper around a mutable list of strings.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class StringList implements Serializable {
    public ArrayList<String> items = new ArrayList<>();

    public StringList() {
    }
}
