package com.talmerex.media.player.subtitle;

/** A caption style, named by its iD. */
public class Style {
    public String iD;
}
