/*
 * Thin Java handle over a native renderer. The constructor obtains a native object id, and every
 * other call passes that id back to native code. release frees the id and zeroes the field. The
 * native library is loaded when the class is first initialised, before any native method can run.
 */
package com.talmerex.model;

import android.view.Surface;

import java.util.List;

public class ModelRenderer {
    private long objectId = 0;

    private native long nativeInit();

    private native void nativeRelease(long objectId);

    private native void nativeOpen(long objectId, Surface surface, String path);

    private native void nativeSurfaceChanged(long objectId);

    private native void nativeAddDianYunData(long objectId, byte[] data);

    private native void nativeSetCenterAndRotation(long objectId,
                                                   double x, double y, double z, double rx, double ry, double rz, double rw);


    private native void nativeClose(long objectId);

    private native void nativeOnTouchEvent(long objectId, int action, float x, float y);

    private native void nativeOnDoubleClick(long objectId);

    private native void nativeOnScale(long objectId, float scale);

    private native List<String> nativeGetAnimates(long objectId);

    private native void nativeSetAnimate(long objectId, int index);

    /**
     * 构造器
     */
    public ModelRenderer() {
        objectId = nativeInit();
    }

    /**
     * 释放底层资源
     */
    public void release() {
        nativeRelease(objectId);
        // Zeroing marks the handle as gone; later calls on this instance still pass the id, now 0,
        // to native code.
        objectId = 0;
    }

    public void open(Surface surface, String modelUrl) {
        nativeOpen(objectId, surface, modelUrl);
    }

    public void addDianYunData(byte[] data) {
        nativeAddDianYunData(objectId, data);
    }

    public void setCenterAndRotation(double srcLat, double srcLng, double destLat, double destLng, double curLat, double curLng, double currentAngle) {
        // Arguments are forwarded by position: the three lat/lng pairs and currentAngle land in
        // the native x, y, z, rx, ry, rz and rw parameters.
        nativeSetCenterAndRotation(objectId, srcLat, srcLng, destLat, destLng, curLat, curLng, currentAngle);
    }

    public List<String> getAnimates() {
        return nativeGetAnimates(objectId);
    }

    public void setAnimate(int index) {
        nativeSetAnimate(objectId, index);
    }

    /**
     * close is separate from release; ModelView calls close first and then release when its
     * surface is destroyed.
     */
    public void close() {
        nativeClose(objectId);
    }

    /**
     * 加载 SO 库
     */
    static {
        System.loadLibrary("arcmodel");
    }

    public void onTouchEvent(int action, float x, float y) {
        nativeOnTouchEvent(objectId, action, x, y);
    }

    public void onDoubleClick() {
        nativeOnDoubleClick(objectId);
    }

    public void onScale(float scale) {
        nativeOnScale(objectId, scale);
    }

    public long getObjectId() {
        return objectId;
    }

    public void surfaceChanged() {
        nativeSurfaceChanged(objectId);
    }
}
