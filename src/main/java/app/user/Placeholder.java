/*
 * Empty public class with no fields or methods, holding no state.
 */
package app.user;

public class Placeholder {
}
