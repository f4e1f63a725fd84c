// Stand-in (Robolectric shadow, named in robolectric.properties) for the native decoder and GL renderer
// behind com.talmerex.libvideoplayer.ArcPlayer (libarcplayer), which can't run on a JVM. It keeps the
// codec it is given and reads the video size from the sequence parameter set of the H264 or H265
// packets (Annex B) that arrive; a picture counts as shown when a packet holds a slice. It decodes and
// draws nothing: a screenshot after a shown picture is a plain mid-grey picture (what the robot
// stand-in's frames show), before one the bitmap is left as it is.
package com.talmerex.standin.natives;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.talmerex.libvideoplayer.ArcPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ArcPlayer.class)
public class ShadowArcPlayer {
    private volatile String codecName;
    private volatile int width;
    private volatile int height;
    private volatile boolean shown;

    @Implementation
    protected long nativeInit() {
        return RtcLink.NEXT_HANDLE.getAndIncrement();
    }

    @Implementation
    protected void nativeSetCodecName(long playerId, String name) {
        codecName = name;
    }

    @Implementation
    protected String nativeGetCodecName(long playerId) {
        return codecName;
    }

    @Implementation
    protected int nativeGetVideoWidth(long playerId) {
        return width;
    }

    @Implementation
    protected int nativeGetVideoHeight(long playerId) {
        return height;
    }

    @Implementation
    protected void nativeScreenshot(long playerId, Bitmap bitmap) {
        if (shown) {
            bitmap.eraseColor(Color.rgb(128, 128, 128));
        }
    }

    @Implementation
    protected void nativeAddBytePacket(long playerId, byte[] data, int length, long pts) {
        boolean h265 = "H265".equalsIgnoreCase(codecName);
        for (int i = 0; i + 3 < length; i++) {
            if (data[i] != 0 || data[i + 1] != 0 || data[i + 2] != 1) {
                continue;
            }
            int start = i + 3;
            int end = start;
            while (end + 2 < length && !(data[end] == 0 && data[end + 1] == 0 && (data[end + 2] == 1 || data[end + 2] == 0))) {
                end++;
            }
            end = end + 2 < length ? end : length;
            int type = h265 ? (data[start] >> 1) & 0x3F : data[start] & 0x1F;
            if (h265 ? type == 33 : type == 7) {
                sequenceParameterSet(new Rbsp(data, start + (h265 ? 2 : 1), end), h265);
            } else if (h265 ? type <= 21 : type == 1 || type == 5) {
                shown = width > 0;
            }
            i = end - 1;
        }
    }

    /** The picture size of an H264 or H265 SPS, after its cropping window */
    private void sequenceParameterSet(Rbsp bits, boolean h265) {
        int chroma = 1;
        int w;
        int h;
        int frameHeightFactor = 1;
        if (h265) {
            bits.u(4);
            int subLayers = bits.u(3);
            bits.u(1);
            bits.skip(96);
            int[] present = new int[subLayers];
            for (int i = 0; i < subLayers; i++) {
                present[i] = bits.u(2);
            }
            if (subLayers > 0) {
                bits.skip(2 * (8 - subLayers));
            }
            for (int flags : present) {
                bits.skip(((flags & 2) != 0 ? 88 : 0) + ((flags & 1) != 0 ? 8 : 0));
            }
            bits.ue();
            chroma = bits.ue();
            if (chroma == 3) {
                bits.u(1);
            }
            w = bits.ue();
            h = bits.ue();
        } else {
            int profile = bits.u(8);
            bits.skip(16);
            bits.ue();
            if (profile == 100 || profile == 110 || profile == 122 || profile == 244 || profile == 44 || profile == 83
                    || profile == 86 || profile == 118 || profile == 128 || profile == 138 || profile == 139 || profile == 134 || profile == 135) {
                chroma = bits.ue();
                if (chroma == 3) {
                    bits.u(1);
                }
                bits.ue();
                bits.ue();
                bits.u(1);
                if (bits.u(1) == 1) {
                    for (int i = 0; i < (chroma != 3 ? 8 : 12); i++) {
                        if (bits.u(1) == 1) {
                            for (int j = 0, last = 8, next = 8; j < (i < 6 ? 16 : 64) && next != 0; j++) {
                                next = (last + bits.se() + 256) % 256;
                                last = next == 0 ? last : next;
                            }
                        }
                    }
                }
            }
            bits.ue();
            int pocType = bits.ue();
            if (pocType == 0) {
                bits.ue();
            } else if (pocType == 1) {
                bits.u(1);
                bits.se();
                bits.se();
                for (int n = bits.ue(); n > 0; n--) {
                    bits.se();
                }
            }
            bits.ue();
            bits.u(1);
            w = (bits.ue() + 1) * 16;
            int mapUnits = bits.ue() + 1;
            int frameMbsOnly = bits.u(1);
            if (frameMbsOnly == 0) {
                bits.u(1);
            }
            bits.u(1);
            frameHeightFactor = 2 - frameMbsOnly;
            h = mapUnits * 16 * frameHeightFactor;
        }
        if (bits.u(1) == 1) {
            int cropX = chroma == 1 || chroma == 2 ? 2 : 1;
            int cropY = (chroma == 1 ? 2 : 1) * frameHeightFactor;
            w -= cropX * (bits.ue() + bits.ue());
            h -= cropY * (bits.ue() + bits.ue());
        }
        width = w;
        height = h;
    }

    /** The bits of a NAL unit's payload, without its emulation prevention bytes */
    private static final class Rbsp {
        private final byte[] data;
        private final int end;
        private int pos;
        private int bit;
        private int zeros;

        Rbsp(byte[] data, int start, int end) {
            this.data = data;
            this.pos = start;
            this.end = end;
        }

        int u(int n) {
            int value = 0;
            for (int i = 0; i < n; i++) {
                if (bit == 0 && zeros == 2 && pos < end && data[pos] == 3) {
                    pos++;
                    zeros = 0;
                }
                int b = pos < end ? data[pos] & 0xFF : 0;
                value = value << 1 | (b >> (7 - bit)) & 1;
                if (++bit == 8) {
                    zeros = b == 0 ? zeros + 1 : 0;
                    bit = 0;
                    pos++;
                }
            }
            return value;
        }

        void skip(int n) {
            for (; n > 0; n -= Math.min(n, 16)) {
                u(Math.min(n, 16));
            }
        }

        int ue() {
            int leadingZeros = 0;
            while (u(1) == 0 && leadingZeros < 31) {
                leadingZeros++;
            }
            return (1 << leadingZeros) - 1 + u(leadingZeros);
        }

        int se() {
            int k = ue();
            return (k & 1) == 1 ? (k + 1) / 2 : -(k / 2);
        }
    }
}
