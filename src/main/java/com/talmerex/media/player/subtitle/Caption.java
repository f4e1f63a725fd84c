/*
 * Holds one subtitle cue: its start and end times, style, region, and both processed and raw text,
 * with a one-line debug form.
 */
package com.talmerex.media.player.subtitle;

public class Caption {
    public Time start;
    public Time end;
    public Style style;
    public String content = "";
    public String rawContent = "";
    public Region region;
    /**
     * Prints as Caption{start..end, styleId, region: content}, with null in place of the style id
     * when there is no style.
     */
    public String toString()
    {
        StringBuilder ret = new StringBuilder();
        ret.append("Caption{");
        ret.append(start).append("..").append(end);
        ret.append(", ");
        ret.append(style != null ? style.iD : null);
        ret.append(", ").append(region);
        ret.append(": ").append(content);
        ret.append('}');
        return ret.toString();
    }


}
