/*
 * Holds one string field, number 1, as a lite protobuf message and implements the runtime's hooks
 * for it. writeTo and getSerializedSize encode the field, and dynamicMethod answers the runtime's
 * requests for new instances, builders, merging, stream parsing, the parser and the default
 * instance. An empty text_ is treated as unset, so it is neither written nor counted in the size.
 * DEFAULT_INSTANCE is created and made immutable in the static initializer, and both the parser
 * and Builder start from it.
 */
package app.proto.messages;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

@SuppressWarnings("all")
public final class TextMessage extends
        GeneratedMessageLite<TextMessage, TextMessage.Builder> implements
        TextMessageOrBuilder {
    public TextMessage() {
    }

    // field 1 (string)
    public String text_ = "";

    @Override
    public void writeTo(CodedOutputStream output)
            throws IOException {
        // Nothing is written for an empty string, so a message whose text_ is empty serializes to
        // zero bytes.
        if (!this.text_.isEmpty()) {
            output.writeString(
                    1,
                    this.text_);
        }

    }

    @Override
    public int getSerializedSize() {
        // A value other than -1 in memoizedSerializedSize is a cached size, so text_ must not change after getSerializedSize() is
        // first called.
        int size = this.memoizedSerializedSize;
        if (size != -1) return size;

        size = 0;
        // For text_ = "hi", computeStringSize(1, "hi") gives 1 tag byte + 1 length byte + 2 UTF-8
        // bytes = 4.
        if (!this.text_.isEmpty()) {
            size += CodedOutputStream
                    .computeStringSize(
                            1,
                            this.text_);
        }

        this.memoizedSerializedSize = size;
        return size;
    }

    @Override
    public final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new TextMessage();
            }
            case IS_INITIALIZED: {
                return DEFAULT_INSTANCE;
            }
            case MAKE_IMMUTABLE: {
                return null;
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case VISIT: {
                Visitor visitor =
                        (Visitor) arg0;
                TextMessage other = (TextMessage) arg1;
                // The visitor picks the resulting value from the two strings, and each string
                // counts as present only when it is non-empty.
                this.text_ = visitor.visitString(
                        !this.text_.isEmpty(),
                        this.text_,
                        !other.text_.isEmpty(),
                        other.text_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                CodedInputStream input =
                        (CodedInputStream) arg0;
                ExtensionRegistryLite extensionRegistry =
                        (ExtensionRegistryLite) arg1;
                boolean done = false;
                while (!done) {
                    // Parse errors leave the loop as unchecked exceptions that carry this partly
                    // filled message as the unfinished message. Plain IOExceptions are first
                    // turned into InvalidProtocolBufferException.
                    try {
                        int tag = input
                                .readTag();
                        // Tag 0 means end of input. Tag 10 is field 1 with wire type 2 (1 << 3 |
                        // 2), the length-delimited string. Any other tag is skipped.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                // Bytes that are not valid UTF-8 raise
                                // InvalidProtocolBufferException, which the catch below wraps. If
                                // field 1 appears more than once, the last value wins.
                                String s = input
                                        .readStringRequireUtf8();

                                this.text_ = s;
                                break;
                            }
                            default: {
                                if (!input.skipField(
                                        tag)) {
                                    // A false result from input.skipField(tag) also ends the loop.
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw new RuntimeException(
                                e.setUnfinishedMessage(this));
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).setUnfinishedMessage(
                                        this));
                    } finally {
                    }
                }
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // This is double-checked creation. PARSER is volatile, so a thread that reads it
                // as non-null sees a fully built parser, and the lock lets only one thread create
                // it.
                if (PARSER == null) {
                    synchronized (TextMessage.class) {
                        if (PARSER == null) {
                            PARSER = new DefaultInstanceBasedParser<TextMessage>(
                                    DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
        }
        // Any method value not handled above is rejected.
        throw new UnsupportedOperationException();
    }

    public static final TextMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new TextMessage();
        // The shared default instance is marked immutable before any parser or Builder can use it.
        DEFAULT_INSTANCE.makeImmutable();
    }

    public static volatile Parser<TextMessage> PARSER;

    public static final class Builder extends
            GeneratedMessageLite.Builder<TextMessage, Builder> implements
            TextMessageOrBuilder {
        /**
         * A new Builder starts from the shared default instance.
         */
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
