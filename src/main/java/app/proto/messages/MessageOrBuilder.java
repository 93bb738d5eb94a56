package app.proto.messages;

import c.h.g.v;

/**
 * This interface adds no members of its own; everything comes from v.
 */
@SuppressWarnings("all")
public interface MessageOrBuilder extends
        v {
}
