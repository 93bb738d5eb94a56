package app.proto.messages;

import c.h.g.m;
import c.h.g.w;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

@SuppressWarnings("all")
public final class TextMessage extends
        m<TextMessage, TextMessage.Builder> implements
        TextMessageOrBuilder {
    public TextMessage() {
    }

    // field 1 (string)
    public String text_ = "";

    @Override
    public void a(CodedOutputStream output)
            throws IOException {
        // An empty string is the proto3 default and is not written, so empty and unset look the
        // same on the wire.
        if (!this.text_.isEmpty()) {
            output.b(
                    1,
                    this.text_);
        }

    }

    @Override
    public int b() {
        // A value other than -1 in c_4 is a cached size, so text_ must not change after b() is
        // first called.
        int size = this.c_4;
        if (size != -1) return size;

        size = 0;
        if (!this.text_.isEmpty()) {
            size += CodedOutputStream
                    .a(
                            1,
                            this.text_);
        }

        this.c_4 = size;
        return size;
    }

    @Override
    public final Object a(
            m.i_2 method,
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
                m.j_2 visitor =
                        (m.j_2) arg0;
                TextMessage other = (TextMessage) arg1;
                // The booleans tell the visitor whether each side's text is set, meaning
                // non-empty.
                this.text_ = visitor.a(
                        !this.text_.isEmpty(),
                        this.text_,
                        !other.text_.isEmpty(),
                        other.text_);
                return this;
            }
            case MERGE_FROM_STREAM: {
                c.h.g.g_2 input =
                        (c.h.g.g_2) arg0;
                c.h.g.j_2 extensionRegistry =
                        (c.h.g.j_2) arg1;
                boolean done = false;
                while (!done) {
                    try {
                        int tag = input
                                .j();
                        // Tag 10 is field 1 with wire type 2: (1 << 3) | 2 = 10. Tag 0 ends the
                        // input.
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 10: {
                                String s = input
                                        .i();

                                // When field 1 repeats, the last occurrence wins.
                                this.text_ = s;
                                break;
                            }
                            default: {
                                if (!input.f(
                                        tag)) {
                                    // A false result from input.f(tag) also ends the loop.
                                    done = true;
                                }
                                break;
                            }
                        }
                    } catch (InvalidProtocolBufferException e) {
                        // Parse errors escape as a RuntimeException. Plain IOExceptions are first
                        // turned into InvalidProtocolBufferException, so callers see one cause
                        // type.
                        throw new RuntimeException(
                                e.a(this));
                    } catch (java.io.IOException e) {
                        throw new RuntimeException(
                                new InvalidProtocolBufferException(
                                        e.getMessage()).a(
                                        this));
                    } finally {
                    }
                }
                // The parsed data lands in this instance, and the return value is
                // DEFAULT_INSTANCE.
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                // This uses double-checked creation. The volatile PARSER field makes the published
                // parser visible to other threads.
                if (PARSER == null) {
                    synchronized (TextMessage.class) {
                        if (PARSER == null) {
                            PARSER = new m.b_2<TextMessage>(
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
        // Any method constant not handled above throws.
        throw new UnsupportedOperationException();
    }

    public static final TextMessage DEFAULT_INSTANCE;

    static {
        DEFAULT_INSTANCE = new TextMessage();
        DEFAULT_INSTANCE.f();
    }

    public static volatile w<TextMessage> PARSER;

    public static final class Builder extends
            m.a_2<TextMessage, Builder> implements
            TextMessageOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

    }
}
