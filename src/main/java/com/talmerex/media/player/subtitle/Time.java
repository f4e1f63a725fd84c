package com.talmerex.media.player.subtitle;

/** The start or end time of a Caption. */
public class Time {
}
