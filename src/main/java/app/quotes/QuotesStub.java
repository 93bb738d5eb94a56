/*
 * Declares an empty class with no fields or methods.
 */
package app.quotes;

public class QuotesStub {
}
