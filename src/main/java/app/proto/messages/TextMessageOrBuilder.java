/*
 * Marker interface that adds nothing to MessageLiteOrBuilder for the message's read view.
 */
package app.proto.messages;

import com.google.protobuf.MessageLiteOrBuilder;

@SuppressWarnings("all")
public interface TextMessageOrBuilder extends
        MessageLiteOrBuilder {
}
