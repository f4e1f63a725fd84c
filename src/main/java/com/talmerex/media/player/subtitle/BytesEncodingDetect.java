/*
 * Both public overloads open a stream, hand it to the private scan and close it. Any IOException
 * yields 4 (ISO8859_1), the same result as text that fits no other check.
 */
package com.talmerex.media.player.subtitle;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Guesses the charset of a text file from its first 64 KB: a byte-order mark, else valid UTF-8,
 * else valid GBK, else ISO-8859-1. The result indexes javaname.
 */
public class BytesEncodingDetect {
    public static final String[] javaname = {"UTF-8", "UTF-16LE", "UTF-16BE", "GBK", "ISO8859_1"};

    public int detectEncoding(File file) {
        try (InputStream in = new FileInputStream(file)) {
            return detectEncoding(in);
        } catch (IOException e) {
            return 4;
        }
    }

    public int detectEncoding(URL url) {
        try (InputStream in = url.openStream()) {
            return detectEncoding(in);
        } catch (IOException e) {
            return 4;
        }
    }

    private int detectEncoding(InputStream in) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        int n = 0, r;
        // read may return fewer bytes than asked, so this loops until the buffer is full or read
        // reports end of stream with -1.
        while (n < buffer.length && (r = in.read(buffer, n, buffer.length - n)) > 0) {
            n += r;
        }
        if (n >= 3 && (buffer[0] & 0xFF) == 0xEF && (buffer[1] & 0xFF) == 0xBB && (buffer[2] & 0xFF) == 0xBF) return 0;
        if (n >= 2 && (buffer[0] & 0xFF) == 0xFF && (buffer[1] & 0xFF) == 0xFE) return 1;
        if (n >= 2 && (buffer[0] & 0xFF) == 0xFE && (buffer[1] & 0xFF) == 0xFF) return 2;
        // UTF-8 is tried before GBK, so pure ASCII and an empty file both give 0. Example: E4 B8
        // AD has lead E4, which wants two more bytes; both are of the form 10xxxxxx, so the
        // sequence passes.
        if (valid(buffer, n, true)) return 0;
        // Example: C4 E3 fails UTF-8, because E3 is not 10xxxxxx after lead C4. It passes here:
        // lead C4 takes one trail byte, and E3 is not below 0x40, 0x7F or 0xFF.
        if (valid(buffer, n, false)) return 3;
        return 4;
    }

    /** Whether the bytes form whole UTF-8 (or GBK) characters; a cut last character counts as whole. */
    private static boolean valid(byte[] b, int n, boolean utf8) {
        for (int i = 0; i < n; ) {
            int c = b[i] & 0xFF;
            int follow;
            if (c < 0x80) follow = 0;
            else if (!utf8) follow = c >= 0x81 && c <= 0xFE ? 1 : -1;
            else if (c >= 0xC2 && c <= 0xDF) follow = 1;
            else if (c >= 0xE0 && c <= 0xEF) follow = 2;
            else if (c >= 0xF0 && c <= 0xF4) follow = 3;
            else follow = -1;
            if (follow < 0) return false;
            for (int k = 1; k <= follow && i + k < n; k++) {
                int t = b[i + k] & 0xFF;
                if (utf8 ? (t & 0xC0) != 0x80 : t < 0x40 || t == 0x7F || t == 0xFF) return false;
            }
            i += follow + 1;
        }
        return true;
    }
}
