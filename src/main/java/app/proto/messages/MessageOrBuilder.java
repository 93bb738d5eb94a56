package app.proto.messages;

import com.google.protobuf.MessageLiteOrBuilder;

/**
 * This interface adds no members of its own; everything comes from MessageLiteOrBuilder.
 */
@SuppressWarnings("all")
public interface MessageOrBuilder extends
        MessageLiteOrBuilder {
}
