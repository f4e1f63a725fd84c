/*
 * Holds only nested types: each DataDTO is one transform from frame_id to child_frame_id, made of
 * a translation and a rotation.
 */
package com.talmerex.libext.bean;

/**
 * A "tf" message on the data channel: data is a list of transforms between two frames
 */
public class TFBean {

    public static class DataDTO {
        public String frame_id;
        public String child_frame_id;
        public TranslationDTO translation;
        public RotationDTO rotation;
    }

    public static class TranslationDTO {
        private double x;
        private double y;
        private double z;

        public double getX() {
            return x;
        }

        public void setX(double x) {
            this.x = x;
        }

        public double getY() {
            return y;
        }

        public void setY(double y) {
            this.y = y;
        }

        public double getZ() {
            return z;
        }

        public void setZ(double z) {
            this.z = z;
        }
    }

    /**
     * Reuses the parent's x, y and z through the inherited getters and setters and adds w, so a
     * rotation has four components and a translation three.
     */
    public static class RotationDTO extends TranslationDTO {
        private double w;

        public double getW() {
            return w;
        }

        public void setW(double w) {
            this.w = w;
        }
    }
}
