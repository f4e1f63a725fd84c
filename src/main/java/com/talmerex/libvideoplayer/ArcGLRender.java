/*
 * Creates an external OES texture on the GL thread, wraps it in a SurfaceTexture and a Surface
 * that a decoder can write into, and forwards each GLSurfaceView callback to one listener.
 * onSurfaceCreated builds these objects before notifying the listener, so the listener can fetch
 * them with getTextureSurface and getTextureId at that point. onDrawFrame latches the newest image
 * into the texture before the listener draws, and release frees all three and can run repeatedly.
 */
package com.talmerex.libvideoplayer;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.Surface;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ArcGLRender implements GLSurfaceView.Renderer {

    /** 纹理id。 */
    private int mTextureId;

    /**
     * Set at construction, so the first logged draw interval is measured from then.
     */
    private long lastDrawTime = System.currentTimeMillis();

    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;


    private GLSurfaceView glSurfaceView;
    private OnSurfaceTextureListener mOnSurfaceTextureListener;

    public interface OnSurfaceTextureListener {
        void onSurfaceCreated(GL10 gl, EGLConfig config);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onDrawFrame(GL10 gl);
    }


    public ArcGLRender(GLSurfaceView glSurfaceView, OnSurfaceTextureListener mOnSurfaceTextureListener) {
        this.glSurfaceView = glSurfaceView;
        this.mOnSurfaceTextureListener = mOnSurfaceTextureListener;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Drops objects from an earlier creation, since onSurfaceCreated runs again when the GL
        // context is recreated and the old texture id no longer belongs to it.
        release();
        int[] textureIds = new int[1];
        // 创建OpenGL纹理。
        GLES30.glGenTextures(1, textureIds, 0);
        mTextureId = textureIds[0];
        // 绑定纹理。
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // 定义OpenGL纹理的过滤参数。
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES30.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // External textures allow only clamp-to-edge wrapping.
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // 取消绑定纹理。
        GLES30.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // The listener does nothing, so a new frame does not by itself trigger a draw; with the
        // owning view's render-when-dirty mode, draws come only from requestRender.
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {

            }
        });
        mSurface = new Surface(mSurfaceTexture);

        if (mOnSurfaceTextureListener != null) {
            mOnSurfaceTextureListener.onSurfaceCreated(gl, config);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mOnSurfaceTextureListener != null) {
            mOnSurfaceTextureListener.onSurfaceChanged(gl, width, height);
        }
    }



    @Override
    public void onDrawFrame(GL10 gl) {
        Log.d("ArcGLPlayerView", "Video latsDrawTime diff:" + (System.currentTimeMillis() - lastDrawTime));
        lastDrawTime = System.currentTimeMillis();
        // Latches the most recent image into the texture; this must happen on the GL thread before
        // the listener samples it.
        mSurfaceTexture.updateTexImage();
        if (mOnSurfaceTextureListener != null) {
            mOnSurfaceTextureListener.onDrawFrame(gl);
        }
    }

    public int getTextureId() {
        return mTextureId;
    }
    public Surface getTextureSurface() {
        return mSurface;
    }

    /**
     * Each resource is nulled or zeroed after freeing, so a second call skips it; a texture id of
     * 0 means none, as glGenTextures never returns 0.
     */
    public void release() {
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mTextureId != 0) {
            int[] textures = new int[]{mTextureId};
            GLES30.glDeleteTextures(1, textures, 0);
            mTextureId = 0;
        }
        Log.d("ArcGLPlayerView", "release");
    }
}
