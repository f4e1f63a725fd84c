/*
 * Part of the robot stand-in (RobotStandIn): what its camera and lidar give, which can't be had here.
 * A camera frame is a plain grey picture of the stream's size, in the stream's codec, as Annex B NAL
 * units (start code 00 00 00 01):
 *  - H264: SPS (Baseline, 4:2:0, the size in macroblocks, cropped to the stream's size), PPS (CAVLC),
 *    and an IDR slice whose every macroblock is I_16x16 with DC prediction and no residual: a valid
 *    picture that a decoder shows as mid-grey.
 *  - H265: VPS, SPS (Main, 4:2:0, the size padded to 8 and cropped by the conformance window) and
 *    an IDR_W_RADL NAL unit without slice data.
 * A still (a panorama's picture): a plain mid-grey JPEG.
 * A lidar scan: the inside of a square room seen from its middle, 8 rings of 360 points.
 */
package com.talmerex.standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.imageio.ImageIO;

final class RobotMedia {
    private RobotMedia() {
    }

    /** Bits of an RBSP, most significant first, with the exp-Golomb codes */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        Bits u(int n, long value) {
            for (int i = n - 1; i >= 0; i--) {
                current = current << 1 | (int) (value >> i) & 1;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
            return this;
        }

        Bits ue(int value) {
            int length = 32 - Integer.numberOfLeadingZeros(value + 1);
            return u(length - 1, 0).u(length, value + 1);
        }

        Bits se(int value) {
            return ue(value <= 0 ? -2 * value : 2 * value - 1);
        }

        /** A NAL unit: start code, header, this RBSP with its trailing bits and emulation prevention */
        byte[] nal(int... header) {
            u(1, 1);
            while (count != 0) {
                u(1, 0);
            }
            ByteArrayOutputStream nal = new ByteArrayOutputStream();
            nal.write(0);
            nal.write(0);
            nal.write(0);
            nal.write(1);
            for (int b : header) {
                nal.write(b);
            }
            int zeros = 0;
            for (byte b : out.toByteArray()) {
                if (zeros == 2 && (b & 0xFF) <= 3) {
                    nal.write(3);
                    zeros = 0;
                }
                nal.write(b);
                zeros = b == 0 ? zeros + 1 : 0;
            }
            return nal.toByteArray();
        }
    }

    /** One H264 frame (SPS, PPS, IDR); idr numbers the frame, as consecutive IDR pictures differ in idr_pic_id */
    static byte[] h264(int width, int height, int idr) {
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        Bits sps = new Bits().u(8, 66).u(8, 0xC0).u(8, 31).ue(0)
                .ue(0).ue(2).ue(1).u(1, 0).ue(mbWidth - 1).ue(mbHeight - 1).u(1, 1).u(1, 1).u(1, crop ? 1 : 0);
        if (crop) {
            sps.ue(0).ue((mbWidth * 16 - width) / 2).ue(0).ue((mbHeight * 16 - height) / 2);
        }
        sps.u(1, 0);
        Bits pps = new Bits().ue(0).ue(0).u(1, 0).u(1, 0).ue(0).ue(0).ue(0).u(1, 0).u(2, 0).se(0).se(0).se(0)
                .u(1, 1).u(1, 0).u(1, 0);
        // first_mb 0, slice_type 7 (I), pps 0, frame_num 0, idr_pic_id, no output of prior pictures 0,
        // long term 0, slice_qp_delta 0, deblocking off
        Bits slice = new Bits().ue(0).ue(7).ue(0).u(4, 0).ue(idr & 0xFFFF).u(1, 0).u(1, 0).se(0).ue(1);
        for (int mb = mbWidth * mbHeight; mb > 0; mb--) {
            // mb_type 3 (I_16x16, DC, no coded block), chroma DC, mb_qp_delta 0, no DC coefficient
            slice.ue(3).ue(0).se(0).u(1, 1);
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(sps.nal(0x67));
        frame.writeBytes(pps.nal(0x68));
        frame.writeBytes(slice.nal(0x65));
        return frame.toByteArray();
    }

    /** One H265 frame (VPS, SPS and an IDR NAL unit) */
    static byte[] h265(int width, int height) {
        int paddedWidth = (width + 7) / 8 * 8;
        int paddedHeight = (height + 7) / 8 * 8;
        boolean crop = paddedWidth != width || paddedHeight != height;
        // VPS 0: base layer, one sub-layer, temporal id nesting, then profile_tier_level: Main, progressive
        // frames, level 3.1; one picture buffer, one layer set, no timing or extension
        Bits vps = new Bits().u(4, 0).u(2, 3).u(6, 0).u(3, 0).u(1, 1).u(16, 0xFFFF);
        Bits sps = new Bits().u(4, 0).u(3, 0).u(1, 1);
        for (Bits ps : new Bits[]{vps, sps}) {
            ps.u(2, 0).u(1, 0).u(5, 1).u(32, 0x60000000L).u(4, 0b1001).u(43, 0).u(1, 0).u(8, 93);
        }
        vps.u(1, 1).ue(0).ue(0).ue(0).u(6, 0).ue(0).u(1, 0).u(1, 0);
        sps.ue(0).ue(1).ue(paddedWidth).ue(paddedHeight).u(1, crop ? 1 : 0);
        if (crop) {
            sps.ue(0).ue((paddedWidth - width) / 2).ue(0).ue((paddedHeight - height) / 2);
        }
        // 8-bit, POC lsb of 8 bits, one picture buffer, coding blocks 8..16, transform blocks 4..16,
        // no scaling lists, AMP, SAO, PCM, reference picture sets, temporal MVP, smoothing, VUI or extension
        sps.ue(0).ue(0).ue(4).u(1, 1).ue(0).ue(0).ue(0).ue(0).ue(1).ue(0).ue(2).ue(0).ue(0)
                .u(1, 0).u(1, 0).u(1, 0).u(1, 0).ue(0).u(1, 0).u(1, 0).u(1, 0).u(1, 0).u(1, 0);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.writeBytes(vps.nal(0x40, 0x01));
        frame.writeBytes(sps.nal(0x42, 0x01));
        frame.writeBytes(new Bits().u(1, 1).nal(19 << 1, 0x01));
        return frame.toByteArray();
    }

    /** A plain mid-grey JPEG picture: a still of the camera */
    static byte[] jpeg(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[width * height];
        Arrays.fill(grey, 0x808080);
        image.setRGB(0, 0, width, height, grey, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** A lidar scan from sensorHeight metres in a square room of walls half metres away: x, y, z, intensity */
    static byte[] scan(float half, float sensorHeight) {
        ByteBuffer points = ByteBuffer.allocate(8 * 360 * 16).order(ByteOrder.LITTLE_ENDIAN);
        for (int ring = 0; ring < 8; ring++) {
            double elevation = Math.toRadians(-15 + ring * 30.0 / 7);
            for (int step = 0; step < 360; step++) {
                double azimuth = Math.toRadians(step);
                double range = half / Math.max(Math.abs(Math.cos(azimuth)), Math.abs(Math.sin(azimuth)));
                points.putFloat((float) (range * Math.cos(azimuth))).putFloat((float) (range * Math.sin(azimuth)))
                        .putFloat((float) (sensorHeight + range * Math.tan(elevation))).putFloat(1f);
            }
        }
        return points.array();
    }
}
