package com.talmerex.media.player.subtitle;

/** The screen region a Caption is shown in. */
public class Region {
}
