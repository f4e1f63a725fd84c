/*
 * Java front end for a native stream-to-MP4 converter. The static block loads the native libraries
 * when the class is first initialized. create obtains a native handle kept in m_hStream2Mp4, and
 * every other call checks it, doing nothing and reporting failure while it is 0. The expected
 * order is create, optional setters, start, updateSource as needed, stop, then destroy, which
 * frees the handle and zeroes it so a repeated destroy does nothing.
 */
package com.ixleto.Stream2Mp4;

import android.util.Log;

import com.ixleto.MediaPlayer.IExtLogHandle;
import com.ixleto.MediaPlayer.IoTSoLoader;
import com.ixleto.MediaPlayer.ParamLogoOsd;

import java.io.IOException;

public class POLARISStream2Mp4 {
	
	static {
		// Loaded one at a time in this order. On the System.loadLibrary path a failure throws out
		// of class initialization, while the SoLoader path only prints it.
		IoTSoLoader.loadLibrary("polarisavcodec");
		IoTSoLoader.loadLibrary("polarisavfilter");
		IoTSoLoader.loadLibrary("polarisavformat");
		IoTSoLoader.loadLibrary("polarisavutil");
		IoTSoLoader.loadLibrary("polarisswresample");
		IoTSoLoader.loadLibrary("polarisswscale");
		IoTSoLoader.loadLibrary("polarisutility");
		IoTSoLoader.loadLibrary("polarissrcsplit");
		IoTSoLoader.loadLibrary("polarismp4muxer");
		IoTSoLoader.loadLibrary("polarisstream2mp4");
	}	
	
	private static final String TAG = "POLARISStream2Mp4";
	
    /**
     * Native handle; 0 means not yet created or already destroyed.
     */
    private long m_hStream2Mp4 = 0;
    public PolarisStream2Mp4Listener mListener = null;
    
    private int mLogLvl;
    private String mLogPath;
    
    public POLARISStream2Mp4(int logLvl, String logPath) {
    	mLogLvl = logLvl;
    	mLogPath = logPath;
    }

    /**
     * The listener is stored even if native creation fails. A zero handle throws
     * IllegalStateException instead of returning false, so a normal return is always true.
     */
    public boolean create(PolarisStream2Mp4Listener listener) throws IllegalArgumentException,
            IllegalStateException, IOException {
    	
    	Log.i(TAG, "POLARISStream2Mp4 create, listener:" + listener + ", " + "LogLvl:" + mLogLvl + ", LogPath:" + mLogPath);
    	
    	mListener = listener;
		
        m_hStream2Mp4 = this.Native_Stream2Mp4Create(mLogLvl, mLogPath, listener);
        if (0 == m_hStream2Mp4) {
        	Log.i(TAG, "create Stream2Mp4 failed");
            throw new IllegalStateException("CreateStream2Mp4 failed");
        }
        
        return true;
    }

    public void destroy() {
    	Log.i(TAG, "POLARISStream2Mp4 destroy");
        if (0 != m_hStream2Mp4) {
            this.Native_Stream2Mp4Destroy(m_hStream2Mp4);
            m_hStream2Mp4 = 0;
        }
    }
    
    public boolean setFontPath(String path) {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 set font path:" + path);
    	
    	if (0 != m_hStream2Mp4) {
    		ret = Native_Stream2Mp4SetFontPath(m_hStream2Mp4, path);
    	}
    	
    	return (ret == 0);
    }

    /**
     * The timeline is set before opening so that it is in place when the output opens. The result
     * of setting the timeline is ignored; only the open result decides, and the method returns
     * false with no handle.
     */
    public boolean start(String dstFilePath, long[] timeline, boolean useSrcVideoCodec, boolean useSrcAudioCodec,
                         int streamType, int streamWidth) throws IllegalArgumentException,
            IllegalStateException, IOException {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 start");
    	
    	if (0 != m_hStream2Mp4) {
    		Native_Stream2Mp4SetTimeline(m_hStream2Mp4, timeline);
    		ret = Native_Stream2Mp4Open(m_hStream2Mp4, dstFilePath, useSrcVideoCodec, useSrcAudioCodec, streamType, streamWidth);
		}
		
    	if (ret != 0) {
    		Log.i(TAG, "POLARISStream2Mp4 start fail");
    		return false;
    	} 
		return true;
    }
    
    /**
     * Follows the same order as start: the timeline is replaced before switching to the new source
     * directory.
     */
    public boolean updateSource(String sourceDir, long[] timeline) {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 updateSource");
    	
    	if(0 != m_hStream2Mp4) {
    	    Native_Stream2Mp4SetTimeline(m_hStream2Mp4, timeline);
			ret = Native_Stream2Mp4UpdateSource(m_hStream2Mp4, sourceDir);
        } 
		
        return (ret == 0);
    }
   	
	
	public boolean setPath(String path) {
		int ret = -1;
		
		Log.i(TAG, "POLARISStream2Mp4 set path:" + path);
		if(0 != m_hStream2Mp4)
		{
			ret = Native_Stream2Mp4SetPath(m_hStream2Mp4, path);
		}
		
		return (ret == 0);
	}

    public boolean setBaseFileName(String fileName) {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 set base file name:" + fileName);
    	
    	if (0 != m_hStream2Mp4) {
    		ret = Native_Stream2Mp4SetBaseFileName(m_hStream2Mp4, fileName);
    	}
    	
    	return (ret == 0);
    }
    
    public boolean setFileLength(float length) {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 set file length:" + length);
    	
    	if (0 != m_hStream2Mp4) {
    		ret = Native_Stream2Mp4SetFileLength(m_hStream2Mp4, length);
    	}
    	
    	return (ret == 0);
    }
    
    /**
     * Passes on the native close result, or false without a handle. It does not free the handle;
     * destroy does that.
     */
    public boolean stop() {
    	Log.i(TAG, "POLARISStream2Mp4 stop");
    	if (0 != m_hStream2Mp4) {
    		return Native_Stream2Mp4Close(m_hStream2Mp4);
    	} else {
    		return false;
    	}
    }

    
    /**
     * Returns the native result, or -1 when no handle exists.
     */
    public int setExtLogHandle(IExtLogHandle handle) {
        Log.i(TAG, "POLARISStream2Mp4 set ext log handle: " + handle);
        if (0 != m_hStream2Mp4) {
            return Native_Stream2Mp4SettExtLogHandle(m_hStream2Mp4, handle);
        } else {
            return -1;
        }
    }
    
    public boolean setLogoOsdParam(ParamLogoOsd osd) {
    	int ret = -1;
    	
    	Log.i(TAG, "POLARISStream2Mp4 set logo osd param: " + osd);
    	
    	if (0 != m_hStream2Mp4) {
    		ret = Native_Stream2Mp4SetLogoOsdParam(m_hStream2Mp4, osd);
    	}
    	
    	return (ret == 0);
    }

    /**
     * Unlike the other setters this reports nothing, so without a handle the option is silently
     * dropped.
     */
    public void setOption(int cfgId, long cfgValue) {
    	Log.i(TAG, "POLARISStream2Mp4 set option cfgId:" + cfgId + ", value:" + cfgValue);
    	
    	if(0 != m_hStream2Mp4)
    	{
    		Native_Stream2Mp4SetOption(m_hStream2Mp4, cfgId, cfgValue);
    	}
    }

    private native long Native_Stream2Mp4Create(int logLvl, String logPath, PolarisStream2Mp4Listener listener)
            throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Every native method after create takes the handle returned by Native_Stream2Mp4Create as its
     * first argument.
     */
    private native void Native_Stream2Mp4Destroy(long StreamPkgHandle);
		
	private native int Native_Stream2Mp4SetPath(long StreamPkgHandle, String path);
	
	private native int Native_Stream2Mp4Open(long streamPkgHandle, String dstFilePath, boolean useSrcVideoCodec, boolean useSrcAudioCodec,
                                             int streamType, int streamWidth)
            throws IOException, IllegalArgumentException, IllegalStateException;

    private native int  Native_Stream2Mp4UpdateSource(long streamPkgHandle, String sourceDir);
	
	private native int Native_Stream2Mp4SetTimeline(long streamPkgHandle, long[] timeline);

    private native int Native_Stream2Mp4SetBaseFileName(long streamPkgHandle, String fileName);

    private native int Native_Stream2Mp4SetFileLength(long streamPkgHandle, float lenInMBytes);

    public interface PolarisStream2Mp4Listener {
        public void onProgress(long curTime, boolean isMainStream);
        public void onFilePath(String recordFileNamePath);
        public void onInfo(int what, String recordFileNamePath);
        public void onError(int what);
    }

	private native void Native_Stream2Mp4SetOption(long streamPkgHandle, int nConfigID, long iOptionValue);

    /**
     * 设置Stream2Mp4的位图叠加信息
     */
	private native int Native_Stream2Mp4SetLogoOsdParam(long streamPkgHandle, Object logoOsdParam);

    private native boolean Native_Stream2Mp4Close(long streamPkgHandle);

    private native int Native_Stream2Mp4SettExtLogHandle(long streamPkgHandle, IExtLogHandle logHandle);

    private native int Native_Stream2Mp4SetFontPath(long streamPkgHandle, String fontPath);
}
