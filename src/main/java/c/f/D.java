/*
 * Lists three request methods, GET, POST and DELETE; the empty constructor adds nothing.
 */
package c.f;

public enum D {

    GET,
    POST,
    DELETE;

    D() {

    }
}
