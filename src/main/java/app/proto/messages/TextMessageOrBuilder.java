package app.proto.messages;

import c.h.g.v;

/**
 * This is shared by TextMessage and its Builder and declares no accessors of its own.
 */
@SuppressWarnings("all")
public interface TextMessageOrBuilder extends
        v {
}
