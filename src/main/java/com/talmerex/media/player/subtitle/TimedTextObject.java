package com.talmerex.media.player.subtitle;

/** A parsed subtitle file, as a TimedTextFileFormat reads and writes it. */
public class TimedTextObject {
}
