// Stand-in for the native panorama stitching library that PanoramicStitching uses (the real one
// matches and blends overlapping pictures; it can't be had here). This one does not match or blend:
// it places the decoded pictures side by side, left to right, in one bitmap as tall as the tallest
// (pictures that failed to decode are left out), and takes each picture to cover hfov degrees, so
// its angle points are the picture edges "x,angle;x,angle;..." from 0 at the left edge. Without an
// hfov it knows no angles. stitchParam, the real library's tuning, has no use here.
package com.talmerex.standin.natives;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class PanoramaStitcher {
    private float hfov;
    private final List<Integer> edges = new ArrayList<>();

    public synchronized void setPicStitchParam(float hfov, String stitchParam) {
        this.hfov = hfov;
    }

    /** The stitched bitmap, or null when no picture decoded. */
    public synchronized Bitmap getStitchBitmapWithBitmaps(Bitmap[] images) {
        edges.clear();
        List<Bitmap> list = new ArrayList<>();
        int width = 0;
        int height = 0;
        if (images != null) {
            for (Bitmap b : images) {
                if (b != null) {
                    list.add(b);
                    width += b.getWidth();
                    height = Math.max(height, b.getHeight());
                }
            }
        }
        if (list.isEmpty()) {
            return null;
        }
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        int x = 0;
        edges.add(0);
        for (Bitmap b : list) {
            canvas.drawBitmap(b, x, 0, null);
            x += b.getWidth();
            edges.add(x);
        }
        return out;
    }

    /** The angle points of the last stitch, or null without one or without an hfov. */
    public synchronized String getAnglePointArrayString() {
        if (edges.isEmpty() || hfov <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < edges.size(); i++) {
            if (i > 0) {
                sb.append(';');
            }
            sb.append(edges.get(i)).append(',').append(i * hfov);
        }
        return sb.toString();
    }
}
