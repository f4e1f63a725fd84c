/*
 * Defines a callback that receives frames as DataImage objects. A DataImage carries frame size,
 * per-plane YUV strides and direct buffers, an EGL display with an OpenGL ES 2 context created by
 * its constructor, a texture name and detected faces. checkYuv sizes the planes from strides and
 * height. releaseDisplayContext destroys the context that construction made.
 */
package com.ixleto.MediaPlayer;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.util.Log;

import java.nio.ByteBuffer;

public interface PlayerShowCallback {
    int callback(DataImage dataImage);

	public static class DataImage {
        public int type = 0;
        public int width = 0;
        public int height = 0;
		
        public int stride_Y = 0;
        public int stride_U = 0;
        public int stride_V = 0;
		
		public ByteBuffer buffer_Y = null;
		public ByteBuffer buffer_U = null;
		public ByteBuffer buffer_V = null;
	
        public EGLDisplay display = EGL14.EGL_NO_DISPLAY;
        public EGLContext context = EGL14.EGL_NO_CONTEXT;
	
        public int texture = 0;

        public POLARISAiFace[] facesArr = null;
	
        /**
         * Gets the default display, initializes EGL, asks for one config with 8-bit RGBA, 8-bit
         * depth and ES2 rendering, and creates an unshared ES2 context. It returns -1 at the first
         * failing step, which can leave display set while context stays EGL_NO_CONTEXT.
         */
        public int initDisplayContext() {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            if(display==EGL14.EGL_NO_DISPLAY)
            {
                return -1;
            }
	
            int[] iVersion = new int[2];
            if (!EGL14.eglInitialize(display, iVersion,0,iVersion,1))
            {
                return -1;
            }
					    
            int[] configAttribs = new int[]{
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8,
                        EGL14.EGL_DEPTH_SIZE, 8,
                        EGL14.EGL_RENDERABLE_TYPE,EGL14.EGL_OPENGL_ES2_BIT,
                        EGL14.EGL_NONE};
            int[] num_config = new int[1];
            EGLConfig[] configs = new EGLConfig[1];
            if (!EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, 1, num_config, 0)) {
                return -1;
            }
            EGLConfig config = configs[0];
            int[] contextAttribs={
                          EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                          EGL14.EGL_NONE};
             
            context = EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
            if(context == EGL14.EGL_NO_CONTEXT)
            {
                return -1;
            }
	
			Log.e("PlayerShowCallback", "initDisplayContext " + context);
            return 0;
        }

        public int releaseDisplayContext() {
            // Acts only when both handles are set and then resets both, so a second call does
            // nothing.
            if (display != EGL14.EGL_NO_DISPLAY && context != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(display, context);

                display = EGL14.EGL_NO_DISPLAY;
                context = EGL14.EGL_NO_CONTEXT;
				
				Log.e("PlayerShowCallback", "releaseDisplayContext");
            }
            
            return 0;
        }

        /**
         * The return value of initDisplayContext is ignored, so a new DataImage may hold no
         * context.
         */
        DataImage() {
            initDisplayContext();
        }

        /**
         * Y takes stride_Y*height bytes, and U and V take stride*height/2 each. For example,
         * stride_Y 640 and height 480 give 307200 bytes, and chroma strides of 320 give 76800
         * bytes for each chroma plane. Any zero length returns -1 before allocating anything.
         * Buffers only grow, so capacity may exceed the current frame.
         */
        public int checkYuv() {
			
            int iLen_Y = stride_Y * height;
            int iLen_U = (stride_U * height / 2);
            int iLen_V = (stride_V * height / 2);
			
            if (iLen_Y == 0 || iLen_U == 0 || iLen_V == 0) {
				Log.e("PlayerShowCallback", "checkYuv fail");
                return -1;
            }
			
            if (buffer_Y == null || iLen_Y > buffer_Y.capacity()) {
                buffer_Y = ByteBuffer.allocateDirect(iLen_Y);
            }
            if (buffer_U == null || iLen_U > buffer_U.capacity()) {
                buffer_U = ByteBuffer.allocateDirect(iLen_U);
            }
            if (buffer_V == null || iLen_V > buffer_V.capacity()) {
                buffer_V = ByteBuffer.allocateDirect(iLen_V);
            }
			
			Log.e("PlayerShowCallback", "checkYuv success");
            return 0;
        }
    }
}
