/*
 * Declares the contract for subtitle formats: parse an input stream, identified by a URI name,
 * into a TimedTextObject, and turn a TimedTextObject back into an output whose type each
 * implementation chooses.
 */
package com.talmerex.media.player.subtitle;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public interface TimedTextFileFormat {
    // /////////////////////////////////////////////////////////////////////////////
    // Import functions
    // /////////////////////////////////////////////////////////////////////////////

    public TimedTextObject parseFile(String parUriNam, InputStream parSubtitleInputStream) throws IOException, FatalParsingException;

    /**
     * Variant that also receives a charset already detected by the caller.
     */
    public TimedTextObject parseFile(String parUriNam, InputStream parSubtitleInputStream, Charset charsetDetected) throws IOException, FatalParsingException;

    // /////////////////////////////////////////////////////////////////////////////
    // Export functions
    // /////////////////////////////////////////////////////////////////////////////
    public Object toFile(TimedTextObject timedTextObject);

}
