/*
 * Parsing exception whose localized message is the same text given to the constructor.
 */
package com.talmerex.media.player.subtitle;

public class FatalParsingException  extends Exception {
    private static final long serialVersionUID = 6798827566637277804L;
    private String parsingError;
    public FatalParsingException (String parsingError)
    {
        super(parsingError);
        this.parsingError = parsingError;
    }

    public String getLocalizedMessage()
    {
        return parsingError;
    }

}
