/*
 * Lists eight named flags, from REQUESTS to GRAPH_API_DEBUG_INFO, and gives them no fields or
 * behavior.
 */
package c.f;

public enum F {

    REQUESTS,
    INCLUDE_ACCESS_TOKENS,
    INCLUDE_RAW_RESPONSES,
    CACHE,
    APP_EVENTS,
    DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_WARNING,
    GRAPH_API_DEBUG_INFO;

    F() {

    }
}
