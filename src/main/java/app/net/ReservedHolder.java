/*
 * Empty class in this package, with no fields or methods.
 */
package app.net;

public class ReservedHolder {
}
