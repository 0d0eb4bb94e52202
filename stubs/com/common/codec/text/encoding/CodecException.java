// STAND-IN for a string codec (see README): it decodes nothing.
package com.common.codec.text.encoding;

/**
 * STAND-IN for the codec's exception (see {@link TextCodec}).
 */
public class CodecException extends Exception {
    public CodecException(String message) {
        super(message);
    }
}
