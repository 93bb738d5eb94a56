/*
 * Serializable pair of a quote's font and its default text.
 */
package app.model;

import java.io.Serializable;

public class QuoteItem implements Serializable {

    public String font;
    public String defaultText;
}
