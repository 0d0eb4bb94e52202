// STAND-IN for a string codec (see README): it decodes nothing.
package com.common.codec.text.encoding;

/**
 * STAND-IN for the string-hiding codec the app names (com.common.codec.text.encoding.TextCodec).
 * It decodes nothing: every call throws {@link CodecException}.
 */
public final class TextCodec {
    private TextCodec() {
    }

    public static byte[] decode(String text) throws CodecException {
        throw new CodecException("TextCodec stand-in decodes nothing");
    }
}
